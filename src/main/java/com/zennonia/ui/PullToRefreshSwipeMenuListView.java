/*
 * All touch handling runs in dispatchTouchEvent, which puts each gesture in one of three modes: a
 * horizontal swipe that scrolls one MenuRow to reveal its buttons, a downward drag at the top that
 * grows the header's height, or a release well above where it started, with the last item in view,
 * which starts loading. setAdapter wraps the caller's adapter so that each row is a MenuRow
 * holding the caller's view as child 0 and the button strip as child 1. The host must call
 * stopRefresh and stopLoadMore when its work ends; until then further refreshes or loads are
 * blocked.
 */
package com.zennonia.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonia.swipemenulistview.SwipeMenu;
import com.zennonia.swipemenulistview.SwipeMenuCreator;
import com.zennonia.swipemenulistview.SwipeMenuItem;

/**
 * ListView with its own pull header (row 0) and a load-more footer. Pulling the header down past
 * its height and releasing calls onRefresh; pulling up at the end calls onLoadMore. Each row is
 * wrapped with the menu of the creator: a horizontal swipe opens it, a tap on a menu item calls
 * the menu listener with the adapter position of the row.
 */
public class PullToRefreshSwipeMenuListView extends ListView {
	private TextView mHeader, mFooter;
	/**
	 * mHeaderHeight is the header's current height in pixels, and 0 means closed, the only state
	 * in which a swipe can start; mRefreshHeight is 60 dp and serves as the threshold for both
	 * refresh and load.
	 */
	private int mHeaderHeight, mRefreshHeight, mSlop;
	private float mDownX, mDownY, mLastY;
	private boolean mPullRefresh = true, mPullLoad = true, mRefreshing, mLoading, mSwiping;
	private String mTime = "";
	private IXListViewListener mListener;
	private OnMenuItemClickListener mMenuListener;
	private SwipeMenuCreator mCreator;
	/**
	 * mTouchRow is the row under the finger at DOWN; mOpenRow is the row left open after the last
	 * swipe.
	 */
	private MenuRow mTouchRow, mOpenRow;
	/**
	 * The row's scroll when the swipe began, so dragging an open row continues from its open
	 * offset.
	 */
	private int mStartScroll;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// The header starts at height 0 and takes no space until pulled.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// As a header, it is counted in the list's own positions, so item click positions run one
		// above the wrapped adapter's index; MenuRow.position holds the adapter's own index.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, mSlop, 0, mSlop);
		addFooterView(mFooter, null, false);
		setHeader(0, "下拉刷新");
		mFooter.setText("上拉加载更多");
	}

	private void setHeader(int height, String state) {
		mHeaderHeight = height;
		mHeader.getLayoutParams().height = height;
		// With a saved time, the header shows two lines: the state, then the last update time.
		mHeader.setText(mTime.length() == 0 ? state : state + "\n上次更新：" + mTime);
		mHeader.requestLayout();
	}

	public void setRefreshTime(String time) {
		// Null is stored as empty, which drops the time line from the header.
		mTime = time == null ? "" : time;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeader(0, "下拉刷新");
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("上拉加载更多");
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// Hiding the footer goes together with turning off the load trigger through mPullLoad.
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// The wrapper forwards data and observer calls to the caller's adapter but builds every
		// row as a MenuRow; it declares no view types, so all rows share one recycling pool.
		super.setAdapter(new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				MenuRow row = (MenuRow) convertView;
				if (row == null) {
					// A new row gets a fresh content view from the adapter and a menu built by the
					// creator.
					row = new MenuRow(adapter.getView(position, null, parent));
				} else {
					// A recycled row is closed and its content view handed back to the adapter to
					// rebind; the adapter's return value is not used, so the adapter must fill the
					// view it was given.
					row.scrollTo(0, 0);
					adapter.getView(position, row.getChildAt(0), parent);
				}
				// Set on every bind so menu clicks report the row's current adapter index.
				row.position = position;
				return row;
			}

			// Observers are registered on the caller's adapter, so its notifyDataSetChanged
			// refreshes this list.
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = mLastY = y;
			mSwiping = false;
			// pointToPosition returns -1 off any row, giving a negative child index and a null
			// view; the header and footer are not MenuRows, so none of these is tracked.
			View v = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
			mTouchRow = v instanceof MenuRow ? (MenuRow) v : null;
			// A touch elsewhere closes the open row; a touch on the open row leaves it open for a
			// drag or a button tap.
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A swipe starts when horizontal travel passes the slop and exceeds vertical travel,
			// and only while the header is closed.
			if (!mSwiping && mTouchRow != null && mHeaderHeight == 0 && Math.abs(x - mDownX) > mSlop
					&& Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
				mSwiping = true;
				mStartScroll = mTouchRow.getScrollX();
				// The list gets a cancel so it drops its own press or scroll state; the rest of
				// the gesture moves only the row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				int w = mTouchRow.getChildAt(1).getWidth();
				// Clamped between 0 and the strip width: with a 200 px strip and start 0, a 150 px
				// move left gives 150, and 300 px gives 200.
				mTouchRow.scrollTo(Math.max(0, Math.min(w, mStartScroll + (int) (mDownX - x))), 0);
				return true;
			}
			// The header grows while the first item is in view and the finger moves down, and once
			// open it follows moves both up and down.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (y > mLastY || mHeaderHeight > 0)) {
				// Half of each move step: 40 px down adds 20 to the height, and the height never
				// goes below 0.
				int h = Math.max(0, mHeaderHeight + (int) ((y - mLastY) / 2));
				setHeader(h, h > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				mSwiping = false;
				int w = mTouchRow.getChildAt(1).getWidth();
				// Snaps open past half the strip: with a 200 px strip, release at 120 opens it and
				// at 90 closes it.
				boolean open = mTouchRow.getScrollX() > w / 2;
				mTouchRow.scrollTo(open ? w : 0, 0);
				mOpenRow = open ? mTouchRow : null;
				// The release is not passed to the list, which already received a cancel for this
				// gesture.
				return true;
			}
			if (!mRefreshing && mHeaderHeight > 0) {
				// A release above mRefreshHeight holds the header at that height and starts a
				// refresh; otherwise the header collapses.
				if (mHeaderHeight > mRefreshHeight && mListener != null) {
					mRefreshing = true;
					setHeader(mRefreshHeight, "正在刷新...");
					mListener.onRefresh();
				} else {
					setHeader(0, "下拉刷新");
				}
			} else if (mPullLoad && !mLoading && mDownY - y > mRefreshHeight && mListener != null
					&& getLastVisiblePosition() == getCount() - 1) {
				// Load needs the finger to have risen more than mRefreshHeight since DOWN with the
				// last list item, counting the footer, in view.
				mLoading = true;
				mFooter.setText("正在加载...");
				mListener.onLoadMore();
			}
			break;
		}
		// All other events take the normal ListView path, so taps and scrolling keep working.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Row container with the caller's view as child 0 and a horizontal button strip as child 1,
	 * laid out just past the right edge; scrolling the row by up to the strip's width brings the
	 * strip into view.
	 */
	private class MenuRow extends ViewGroup implements View.OnClickListener {
		private SwipeMenu menu = new SwipeMenu();
		private int position;

		MenuRow(View content) {
			super(content.getContext());
			addView(content);
			LinearLayout menuView = new LinearLayout(getContext());
			if (mCreator != null) {
				// The creator fills this row's menu once, when the row is built; a recycled row
				// keeps that menu for later positions.
				mCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setBackground(item.getBackground());
				tv.setText(item.getTitle());
				tv.setTextSize(item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				// The tag holds the item index passed to the menu listener.
				tv.setTag(i);
				tv.setOnClickListener(this);
				menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View content = getChildAt(0);
			int w = MeasureSpec.getSize(widthMeasureSpec);
			measureChild(content, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
			int h = content.getMeasuredHeight();
			// The strip takes the total width of its buttons and exactly the content's height.
			getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			setMeasuredDimension(w, h);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l;
			getChildAt(0).layout(0, 0, w, b - t);
			// Placed to the right of the visible area, from w to w plus the strip width.
			getChildAt(1).layout(w, 0, w + getChildAt(1).getMeasuredWidth(), b - t);
		}

		@Override
		public void onClick(View v) {
			// A tap closes the row before the callback, so the listener sees it closed.
			scrollTo(0, 0);
			mOpenRow = null;
			if (mMenuListener != null) {
				mMenuListener.onMenuItemClick(position, menu, (Integer) v.getTag());
			}
		}
	}
}
