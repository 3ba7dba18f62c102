/*
 * Shows a list of DutyPerson entries. Each row is split into a left LinearLayout with the staff
 * details and a right LinearLayout of fixed width that reports clicks. The right width comes from
 * the constructor's rightWidth. Each bind re-applies both layout params and a new click listener,
 * so recycled rows report the current position. Clicks on the right part reach the
 * onRightItemClickListener set through setOnRightItemClickListener, together with the row's
 * position.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.DutyPerson;

import java.util.List;

public class WorknoInfoAdapter extends BaseAdapter {
	private Context context;
	private List<DutyPerson> list = null;
	private Holder holder = null;
	private LayoutInflater inflater;
	/**
	 * Width given to each row's right part. LinearLayout.LayoutParams takes it as raw pixels.
	 */
	private int mRightWidth = 0;
	private onRightItemClickListener mListener = null;

	// 构造方法
	public WorknoInfoAdapter(int rightWidth, Context con, List<DutyPerson> list) {
		this.list = list;
		context = con;
		mRightWidth = rightWidth;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		DutyPerson wn = list.get(position);

		if (convertView == null) {
			holder = new Holder();
			// 找到布局文件
			convertView = View.inflate(context, R.layout.workno_item, null);
			// 找到控件
			holder.worknoWorkType = (TextView) convertView.findViewById(R.id.worknoWorkType);
			holder.staffCode = (TextView) convertView.findViewById(R.id.staffCode);
			holder.staffName = (TextView) convertView.findViewById(R.id.staffName);
			holder.staffWorkType = (TextView) convertView.findViewById(R.id.staffWorkType);
			holder.organization = (TextView) convertView.findViewById(R.id.organization);
			holder.staffStatus = (TextView) convertView.findViewById(R.id.staffStatus);
			holder.memo = (TextView) convertView.findViewById(R.id.memo);
			holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// The left part fills the row width and the right part sits beside it, mRightWidth wide.
		// With a width of 0 the right part takes no space.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_right.setLayoutParams(lp2);
		// A fresh listener on each bind captures this call's position, so a recycled row reports
		// the item it shows now. Clicks do nothing until a listener has been set.
		holder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		holder.worknoWorkType.setText(wn.getuJobsName());
		holder.staffCode.setText(wn.getStaffCode());
		holder.staffName.setText(wn.getStaffName());
		holder.staffWorkType.setText(wn.getJobsName());
		holder.organization.setText(wn.getOrganizationName());
		holder.staffStatus.setText(wn.getStatusName());
		// getMemo must not return null here. The literal text "null" is shown as blank.
		if (wn.getMemo().equals("null")) {
			holder.memo.setText("");
		} else {
			holder.memo.setText(wn.getMemo());
		}

		return convertView;

	}

	private class Holder {

		TextView worknoWorkType;
		TextView staffCode;
		TextView staffName;
		TextView staffWorkType;
		TextView organization;
		TextView staffStatus;
		TextView memo;
		LinearLayout item_left;
		LinearLayout item_right;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

}
