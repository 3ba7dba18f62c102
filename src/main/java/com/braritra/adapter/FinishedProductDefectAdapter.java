/*
 * Lists defects recorded against a finished product, one row per ProductDefectInfo. Each row has a
 * right-hand part of fixed width that acts as the delete button. getView fills defect code and
 * name, location, deduction, fines, special flag, responsible procedure, work number, job type and
 * responsible staff. It blanks each field whose source object is missing. A press on the right
 * part is passed, together with the row position, to the onRightItemClickListener. Rows are
 * recycled through a ViewHolder held in the view tag.
 */
package com.braritra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ProductDefectInfo;

import java.util.List;

public class FinishedProductDefectAdapter extends BaseAdapter {

	/**
	 * Shared field that getView reassigns on each call; it refers to the holder of the row
	 * currently being bound.
	 */
	ViewHolder holder;
	private List<ProductDefectInfo> productDefectList;
	private Context mContext = null;// 上下文
	/**
	 * Pixel width given to the right-hand delete part of every row.
	 */
	private int mRightWidth = 0;// 右边按钮宽度

	private onRightItemClickListener mListener = null;// 右边按钮点击事件监听器

	public FinishedProductDefectAdapter(Context ctx, int rightWidth) {
		mContext = ctx;
		mRightWidth = rightWidth;
	}

	public FinishedProductDefectAdapter(Context ctx, int rightWidth,
			List<ProductDefectInfo> productBugList) {
		mContext = ctx;
		mRightWidth = rightWidth;
		productDefectList = productBugList;
	}

	@Override
	public int getCount() {
		return productDefectList.size();
	}

	@Override
	public Object getItem(int position) {
		return productDefectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.finished_product_update_item, parent, false);
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);

			holder.bugMark = (TextView) convertView
					.findViewById(R.id.check_goods_bug_mark);
			holder.bugNo = (TextView) convertView
					.findViewById(R.id.check_goods_bug_number);
			holder.bugName = (TextView) convertView
					.findViewById(R.id.check_goods_bug_name);
			holder.bugLocation = (TextView) convertView
					.findViewById(R.id.check_goods_bug_location);
			holder.dutyNumber = (TextView) convertView
					.findViewById(R.id.check_goods_duty_number);

			holder.dutyProcess = (TextView) convertView
					.findViewById(R.id.check_goods_duty_process);
			holder.workType = (TextView) convertView
					.findViewById(R.id.check_goods_work_type);
			holder.dutyPerson = (TextView) convertView
					.findViewById(R.id.check_goods_duty_person);

			holder.delete = (TextView) convertView
					.findViewById(R.id.message_delete);

			holder.defectFines = (TextView) convertView
					.findViewById(R.id.defect_fines);
			holder.defectDeduction = (TextView) convertView
					.findViewById(R.id.defect_deduction);
			holder.specialDefect = (TextView) convertView
					.findViewById(R.id.special_defect);

			// The index is stored on the holder, where toString and equals use it to compare rows.
			holder.position = position;
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row takes the index of the item it now shows, so its holder compares by
			// the new position.
			holder.position = position;
		}

		final ProductDefectInfo bi = productDefectList.get(position);

		// The left part is set to match its parent and the right part to mRightWidth. These params
		// are reapplied on every bind, recycled rows included.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);

		holder.bugNo.setText(bi.getDefectNo().getDefectCode());
		holder.bugName.setText(bi.getDefectNo().getDefectName());

		// Deduction, location, work number, job type and fines each fall back to empty text when
		// their object is null. Recycled rows therefore never keep the previous item's values.
		if(bi.getDefectDeduction() != null){
			holder.defectDeduction.setText(bi.getDefectDeduction().getDefectDeductionNum());
		} else {
			holder.defectDeduction.setText("");
		}

		boolean specialDefectFlag = bi.isSpecialDefectFlag();
		if (specialDefectFlag == true) {
			holder.specialDefect.setText("是");
		} else {
			holder.specialDefect.setText("否");
		}

		if (bi.getDefectLocation() != null) {
			holder.bugLocation.setText(bi.getDefectLocation()
					.getDefectPositionCode());
		} else {
			holder.bugLocation.setText("");
		}

		// The placeholder 请选择责任工序 and the text "null" both count as no procedure and are shown
		// blank.
		if (bi.getResponsibilityProcedure() != null) {
			if (bi.getResponsibilityProcedure().getDutyProcedureName()
					.equals("请选择责任工序")
					|| bi.getResponsibilityProcedure().getDutyProcedureName()
							.equals("null")) {
				holder.dutyProcess.setText("");
			} else {
				holder.dutyProcess.setText(bi.getResponsibilityProcedure()
						.getDutyProcedureName());
			}
		} else {
			holder.dutyProcess.setText("");
		}

		if (bi.getWorkno() != null) {
			holder.dutyNumber.setText(bi.getWorkno().getUserCode());
		} else {
			holder.dutyNumber.setText("");
		}
		if (bi.getWorkType() != null) {
			holder.workType.setText(bi.getWorkType().getJobsName());
		} else {
			holder.workType.setText("");
		}
		String dutyPersonStr = "";
		// Names are joined with "|". For staff A and B the loop builds "A|B|", and the substring
		// drops the last character to give "A|B". An empty or missing list leaves the text blank.
		if (bi.getDutyPersonList() != null && bi.getDutyPersonList().size() > 0) {
			for (int i = 0; i < bi.getDutyPersonList().size(); i++) {
				dutyPersonStr += bi.getDutyPersonList().get(i).getStaffName()
						+ "|";
			}
			dutyPersonStr = dutyPersonStr.substring(0,
					dutyPersonStr.length() - 1);
		}
		holder.dutyPerson.setText(dutyPersonStr);

		// The bug mark is shown only for items whose defect flag is set; GONE also frees its space
		// in the row.
		if (bi.isDefectflag() == true) {
			holder.bugMark.setVisibility(View.VISIBLE);
		} else {
			holder.bugMark.setVisibility(View.GONE);
		}

		if (bi.getDefectFines() != null) {
			if (TextUtils.isEmpty(bi.getDefectFines().getDefectFinesName())) {
				holder.defectFines.setText("");
			} else {
				holder.defectFines.setText(bi.getDefectFines()
						.getDefectFinesName());
			}
		} else {
			holder.defectFines.setText("");
		}

		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除
				if (mListener != null) {
					// position is the value captured when this row was bound, so the listener
					// receives the index of the item shown.
					mListener.onRightItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		TextView item_right_txt;

		TextView bugMark;
		TextView bugNo;
		TextView bugName;
		TextView bugLocation;
		// 责任工号
		TextView dutyNumber;
		// 责任工序
		TextView dutyProcess;
		// 具体工种
		TextView workType;
		// 责任人
		TextView dutyPerson;
		// 罚款金额
		TextView defectFines;
		// 扣分数额
		TextView defectDeduction;
		// 特殊缺陷标识
		TextView specialDefect;
		// 操作删除
		TextView delete;

		Integer position;

		/**
		 * Two holders match when the other object's toString equals this position as text, so a
		 * holder at position 3 also equals the string "3". An unset position never matches.
		 */
		@Override
		public boolean equals(Object o) {
			if (position == null || o == null) {
				return false;
			}
			String comparestr = String.valueOf(position);
			String comparetostr = o.toString();
			return comparestr.equals(comparetostr);
		}

		@Override
		public String toString() {
			// An unset position gives empty text, which never equals the text of a set position.
			return position == null ? "" : String.valueOf(position);
		}
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null stops right-hand presses from
	 * being reported.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 右侧按钮点击事件监听器接口
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

}
