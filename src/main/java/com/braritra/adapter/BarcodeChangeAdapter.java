/*
 * Shows barcode change records in a list, one row per BarcodeChangeInfo in the list passed to the
 * constructor. For each visible position, getView either inflates barcode_item and caches its
 * eleven text views in a Holder set as the row's tag, or takes that Holder back from a recycled
 * row. It then copies the record's fields into the views. Five fields (barcode history, work
 * number, current procedure name, its finish time and the make-billet date) are shown blank when
 * they hold the literal text "null"; the rest are written as returned.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.BarcodeChangeInfo;

import java.util.List;

public class BarcodeChangeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BarcodeChangeInfo> list = null;
	/**
	 * Shared across calls and reassigned on every getView, so it refers only to the row currently
	 * being bound.
	 */
	private Holder holder = null;

	public BarcodeChangeAdapter(Context con, List<BarcodeChangeInfo> list) {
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
		// The row id is its position, so it changes when earlier items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BarcodeChangeInfo bi = list.get(position);
		// The view hands rows back for reuse; only a null convertView needs inflating and the
		// lookups below.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.barcode_item,
					null);
			holder.barcode = (TextView) convertView.findViewById(R.id.barcode);
			holder.barcodeRecord = (TextView) convertView.findViewById(R.id.barcodeRecord);
			holder.workno = (TextView) convertView.findViewById(R.id.workno);

			holder.moldingLineCode = (TextView) convertView
					.findViewById(R.id.moldingLineCode);
			holder.mouldCode = (TextView) convertView.findViewById(R.id.mouldcode);
			holder.groutingBatchNo = (TextView) convertView
					.findViewById(R.id.groutingBatchNo);
			holder.productCode = (TextView) convertView
					.findViewById(R.id.productCode);
			holder.currentProcedureName = (TextView) convertView
					.findViewById(R.id.currentProcedureName);
			holder.currentProcedureFinishedTime = (TextView) convertView
					.findViewById(R.id.currentProcedureFinishedTime);
			holder.groutingTime = (TextView) convertView
					.findViewById(R.id.groutingTime);
			holder.makeBilletDate = (TextView) convertView
					.findViewById(R.id.makeBilletDate);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.barcode.setText(bi.getBarCode());
		String barcodeHistory = bi.getBarcodeRecord();
		// A value equal to "null" shows an empty field, so the row never displays that word. Each
		// of these getters must return a non-null string, since equals is called on it.
		if(!barcodeHistory.equals("null")){
			holder.barcodeRecord.setText(barcodeHistory);
		}else{
			holder.barcodeRecord.setText("");
		}		
		String workno = bi.getWorkNo();
		if(!workno.equals("null")){
			holder.workno.setText(workno);
		}else{
			holder.workno.setText("");
		}
		
		holder.groutingBatchNo.setText(bi.getGroutingBatchNo());
		holder.moldingLineCode.setText(bi.getMoldingLineCode());
		holder.mouldCode.setText(bi.getMouldNumber());
		holder.productCode.setText(bi.getProductCode());

		
		// Same substitution as above. The name and its finish time are checked separately, so
		// either can be blank on its own.
		String currentProcedureName = bi.getCurrentProcedureName();
		if(!currentProcedureName.equals("null")){
			holder.currentProcedureName.setText(currentProcedureName);
		}else{
			holder.currentProcedureName.setText("");
		}
		
		String currentProcedureFinishedTime = bi.getCurrentProcedureFinishedTime();
		if(!currentProcedureFinishedTime.equals("null")){
			holder.currentProcedureFinishedTime.setText(currentProcedureFinishedTime);
		}else{
			holder.currentProcedureFinishedTime.setText("");
		}
		
		holder.groutingTime.setText(bi.getGroutingTime());
		// Writing "" in the else branch matters for recycled rows, which would otherwise keep the
		// text of the record they showed before.
		String makebilletDate = bi.getMakeBilletDate();
		if(!makebilletDate.equals("null")){
			holder.makeBilletDate.setText(makebilletDate);
		}else{
			holder.makeBilletDate.setText("");
		}


		return convertView;
	}

	private class Holder {

		TextView barcode; // 条码
		TextView barcodeRecord;//条码历史记录
		TextView workno;//工单编号
		TextView moldingLineCode; // 成型线编码
		TextView mouldCode; // 模具编码
		TextView groutingBatchNo; // 注浆批号
		TextView productCode; // 产品型号
		TextView currentProcedureName; // 当前工序名称
		TextView currentProcedureFinishedTime; // 当前工序完成时间
		TextView groutingTime; // 注浆时间
		TextView makeBilletDate;// 成型时间

	}

}
