/*
 * Shows quality figures per goods code from WorknoQualityStatisticsModel: an out-of-kiln count
 * plus a count and a percentage for each of the p, good, bad, substandard and refire buckets.
 * getView inflates the row and fills a Holder of twelve TextViews only for a new row, then stores
 * the Holder in the tag. Later binds read the Holder back and rewrite every field. The
 * constructor's list is read directly, so changes to it appear after the view refreshes.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.WorknoQualityStatisticsModel;

import java.util.List;

public class WorknoQualityStatisticsListAdapter extends BaseAdapter {

	private Activity activity;
	private List<WorknoQualityStatisticsModel> list = null;
	/**
	 * Points at the Holder of the row bound most recently. Each getView sets it before use.
	 */
	private Holder holder = null;
	private LayoutInflater inflater;

	// 构造方法
	public WorknoQualityStatisticsListAdapter(Activity activity,
			List<WorknoQualityStatisticsModel> list) {
		this.activity = activity;
		this.list = list;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		// The position doubles as the item id, so ids are only stable while the list order is
		// unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		WorknoQualityStatisticsModel statisticsModel = list.get(position);

		// Inflation and the twelve lookups happen only for a new row. Recycled rows reuse the
		// Holder kept in their tag.
		if (convertView == null) {

			// 找到布局文件
			convertView = View.inflate(activity,
					R.layout.workno_quality_statistics_item, null);

			holder = new Holder();

			holder.goodscodeTxt = (TextView) convertView
					.findViewById(R.id.goodsCode);
			holder.outKilnCountTxt = (TextView) convertView
					.findViewById(R.id.outKilnCount);
			holder.pcountTxt = (TextView) convertView.findViewById(R.id.pcount);
			holder.ppercentTxt = (TextView) convertView
					.findViewById(R.id.ppercent);
			holder.goodCountTxt = (TextView) convertView
					.findViewById(R.id.goodcount);
			holder.goodPercentTxt = (TextView) convertView
					.findViewById(R.id.goodpercent);
			holder.badcountTxt = (TextView) convertView
					.findViewById(R.id.badcount);
			holder.badpercentTxt = (TextView) convertView
					.findViewById(R.id.badpercent);
			holder.substandardcountTxt = (TextView) convertView
					.findViewById(R.id.substandardcount);
			holder.substandardpercentTxt = (TextView) convertView
					.findViewById(R.id.substandardpercent);
			holder.refirecountTxt = (TextView) convertView
					.findViewById(R.id.refirecount);
			holder.refirepercentTxt = (TextView) convertView
					.findViewById(R.id.refirepercent);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.goodscodeTxt.setText(statisticsModel.getGoodsCode());
		// Counts are joined to "" so setText receives text; an int passed to setText would be
		// taken as a string resource id. For example, a count of 12 shows as "12".
		holder.outKilnCountTxt.setText("" + statisticsModel.getOutKilnCount());
		holder.pcountTxt.setText("" + statisticsModel.getpCount());
		// The percentage values are passed to setText as returned, with no formatting added here.
		holder.ppercentTxt.setText(statisticsModel.getpPercent());
		holder.goodCountTxt.setText("" + statisticsModel.getGoodCount());
		holder.goodPercentTxt.setText(statisticsModel.getGoodPercent());
		holder.badcountTxt.setText("" + statisticsModel.getBadCount());
		holder.badpercentTxt.setText(statisticsModel.getBadPercent());
		holder.substandardcountTxt.setText("" + statisticsModel.getSubstandardCount());
		holder.substandardpercentTxt.setText(statisticsModel.getSubstandardPercent());
		holder.refirecountTxt.setText("" + statisticsModel.getRefireCount());
		holder.refirepercentTxt.setText(statisticsModel.getRefirePercent());
		return convertView;

	}

	private class Holder {
		TextView goodscodeTxt;
		TextView outKilnCountTxt;
		TextView pcountTxt;
		TextView ppercentTxt;
		TextView goodCountTxt;
		TextView goodPercentTxt;
		TextView badcountTxt;
		TextView badpercentTxt;
		TextView substandardcountTxt;
		TextView substandardpercentTxt;
		TextView refirecountTxt;
		TextView refirepercentTxt;
	}
}
