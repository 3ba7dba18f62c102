/*
 * Builds a multi-choice AlertDialog.Builder over the staff names. The ticks start from
 * selectItems, and each tap writes into that same caller array, which getSelectItem returns, so
 * the caller sees the choices without copying.
 */
package com.braritra.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.braritra.model.DutyPerson;

import java.util.List;

/**
 * 责任人多选对话框：列出人员（姓名）并勾选，按“确定”后由调用者通过 getSelectItem() 取得勾选结果
 */
public class MultiChoicDialog {

	private final AlertDialog.Builder mBuilder;
	private final boolean[] mSelectItems;

	public MultiChoicDialog(Context context, List<DutyPerson> list, boolean[] selectItems) {
		mSelectItems = selectItems;
		String[] names = new String[list.size()];
		boolean[] checked = new boolean[names.length];
		// selectItems must be at least as long as list, or this copy throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getStaffName();
			checked[i] = selectItems[i];
		}
		mBuilder = new AlertDialog.Builder(context).setNegativeButton("取消", null)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mSelectItems[which] = isChecked;
					}
				});
	}

	public void setTitle(String title) {
		mBuilder.setTitle(title);
	}

	/** 各人员的勾选状态 */
	public boolean[] getSelectItem() {
		return mSelectItems;
	}

	public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
		// Only dialogs built from mBuilder after this call get the OK button.
		mBuilder.setPositiveButton("确定", listener);
	}
}
