/*
 * A GridView sized to the full height of all its rows, for use inside a scrolling parent.
 */
package com.braritra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 缺陷图片网格：放在滚动布局中，测量时展开全部图片
 */
public class ImageGridView extends GridView {

	public ImageGridView(Context context) {
		super(context);
	}

	public ImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST bound makes GridView measure every row. Shifting by 2 keeps the size out
		// of the two high bits that MeasureSpec uses for its mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
