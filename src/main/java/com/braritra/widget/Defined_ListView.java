/*
 * A ListView whose measuring ignores the parent's height limit, so it sizes itself to the full
 * height of all its items.
 */
package com.braritra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class Defined_ListView extends ListView {

	public Defined_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Defined_ListView(Context context) {
		super(context);
	}

	public Defined_ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHaveScrollbar(boolean have) {
	}

	// Measure with a huge AT_MOST height so every item is laid out
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within the 30 bits a MeasureSpec leaves after its two
		// mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
