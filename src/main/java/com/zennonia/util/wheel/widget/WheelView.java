package com.zennonia.util.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zennonia.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing visibleItems rows of the adapter around the current item, which sits
 * between two lines in the middle. Dragging moves it one item per row height; a tap on another
 * row selects that row.
 */
public class WheelView extends View {
	private WheelViewAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrent;
	private int mItemHeight, mSlop;
	private float mDownY, mLastY;
	private int mOffset;
	private boolean mScrolling;
	private final Paint mLinePaint = new Paint();
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLinePaint.setColor(0xFFDBB880);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		mOffset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrent) {
			return;
		}
		int old = mCurrent;
		mCurrent = index;
		for (OnWheelChangedListener l : mChangingListeners) {
			l.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		int w = getWidth();
		int top = (getHeight() - mItemHeight) / 2;
		int half = mVisibleItems / 2 + 1;
		for (int i = Math.max(0, mCurrent - half); i <= Math.min(mAdapter.getItemsCount() - 1, mCurrent + half); i++) {
			View item = mAdapter.getItem(i, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, w, mItemHeight);
			canvas.save();
			canvas.translate(0, top + (i - mCurrent) * mItemHeight - mOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, w, top, mLinePaint);
		canvas.drawLine(0, top + mItemHeight, w, top + mItemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return true;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling && Math.abs(y - mDownY) > mSlop) {
				mScrolling = true;
				for (OnWheelScrollListener l : mScrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			if (mScrolling) {
				mOffset += (int) (mLastY - y);
				int count = mAdapter.getItemsCount();
				while (mOffset > mItemHeight / 2 && mCurrent < count - 1) {
					mOffset -= mItemHeight;
					setCurrentItem(mCurrent + 1);
				}
				while (mOffset < -mItemHeight / 2 && mCurrent > 0) {
					mOffset += mItemHeight;
					setCurrentItem(mCurrent - 1);
				}
				mOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mOffset));
				invalidate();
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				mScrolling = false;
				mOffset = 0;
				invalidate();
				for (OnWheelScrollListener l : mScrollingListeners) {
					l.onScrollingFinished(this);
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				int index = mCurrent + Math.round((y - getHeight() / 2f) / mItemHeight);
				if (index >= 0 && index < mAdapter.getItemsCount()) {
					setCurrentItem(index);
					for (OnWheelClickedListener l : mClickingListeners) {
						l.onItemClicked(this, index);
					}
				}
			}
			break;
		}
		return true;
	}
}
