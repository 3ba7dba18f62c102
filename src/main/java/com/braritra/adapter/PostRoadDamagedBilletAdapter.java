/*
 * Lists damaged-billet records, one row per model. Each row shows three " / "-joined lines:
 * barcode and goods code; scrap procedure, type and reason; and duty procedure, user code and
 * audit date. Every getView call inflates a fresh row and a new Holder and ignores convertView, so
 * nothing from an earlier row carries over.
 */
package com.braritra.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.PostRoadDamagedBilletModel;

import java.util.List;

public class PostRoadDamagedBilletAdapter extends BaseAdapter {

	private List<PostRoadDamagedBilletModel> list = null;
	private Holder holder = null;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Screen width in pixels, read once when the adapter is built and used only for the last row's
	 * separator.
	 */
	private int width;
	
	public PostRoadDamagedBilletAdapter(Context con, List<PostRoadDamagedBilletModel> list) {
		this.list = list;
		this.context = con;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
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
		PostRoadDamagedBilletModel postRoadDamagedBilletModel = list.get(position);
		holder = new Holder();
		convertView = View.inflate(context, R.layout.post_road_damaged_billet_item, null);
		holder.barcodeTv = (TextView) convertView.findViewById(R.id.barcodeTv);
		holder.scrapProcedureTv = (TextView) convertView.findViewById(R.id.scrapProcedureTv);
		holder.dutyProcedureTv = (TextView) convertView.findViewById(R.id.dutyProcedureTv);
		holder.separator = convertView.findViewById(R.id.separator);
		// String concatenation turns a null field into the text "null" instead of failing.
		holder.barcodeTv.setText(postRoadDamagedBilletModel.getBarcode() + " / " + postRoadDamagedBilletModel.getGoodsCode());
		holder.scrapProcedureTv.setText(postRoadDamagedBilletModel.getScrapProcedureName() + " / " + postRoadDamagedBilletModel.getScrapTypeName() + " / " + postRoadDamagedBilletModel.getScrapReason());
		holder.dutyProcedureTv.setText(postRoadDamagedBilletModel.getDutyProcedureName() + " / " + postRoadDamagedBilletModel.getDutyUserCode() + " / " + postRoadDamagedBilletModel.getAuditDate());
		// Only the last row's separator loses its left margin and spans the full screen width; the
		// cast requires the separator's parent to be a LinearLayout.
		if(position == list.size() - 1) {
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.separator.getLayoutParams(); 
			linearParams.leftMargin = 0;
			linearParams.width = width;
			holder.separator.setLayoutParams(linearParams);
		}
		return convertView;
	}

	private class Holder {
		TextView barcodeTv;
		TextView dutyProcedureTv;
		TextView scrapProcedureTv;
		View separator;
	}
}
