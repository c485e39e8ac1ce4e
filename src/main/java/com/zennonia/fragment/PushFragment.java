/*
 * Shows four child fragments as pages of a ViewPager, with a row of four tab labels above it and a
 * search box. A tab tap records an analytics event, restyles the tabs and moves the pager; a swipe
 * reaches onPageSelected, which records currentPage and restyles the tabs the same way. Both paths
 * leave one selected tab, with its text in the darker color and only its underline visible. The
 * four child fragments are fields created once with this fragment and handed to a new pager
 * adapter each time the view is built.
 */
package com.zennonia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.SearchActivity;
import com.zennonia.adapter.PushFragmentPagerAdapter;
import com.zennonia.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 外推页面，按不同方式排序
 */
public class PushFragment extends Fragment implements View.OnClickListener{

	/**
	 * 默认排序
	 */
	private TextView tv_defaultSort;
	
	/**
	 * 默认排序下的横线
	 */
	private TextView tv_defaultSortLine;
	
	/**
	 * 粉丝数排序
	 */
	private TextView tv_fansSort;
	
	/**
	 * 粉丝数排序下的横线
	 */
	private TextView tv_fansSortLine;
	
	/**
	 * 评价数排序
	 */
	private TextView tv_gradeSort;
	
	/**
	 * 评价数排序下的横线
	 */
	private TextView tv_gradeSortLine;
	
	/**
	 * 通话量排序
	 */
	private TextView tv_callSort;
	
	/**
	 * 通话量排序下的横线
	 */
	private TextView tv_callSortLine;
	
	/**
	 * 搜索框
	 */
	private RelativeLayout rl_search;
	
	/**
	 * 排序页面的viewpager
	 */
	private ViewPager push_view_pager;
	
	/**
	 * The order of this list sets the pager index of each tab: 0 default, 1 fans, 2 grade, 3 call.
	 * onClick and onPageSelected both depend on this order.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	
	/**
	 * 默认排序fragment
	 */
	private DefaultSortFragment dFragment = new DefaultSortFragment();
	
	/**
	 * 粉丝数fragment
	 */
	private FansSortFragment fFragment= new FansSortFragment();
	
	/**
	 * 评价fragment
	 */
	private PingfenSortFragment pFragment = new PingfenSortFragment();
	
	/**
	 * 通话量fragment
	 */
	private CallTimeSortFragment cFragment = new CallTimeSortFragment();
	
	/**
	 * Rebuilt on every initViewPager call, so each new view gets its own adapter over the same
	 * four fragments.
	 */
	private PushFragmentPagerAdapter pushFragmentPagerAdapter ;
	
	/**
	 * Set in onAttach and used as the context for starting the search screen.
	 */
	private Activity activity;
	
	private int pageNum = 1;

	private int initNum = 1;


    /**
	 * 当前fragment页数
	 */
	private int currentPage = 0;
	
	/**
	 * The cast requires the host to be MainActivity; any other host throws ClassCastException
	 * here.
	 */
	@Override  
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        this.activity = (MainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_push, container, false);
		initViews(view);
		return view;
	}

	/**
	 * Runs on every onCreateView. The views are looked up before initViewPager, because the page
	 * listener and the tab clicks style these fields.
	 */
	private void initViews(View view) {
		
		tv_defaultSort = (TextView) view.findViewById(R.id.tv_defaultSort);
		tv_fansSort = (TextView) view.findViewById(R.id.tv_fansSort);
		tv_gradeSort = (TextView) view.findViewById(R.id.tv_gradeSort);
        tv_callSort = (TextView) view.findViewById(R.id.tv_callSort);
        
        tv_defaultSortLine = (TextView) view.findViewById(R.id.tv_defaultSortLine);
        tv_fansSortLine = (TextView) view.findViewById(R.id.tv_fansSortLine);
        tv_gradeSortLine = (TextView) view.findViewById(R.id.tv_gradeSortLine);
        tv_callSortLine = (TextView) view.findViewById(R.id.tv_callSortLine);
		
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		push_view_pager = (ViewPager) view.findViewById(R.id.push_view_pager);
		
        // 0xFF634413 marks the selected tab and
        // 0xFF9B6E28 the others. At start only the text color is set; the underline's initial
        // visibility comes from the layout.
        tv_defaultSort.setTextColor(0xFF634413);
        
		initViewPager();
		
		tv_defaultSort.setOnClickListener(this);
		tv_fansSort.setOnClickListener(this);
		tv_gradeSort.setOnClickListener(this);
		tv_callSort.setOnClickListener(this);
		rl_search.setOnClickListener(this);
	}
	
	private void initViewPager() {
        // Cleared first because initViewPager runs again whenever the view is recreated. Without
        // the clear, the list would grow to eight entries holding each fragment twice.
        fragmentList.clear();
        fragmentList.add(dFragment);
        fragmentList.add(fFragment);
        fragmentList.add(pFragment);
        fragmentList.add(cFragment);
        
        // Uses the child fragment manager, so the pages belong to this fragment and follow its
        // lifecycle rather than the activity's.
        pushFragmentPagerAdapter = new PushFragmentPagerAdapter(this.getChildFragmentManager(),fragmentList);
        
        push_view_pager.setAdapter(pushFragmentPagerAdapter);
        
        // With only four pages, a limit of 4 keeps every page alive. Swiping away never destroys a
        // page's view or its loaded list.
        push_view_pager.setOffscreenPageLimit(4);
        
        // Swipes reach the tabs only through this listener. It also runs after tab taps that
        // change the page, restyling the tabs a second time with the same result.
        push_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int i) {
                // i is the pager index from fragmentList; analytics records the same event for
                // every page change.
                if (i == 0) {
                    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_hdqh");
                    currentPage = 0;
                    tv_defaultSort.setTextColor(0xFF634413);
                    tv_fansSort.setTextColor(0xFF9B6E28);
                    tv_gradeSort.setTextColor(0xFF9B6E28);
                    tv_callSort.setTextColor(0xFF9B6E28);
                    
                    tv_defaultSortLine.setVisibility(View.VISIBLE);
                    tv_fansSortLine.setVisibility(View.GONE);
                    tv_gradeSortLine.setVisibility(View.GONE);
                    tv_callSortLine.setVisibility(View.GONE);
                } else if (i == 1) {
                    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_hdqh");
                    currentPage = 1;
                    tv_defaultSort.setTextColor(0xFF9B6E28);
                    tv_fansSort.setTextColor(0xFF634413);
                    tv_gradeSort.setTextColor(0xFF9B6E28);
                    tv_callSort.setTextColor(0xFF9B6E28);
                    
                    tv_defaultSortLine.setVisibility(View.GONE);
                    tv_fansSortLine.setVisibility(View.VISIBLE);
                    tv_gradeSortLine.setVisibility(View.GONE);
                    tv_callSortLine.setVisibility(View.GONE);
                    
                    push_view_pager.setCurrentItem(currentPage);
                } else if (i == 2) {
                    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_hdqh");
                    currentPage = 2;
                    tv_defaultSort.setTextColor(0xFF9B6E28);
                    tv_fansSort.setTextColor(0xFF9B6E28);
                    tv_gradeSort.setTextColor(0xFF634413);
                    tv_callSort.setTextColor(0xFF9B6E28);
                    
                    tv_defaultSortLine.setVisibility(View.GONE);
                    tv_fansSortLine.setVisibility(View.GONE);
                    tv_gradeSortLine.setVisibility(View.VISIBLE);
                    tv_callSortLine.setVisibility(View.GONE);
                } else {
                    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_hdqh");
                    currentPage = 3;
                    tv_defaultSort.setTextColor(0xFF9B6E28);
                    tv_fansSort.setTextColor(0xFF9B6E28);
                    tv_gradeSort.setTextColor(0xFF9B6E28);
                    tv_callSort.setTextColor(0xFF634413);
                    
                    tv_defaultSortLine.setVisibility(View.GONE);
                    tv_fansSortLine.setVisibility(View.GONE);
                    tv_gradeSortLine.setVisibility(View.GONE);
                    tv_callSortLine.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        
        // Opens on currentPage, which onPageSelected sets for every page. Set after the listener
        // is added, so a recreated view styles the tab of the page it opens on.
        push_view_pager.setCurrentItem(currentPage);
	}

	/**
	 * Each tab case records its own analytics event, restyles the tabs, and then moves the pager.
	 * currentPage is not set here; onPageSelected sets it once the page actually changes. Tapping
	 * the tab already shown only restyles it. The search box starts SearchActivity and leaves the
	 * pager alone.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:
		    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_ss");
			// The activity saved in onAttach is the context for starting SearchActivity.
			CommonUtils.startActivity(activity, SearchActivity.class);
			break;
		case R.id.tv_defaultSort:
		    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_mr");
			tv_defaultSort.setTextColor(0xFF634413);
			tv_fansSort.setTextColor(0xFF9B6E28);
			tv_gradeSort.setTextColor(0xFF9B6E28);
			tv_callSort.setTextColor(0xFF9B6E28);
			
			tv_defaultSortLine.setVisibility(View.VISIBLE);
            tv_fansSortLine.setVisibility(View.GONE);
            tv_gradeSortLine.setVisibility(View.GONE);
            tv_callSortLine.setVisibility(View.GONE);
			// Moving to page 0 fires onPageSelected if another page was showing, which updates
			// currentPage.
			push_view_pager.setCurrentItem(0);
			break;
		case R.id.tv_fansSort:
		    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_fsl");
			tv_defaultSort.setTextColor(0xFF9B6E28);
			tv_fansSort.setTextColor(0xFF634413);
			tv_gradeSort.setTextColor(0xFF9B6E28);
			tv_callSort.setTextColor(0xFF9B6E28);
			
			tv_defaultSortLine.setVisibility(View.GONE);
            tv_fansSortLine.setVisibility(View.VISIBLE);
            tv_gradeSortLine.setVisibility(View.GONE);
            tv_callSortLine.setVisibility(View.GONE);
			// Index 1 matches fFragment's position in fragmentList.
			push_view_pager.setCurrentItem(1);
			break;
		case R.id.tv_gradeSort:
		    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_pjs");
			tv_defaultSort.setTextColor(0xFF9B6E28);
			tv_fansSort.setTextColor(0xFF9B6E28);
			tv_gradeSort.setTextColor(0xFF634413);
			tv_callSort.setTextColor(0xFF9B6E28);
			
			tv_defaultSortLine.setVisibility(View.GONE);
            tv_fansSortLine.setVisibility(View.GONE);
            tv_gradeSortLine.setVisibility(View.VISIBLE);
            tv_callSortLine.setVisibility(View.GONE);
			// Index 2 matches pFragment's position in fragmentList.
			push_view_pager.setCurrentItem(2);
			break;
		case R.id.tv_callSort:
		    MobclickAgent.onEvent(PushFragment.this.getActivity(), "olreg_outui_thl");
			tv_defaultSort.setTextColor(0xFF9B6E28);
			tv_fansSort.setTextColor(0xFF9B6E28);
			tv_gradeSort.setTextColor(0xFF9B6E28);
			tv_callSort.setTextColor(0xFF634413);
			
			
			tv_defaultSortLine.setVisibility(View.GONE);
            tv_fansSortLine.setVisibility(View.GONE);
            tv_gradeSortLine.setVisibility(View.GONE);
            tv_callSortLine.setVisibility(View.VISIBLE);
			
			// Index 3 matches cFragment's position in fragmentList, the last page.
			push_view_pager.setCurrentItem(3);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Paired with onPageEnd in onPause, so analytics times each visible stretch of this screen
	 * under the same page name.
	 */
	@Override      
	public void onResume() {           
	    super.onResume();
	    MobclickAgent.onPageStart("PushFragment"); 
	}
	
	@Override
	public void onPause() {
	    // Ends the timing that onResume started, using the same page name.
	    super.onPause();
	    MobclickAgent.onPageEnd("PushFragment"); 
	}


}
