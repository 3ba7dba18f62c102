/*
 * Feeds a spinner from a list of KilnLocation entries, showing each entry's kiln car value in the
 * platform's built-in spinner layouts. getView and getDropDownView differ only in the layout they
 * hand to bind. bind inflates that layout when no view is recycled and writes the text into the
 * layout's android.R.id.text1 field.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.model.KilnLocation;

import java.util.List;

/**
 * Spinner adapter for the kiln car positions (窑车位置): shows each position's value; the selected
 * item is the KilnLocation itself.
 */
public class KilnSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<KilnLocation> list;

	public KilnSpinnerAdapter(Context context, List<KilnLocation> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
		return bind(position, convertView, parent,
				android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent,
				android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Inflates against parent without attaching, so the parent's layout params apply while the
	 * spinner adds the view itself; a null list gives zero rows through getCount.
	 */
	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(list.get(position).getKilnCarValue());
		return convertView;
	}
}
