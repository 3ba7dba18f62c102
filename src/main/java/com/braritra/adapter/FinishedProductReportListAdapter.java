/*
 * Binds a list of FinishedProductReport records to rows inflated from finished_product_item, one
 * row for each entry at the same index. getView reuses a recycled row through the Holder stored as
 * its tag, then fills four text fields, blanking two of them when their value is the literal text
 * "null".
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.FinishedProductReport;

import java.util.List;

public class FinishedProductReportListAdapter extends BaseAdapter{

	/**
	 * 数据源.
	 */
	private List<FinishedProductReport> list = null;

	/**
	 * finished_product_item.xml文件中的布局.
	 */
	private Holder holder = null;

	/**
	 * 构造方法.
	 * 
	 * @param activity
	 *            上下文环境
	 * @param list
	 *            数据源.
	 */
	public FinishedProductReportListAdapter(Activity activity,
			List<FinishedProductReport> list) {
		this.activity = activity;
		// The list is kept by reference, so its current size and contents drive getCount and
		// getView directly.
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
		FinishedProductReport fpr = list.get(position);
		// The four TextViews are looked up only for a newly inflated row; the Holder set as the
		// tag lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.finished_product_item,
					null);
			holder = new Holder();

			holder.kilnCode = ((TextView) convertView.findViewById(R.id.kilnNo));
			holder.goodType = ((TextView) convertView
					.findViewById(R.id.goodType));
			holder.outKilnCount = ((TextView) convertView
					.findViewById(R.id.outKilnCount));
			holder.goodPercent = ((TextView) convertView
					.findViewById(R.id.goodPercent));
			

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}

		holder.kilnCode.setText(fpr.getKilnCode());

		// Only the exact text "null" is blanked; any other value, including an empty one, is shown
		// as it is.
		if (fpr.getGoodsType().equals("null")) {
			holder.goodType.setText("");
		} else {
			holder.goodType.setText(fpr.getGoodsType());

		}

		if (fpr.getOutKilnCount().equals("null")) {
			holder.outKilnCount.setText("");
		} else {
			holder.outKilnCount.setText(fpr.getOutKilnCount());

		}

		// Only the percentage is trimmed of surrounding whitespace before display.
		holder.goodPercent.setText(fpr.getGoodPercent().trim());

		return convertView;
	}

	/**
	 * finished_product_item.xml文件中的组件.
	 * 
	 */
	private class Holder {

		TextView kilnCode;

		TextView goodType;

		TextView outKilnCount;

		TextView goodPercent;

	}

	private LayoutInflater inflater;
	private Activity activity;

}
