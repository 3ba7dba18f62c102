/*
 * Feeds a spinner with NoGroutingReasonModel entries, showing each reason's value in a
 * spinner_item row. A new view is inflated once and its text field kept in a ViewHolder tag;
 * recycled views only get new text. getCount reads the list's size directly, so the list must be
 * non-null when the spinner asks for it.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.NoGroutingReasonModel;

import java.util.List;

/**
 * 未注浆原因下拉列表适配器
 */
public class NoGroutingReasonSpinnerAdapter extends BaseAdapter {

	private List<NoGroutingReasonModel> list = null;
	private Context context;

	public NoGroutingReasonSpinnerAdapter(Context context, List<NoGroutingReasonModel> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder exists only on views built here, so the cast in the else branch holds as
			// long as every recycled view came from this method.
			convertView = View.inflate(context, R.layout.spinner_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.spinnerItemTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getReasonValue());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
	}
}
