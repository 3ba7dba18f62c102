/*
 * Binds a list of BarcodeInfo records to list rows, showing barcode, goods code, grouting date,
 * mould code and user code on each row. Rows are inflated once and reused by keeping their text
 * views in a Holder stored in the row's tag.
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

/**
 * retainChinaGoods的适配类
 */
public class CancelRetainChinaListMessageAdapter extends BaseAdapter{
	/**
	 * The caller's list is kept by reference, so changes the caller makes to it show in the rows
	 * once the list view rebinds.
	 */
	private List<BarcodeInfo> goodsList;
	private Context context=null;
	/**
	 * One holder field is shared by every getView call, so it only points at the row being bound
	 * during that call.
	 */
	private Holder holder=null;
	private LayoutInflater inflater=null;
	private Boolean checkflag;//选择标记
	
	public CancelRetainChinaListMessageAdapter(Context context,List<BarcodeInfo> goodsList) {
		this.goodsList=goodsList;
		this.context=context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes whenever items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are looked up once; a recycled row gets its views back from the tag instead.
		if(convertView ==null){
			holder=new Holder();
			// With a null parent the inflated root's layout parameters are not applied from the
			// list view.
			convertView=inflater.inflate(R.layout.cancel_retain_china_list_item, null);
			holder.barcodeTxt=(TextView) convertView.findViewById(R.id.barcodeTxt);
			holder.goodsCodeTxt=(TextView) convertView.findViewById(R.id.goodsCodeTxt);
			holder.groutingDateTxt=(TextView) convertView.findViewById(R.id.groutingDateTxt);
			holder.mouldNoTxt=(TextView) convertView.findViewById(R.id.mouldNoTxt);
			holder.userCodeTxt=(TextView) convertView.findViewById(R.id.userCodeTxt);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// Every field is set on every bind, so a reused row never shows values from the item it
		// held before.
		BarcodeInfo barcodeInfo = goodsList.get(position);
		holder.barcodeTxt.setText(barcodeInfo.getBarcode());
		holder.goodsCodeTxt.setText(barcodeInfo.getGoodsCode());

		holder.groutingDateTxt.setText(barcodeInfo.getGroutingDate());

		holder.mouldNoTxt.setText(barcodeInfo.getMouldCode());

		holder.userCodeTxt.setText(barcodeInfo.getUserCode());
		
		return convertView;
	}

	private class Holder{
		  TextView goodsCodeTxt;  //商品码
		  TextView userCodeTxt;  //用户码
		  TextView barcodeTxt;  //箱号
		  TextView groutingDateTxt;  //GroutingTime
		  TextView mouldNoTxt;  //模具编号
	}

}
