/*
 * Binds RecheckStatisticsModel rows to a list view, showing procedure, completed procedure, goods
 * code and two counts in a recheck_statistics_item layout. getView looks up the TextViews once for
 * each new view and tags them on it in a Holder; recycled views reuse that holder. The holder is
 * kept in a field rather than a local, so it refers to the row most recently bound.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.RecheckStatisticsModel;

import java.util.List;

/**
 * Lists the rechecked semi-check statistics: procedure, completed procedure, product code,
 * rechecked and not rechecked counts.
 */
public class RecheckStatisticsListAdapter extends BaseAdapter {

	private Activity activity;
	private List<RecheckStatisticsModel> list = null;
	/**
	 * Overwritten by every getView call; it is meaningful only within the call that set it.
	 */
	private Holder holder = null;

	public RecheckStatisticsListAdapter(Activity activity, List<RecheckStatisticsModel> list) {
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
		RecheckStatisticsModel model = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.recheck_statistics_item, null);
			holder = new Holder();
			holder.procedureName = (TextView) convertView.findViewById(R.id.recheckProcedure);
			holder.completeProcedureName = (TextView) convertView.findViewById(R.id.completeProcedure);
			holder.goodsCode = (TextView) convertView.findViewById(R.id.goodsCode);
			holder.qcount = (TextView) convertView.findViewById(R.id.recheckCount);
			holder.unqcount = (TextView) convertView.findViewById(R.id.unRecheckCount);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All five fields are rewritten on each bind, replacing text left from the recycled row.
		holder.procedureName.setText(model.getProcedureName());
		holder.completeProcedureName.setText(model.getCompleteProcedureName());
		holder.goodsCode.setText(model.getGoodsCode());
		// Appending "" turns each count into text, so a numeric count shows as digits rather than
		// being taken as a resource id.
		holder.qcount.setText(model.getQcount() + "");
		holder.unqcount.setText(model.getUnqcount() + "");
		return convertView;
	}

	private class Holder {
		TextView procedureName;
		TextView completeProcedureName;
		TextView goodsCode;
		TextView qcount;
		TextView unqcount;
	}
}
