/*
 * Feeds the report data-source spinner with ReportSource objects, each row showing the source name
 * in the shared spinner_item layout. The list is held by reference, and getCount reads its size
 * directly.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ReportSource;

import java.util.List;

/**
 * 报表数据来源下拉框适配器
 *
 */
public class DataSourceSpinnerAdapter extends BaseAdapter {

	/**
	 * Used only as the context for inflating rows.
	 */
	private Activity activity;
	/**
	 * 数据源.
	 */
	private List<ReportSource> list = null;

	public DataSourceSpinnerAdapter(Activity activity, List<ReportSource> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new rows are inflated; reused ones are just given new text.
			convertView = View.inflate(activity, R.layout.spinner_item, null);
		}
		TextView sourceTitle = (TextView) convertView.findViewById(R.id.spinnerItemTxt);
		// The text is replaced on every bind, so a reused row never shows an old name.
		sourceTitle.setText(list.get(position).getReportSourceName());
		return convertView;
	}
}
