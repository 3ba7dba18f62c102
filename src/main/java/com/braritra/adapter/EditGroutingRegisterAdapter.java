/*
 * Builds editable rows for grouting line details: mould code, goods code, logo, barcode, loss
 * flag, grouting flag and a spinner of reasons for not grouting. Each row's spinner is filled from
 * that detail's own reason list. It is preselected by mapping the detail's current reason id
 * through CommonUtil.getNoGroutingReasonIndex. Choosing a reason writes the reason model and the
 * grouting flag straight into the detail, so the caller reads edits from the list it supplied.
 * selectedIDs keeps the chosen spinner index for each row.
 */
package com.braritra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.GroutingLineDetailModel;
import com.braritra.model.NoGroutingReasonModel;
import com.braritra.utils.CommonUtil;

import java.util.List;

/**
 * 注浆登记编辑列表适配器
 * @category com.braritra.adapter
 */
public class EditGroutingRegisterAdapter extends BaseAdapter {

	private List<GroutingLineDetailModel> list = null;
	private Context context;
	/**
	 * Spinner index per row, sized once from the list length in the constructor, so it covers the
	 * items present at that time.
	 */
	private int[] selectedIDs;
	private Holder holder = null;
	
	public EditGroutingRegisterAdapter(Context con, List<GroutingLineDetailModel> list) {
		this.list = list;
		this.context = con;
		// getCount reads list here, so list must be assigned before this line.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not used, so each row gets its
		// own spinner, adapter and listener.
		holder = new Holder();
		View view = View.inflate(context, R.layout.adapter_edit_grouting_register_item, null);
		holder.tvMouldCode = (TextView) view.findViewById(R.id.tvMouldCode);
		holder.tvGoodsCode = (TextView) view.findViewById(R.id.tvGoodsCode);
		holder.tvTrademark = (TextView) view.findViewById(R.id.tvTrademark);
		holder.tvGroutingFlag = (TextView) view.findViewById(R.id.tvGroutingFlag);
		holder.spNoGroutingReason = (Spinner) view.findViewById(R.id.noGroutingReasonSp);
		holder.tvBarcode = (TextView) view.findViewById(R.id.tvBarcode);
		holder.tvLossBilletFlag = (TextView) view.findViewById(R.id.tvLossBilletFlag);
		GroutingLineDetailModel groutingRegisterModel = list.get(position);
		holder.tvMouldCode.setText(groutingRegisterModel.getGroutingMouldCode());
		holder.tvGoodsCode.setText(groutingRegisterModel.getGoodsCode());
		holder.tvTrademark.setText(groutingRegisterModel.getLogoName());
		
		// 条码
		if (!TextUtils.isEmpty(groutingRegisterModel.getBarcode())) {
			// The literal text "null" counts as no barcode and is shown blank.
			if(groutingRegisterModel.getBarcode().equals("null")) {
				holder.tvBarcode.setText("");
			} else {
				holder.tvBarcode.setText(groutingRegisterModel.getBarcode());
			}
		}
		
		// 报损判断
		int scrapFlag = groutingRegisterModel.getScrapFlag();
		if(scrapFlag == 1) {
			holder.tvLossBilletFlag.setText("报损");
		} else {
			holder.tvLossBilletFlag.setText("正常");
		}
		
		// 对注浆原因和是否注浆进行初始化
		String barcode = groutingRegisterModel.getBarcode();
		// The reason spinner is editable only when no real barcode is recorded. An empty barcode
		// enables it unless the item is reported lost (scrapFlag 1), and the text "null" also
		// enables it. Any other barcode disables it.
		if (TextUtils.isEmpty(barcode)) {// 条码为空
			if (scrapFlag == 1) { // 报损
				holder.spNoGroutingReason.setEnabled(false);
			} else {
				holder.spNoGroutingReason.setEnabled(true);
			}
		} else {
			holder.spNoGroutingReason.setEnabled(false);
			if(barcode.equals("null")){
				holder.spNoGroutingReason.setEnabled(true);
			}
		}

		// 是否注浆
		String groutingFlag = groutingRegisterModel.getGroutingFlag();
		// groutingFlag must be a numeric string: "1" shows 是 and any other number shows 否.
		if (Integer.parseInt(groutingFlag) == 1) {
			holder.tvGroutingFlag.setText("是");
		} else {
			holder.tvGroutingFlag.setText("否");
		}
		// 未注浆原因
		NoGroutingReasonSpinnerAdapter reasonAdapter = new NoGroutingReasonSpinnerAdapter(context, 
				groutingRegisterModel.getNoGroutingReasonList());
		holder.spNoGroutingReason.setAdapter(reasonAdapter);
		
		// The saved reason id, parsed as an int, is mapped to its index in this detail's reason
		// list and stored before the spinner is moved to it.
		selectedIDs[position] = CommonUtil.getNoGroutingReasonIndex(
				Integer.parseInt(groutingRegisterModel.getNoGroutingReasonModel().getReasonId()), 
				groutingRegisterModel.getNoGroutingReasonList());
		holder.spNoGroutingReason.setSelection(selectedIDs[position]);
		holder.spNoGroutingReason.setOnItemSelectedListener(
				new SpinnerOnItemSelectedListener(holder.spNoGroutingReason, holder.tvGroutingFlag, position));
		return view;
	}
	
	private class Holder {
		TextView tvMouldCode;
		TextView tvGoodsCode;
		TextView tvTrademark;
		TextView tvGroutingFlag;
		Spinner spNoGroutingReason;
		TextView tvBarcode;
		TextView tvLossBilletFlag;
	}
	
	/**
	 * 类：注浆原因监听
	 *
	 */
	private class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		int position;
		Spinner reasonSpinner;
		TextView tvGroutingFlag;

		public SpinnerOnItemSelectedListener(Spinner reasonSpinner, TextView tvGroutingFlag, int position) {
			this.reasonSpinner = reasonSpinner;
			this.tvGroutingFlag = tvGroutingFlag;
			this.position = position;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long id) {
			// Records the index so a later rebuild of this row preselects the user's choice.
			selectedIDs[position] = selectedIndex;
			GroutingLineDetailModel detail = list.get(position);
			NoGroutingReasonModel model = (NoGroutingReasonModel) parent.getItemAtPosition(selectedIndex);
			detail.setNoGroutingReasonModel(model);
			// The placeholder entry 请选择未注浆原因 means no reason is given, so the item counts as
			// grouted (flag "1", shown 是). Any real reason marks it as not grouted (flag "0",
			// shown 否).
			if (model.getReasonValue().equals("请选择未注浆原因")) {
				tvGroutingFlag.setText("是");
				detail.setGroutingFlag("1");
			} else {
				tvGroutingFlag.setText("否");
				detail.setGroutingFlag("0");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
