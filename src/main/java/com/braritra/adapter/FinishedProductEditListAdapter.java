/*
 * Shows the procedure history of an edited finished product, one row per DefectDataDetailModel,
 * with procedure name, user code and time. Rows are recycled through a ViewHolder kept as the view
 * tag.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.DefectDataDetailModel;

import java.util.List;

public class FinishedProductEditListAdapter extends BaseAdapter {

	private List<DefectDataDetailModel> list = null;
	private Activity activity;

	public FinishedProductEditListAdapter(Activity activity, List<DefectDataDetailModel> list) {
		this.activity = activity;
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
		DefectDataDetailModel model = null;
		// model stays null for an empty list. getView is only asked for positions below getCount,
		// which is then zero.
		if (list.size() > 0) {
			model = list.get(position);
		}
		// A holder is created on every call, but the tag replaces it when a recycled row is
		// reused.
		ViewHolder viewHolder = new ViewHolder();

		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.finished_product_edit_detail_item, null);
			viewHolder.procedureNameTv = (TextView) convertView.findViewById(R.id.check_procedure_name);
			viewHolder.userCodeTv = (TextView) convertView.findViewById(R.id.check_procedure_user_code);
			viewHolder.procedureTimeTv = (TextView) convertView.findViewById(R.id.check_procedure_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The three texts are set on every bind, so a recycled row shows only the current item's
		// values.
		viewHolder.procedureNameTv.setText(model.getProcedureName());
		viewHolder.userCodeTv.setText(model.getProcedureUserCode());
		viewHolder.procedureTimeTv.setText(model.getProcedureTime());
		return convertView;
	}

	private class ViewHolder {
		TextView procedureNameTv;
		TextView userCodeTv;
		TextView procedureTimeTv;
		TextView goodsLevelTypeTv;
	}
}
