/*
 * Backs a list view with production-check defect records from a caller-supplied list, one row per
 * record. Each getView call inflates a new row from production_check_defect_item and fills three
 * text lines by joining model fields with " / ". The screen width is read once in the constructor
 * and used only to stretch the separator of the final row. The adapter keeps a reference to the
 * list rather than a copy, so changes the caller makes to it show on the next redraw.
 */
package com.braritra.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ProductionCheckDefectModel;

import java.util.List;

public class ProductionCheckDefectAdapter extends BaseAdapter {

    private List<ProductionCheckDefectModel> list = null;

    private LayoutInflater inflater;
    private Context context;

    /**
     * Display width in pixels, taken once at construction.
     */
    private int width;

    /**
     * con must be non-null because its resources are read at once, and list must be non-null
     * because getCount calls size on it.
     */
    public ProductionCheckDefectAdapter(Context con,
                                        List<ProductionCheckDefectModel> list) {
        this.list = list;
        context = con;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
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
        // The row index doubles as the id, so an id follows the position and not the record after
        // insertions or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductionCheckDefectModel productionCheckDefectModel = list.get(position);

        // convertView is not used: every call inflates and looks up a new row, and the holder
        // lives only for this call.
        Holder holder = new Holder();
        View view = View.inflate(context, R.layout.production_check_defect_item, null);
        holder.separator = view.findViewById(R.id.separator);
        holder.barcodeTv = (TextView) view.findViewById(R.id.barcodeTv);
        holder.goodsLevelTv = (TextView) view.findViewById(R.id.goodsLevelTv);
        holder.defectFineTv = (TextView) view.findViewById(R.id.defectFineTv);

        // Text is built by concatenation, so a null field prints as the word null; barcode null
        // with goods code G1 gives "null / G1".
        holder.barcodeTv.setText(productionCheckDefectModel.getBarcode() + " / " + productionCheckDefectModel.getGoodsCode());
        holder.goodsLevelTv.setText(productionCheckDefectModel.getGoodsLevelName() + " / " +
                "[" + productionCheckDefectModel.getDefectCode() + "]" + productionCheckDefectModel.getDefectName() + " - " +
                productionCheckDefectModel.getDefectPositionName() + " / " + productionCheckDefectModel.getProcedureName());
        holder.defectFineTv.setText(productionCheckDefectModel.getDefectFine() + " / " + productionCheckDefectModel.getDefectDeductionNum()
                + " / " + productionCheckDefectModel.getUserCode() + " / " + productionCheckDefectModel.getCreateTime());


        // Only the row at index size-1 gets a full-width, zero-margin separator; in a 3-item list
        // that is position 2. Other rows keep the layout's margins because each one is freshly
        // inflated, and the cast requires the separator's parent to be a LinearLayout.
        if (position == list.size() - 1) {
            // 最后一项的分隔线铺满整个屏幕宽度
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.separator.getLayoutParams();
            linearParams.leftMargin = 0;
            linearParams.width = width;
            holder.separator.setLayoutParams(linearParams);
        }

        return view;
    }

    private class Holder {
        View separator;
        TextView barcodeTv;
        TextView goodsLevelTv;
        TextView defectFineTv;
    }

}
