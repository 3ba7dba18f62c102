/*
 * Shows the staff list from popwindow_listview_layout in a popup over rootView. The adapter draws
 * each row's tick from mSelectItems, the very array the caller passed in. A row tap flips that
 * entry and the visible tick together, so getSelectItem and the caller's array always agree. Each
 * button closes the popup before it calls the listener set for it, if there is one.
 */
package com.braritra.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.DutyPerson;

import java.util.List;

/**
 * 责任人多选弹出窗：列出人员（姓名），勾选后按“确定”，由调用者通过 getSelectItem() 取得勾选结果
 */
public class MultiChoicePopWindow extends PopupWindow {

	/**
	 * Used only as the parent for showAtLocation in show.
	 */
	private final View mRootView;
	private final boolean[] mSelectItems;
	private final ListView mListView;
	private final TextView mTitle;
	/** 人员列表的适配器：直接显示调用者的列表，列表变化后由调用者刷新 */
	public BaseAdapter mMultiChoicAdapter;
	private View.OnClickListener mOKListener;
	private View.OnClickListener mCancelListener;

	/**
	 * @param rootView 弹出窗所依附的界面根布局
	 * @param list 可选的人员
	 * @param selectItems 各人员的初始勾选状态，长度不小于 list
	 */
	public MultiChoicePopWindow(Context context, View rootView, List<DutyPerson> list, boolean[] selectItems) {
		super(context);
		mRootView = rootView;
		mSelectItems = selectItems;
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_listview_layout, null);
		mTitle = (TextView) view.findViewById(R.id.popTitle);
		mListView = (ListView) view.findViewById(R.id.popListView);
		mMultiChoicAdapter = new MultiChoicAdapter(context, list);
		mListView.setAdapter(mMultiChoicAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position is the list index, so tapping the third row flips mSelectItems[2];
				// updating that row's own CheckedTextView shows the change at once, without
				// notifyDataSetChanged.
				mSelectItems[position] = !mSelectItems[position];
				((CheckedTextView) v.findViewById(R.id.ctv)).setChecked(mSelectItems[position]);
			}
		});
		Button ok = (Button) view.findViewById(R.id.btOK);
		Button cancel = (Button) view.findViewById(R.id.btCancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the OK listener runs with the popup already closed and
				// reads the final ticks through getSelectItem.
				dismiss();
				if (mOKListener != null) {
					mOKListener.onClick(v);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCancelListener != null) {
					mCancelListener.onClick(v);
				}
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The width fills the screen and the height wraps the list; with setFocusable the popup
		// takes key events, so the back key closes it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setAnimationStyle(R.style.PopAnimation);
	}

	/** 一行一个人员（姓名），勾选状态取自 mSelectItems */
	private class MultiChoicAdapter extends BaseAdapter {

		private final Context context;
		private final List<DutyPerson> list;

		MultiChoicAdapter(Context context, List<DutyPerson> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows no rows instead of failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so the text and the tick are set on every call; otherwise a
				// row would keep a previous person's state.
				convertView = LayoutInflater.from(context).inflate(R.layout.choice_list_item_layout, parent, false);
			}
			CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.id.ctv);
			ctv.setText(list.get(position).getStaffName());
			// Rows beyond the end of the array show unticked instead of throwing.
			ctv.setChecked(position < mSelectItems.length && mSelectItems[position]);
			return convertView;
		}
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** 各人员的勾选状态 */
	public boolean[] getSelectItem() {
		return mSelectItems;
	}

	public void setOnOKButtonListener(View.OnClickListener listener) {
		mOKListener = listener;
	}

	public void setOnCancelButtonListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	/**
	 * @param bottom true：显示在界面底部，false：界面中央
	 */
	public void show(boolean bottom) {
		// Zero offsets from the chosen gravity, within the window of mRootView.
		showAtLocation(mRootView, bottom ? Gravity.BOTTOM : Gravity.CENTER, 0, 0);
	}
}
