package com.braritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.GroutingLineDetailModel;
import com.braritra.model.NoGroutingReasonModel;

import java.util.List;

/**
 * 注浆登记listview适配器.
 */
public class GroutingRegisterAdapter extends BaseAdapter {

	/**
	 * 数据源.
	 */
	private List<GroutingLineDetailModel> list = null;

	/**
	 * adapter_grouting_register_item.xml文件中的布局.
	 */
	private Holder holder = null;

	/**
	 * 每一行未注浆原因下拉框选中的位置.
	 */
	private int[] selectedIDs;

	/**
	 * 构造方法.
	 * 
	 * @param con
	 *            上下文环境
	 * @param list
	 *            数据源.
	 */
	public GroutingRegisterAdapter(Context con,
			List<GroutingLineDetailModel> list) {
		this.list = list;
		this.context = con;
		// Sized once from the list here, so the list must not grow afterwards. Entries start at 0,
		// so each spinner first shows its first reason.
		selectedIDs = new int[getCount()];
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

		// convertView is never reused. Every call inflates a new row with its own spinner adapter
		// and listener.
		holder = new Holder();
		convertView = View.inflate(context, R.layout.adapter_grouting_register_item,
				null);

		holder.tvMouldCode = (TextView) convertView
				.findViewById(R.id.tvMouldCode);
		holder.tvGoodsCode = ((TextView) convertView
				.findViewById(R.id.tvGoodsCode));
		holder.tvTrademark = ((TextView) convertView
				.findViewById(R.id.tvTrademark));
		holder.tvGroutingFlag = ((TextView) convertView
				.findViewById(R.id.tvGroutingFlag));
		holder.spNoGroutingReason = ((Spinner) convertView
				.findViewById(R.id.noGroutingReasonSp));
		


		GroutingLineDetailModel groutingRegisterModel = list.get(position);

		holder.tvMouldCode.setText(groutingRegisterModel.getGroutingMouldCode());
		holder.tvGoodsCode.setText(groutingRegisterModel.getGoodsCode());
		holder.tvTrademark.setText(groutingRegisterModel.getLogoName());

		String groutingFlag = groutingRegisterModel.getGroutingFlag();
		
		// groutingFlag must be a numeric string, or parseInt throws NumberFormatException. Only 1
		// shows 是; any other number shows 否.
		if(Integer.parseInt(groutingFlag) == 1){
			holder.tvGroutingFlag.setText("是");
		}else{
			holder.tvGroutingFlag.setText("否");
		}
		
		NoGroutingReasonSpinnerAdapter reasonAdapter = new NoGroutingReasonSpinnerAdapter(
				context, groutingRegisterModel.getNoGroutingReasonList());
		holder.spNoGroutingReason.setAdapter(reasonAdapter);
		// Restores the reason last picked for this row, so a row rebuilt while scrolling keeps its
		// choice.
		holder.spNoGroutingReason.setSelection(selectedIDs[position]);
		holder.spNoGroutingReason
				.setOnItemSelectedListener(new SpinnerOnItemSelectedListener(
						holder.spNoGroutingReason, holder.tvGroutingFlag,
						position));

		return convertView;
	}

	/**
	 * 模具编码，产品编码，商标，是否注浆及未注浆原因的组件.
	 * 
	 */
	private class Holder {

		TextView tvMouldCode;
		TextView tvGoodsCode;
		TextView tvTrademark;
		TextView tvGroutingFlag;
		Spinner spNoGroutingReason;

	}

	private Context context;

	/**
	 * Bound to one row position. It writes the chosen reason and grouting flag back into that
	 * row's model.
	 */
	private class SpinnerOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		int position;
		Spinner reasonSpinner;
		TextView tvGroutingFlag;

		public SpinnerOnItemSelectedListener(Spinner reasonSpinner,
				TextView tvGroutingFlag, int position) {
			this.reasonSpinner = reasonSpinner;
			this.tvGroutingFlag = tvGroutingFlag;
			this.position = position;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int index,
				long id) {

			// Stored first so the next getView for this position selects the same index.
			selectedIDs[position] = index;
			GroutingLineDetailModel detailModel = list.get(position);
			NoGroutingReasonModel reasonModel = (NoGroutingReasonModel) parent.getItemAtPosition(index);
			detailModel.setNoGroutingReasonModel(reasonModel);
			// 未选择未注浆原因时视为已注浆
			if(reasonModel.getReasonValue().equals("请选择未注浆原因")){
				tvGroutingFlag.setText("是");
				detailModel.setGroutingFlag("1");
			}else{
				tvGroutingFlag.setText("否");
				detailModel.setGroutingFlag("0");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
