/*
 * Shows DutyPerson records as rows with a check icon, staff code, name and two job-type fields,
 * and lets the user toggle each person's selection in place. The selected state lives on the model
 * through isCheckStatus and setCheckStatus, so callers read the choice back from the list they
 * passed in. Each tap flips the flag and calls notifyDataSetChanged, which rebinds the visible
 * rows and redraws their icons.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.DutyPerson;

import java.util.List;

/**
 * 责任人列表适配器
 * @category com.braritra.adapter
 */
public class DutyPersonAdapter extends BaseAdapter {

	private List<DutyPerson> list = null;
	private LayoutInflater inflater ;
	private Context context ;
	
	public DutyPersonAdapter(Context context, List<DutyPerson> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		final DutyPerson dp = list.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.dutyperson_list_item, null);
			holder.checked = (ImageView) convertView.findViewById(R.id.selectflag);
			holder.staffCode = (TextView) convertView.findViewById(R.id.staffcode);
			holder.staffName = (TextView) convertView.findViewById(R.id.staffNameTxt);
			holder.worknoType = (TextView) convertView.findViewById(R.id.worknoWorkType);
			holder.staffType = (TextView) convertView.findViewById(R.id.staffworkType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String staffCode = dp.getStaffCode();
		String staffName = dp.getStaffName();
		String staffType = dp.getuJobsName();
		String worknoType = dp.getuJobsName();
		// Captured at bind time and used by the click handler. It stays current because every
		// toggle triggers a rebind, and the rebind installs a fresh handler holding the new state.
		final boolean checkStatus = dp.isCheckStatus();
		
		holder.staffCode.setText(staffCode);
		holder.staffName.setText(staffName);
		holder.staffType.setText(staffType);
		holder.worknoType.setText(worknoType);
		
		//进行选中状态的判断
		if(checkStatus){
			holder.checked.setBackgroundResource(R.drawable.check_pressed);
		} else {
			holder.checked.setBackgroundResource(R.drawable.check);
		}
		
		// The listener is replaced on every bind, so it always acts on the dp and position of the
		// item now shown in this row.
		holder.checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击了之后进行判断
				if (checkStatus) {
					dp.setCheckStatus(false);
					// Writes the same object back at its index. The state has already changed on
					// dp, so notifyDataSetChanged is what makes the row redraw.
					list.set(position, dp);
					notifyDataSetChanged();
				} else {
					dp.setCheckStatus(true);
					list.set(position, dp);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView checked;
		private TextView staffCode;
		private TextView staffName;
		private TextView staffType ;//具体工种
		private TextView worknoType ;//工号设置的工种
	}
}
