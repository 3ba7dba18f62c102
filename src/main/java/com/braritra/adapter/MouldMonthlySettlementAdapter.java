/*
 * Shows monthly settlement figures, one row per MolderMonthlySettlement, each row a set of
 * thirteen text fields filled from the record's getters. getView reuses convertView when the list
 * hands one back, looks up the text views only when it inflates a new row, and keeps them in a
 * Holder stored as the view's tag, so a recycled row is refilled without further lookups. The list
 * passed to the constructor is kept by reference and read directly by getCount and getItem.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.MolderMonthlySettlement;

import java.util.List;

public class MouldMonthlySettlementAdapter extends BaseAdapter {
	private List<MolderMonthlySettlement> list = null;
	/**
	 * Scratch slot overwritten on each getView call with the holder of the row being bound.
	 */
	private Holder holder = null;
	private Context context;
	private LayoutInflater inflater;

	public MouldMonthlySettlementAdapter(Context con, List<MolderMonthlySettlement> list) {
		this.list = list;
		context = con;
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
		// The record is fetched before the view is prepared; the index must be below getCount.
		MolderMonthlySettlement settlement = list.get(position);
		if (convertView == null) {
			holder = new Holder();
			// Inflated without a parent and given its holder as the tag at the end of this branch.
			convertView = View.inflate(context, R.layout.molder_monthly_settlement_item, null);
			holder.goodsTv = (TextView) convertView.findViewById(R.id.goodsCodeTv);
			holder.dateSumTv = (TextView) convertView.findViewById(R.id.dateSumTv);
			holder.barcodeNumTv = (TextView) convertView.findViewById(R.id.barcodeNumTv);
			holder.nspNumTv = (TextView) convertView.findViewById(R.id.nspnumTv);
			holder.badNumTv = (TextView) convertView.findViewById(R.id.badnumTv);
			holder.scNumTv = (TextView) convertView.findViewById(R.id.scnumTv);
			holder.k500Tv = (TextView) convertView.findViewById(R.id.k500Tv);
			holder.k200Tv = (TextView) convertView.findViewById(R.id.k200Tv);
			holder.k100Tv = (TextView) convertView.findViewById(R.id.k100Tv);
			holder.zk100Tv = (TextView) convertView.findViewById(R.id.zk100Tv);
			holder.k50Tv = (TextView) convertView.findViewById(R.id.k50Tv);
			holder.k0Tv = (TextView) convertView.findViewById(R.id.k0Tv);
			holder.outKilnNumTv = (TextView) convertView.findViewById(R.id.outKilnNumTv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Goods code followed by the record's cDate in brackets.
		holder.goodsTv.setText(settlement.getGoodsCode() + "[" + settlement.getcDate() + "]");
		// Grate in parentheses ahead of the date sum, e.g. grate A and sum 12 give (A)12.
		holder.dateSumTv.setText("(" + settlement.getGrate() + ")" + settlement.getDateSum());
		// Every field is set on each bind, so a recycled row shows only the current record's
		// values.
		holder.barcodeNumTv.setText(settlement.getBarcodeNum());
		holder.nspNumTv.setText(settlement.getNspNum());
		holder.badNumTv.setText(settlement.getBadNum());
		holder.scNumTv.setText(settlement.getScNum());
		holder.k500Tv.setText(settlement.getK500());
		holder.k200Tv.setText(settlement.getK200());
		holder.k100Tv.setText(settlement.getK100());
		holder.zk100Tv.setText(settlement.getZk100());
		holder.k50Tv.setText(settlement.getK50());
		holder.k0Tv.setText(settlement.getK0());
		holder.outKilnNumTv.setText(settlement.getOutKilnNum());
		return convertView;
	}

	/**
	 * Per-row cache of the thirteen text views, stored as the row's tag so lookups happen once per
	 * inflated view.
	 */
	private class Holder {
		TextView goodsTv;// 货号
		TextView dateSumTv;// 头数
		TextView barcodeNumTv;// 数量
		TextView nspNumTv;// NSP
		TextView badNumTv;// 报废
		TextView scNumTv;// 生产
		TextView k500Tv;// 入库500
		TextView k200Tv;// 入库200
		TextView k100Tv;// 入库100
		TextView zk100Tv;// 转库100
		TextView k50Tv;// 入库50
		TextView k0Tv;// 入库0
		TextView outKilnNumTv;// 出窑
	}
}
