/*
 * Shows hand-over summary rows for finished products, each with invoice number, model and quantity
 * taken from a FinishedProductHandOverSumModel. Rows are recycled through a Holder stored as the
 * view tag. The literal text "null" in any field is displayed as blank.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.FinishedProductHandOverSumModel;

import java.util.List;

public class FinishedProductHandOverReportListAdapter extends
		BaseAdapter {

	private LayoutInflater inflater;
	private List<FinishedProductHandOverSumModel> list = null;
	private Activity activity;
	/**
	 * Shared field that getView reassigns on each call; it points at the holder of the row being
	 * bound.
	 */
	private Holder holder = null;

	public FinishedProductHandOverReportListAdapter(Activity activity, List<FinishedProductHandOverSumModel> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		FinishedProductHandOverSumModel model = list.get(position);

		if (convertView == null) {
			convertView = View.inflate(activity,R.layout.finsihed_product_hand_over_sum_item, null);
			holder = new Holder();
			holder.invoiceNoTv = (TextView) convertView.findViewById(R.id.invoiceNoTv);
			holder.modelTv = (TextView) convertView.findViewById(R.id.modelTv);
			holder.quantityTv = (TextView) convertView.findViewById(R.id.quantityTv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Fields are compared with the text "null" rather than tested for a null reference, so
		// each getter must return a non-null string. Otherwise equals would be called on null.
		if (model.getInvoiceNo().equals("null")) {
			holder.invoiceNoTv.setText("");
		} else {
			holder.invoiceNoTv.setText(model.getInvoiceNo());
		}
		
		if (model.getModel().equals("null")) {
			holder.modelTv.setText("");
		} else {
			holder.modelTv.setText(model.getModel());
		}
		
		if (model.getQuantity().equals("null")) {
			holder.quantityTv.setText("");
		} else {
			holder.quantityTv.setText(model.getQuantity());
		}
		// Each of the three fields is set on every bind, so a recycled row never keeps a previous
		// item's text.
		return convertView;
	}

	private class Holder {
		TextView invoiceNoTv;
		TextView modelTv;
		TextView quantityTv;
	}
}
