/*
 * Shows finished-product hand-over records in a list, one row per BarcodeInfo from the list passed
 * to the constructor. When the view supplies no recycled row, getView inflates
 * cancel_finished_product_item and stores its ten text views in a Holder as the row's tag; a
 * recycled row gives that Holder back. Each field of the record at the position is then copied
 * into its view, with no substitution for the text "null".
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import java.util.List;

public class CancelFinishedProductHandOverAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BarcodeInfo> list = null;
	/**
	 * Instance field rewritten by each getView, so it refers only to the row most recently bound.
	 */
	private Holder holder = null;

	public CancelFinishedProductHandOverAdapter(Context context,  List<BarcodeInfo> list) {
		this.context = context;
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
		// Ids equal positions and are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BarcodeInfo bi = list.get(position);
		// Inflation and view lookups happen once per new row; later binds reuse the cached views
		// through the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cancel_finished_product_item, null);
			holder = new Holder();
			holder.barcodeTxt = (TextView) convertView.findViewById(R.id.tvBarcode);
            holder.finishedBarcodeTxt=(TextView) convertView.findViewById(R.id.tvFinishedBarcode);
			holder.orderNoTxt = (TextView) convertView.findViewById(R.id.tvOrderNo);
			holder.logoTxt = (TextView) convertView.findViewById(R.id.tvLogo);
			holder.groutingCodeTxt = (TextView) convertView.findViewById(R.id.tvGroutingNo);
			holder.goodsCodeTxt = (TextView) convertView.findViewById(R.id.tvGoodsCode);
			holder.mouldCodeTxt = (TextView) convertView.findViewById(R.id.tvMouldCode);
			holder.groutingDateTxt = (TextView) convertView.findViewById(R.id.tvGroutingDate);
			holder.billetDateTxt = (TextView) convertView.findViewById(R.id.tvBilletDate);
			holder.tvbanma=(TextView) convertView.findViewById(R.id.tvbanma);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

        // Every view is written on every bind, so a recycled row never keeps text from the record
        // it showed before.
        holder.barcodeTxt.setText(bi.getBarcode());
        holder.finishedBarcodeTxt.setText(bi.getFinishedBarCode());
		holder.orderNoTxt.setText(bi.getOrderNo());
		holder.logoTxt.setText(bi.getLogoName());
		holder.groutingCodeTxt.setText(bi.getUserCode());
		holder.goodsCodeTxt.setText(bi.getGoodsCode());
		holder.mouldCodeTxt.setText(bi.getMouldCode());
		holder.groutingDateTxt.setText(bi.getGroutingDate());
		holder.billetDateTxt.setText(bi.getDeliverTime());
		holder.tvbanma.setText(bi.getBanMa());

		return convertView;
	}

	private class Holder {
		TextView barcodeTxt; // 产品条码
        TextView finishedBarcodeTxt;//完成条码
		TextView orderNoTxt;//订单编号
		TextView logoTxt; // 商标名称
		TextView groutingCodeTxt; // 员工编号
		TextView goodsCodeTxt; // 产品型号
		TextView mouldCodeTxt; //  模具编号
		TextView groutingDateTxt; // 注浆日期
		TextView billetDateTxt; // 出坯日期
		TextView tvbanma;
	}

}
