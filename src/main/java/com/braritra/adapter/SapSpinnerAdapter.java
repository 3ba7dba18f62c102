/*
 * Feeds a spinner from a String array, inflating sap_spinner_item for each new view and writing
 * the entry at that position into its sapName field. getItem returns the string itself, so the
 * selected item is the entry text.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;

/**
 * Spinner adapter for the fixed list of SAP targets (APP1, APP2, ...) that a hand-over is sent to.
 */
public class SapSpinnerAdapter extends BaseAdapter {

	private Context context;
	private String[] items;

	public SapSpinnerAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The array must be non-null; its length is the number of rows.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sap_spinner_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.sapName);
		name.setText(items[position]);
		return convertView;
	}
}
