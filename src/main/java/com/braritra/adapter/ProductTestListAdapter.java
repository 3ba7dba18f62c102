/*
 * Lists BarcodeInfo rows showing barcode, goods code and goods type name, each with a delete
 * button. The adapter removes nothing itself: a press hands the row position to the registered
 * OnDeleteItemClickListener and then refreshes the list. Rows reuse convertView through a
 * ViewHolder kept in the view tag.
 */
package com.braritra.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import java.util.List;

public class ProductTestListAdapter extends BaseAdapter {
	private Context mContext = null;// 上下文
	private ViewHolder holder;
	private int mLastPosition = -1;
	private boolean loadFinish = false;
	private Animation animation = null;
	/**
	 * Optional callback; while it is null, a delete press only refreshes the list.
	 */
	private OnDeleteItemClickListener listener;

	/**
	 * Held by reference, so the list the listener edits is the same one this adapter reads.
	 */
	private List<BarcodeInfo> barcodeInfoList;

	public ProductTestListAdapter(Context ctx, List<BarcodeInfo> barcodeInfoList) {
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

	/**
	 * position is final so the delete listener can capture it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflating with the parent and attachToRoot false gives the row the list's layout
			// params without adding it to the parent.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.producttest_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvBarCode = (TextView) convertView
					.findViewById(R.id.tv_BARCODE);

			holder.tvGoodsCode = (TextView) convertView
					.findViewById(R.id.tv_GOODSCODE);
			holder.tv_GOODSTYPENAME = (TextView) convertView
					.findViewById(R.id.tv_GOODSTYPENAME);
			holder.delete = (Button) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BarcodeInfo barcodeInfo = barcodeInfoList.get(position);
		String barcode = barcodeInfo.getBarcode();
		holder.tvBarCode.setText(barcode);
		barcodeInfo.getFinishedBarCode();

		String goodscode = barcodeInfo.getGoodsCode();
		holder.tvGoodsCode.setText(goodscode);
		String GoodsTypeName = barcodeInfo.getGoodsTypeName();
		holder.tv_GOODSTYPENAME.setText(GoodsTypeName);

		// The listener is set again on every bind, so a recycled button reports the position it
		// currently shows and not an older one.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {

					// Any removal the callback makes to the shared list is picked up by the
					// notifyDataSetChanged that follows.
					listener.onDeleteItemClick(v, position);
				}
				mLastPosition = -1;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class ViewHolder {

		RelativeLayout relativelayout;
		TextView tvBarCode;
		TextView tvGoodsCode;
		TextView tv_GOODSTYPENAME;
		Button delete;
	}

	/**
	 * Replaces any earlier listener; passing null stops delete presses from being reported.
	 */
	public void setOnDeleteItemClickListener(OnDeleteItemClickListener listener) {
		this.listener = listener;

	}

	/**
	 * 删除接口
	 */
	public interface OnDeleteItemClickListener {
		/**
		 * Receives the pressed button and the position of its row.
		 */
		public void onDeleteItemClick(View v, int Position);
	}

	private Point startPoint;
	private Point endPoint;

}
