/*
 * Builds a full-screen procedure picker in code, without a layout file: a title, a ListView in
 * multiple-choice mode and a row with OK and Cancel buttons. The ListView keeps its own checked
 * state. That state is seeded from mSelectItems when the popup is built, and on each tap it is
 * read back into the array that getSelectItem hands out.
 */
package com.braritra.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.model.Procedure;

import java.util.List;

/**
 * 工序多选弹出框：列出工序，勾选结果写回构造时传入的 boolean 数组（getSelectItem 返回它），
 * 确定、取消按钮先调用设置的监听器，再关闭弹出框。
 */
public class MultiChoiceProcedurePopWindow extends PopupWindow {

	private Context mContext;
	private View mParentView;
	private boolean[] mSelectItems;
	private TextView mTitleView;
	private ListView mListView;
	private View.OnClickListener mOkListener;
	private View.OnClickListener mCancelListener;

	public MultiChoiceProcedurePopWindow(Context context, View parentView,
			List<Procedure> procedureList, boolean[] selectItems) {
		super(context);
		mContext = context;
		mParentView = parentView;
		// A null list gives size 0, which means no rows and an empty array.
		int size = procedureList == null ? 0 : procedureList.size();
		// The caller's array is shared only when its length equals the list size; otherwise a
		// fresh all-false array is used. For example, 5 procedures with a 4-entry array start all
		// unticked, and later taps never reach the caller's array.
		mSelectItems = (selectItems != null && selectItems.length == size) ? selectItems : new boolean[size];

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.BLACK);
		mTitleView.setPadding(16, 16, 16, 16);
		root.addView(mTitleView);

		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = procedureList.get(i).getProcedureName();
		}
		mListView = new ListView(context);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < size; i++) {
			// This seeding is what makes the initial ticks visible, because the ListView's checked
			// state is separate from mSelectItems.
			mListView.setItemChecked(i, mSelectItems[i]);
		}
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// In CHOICE_MODE_MULTIPLE the ListView has already toggled the row's checked state
				// before this listener runs, so reading it back keeps the array in step.
				mSelectItems[position] = mListView.isItemChecked(position);
			}
		});
		// Height 0 with weight 1 lets the list fill the space left between the title and the
		// buttons.
		root.addView(mListView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(context);
		ok.setText("确定");
		Button cancel = new Button(context);
		cancel.setText("取消");
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkListener != null) {
					mOkListener.onClick(v);
				}
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onClick(v);
				}
				dismiss();
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setOnOKButtonListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public void setOnCancelButtonListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	/** 勾选状态，下标与工序列表一致 */
	public boolean[] getSelectItem() {
		return mSelectItems;
	}

	public ListView getListView() {
		return mListView;
	}

	/** 在父视图上显示；bottom 为 true 时贴底显示 */
	public void show(boolean bottom) {
		// Offsets are zero from the chosen gravity, within the window of mParentView.
		showAtLocation(mParentView, bottom ? Gravity.BOTTOM : Gravity.CENTER, 0, 0);
	}
}
