/*
 * A ListView whose rows slide left, via scrollTo on the row view, by up to mRightViewWidth pixels
 * to uncover a menu. Touch handling decides between a swipe and normal list scrolling, and tracks
 * the one open row in mOpenedItem. Callers reset rows through closeOpenedItems and deleteItem.
 */
package com.braritra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.braritra.activity.R;

/**
 * 可左滑的列表：每行右边藏着宽 right_width 的菜单（删除、修改），向左滑动一行即露出它
 */
public class SwipeListView extends ListView {

	private int mRightViewWidth;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private View mTouchedItem;
	private View mOpenedItem;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		// Without the right_width attribute, the width defaults to 80 dp in pixels, for example
		// 240 px at density 3.
		mRightViewWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width,
				80 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	/** 每行右边菜单的宽度（像素） */
	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/** 删除一行后收起它的菜单 */
	public void deleteItem(View item) {
		if (item != null) {
			item.scrollTo(0, 0);
		}
		if (item == mOpenedItem) {
			mOpenedItem = null;
		}
	}

	/** 收起所有已滑开的行 */
	public void closeOpenedItems() {
		// Only rows currently attached as children are reset.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).scrollTo(0, 0);
		}
		mOpenedItem = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int pos = pointToPosition((int) mDownX, (int) mDownY);
			// pointToPosition gives an adapter position; subtracting the first visible position
			// turns it into a child index.
			mTouchedItem = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
			// Touching any other row, or empty space, closes the row that was open.
			if (mOpenedItem != null && mOpenedItem != mTouchedItem) {
				mOpenedItem.scrollTo(0, 0);
				mOpenedItem = null;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchedItem != null) {
			float dx = ev.getX() - mDownX;
			// A move counts as a swipe only past the touch slop and only when it is more
			// horizontal than vertical. Returning true takes the rest of the gesture away from the
			// row.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 行未接手 DOWN 时，列表自己接手，之后的 MOVE 不再经过 onInterceptTouchEvent：在这里开始滑动
		if (!mSwiping && mTouchedItem != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			mSwiping = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		}
		if (mSwiping && mTouchedItem != null) {
			// An open row starts from full width, so dragging right closes it. With a width of 160
			// and the row open, a finger moved 60 px right gives 100, which stays open on release
			// because it is over 80. Moved 100 px right, it gives 60 and the row closes.
			int base = mTouchedItem == mOpenedItem ? mRightViewWidth : 0;
			int scroll = (int) (base + mDownX - ev.getX());
			scroll = Math.max(0, Math.min(mRightViewWidth, scroll));
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mTouchedItem.scrollTo(scroll, 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scroll > mRightViewWidth / 2) {
					mTouchedItem.scrollTo(mRightViewWidth, 0);
					mOpenedItem = mTouchedItem;
				} else {
					mTouchedItem.scrollTo(0, 0);
					mOpenedItem = null;
				}
				mSwiping = false;
				return true;
			default:
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
