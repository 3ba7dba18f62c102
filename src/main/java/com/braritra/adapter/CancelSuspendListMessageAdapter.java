/*
 * Shows items in rows of the cancel_suspend_list_item layout, each with barcode, goods code,
 * grouting date, mould number, user code, two process names, remarks and a check image. Tapping
 * the image toggles that item's checked flag in the list itself and redraws the list. It then
 * checks the hosting CancelSuspendActivity's btnCheckAll only when every item is now checked. The
 * context passed in must be that activity, since the click handler casts it.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritra.activity.CancelSuspendActivity;
import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import java.util.List;

/**
 * ClassName:CancelSuspendListMessageAdapter <br/>
 * Function: 实现中止物品的添加. <br/>
 */
public class CancelSuspendListMessageAdapter extends BaseAdapter {

    /**
     * Holds the flag of the last item the click handler's scan reached. It stays null until the
     * first click.
     */
    private Boolean checkflag; // 标记全选状态

    private Context context = null;
    private List<BarcodeInfo> goodsList;
    private Holder holder = null;
    private LayoutInflater inflater = null;

    public CancelSuspendListMessageAdapter(Context context, List<BarcodeInfo> goodsList) {
        this.goodsList = goodsList;
        this.context = context;
        // The inflater is fetched once here and reused for every new row view.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		holder = new Holder();
    		// Inflating with a null parent means the root's layout parameters from the XML are not
    		// applied against a parent.
    		convertView = inflater.inflate(R.layout.cancel_suspend_list_item, null);
    		holder.checkFlagIv = (ImageView) convertView.findViewById(R.id.checkFlag);
    		holder.barcodeTxt = (TextView) convertView.findViewById(R.id.barcodeTxt);
    		holder.goodsCodeTxt = (TextView) convertView.findViewById(R.id.goodsCodeTxt);
    		holder.groutingDateTxt = (TextView) convertView.findViewById(R.id.groutingDateTxt);
    		holder.mouldNoTxt = (TextView) convertView.findViewById(R.id.mouldNoTxt);
    		holder.suspendProcedureNameTxt = (TextView) convertView.findViewById(R.id.suspendProcedureNameTxt);
    		holder.remarksTxt = (TextView) convertView.findViewById(R.id.suspendRemarksTxt);
    		holder.userCodeTxt = (TextView) convertView.findViewById(R.id.userCodeTxt);
    		holder.procedureNameTxt = (TextView) convertView.findViewById(R.id.procedureNameTxt);

    		convertView.setTag(holder);
    	} else {
    		holder = (Holder) convertView.getTag();
    	}

    	final BarcodeInfo barcodeInfo = goodsList.get(position);
    	holder.barcodeTxt.setText(barcodeInfo.getBarcode());
    	holder.goodsCodeTxt.setText(barcodeInfo.getGoodsCode());
    	holder.groutingDateTxt.setText(barcodeInfo.getGroutingDate());
    	holder.mouldNoTxt.setText(barcodeInfo.getMouldCode());
    	holder.userCodeTxt.setText(barcodeInfo.getUserCode());
        
    	holder.procedureNameTxt.setText(barcodeInfo.getProcedureName());
    	holder.suspendProcedureNameTxt.setText(barcodeInfo.getSuspendProcedureName());
    	holder.remarksTxt.setText(barcodeInfo.getRemarks());

    	// The background is set on both branches because a recycled row still carries the previous
    	// row's check image.
    	boolean isCheckedFlag = barcodeInfo.isCheckedFlag();
    	if (isCheckedFlag == true) {
    		holder.checkFlagIv.setBackgroundResource(R.drawable.check_large_pressed);
    	} else {
    		holder.checkFlagIv.setBackgroundResource(R.drawable.check_large);
    	}

    	// A new listener is attached on every bind and captures this row's item, so a recycled
    	// image toggles the item it now shows.
    	holder.checkFlagIv.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			barcodeInfo.setCheckedFlag(!barcodeInfo.isCheckedFlag());
    			notifyDataSetChanged();
    			// The scan stops at the first unchecked item. With flags true, false, true it
    			// stops at the second item with checkflag false. With all flags true it ends on
    			// the last item with checkflag true.
    			for (int i = 0; i < goodsList.size(); i++) {
    				checkflag = goodsList.get(i).isCheckedFlag();
    				if (checkflag == false) {
    					break;
    				}
    			}
    			// The select-all button mirrors the scan result, so unchecking any single item
    			// also unchecks select-all.
    			if (checkflag == true) {
    				((CancelSuspendActivity) context).btnCheckAll.setChecked(true);
    			} else {
    				((CancelSuspendActivity) context).btnCheckAll.setChecked(false);
    			}

    		}
    	});
    	return convertView;
    }

    private class Holder {
        TextView barcodeTxt;
        TextView goodsCodeTxt;
        TextView groutingDateTxt;
        TextView mouldNoTxt;
        TextView remarksTxt;
        TextView suspendProcedureNameTxt;
        TextView procedureNameTxt;
        TextView userCodeTxt;
        ImageView checkFlagIv;

    }

}
