/*
 * Spinner whose touches go to a custom click callback when one is set.
 */
package com.braritra.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

/**
 * 可监听点击的 Spinner：手指抬起时先通知 OnClickMyListener（由它决定是否 performClick 展开列表），
 * 没有监听器时按普通 Spinner 处理。
 */
public class ClickableSpinner extends Spinner {

	private OnClickMyListener mListener;

	public ClickableSpinner(Context context) {
		super(context);
	}

	public ClickableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnClickMyListener(OnClickMyListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener, touches get the standard Spinner handling, list opening included.
		if (mListener == null) {
			return super.onTouchEvent(event);
		}
		// Only a finger lift on an enabled spinner counts as a click, so a press or a drag alone
		// never calls the listener.
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
			mListener.onClick();
		}
		// Consuming every event, DOWN included, keeps the UP event coming to this view and stops
		// the base Spinner from opening its list on its own.
		return true;
	}

	public interface OnClickMyListener {
		void onClick();
	}
}
