// Stand-in for the XRefreshView pull-to-refresh library: a container around one content view.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {
	private XRefreshViewListener listener;
	private boolean refreshEnable = true, loadEnable, refreshing, loading, atTop, atEnd;
	private long lastRefreshTime = -1;
	private float downY;

	public interface XRefreshViewListener {
		void onRefresh();

		void onLoadMore();

		void onRelease(float direction);
	}

	public static class SimpleXRefreshListener implements XRefreshViewListener {
		public void onRefresh() {
		}

		public void onLoadMore() {
		}

		public void onRelease(float direction) {
		}
	}

	public XRefreshView(Context context) {
		super(context);
	}

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXRefreshViewListener(XRefreshViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
	}

	public void setAutoRefresh(boolean auto) {
		if (auto)
			post(new Runnable() {
				public void run() {
					startRefresh();
				}
			});
	}

	public void restoreLastRefreshTime(long time) {
		lastRefreshTime = time;
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	public void stopRefresh() {
		if (refreshing)
			lastRefreshTime = System.currentTimeMillis();
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
	}

	private void startRefresh() {
		if (refreshing || listener == null)
			return;
		refreshing = true;
		listener.onRefresh();
	}

	/**
	 * Unlike the library, this stub shows no header or footer and moves no content; on release it
	 * only checks for a 60dp pull from the top or bottom and calls the listener.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		View child = getChildAt(0);
		float dy = ev.getY() - downY;
		int threshold = (int) (60 * getResources().getDisplayMetrics().density);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			atTop = child == null || !child.canScrollVertically(-1);
			atEnd = child == null || !child.canScrollVertically(1);
			break;
		case MotionEvent.ACTION_UP:
			if (listener == null)
				break;
			if (refreshEnable && atTop && dy > threshold) {
				listener.onRelease(dy);
				startRefresh();
			} else if (loadEnable && atEnd && dy < -threshold && !loading) {
				listener.onRelease(dy);
				loading = true;
				listener.onLoadMore();
			}
			break;
		}
		return true;
	}
}
