/*
 * Lists barcode print records, one row per BarcodePrintInfoModel in the constructor's list.
 * getView reuses a row the view hands back when it can, or else inflates barcode_print_info_item
 * and caches its sixteen text views in a Holder saved as the row's tag. It then fills every view
 * from the model at that position. Goods specification, deliver user code and outlet distance are
 * normalised first, with the literal text "null" turned into an empty string before display; all
 * other fields are written as returned.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.BarcodePrintInfoModel;

import java.util.List;

public class BarcodePrintInfoListAdapter extends BaseAdapter {
	private Activity activity;
    private LayoutInflater inflater;    
    /**
     * Kept as the reference passed in and read on every call. It must be non-null and must not
     * shrink without a refresh, or getItem and getView would ask for positions that no longer
     * exist.
     */
    private List<BarcodePrintInfoModel> list = null;
    
    public BarcodePrintInfoListAdapter(Activity activity, List<BarcodePrintInfoModel> list) {
        this.activity = activity;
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
        // Position serves as the id, so ids are not stable when the list changes order or size.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// The holder is a local here, so nothing from one bind is left on the adapter for the
    	// next.
    	Holder holder = null;
    	// A recycled row already carries its Holder in the tag, so inflation and the sixteen
    	// lookups happen only for new rows.
    	if(convertView == null) {
    		convertView = View.inflate(activity, R.layout.barcode_print_info_item, null);
	            
			holder = new Holder();
			holder.barcodeTv = (TextView) convertView.findViewById(R.id.barcodeTv);
			holder.outOnlyCodeTv = (TextView) convertView.findViewById(R.id.outOnlyCodeTv);
			holder.goodsTypeNameTv = (TextView) convertView.findViewById(R.id.goodsTypeNameTv);
			holder.logoNameTv = (TextView) convertView.findViewById(R.id.logoNameTv);
			holder.goodsCodeTv = (TextView) convertView.findViewById(R.id.goodsCodeTv);
			holder.goodsModelTv = (TextView) convertView.findViewById(R.id.goodsModelTv);
			holder.goodsSpecificationTv = (TextView) convertView.findViewById(R.id.goodsSpecificationTv);
			holder.groutingUserCodeTv = (TextView) convertView.findViewById(R.id.groutingUserCodeTv);
			holder.groutingDateTv = (TextView) convertView.findViewById(R.id.groutingDateTv);
			holder.deliverUserCodeTv = (TextView) convertView.findViewById(R.id.deliverUserCodeTv);
			holder.billetDateTv = (TextView) convertView.findViewById(R.id.billetDateTv);
			holder.packageNumTv = (TextView) convertView.findViewById(R.id.packageNumTv);
			holder.outletDistanceTv = (TextView) convertView.findViewById(R.id.outletDistanceTv);
			holder.printTimeTv = (TextView) convertView.findViewById(R.id.printTimeTv);
			holder.materialCodeTv = (TextView) convertView.findViewById(R.id.materialCodeTv);
			holder.materialRemark=(TextView)convertView.findViewById(R.id.materialRemarkTv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
    	
    	BarcodePrintInfoModel printInfoModel = list.get(position);
    	holder.barcodeTv.setText(printInfoModel.getBarcode());
    	holder.outOnlyCodeTv.setText(printInfoModel.getOutOnlyCode());
    	holder.goodsTypeNameTv.setText(printInfoModel.getGoodsTypeName());
    	holder.logoNameTv.setText(printInfoModel.getLogoName());
    	holder.goodsCodeTv.setText(printInfoModel.getGoodsCode());
    	holder.goodsModelTv.setText(printInfoModel.getGoodsModel());
    	String goodsSpecification = printInfoModel.getGoodsSpecification();
    	// Replacing "null" with "" before setText means a recycled row is always overwritten. The
    	// getter must return a non-null string, because equals is called on it.
    	if(goodsSpecification.equals("null")) {
    		goodsSpecification = "";
    	}
    	holder.goodsSpecificationTv.setText(goodsSpecification);
    	holder.groutingUserCodeTv.setText(printInfoModel.getGroutingUserCode());
    	holder.groutingDateTv.setText(printInfoModel.getGroutingDate());
    	String deliverUserCode = printInfoModel.getDeliverUserCode();
    	// Same rule for the deliver user code: "null" shows as blank.
    	if(deliverUserCode.equals("null")) {
    		deliverUserCode = "";
    	}
    	holder.deliverUserCodeTv.setText(deliverUserCode);
    	holder.billetDateTv.setText(printInfoModel.getBilletDate());
    	holder.packageNumTv.setText(printInfoModel.getPackageNum());
    	String outletDistance = printInfoModel.getOutletDistance();
    	// The same applies to the outlet distance: a value of "null" displays nothing, while "35"
    	// displays 35.
    	if(outletDistance.equals("null")) {
    		outletDistance = "";
    	}
    	holder.outletDistanceTv.setText(outletDistance);
    	holder.printTimeTv.setText(printInfoModel.getPrintTime());
    	holder.materialCodeTv.setText(printInfoModel.getMaterialCode());
    	// The remark is written as returned, with no "null" substitution.
    	holder.materialRemark.setText(printInfoModel.getMaterialRemark());
    	
    	return convertView;
    }
    
    private class Holder {
    	TextView barcodeTv;//产品条码
    	TextView outOnlyCodeTv;//外箱箱码
    	TextView goodsTypeNameTv;//产品类别
    	TextView logoNameTv;//商标名称
    	TextView goodsCodeTv;//商品编码
    	TextView goodsModelTv;//产品型号
    	TextView goodsSpecificationTv;//规格
    	TextView groutingUserCodeTv;//注浆员工号
    	TextView groutingDateTv;//注浆日期
    	TextView deliverUserCodeTv;//喷码员工号
    	TextView billetDateTv;//出坯日期
    	TextView packageNumTv;//包装数量号
    	TextView outletDistanceTv;//出口成品距离
    	TextView printTimeTv;//打印时间
    	TextView materialCodeTv;//物料编码
    	TextView materialRemark;//条码备注
    }
}
