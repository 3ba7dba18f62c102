/*
 * Shows one row per DutyPerson in the list handed to the constructor, with staff code, name,
 * organization full name, jobs name, post name and status name. Rows are reused through a Holder
 * kept in the view tag, and each bind rewrites those six fields from the person at that position.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.DutyPerson;

import java.util.List;

/**
 * 人员信息适配器
 * 
 *
 */
public class StaffSearchAdapter extends BaseAdapter {
	public StaffSearchAdapter(Context con, List<DutyPerson> list) {
		this.list = list;
		context = con;
	}

	/**
	 * Field initializers run before the constructor body even though they appear after it, so list
	 * starts as null and is then set to the caller's list.
	 */
	private List<DutyPerson> list = null;

	private LayoutInflater inflater;

	/**
	 * Reassigned on each getView call, so it refers only to the row bound last.
	 */
	private Holder holder = null;
	private Context context = null;

	public int getCount() {

		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The person is read first, so an out-of-range position throws before any view work is
		// done.
		DutyPerson dp = list.get(position);
		if (convertView == null) {
			holder = new Holder();
			// Inflated with no parent; the list view sets layout parameters when it adds the row.
			convertView = View.inflate(context, R.layout.staff_item, null);
			holder.staffCode = (TextView) convertView
					.findViewById(R.id.staffcode);
			holder.staffName = (TextView) convertView
					.findViewById(R.id.staffName);
			holder.organizationName = (TextView) convertView
					.findViewById(R.id.organizationName);
			holder.staffWorkType = (TextView) convertView
					.findViewById(R.id.staffWorkType);
			holder.postName = (TextView) convertView.findViewById(R.id.post);
			holder.productCode = (TextView) convertView
					.findViewById(R.id.productCode);
			holder.staffStatus = (TextView) convertView
					.findViewById(R.id.staffStatus);

			convertView.setTag(holder);
		} else {
			// A reused row gets back its holder from the tag and skips the lookups.
			holder = (Holder) convertView.getTag();
		}

		holder.staffCode.setText(dp.getStaffCode());
		holder.staffName.setText(dp.getStaffName());
		holder.organizationName.setText(dp.getOrganizationFullName());
		holder.staffWorkType.setText(dp.getJobsName());
		holder.postName.setText(dp.getPostName());
		// The status shown is the person's status name, set again on every bind so that reused
		// rows are refreshed.
		holder.staffStatus.setText(dp.getStatusName());
		return convertView;
	}
	
	//加速返回Holder
	private class Holder{
		TextView staffCode;
		TextView staffName;
		TextView organizationName;
		TextView staffWorkType;
		TextView postName;
		TextView productCode;
		TextView staffStatus;
	}
}
