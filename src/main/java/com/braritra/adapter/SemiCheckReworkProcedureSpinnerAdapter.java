/*
 * Feeds the rework-procedure Spinner, one row per ReworkProcedureInfo, each showing the procedure
 * name in the semicheck_rework_spinner layout. Rows handed back as convertView are refilled, not
 * inflated again.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ReworkProcedureInfo;

import java.util.List;

/**
 * Spinner adapter for the rework procedures offered on semi-check registration; each row shows the
 * procedure's name.
 */
public class SemiCheckReworkProcedureSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<ReworkProcedureInfo> list;

	public SemiCheckReworkProcedureSpinnerAdapter(Context context, List<ReworkProcedureInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null here; the count follows its current size, so edits show after
		// notifyDataSetChanged.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null root, the row's layout attributes get no parent to resolve against.
			convertView = View.inflate(context, R.layout.semicheck_rework_spinner, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.reworkProcedureName);
		// TextView shows an empty row when the name is null.
		name.setText(list.get(position).getReworkProcedureName());
		return convertView;
	}
}
