/*
 * ListView with a pull-down header for refreshing and a footer for loading more once scrolled to
 * the end. Header and footer are measured once and hidden by a negative top padding equal to their
 * height. Touch moves reveal the header by shrinking that padding while a PullState moves from
 * PULL_TO_REFRESH to RELEASE_REFRESH to REFRESHING. After onRefresh or loadingMore, the caller
 * must call finishLoading to hide the view again and reset state.
 */
package com.zennonia.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonia.R;

public class PullToRefresh extends ListView implements AbsListView.OnScrollListener {
	private View headerView;
	/**
	 * Top padding of -headerHeight hides the header fully, and 0 shows it fully.
	 */
	private int headerHeight;
	private TextView tv_state;
	private View footerView;
	private int footerHeight;
	private boolean isBottom;		// 是否拉到底部
	private int downY;				// 按下时的Y坐标
	private int firstVisibleItem;		// 当前第一个条目在Listview中的位置

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/** 初始化方法 */
	private void init(){
		// 初始化头布局
		initHeader();
		// 初始化脚布局
		initFooter();
		// 设置Listview的滚动监听
		setListener();
	}

	/** 初始化脚布局 */
	private void initFooter() {
		// 加载页脚部布局文件
		footerView = View.inflate(getContext(), R.layout.ptr_footer, null);
		// 提前调用measure方法来计算控件的宽高
		footerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 获得控件测量宽高
		footerHeight = footerView.getMeasuredHeight();
		// 隐藏脚布局
		footerView.setPadding(0, -footerHeight, 0, 0);
		// 添加静态脚布局
		addFooterView(footerView);
	}

	/** 设置ListView的滚动监听 */
	private void setListener() {
		setOnScrollListener(this);
	}

	/** 初始化头布局 */
	private void initHeader() {
		// 加载头布局文件
		headerView = View.inflate(getContext(), R.layout.ptr_header, null);
		// 提前调用measure方法来计算控件的宽高
		headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 获得控件测量宽高
		headerHeight = headerView.getMeasuredHeight();
		// 获得状态标签
		tv_state = (TextView) headerView.findViewById(R.id.tv_state);
		// 进入界面默认是下拉刷新状态，并隐藏头布局
		finishLoading(true, true);
		// 添加固定头布局
		addHeaderView(headerView);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) ev.getY();
			int dY = moveY - downY;
			// A pull counts only with the list at its first row, a downward move over 10 pixels,
			// and no refresh running.
			if (firstVisibleItem == 0 && dY > 10 && state != PullState.REFRESHING) {
				// Example: headerHeight 120 and dY 50 give top -70, partly shown; dY 130 gives top
				// 10 and switches to release state.
				int top = -headerHeight + dY;
				headerView.setPadding(0, top, 0, 0);
				// 下拉刷新->释放刷新，或释放刷新->下拉刷新
				if (top >= 0 && state == PullState.PULL_TO_REFRESH) {
					state = PullState.RELEASE_REFRESH;
					tv_state.setText("");
					Log.i("test", "释放刷新");
				}else if (top < 0 && state == PullState.RELEASE_REFRESH) {
					state = PullState.PULL_TO_REFRESH;
					tv_state.setText("");
					Log.i("test", "下拉刷新");
				}
				// Consuming the move keeps the list from scrolling while the header is pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == PullState.PULL_TO_REFRESH) {
				headerView.setPadding(0, -headerHeight, 0, 0);
			}else if (state == PullState.RELEASE_REFRESH) {
				// Pins the header fully visible at padding 0; it stays so until finishLoading(…,
				// true).
				state = PullState.REFRESHING;
				tv_state.setText("");	// 将文本置为空
				headerView.setPadding(0, 0, 0, 0);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private enum PullState {
		PULL_TO_REFRESH,		// 下拉刷新
		RELEASE_REFRESH,		// 释放刷新
		REFRESHING				// 正在刷新
	}

	private PullState state;

	public interface OnRefreshListener {
		void onRefresh();
		void loadingMore();
	}

	private OnRefreshListener listener;

	public void setOnRefreshListener(OnRefreshListener listener){
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			// getCount includes header and footer, so this fires when the footer row is last
			// visible; isBottom blocks repeats until finishLoading(…, false) clears it.
			if (getLastVisiblePosition() == getCount() - 1 && !isBottom) {
				isBottom = true;
				setSelection(getCount()); // 跳到加载更多的位置
				footerView.setPadding(0, 0, 0, 0); // 显示加载更多
				if(listener != null){
					listener.loadingMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Cached for onTouchEvent, which starts a pull only when this is 0.
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * 刷新结束时调用
	 * @param isSuccessLoading
	 *            刷新是否成功
	 * @param isPullToRefresh
	 *            true 结束下拉刷新，false 结束加载更多
	 */
	public void finishLoading(boolean isSuccessLoading, boolean isPullToRefresh) {
		// true ends a refresh and hides the header; false hides the footer and re-arms the bottom
		// check.
		if (isPullToRefresh) {
			state = PullState.PULL_TO_REFRESH;
			tv_state.setText("");	// 置空TextView,因为默认下刷新状态就是下拉刷新
			headerView.setPadding(0, -headerHeight, 0, 0);
		}else {
			footerView.setPadding(0, -footerHeight, 0, 0);
			isBottom = false;
		}
	}
}
