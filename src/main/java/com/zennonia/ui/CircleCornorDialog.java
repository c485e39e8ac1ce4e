package com.zennonia.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog whose content root carries the rounded background; the style (dialog2) keeps the
 * window transparent. A width or height of 0 leaves the window wrapping its content.
 */
public class CircleCornorDialog extends Dialog {

	public CircleCornorDialog(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
		if (width > 0 && height > 0) {
			getWindow().setLayout(width, height);
		}
	}
}
