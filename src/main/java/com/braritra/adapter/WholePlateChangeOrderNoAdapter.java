/*
 * Shows one row per BarcodeInfo with its barcode, order number, package barcode, goods code,
 * trademark, work order, mould code, grouting date and deliver date. getView builds a ViewHolder
 * once per new row and stores it in the row's tag. On recycled rows it takes the holder back and
 * only rewrites the texts. The adapter reads the constructor's list directly, and a right-item
 * click callback can be stored through setOnRightItemClickListener.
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

public class WholePlateChangeOrderNoAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<BarcodeInfo> barcodeInfoList;
	private onRightItemClickListener mListener = null;
	/**
	 * Package-visible and overwritten on every getView call; it only points at the holder of the
	 * row bound last.
	 */
	ViewHolder holder;

	public WholePlateChangeOrderNoAdapter(Context ctx, List<BarcodeInfo> barcodeInfoList) {
		super();
		this.mContext = ctx;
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
			// Passing the parent with attachToRoot false applies the layout's own width and height
			// params while leaving attachment to the ListView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.change_order_no_list_item,
					parent, false);

			holder = new ViewHolder();
			holder.tvBarCode = (TextView) convertView.findViewById(R.id.tvBarcode);
			holder.tvFinishedBarCode = (TextView) convertView.findViewById(R.id.tvFinishedBarcode);
			holder.tvGoodsCode = (TextView) convertView.findViewById(R.id.tvGoodsCode);
			holder.tvTrademark = (TextView) convertView.findViewById(R.id.tvTrademark);
			holder.tvGroutingNo = (TextView) convertView.findViewById(R.id.tvGroutingNo);
			holder.tvMouldNo = (TextView) convertView.findViewById(R.id.tvMouldNo);
			holder.tvGroutingDate = (TextView) convertView.findViewById(R.id.tvGroutingDate);
			holder.tvBilletDate = (TextView) convertView.findViewById(R.id.tvBilletDate);
			holder.tv_order_no = (TextView) convertView.findViewById(R.id.tvOrderNo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every text is set on each bind, so a recycled row never shows values left from its
		// previous item.
		BarcodeInfo barcodeInfo = barcodeInfoList.get(position);
		// 条码
		String barcode = barcodeInfo.getBarcode();
		holder.tvBarCode.setText(barcode);
		
		// 订单号
		String orderNo = barcodeInfo.getOrderNo();
		holder.tv_order_no.setText(orderNo);
		
		// 包装条码
		String finishedBarCode = barcodeInfo.getFinishedBarCode();
		holder.tvFinishedBarCode.setText(finishedBarCode);
		
		// 货品代码
		String goodscode = barcodeInfo.getGoodsCode();
		holder.tvGoodsCode.setText(goodscode);

		// 商标
		String trademark = barcodeInfo.getLogoName();
		holder.tvTrademark.setText(trademark);

		// 坯体工单
		String groutingNo = barcodeInfo.getUserCode();
		holder.tvGroutingNo.setText(groutingNo);

		// 石膏模代码
		String mouldNo = barcodeInfo.getMouldCode();
		holder.tvMouldNo.setText(mouldNo);
		
		// 压注日期
		String groutingDate = barcodeInfo.getGroutingDate();
		holder.tvGroutingDate.setText(groutingDate);

		// 出品日期
		String billetDate = barcodeInfo.getDeliverTime();
		holder.tvBilletDate.setText(billetDate);

		return convertView;
	}

	static class ViewHolder {
		TextView tvBarCode;
		TextView tvFinishedBarCode;
		TextView tvGoodsCode;
		TextView tvTrademark;
		TextView tvGroutingNo;
		TextView tvMouldNo;
		TextView tvGroutingDate;
		TextView tvBilletDate;
		TextView tv_order_no;
		RelativeLayout item_right;
		TextView item_right_txt;
	}

	/**
	 * Stores the callback in mListener and replaces any earlier one. Null is accepted.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

}
