/*
 * Intercepts a vertical drag once it passes the touch slop at the top or bottom of the list, then
 * scrolls the whole layout by half the finger travel so the header or footer slides in. Releasing
 * with at least one bar height exposed pins that bar, sets mRefreshing and calls the matching
 * listener. While mRefreshing is set, every touch is swallowed until onHeaderRefreshComplete or
 * onFooterRefreshComplete calls done. The AdapterView must be the first child in XML.
 */
package com.zennonia.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical wrapper of one AdapterView. Pulling down at the top of the list shows the header and
 * calls the header listener; pulling up at its end shows the footer and calls the footer listener.
 * The header sits above the wrapper and the footer below it; scrolling the wrapper reveals them.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Direction of the gesture in progress; mPull holds one of these, or 0 when none has been
	 * chosen.
	 */
	private static final int PULL_DOWN = 1, PULL_UP = 2;
	private TextView mHeader, mFooter;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private int mHeight, mSlop, mPull;
	private float mDownY;
	private boolean mRefreshing;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Bar height is 50 dp converted to pixels, for example 150 px at density 3.
		mHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the bars are added, so child 0 in XML must be an AdapterView or the cast
		// fails.
		mAdapterView = (AdapterView<?>) getChildAt(0);
		mHeader = bar("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		// A negative top margin equal to the bar height keeps the header just above the visible
		// area until the layout scrolls up.
		lp.topMargin = -mHeight;
		addView(mHeader, 0, lp);
		mFooter = bar("上拉加载更多");
		// Appended after the list and shown when the layout scrolls down by mHeight.
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
	}

	private TextView bar(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	private boolean atTop() {
		View first = mAdapterView.getChildAt(0);
		// An empty list counts as being at the top, so pull-down works with no rows.
		return first == null || mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean atBottom() {
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// An empty list also counts as being at the bottom, so pull-up works with no rows.
		return last == null || mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh is running, touches pass straight to the list.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reset on each new gesture; a direction is picked only once the movement exceeds the
			// slop at the matching end.
			mDownY = ev.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mSlop && atTop()) {
				mPull = PULL_DOWN;
			} else if (dy < -mSlop && atBottom()) {
				mPull = PULL_UP;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the list, which receives a cancel, and
		// later events go to onTouchEvent.
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return true;
		}
		// Half the finger travel: a 200 px drag moves the bars 100 px, so a release needs twice
		// mHeight of travel.
		float dy = (ev.getY() - mDownY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Clamped so a pull-down never scrolls past rest toward the footer and a pull-up never
			// toward the header; negative scroll exposes the header.
			scrollTo(0, (int) (mPull == PULL_DOWN ? -Math.max(dy, 0) : mPull == PULL_UP ? -Math.min(dy, 0) : 0));
			mHeader.setText(-getScrollY() >= mHeight ? "松开刷新" : "下拉刷新");
			mFooter.setText(getScrollY() >= mHeight ? "松开加载" : "上拉加载更多");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh needs the full bar height exposed and a listener set; any other release
			// springs back to 0.
			if (mPull == PULL_DOWN && -getScrollY() >= mHeight && mHeaderListener != null) {
				mRefreshing = true;
				// Keeps exactly one bar height of header in view while the refresh runs.
				scrollTo(0, -mHeight);
				mHeader.setText("正在刷新...");
				mHeaderListener.onHeaderRefresh(this);
			} else if (mPull == PULL_UP && getScrollY() >= mHeight && mFooterListener != null) {
				mRefreshing = true;
				scrollTo(0, mHeight);
				mFooter.setText("正在加载...");
				mFooterListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
			}
			mPull = 0;
			break;
		}
		return true;
	}

	/**
	 * Must be called when the header work ends; until then every touch is swallowed.
	 */
	public void onHeaderRefreshComplete() {
		mHeader.setText("下拉刷新");
		done();
	}

	public void onFooterRefreshComplete() {
		mFooter.setText("上拉加载更多");
		done();
	}

	/**
	 * Clears the lock for both directions and scrolls the bar back out of view.
	 */
	private void done() {
		mRefreshing = false;
		scrollTo(0, 0);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}
}
