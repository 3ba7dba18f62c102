/*
 * Displays BarcodeInfo entries in a list, one handover_list_item row per entry, with nine fields
 * for each barcode. getView either inflates a new row and caches its TextViews in a ViewHolder
 * tag, or takes the holder from a recycled row. It then writes each field of the entry at that
 * position. A right-item click listener can be registered and is stored in mListener.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import java.util.List;

/**
 * 手持交接单listView适配器.
 */
public class HandOverAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<BarcodeInfo> barcodeInfoList;
	private onRightItemClickListener mListener = null;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it is not tied to
	 * any one row.
	 */
	ViewHolder holder;

	public HandOverAdapter(Context ctx,
			List<BarcodeInfo> barcodeInfoList) {
		mContext = ctx;
		this.barcodeInfoList = barcodeInfoList;
	}

	@Override
	public int getCount() {
		return barcodeInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return barcodeInfoList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 当convertView为null的时候，重新实例化一个
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.handover_list_item, parent, false);
			// The row is inflated against parent without attaching it, so it gets layout
			// parameters suited to the list; the holder then caches each view lookup once.
			holder = new ViewHolder();

			holder.tvBarCode = (TextView) convertView
					.findViewById(R.id.tvBarcode);
			holder.tvFinishedBarCode = (TextView) convertView
					.findViewById(R.id.tvFinishedBarcode);
			holder.tvGoodsCode = (TextView) convertView
					.findViewById(R.id.tvGoodsCode);
			holder.tvTrademark = (TextView) convertView
					.findViewById(R.id.tvTrademark);
			holder.tvGroutingNo = (TextView) convertView
					.findViewById(R.id.tvGroutingNo);
			holder.tvMouldNo = (TextView) convertView
					.findViewById(R.id.tvMouldNo);
			holder.tvGroutingDate = (TextView) convertView
					.findViewById(R.id.tvGroutingDate);
			holder.tvBilletDate = (TextView) convertView
					.findViewById(R.id.tvBilletDate);
			holder.tvbanma = (TextView) convertView.findViewById(R.id.tvbanma);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The entry is read after the holder is ready, so new and recycled rows are filled the
		// same way; each field overwrites whatever the recycled row showed before.
		BarcodeInfo barcodeInfo = barcodeInfoList.get(position);
		
		String barcode = barcodeInfo.getBarcode();
		holder.tvBarCode.setText(barcode);
		
		String finishedBarCode = barcodeInfo.getFinishedBarCode();
		holder.tvFinishedBarCode.setText(finishedBarCode);
		
		String goodscode = barcodeInfo.getGoodsCode();
		holder.tvGoodsCode.setText(goodscode);
		
		String trademark = barcodeInfo.getLogoName();
		holder.tvTrademark.setText(trademark);
		
		// The grouting-number column shows the entry's user code, and the billet-date column below
		// shows its deliver time.
		String groutingNo = barcodeInfo.getUserCode();
		holder.tvGroutingNo.setText(groutingNo);
		
		String mouldNo = barcodeInfo.getMouldCode();
		holder.tvMouldNo.setText(mouldNo);
		
		String groutingDate = barcodeInfo.getGroutingDate();
		holder.tvGroutingDate.setText(groutingDate);
		
		String billetDate = barcodeInfo.getDeliverTime();
		holder.tvBilletDate.setText(billetDate);
		
		holder.tvbanma.setText(barcodeInfo.getBanMa());
		
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the enclosing adapter.
	 */
	static class ViewHolder {
		TextView tvBarCode;
		TextView tvFinishedBarCode;
		TextView tvGoodsCode;
		TextView tvTrademark;
		TextView tvGroutingNo;
		TextView tvMouldNo;
		TextView tvGroutingDate;
		TextView tvBilletDate;
		TextView tvbanma;
		RelativeLayout item_right;
		TextView item_right_txt;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Callback for a click on a row's right-hand item; it receives the clicked view and the row
	 * position.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

}
