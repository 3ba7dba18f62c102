/*
 * Binds a list of KilnCarStatisticsModel rows to an Android list view, one kilncar_statistics_item
 * row per model with four text fields. The list view sizes itself with getCount and asks getView
 * for each visible row. getView inflates a layout only when no recycled view is passed, and
 * otherwise reuses the ViewHolder kept in the view's tag. The list is held by reference, so a
 * caller that changes it must call notifyDataSetChanged to refresh the rows.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.KilnCarStatisticsModel;

import java.util.List;

/**
 * Rows of the kiln car statistics: kiln car, time, product code and count.
 */
public class KilnCarStatisticsListAdapter extends BaseAdapter {

	private Context context;
	private List<KilnCarStatisticsModel> list;

	public KilnCarStatisticsListAdapter(Context context, List<KilnCarStatisticsModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.kilncar_statistics_item, null);
			holder = new ViewHolder();
			holder.kilncarCodeTxt = (TextView) convertView.findViewById(R.id.kilncarCodeTxt);
			holder.createTimeTxt = (TextView) convertView.findViewById(R.id.createTimeTxt);
			holder.goodsCodeTxt = (TextView) convertView.findViewById(R.id.goodsCodeTxt);
			holder.countTxt = (TextView) convertView.findViewById(R.id.countTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KilnCarStatisticsModel item = list.get(position);
		holder.kilncarCodeTxt.setText(item.getKilncarCode());
		holder.createTimeTxt.setText(item.getCreateTime());
		holder.goodsCodeTxt.setText(item.getGoodsCode());
		// The count goes through String.valueOf because an int passed straight to setText would be
		// read as a string resource id.
		holder.countTxt.setText(String.valueOf(item.getCount()));
		return convertView;
	}

	static final class ViewHolder {
		TextView kilncarCodeTxt;
		TextView createTimeTxt;
		TextView goodsCodeTxt;
		TextView countTxt;
	}
}
