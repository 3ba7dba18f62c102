/*
 * Lists the rows of the un-rechecked statistics with four text columns: rework procedure,
 * completed procedure, goods model and the count not yet rechecked. getView fetches the model for
 * the position, then builds or recycles a row whose Holder sits in its tag, and fills the four
 * views.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.UnRecheckStatisticsModel;

import java.util.List;

/**
 * Lists the semi-check items waiting for recheck: procedure, completed procedure, product code
 * and the count not yet rechecked.
 */
public class UnRecheckStatisticsListAdapter extends BaseAdapter {

	private Activity activity;
	private List<UnRecheckStatisticsModel> list = null;
	/**
	 * Shared across calls but reassigned at the start of each getView, so it only ever holds the
	 * current row's holder.
	 */
	private Holder holder = null;

	public UnRecheckStatisticsListAdapter(Activity activity, List<UnRecheckStatisticsModel> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null.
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
		UnRecheckStatisticsModel model = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.un_recheck_statistics_item, null);
			holder = new Holder();
			// The layout ids differ from the holder names: recheckProcedure feeds reworkProcedure
			// and goodsCode feeds goodsModel.
			holder.reworkProcedure = (TextView) convertView.findViewById(R.id.recheckProcedure);
			holder.completeProcedure = (TextView) convertView.findViewById(R.id.completeProcedure);
			holder.goodsModel = (TextView) convertView.findViewById(R.id.goodsCode);
			holder.unRecheckCount = (TextView) convertView.findViewById(R.id.unRecheckCount);
			convertView.setTag(holder);
		} else {
			// Assumes a recycled row always carries a Holder set above.
			holder = (Holder) convertView.getTag();
		}
		holder.reworkProcedure.setText(model.getReworkProcedure());
		holder.completeProcedure.setText(model.getCompleteProcedure());
		holder.goodsModel.setText(model.getGoodsModel());
		// Appending "" makes the quantity a String; an int passed straight to setText would select
		// setText(int) and be looked up as a string resource id.
		holder.unRecheckCount.setText(model.getUnRecheckQuantity() + "");
		return convertView;
	}

	private class Holder {
		TextView reworkProcedure;
		TextView completeProcedure;
		TextView goodsModel;
		TextView unRecheckCount;
	}
}
