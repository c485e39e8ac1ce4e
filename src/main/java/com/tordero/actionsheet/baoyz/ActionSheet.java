/*
 * Setup is builder-style: init creates the instance and each setter returns it, so calls can be
 * chained before show(). show() reads the theme's styled attributes and builds a vertical panel of
 * TextViews at the bottom of a dimmed full-screen FrameLayout, then shows that in a translucent
 * Dialog. The sheet itself is the click listener for every tappable view. Item rows carry their
 * index as a tag, which lets onClick tell them apart from the cancel button and the backdrop.
 */
package com.tordero.actionsheet.baoyz;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordero.R;

/**
 * Sheet of buttons sliding over the bottom of the screen, styled by a theme with the ActionSheet
 * attributes. A tap on an item calls the listener with its index and closes the sheet; the cancel
 * button or a tap on the dimmed area only closes it.
 */
public class ActionSheet implements View.OnClickListener {
	private Context mContext;
	private int mTheme = R.style.ActionSheetStyleIOS7;
	/**
	 * An empty title adds no title row, but an empty cancel text still adds a cancel button with
	 * no text.
	 */
	private String mTitle = "", mCancelText = "";
	private String[] mItems = {};
	private ItemClikListener mListener;
	private Dialog mDialog;

	public interface ItemClikListener {
		void onitemClick(ActionSheet actionSheet, int index);
	}

	private ActionSheet(Context context) {
		mContext = context;
	}

	public static ActionSheet init(Context context) {
		return new ActionSheet(context);
	}

	public ActionSheet setTheme(int theme) {
		mTheme = theme;
		return this;
	}

	public ActionSheet setTitle(String title) {
		mTitle = title;
		return this;
	}

	public ActionSheet setItemTexts(String... items) {
		mItems = items;
		return this;
	}

	public ActionSheet setCancelText(String cancelText) {
		mCancelText = cancelText;
		return this;
	}

	public ActionSheet setItemClickListener(ItemClikListener listener) {
		mListener = listener;
		return this;
	}

	public void show() {
		// Attributes come from the theme's actionSheetStyle attribute, with mTheme as the fallback
		// style. Every read must happen before the recycle further down, because the array is
		// invalid after that.
		TypedArray a = mContext.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, mTheme);
		LinearLayout panel = new LinearLayout(mContext);
		panel.setId(R.id.action_sheet_container);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackground(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
		panel.setPadding(padding, padding, padding, padding);
		// A clickable panel consumes taps on its padding and on the title row, so they do not
		// reach the root's listener, which would close the sheet.
		panel.setClickable(true);
		// The title counts as one extra row when it is non-empty; a title and three items give
		// count 4.
		int count = mItems.length + (mTitle.length() > 0 ? 1 : 0);
		for (int i = 0; i < count; i++) {
			// The background depends on the row's place in the stack. With count 4, row 0 is top,
			// rows 1 and 2 are middle and row 3 is bottom; a lone row uses the single background.
			int bg = count == 1 ? R.styleable.ActionSheet_singleItemBackground : i == 0 ? R.styleable.ActionSheet_topItemBackground
					: i == count - 1 ? R.styleable.ActionSheet_bottomItemBackground : R.styleable.ActionSheet_middleItemBackground;
			// This maps the row to an item index by skipping the title row. With a title and three
			// items, i=0 gives -1 (the title) and i=1 gives item 0; with no title the offset is 0.
			int index = i - (count - mItems.length);
			TextView tv = button(a, index < 0 ? mTitle : mItems[index], bg,
					index < 0 ? R.styleable.ActionSheet_titleColor : R.styleable.ActionSheet_itemTextColor);
			// The title row gets no tag and no listener, so it never reaches the item callback.
			if (index >= 0) {
				tv.setTag(index);
				tv.setOnClickListener(this);
			}
			// The first row has no top margin; each later row is spaced by itemSpacing.
			panel.addView(tv, params(i == 0 ? 0 : a.getDimensionPixelSize(R.styleable.ActionSheet_itemSpacing, 0)));
		}
		TextView cancel = button(a, mCancelText, R.styleable.ActionSheet_cancelButtonBackground, R.styleable.ActionSheet_cancelButtonTextColor);
		cancel.setOnClickListener(this);
		panel.addView(cancel, params(a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 0)));
		a.recycle();
		FrameLayout root = new FrameLayout(mContext);
		// A semi-transparent black backdrop. A tap on it reaches onClick with no tag, so it only
		// closes the sheet.
		root.setBackgroundColor(0x88000000);
		root.setOnClickListener(this);
		root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setContentView(root);
		mDialog.show();
	}

	private TextView button(TypedArray a, String text, int background, int color) {
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setBackground(a.getDrawable(background));
		tv.setTextColor(a.getColor(color, Color.BLACK));
		// Text size comes from the theme in pixels and falls back to the TextView's default size.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, tv.getTextSize()));
		// 12dp converted to pixels; at density 2 this gives 24px.
		int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private LinearLayout.LayoutParams params(int marginTop) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = marginTop;
		return lp;
	}

	@Override
	public void onClick(View v) {
		// The sheet is dismissed first on every click. Only item rows carry a tag, so cancel and
		// backdrop taps never reach the listener.
		mDialog.dismiss();
		if (v.getTag() != null && mListener != null) {
			mListener.onitemClick(this, (Integer) v.getTag());
		}
	}
}
