/*
 * A horizontal row holding one single-line AutoCompleteTextView that fills the row's width;
 * setAdapter hands the suggestion source straight to that inner field.
 */
package com.braritra.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 带联想的工号输入框：内部的 {@link #tv} 是真正的输入框，联想列表由 AutoCompleteAdapter 提供
 */
public class AdvancedAutoCompleteTextView extends LinearLayout {

	public AutoCompleteTextView tv;

	public AdvancedAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public AdvancedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		tv = new AutoCompleteTextView(context);
		// Suggestions appear from the first typed character.
		tv.setThreshold(1);
		tv.setSingleLine(true);
		tv.setTextColor(Color.BLACK);
		addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * The bound demands what AutoCompleteTextView requires: an adapter that is both a ListAdapter
	 * and Filterable.
	 */
	public <T extends ListAdapter & android.widget.Filterable> void setAdapter(T adapter) {
		tv.setAdapter(adapter);
	}
}
