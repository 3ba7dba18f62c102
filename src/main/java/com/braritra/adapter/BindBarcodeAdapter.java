/*
 * Lists grouting register entries for barcode binding, one row per GroutingRegisterModel in the
 * list the constructor receives. getView inflates adapter_binding_barcode_item only when the view
 * offers no recycled row, keeping its seven text views in a Holder set as the row's tag, and then
 * fills them from the model. The grouting monitor and barcode show blank when they hold the text
 * "null". The loss-billet flag is parsed as an integer to pick one of two fixed labels.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.GroutingRegisterModel;

import java.util.List;

public class BindBarcodeAdapter extends BaseAdapter{
    private Context context;
    private List<GroutingRegisterModel> list = null;
    /**
     * Reassigned on every getView call, so it points only at the row being bound at that moment.
     */
    private Holder holder = null;

    public BindBarcodeAdapter(Context con, List<GroutingRegisterModel> list) {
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
        // Row ids are positions and change when items before a row are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a brand-new row; otherwise the Holder saved in its tag spares
        // the inflation and lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.adapter_binding_barcode_item, null);
            holder.tvMouldCode = (TextView)convertView.findViewById(R.id.tvMouldCode);
            holder.tvGoodsCode = (TextView)convertView.findViewById(R.id.tvGoodsCode);
            holder.tvTrademark = (TextView)convertView.findViewById(R.id.tvTrademark);
            holder.tvGroutingWorkNo = (TextView)convertView.findViewById(R.id.tvGroutingWorkNo);
            holder.tvGroutingMonitor = (TextView)convertView.findViewById(R.id.tvGroutingMonitor);
            holder.tvBarcode = (TextView)convertView.findViewById(R.id.tvBarcode);
            holder.tvLossBilletFlag = (TextView)convertView.findViewById(R.id.tvLossBilletFlag);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        GroutingRegisterModel groutingRegisterModel = list.get(position);
        holder.tvGroutingWorkNo.setText(groutingRegisterModel.getGroutingWorkNo());
        holder.tvMouldCode.setText(groutingRegisterModel.getMouldCode());
        String groutingMonitor = groutingRegisterModel.getGroutingMonitor();
        // The monitor getter must return a non-null string. "null" becomes blank, and any other
        // value is shown as is.
        if(groutingMonitor.equals("null")){
        	holder.tvGroutingMonitor.setText("");        	
        }else{
        	holder.tvGroutingMonitor.setText(groutingMonitor);        	
        }
        holder.tvGoodsCode.setText(groutingRegisterModel.getGoodsCode());
        holder.tvTrademark.setText(groutingRegisterModel.getTrademark());
        String barcode = groutingRegisterModel.getBarcode();
        // Same handling for the barcode, so an entry holding the text "null" leaves the barcode
        // cell empty.
        if(barcode.equals("null")){
        	holder.tvBarcode.setText("");
        }else{
        	holder.tvBarcode.setText(barcode);
        }        
        String scrapFlag = groutingRegisterModel.getLossBilletFlag();
        // The flag must be a decimal integer string, or parseInt throws NumberFormatException. "0"
        // selects the first label; any other number, such as "1" or "-1", selects the second.
        if(Integer.parseInt(scrapFlag) == 0){
        	holder.tvLossBilletFlag.setText("正常");
        }else{
        	holder.tvLossBilletFlag.setText("报损");
        }
        return convertView;
    }

    private class Holder {
        TextView tvGroutingWorkNo;//注浆工单号
        TextView tvMouldCode;//模具编码
        TextView tvGroutingMonitor;//注浆员
        TextView tvGoodsCode;//产品型号
        TextView tvTrademark;//商标名称
        TextView tvBarcode;//产品条码
        TextView tvLossBilletFlag;//报坯状态
    }
}
