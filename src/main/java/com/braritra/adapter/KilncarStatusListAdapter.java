/*
 * Binds a list of KilncarStatus entries to a list view, one kilncar_status_item row per entry with
 * five text fields: procedure, time, user code, creator name and memo. A new view gets its
 * TextViews looked up once and kept in a ViewHolder tag; a recycled view only has its texts
 * replaced. The list is held by reference and read on each call, so changes show after
 * notifyDataSetChanged.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.KilncarStatus;

import java.util.List;

/**
 * Rows of the kiln car status screen: each procedure the kiln car went through, when, by whom.
 */
public class KilncarStatusListAdapter extends BaseAdapter {

	private Context context;
	private List<KilncarStatus> list;

	public KilncarStatusListAdapter(Context context, List<KilncarStatus> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kilncar_status_item, null);
			holder = new ViewHolder();
			holder.procedureNameTxt = (TextView) convertView.findViewById(R.id.procedureNameTxt);
			holder.procedureTimeTxt = (TextView) convertView.findViewById(R.id.procedureTimeTxt);
			holder.userCodeTxt = (TextView) convertView.findViewById(R.id.userCodeTxt);
			holder.createUserNameTxt = (TextView) convertView.findViewById(R.id.createUserNameTxt);
			holder.memoTxt = (TextView) convertView.findViewById(R.id.memoTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KilncarStatus item = list.get(position);
		holder.procedureNameTxt.setText(item.getProcedureName());
		holder.procedureTimeTxt.setText(item.getProcedureTime());
		holder.userCodeTxt.setText(item.getUserCode());
		holder.createUserNameTxt.setText(item.getCreateUserName());
		// All five fields, memo included, are written on each bind, so a recycled row keeps no
		// text from its earlier item.
		holder.memoTxt.setText(item.getMemo());
		return convertView;
	}

	static final class ViewHolder {
		TextView procedureNameTxt;
		TextView procedureTimeTxt;
		TextView userCodeTxt;
		TextView createUserNameTxt;
		TextView memoTxt;
	}
}
