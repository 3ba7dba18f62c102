/*
 * Binds each GroutingLineDetailModel in the given list to one ListView row showing mould code,
 * goods code, trademark, barcode, a scrap status and a grouting yes/no flag. getCount, getItem and
 * getView read the constructor's list directly, so changes to it appear once the view refreshes.
 * getView creates a new Holder and inflates a fresh row on every call; it never reuses
 * convertView.
 */
package com.braritra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.GroutingLineDetailModel;

import java.util.List;

public class UnBindBarcodeAdapter extends BaseAdapter {
	private int[] selectedIDs;
	private Context context;
	private List<GroutingLineDetailModel> list = null;
	private Holder holder = null;

	// 构造方法
	public UnBindBarcodeAdapter(Context con,
			List<GroutingLineDetailModel> list) {
		this.list = list;
		context = con;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	/**
	 * The position doubles as the item id, so ids stay stable only while the list order is
	 * unchanged.
	 */
	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		holder = new Holder();
			// 找到布局文件
		convertView = View
					.inflate(context, R.layout.adapter_unbind_barcode_item, null);
			// 找到控件
			holder.tvMouldCode = (TextView) convertView
					.findViewById(R.id.tvMouldCode);
			holder.tvGoodsCode = (TextView) convertView
					.findViewById(R.id.tvGoodsCode);
			holder.tvTrademark = (TextView) convertView
					.findViewById(R.id.tvTrademark);
			holder.tvGroutingFlag = (TextView) convertView
					.findViewById(R.id.tvGroutingFlag);
			holder.tvNoGroutingReason = (TextView) convertView
					.findViewById(R.id.tvNoGroutingReason);
			holder.tvBarcode = (TextView) convertView
					.findViewById(R.id.tvBarcode);
			holder.tvLossBilletFlag = (TextView) convertView.findViewById(R.id.tvLossBilletFlag);

		GroutingLineDetailModel groutingRegisterModel = list.get(position);

		holder.tvMouldCode.setText(groutingRegisterModel.getGroutingMouldCode());
		holder.tvGoodsCode.setText(groutingRegisterModel.getGoodsCode());
		holder.tvTrademark.setText(groutingRegisterModel.getLogoName());
		// An empty or missing barcode leaves the freshly inflated text as the layout defines it.
		// The literal text "null" is shown as blank.
		if (!TextUtils.isEmpty(groutingRegisterModel.getBarcode())) {
			if (groutingRegisterModel.getBarcode().equals("null")) {
				holder.tvBarcode.setText("");
			} else {
				holder.tvBarcode.setText(groutingRegisterModel.getBarcode());
			}

		}
		// 报损-判断是否报损坯体
		int scrapFlag = groutingRegisterModel.getScrapFlag();
		// Only a scrap flag of exactly 1 shows 报损; 0 or any other value shows 正常.
		if(scrapFlag == 1){
			holder.tvLossBilletFlag.setText("报损");
		} else {
			holder.tvLossBilletFlag.setText("正常");
		}
		String groutingFlag = groutingRegisterModel.getGroutingFlag();
		// The grouting flag arrives as a string and must parse as an integer, or parseInt throws
		// and the row is not built. "1" shows 是; anything else, such as "0", shows 否.
		if(Integer.parseInt(groutingFlag) == 1) {
			holder.tvGroutingFlag.setText("是");
		} else {
			holder.tvGroutingFlag.setText("否");
		}

		return convertView;
	}

	private class Holder {
		TextView tvMouldCode;
		TextView tvGoodsCode;
		TextView tvTrademark;
		TextView tvGroutingFlag;
		TextView tvNoGroutingReason;
		TextView tvBarcode;
		TextView tvLossBilletFlag;
	}
}
