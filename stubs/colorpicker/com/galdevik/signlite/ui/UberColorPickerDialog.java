/*
 * Stand-in for the third-party colour picker dialog the app bundled. It is a small working
 * replacement written from SettingsActivity's calls: it shows a row of colour swatches, the
 * current colour first, and hands the one tapped to OnColorChangedListener.colorChanged.
 */
package com.galdevik.signlite.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class UberColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/** The colours offered after the current one. */
	static final int[] COLORS = { 0xFF578FDE, 0xFFE53935, 0xFFFF9800, 0xFFFFEB3B,
			0xFF43A047, 0xFF00BCD4, 0xFF8E24AA, 0xFFFFFFFF };

	private final OnColorChangedListener mListener;
	private final int mInitialColor;
	private final boolean mShowTitle;

	public UberColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor, boolean showTitle) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
		mShowTitle = showTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mShowTitle ? "Sign colour" : null);
		LinearLayout swatches = new LinearLayout(getContext());
		addSwatch(swatches, mInitialColor);
		for (int color : COLORS) {
			if (color != mInitialColor) {
				addSwatch(swatches, color);
			}
		}
		setContentView(swatches);
	}

	private void addSwatch(LinearLayout swatches, final int color) {
		Button swatch = new Button(getContext());
		swatch.setBackgroundColor(color);
		swatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.colorChanged(color);
				dismiss();
			}
		});
		swatches.addView(swatch, new LinearLayout.LayoutParams(0, 96, 1));
	}
}
