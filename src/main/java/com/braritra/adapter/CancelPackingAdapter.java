/*
 * Shows a list of BarcodeInfo records as rows of the cancel_item layout, each row displaying the
 * record's user code, goods code, mould code and grouting date. The constructor keeps the caller's
 * list itself, and every call reads it again, so changes the caller makes appear the next time the
 * list view redraws.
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

public class CancelPackingAdapter extends BaseAdapter{
	
	private Context context;
	private List<BarcodeInfo> list=null;
	private Holder holder=null;
	private LayoutInflater inflater;

	public CancelPackingAdapter(Context context,List<BarcodeInfo> list){
		this.context=context;
		this.list=list;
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
		BarcodeInfo info=list.get(position);
		// Row views are reused. A new one is inflated and its four TextViews are cached in a
		// Holder tag only when convertView is null. Otherwise the cached Holder is read back, so
		// findViewById runs once per row view.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.cancel_item, null);
			holder=new Holder();
			holder.groutingCodeTxt=(TextView) convertView.findViewById(R.id.groutingCode);
			holder.goodsCodeTxt=(TextView) convertView.findViewById(R.id.goodsCode);
			holder.mouldCodeTxt = (TextView) convertView.findViewById(R.id.mouldCode);
			holder.groutingDateTxt=(TextView) convertView.findViewById(R.id.groutingDate);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// All four fields are rewritten on every call because a reused view still shows the text
		// of the row it showed before.
		holder.groutingCodeTxt.setText(info.getUserCode());
		holder.goodsCodeTxt.setText(info.getGoodsCode());
		holder.mouldCodeTxt.setText(info.getMouldCode());
		holder.groutingDateTxt.setText(info.getGroutingDate());
		return convertView;
	}
	
	private class Holder{
		TextView groutingCodeTxt;
		TextView goodsCodeTxt;
		TextView mouldCodeTxt;
		TextView groutingDateTxt;
	}
	
}
