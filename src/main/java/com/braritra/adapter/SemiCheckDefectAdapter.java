/*
 * Shows semi-check defect records from a caller-supplied list, inflating a new
 * semi_check_defect_item row for every position. Each row shows barcode and goods code, then check
 * type with the bracketed defect code, name and position, then procedure, check user and time. The
 * screen width captured in the constructor only stretches the final row's separator.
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
import com.braritra.model.SemiCheckDefectModel;

import java.util.List;

public class SemiCheckDefectAdapter extends BaseAdapter {

    private List<SemiCheckDefectModel> list = null;
    /**
     * Holds only the holder from the latest getView call; it is replaced on each call.
     */
    private Holder holder = null;

    private LayoutInflater inflater;
    private Context context;

    private int width;

    /**
     * con and list must be non-null, since con's resources are read here and list is sized and
     * indexed later.
     */
    public SemiCheckDefectAdapter(Context con,
                                  List<SemiCheckDefectModel> list) {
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
        // The id is the position, so it follows the row slot and not the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SemiCheckDefectModel semiCheckDefectModel = list.get(position);

        // convertView is not reused: a new row is inflated and all four views are looked up on
        // every call.
        holder = new Holder();
        View view = View.inflate(context, R.layout.semi_check_defect_item, null);
        holder.barcodeTv = (TextView) view.findViewById(R.id.barcodeTv);
        holder.semiCheckTypeTv = (TextView) view.findViewById(R.id.semiCheckTypeTv);
        holder.procedureTv = (TextView) view.findViewById(R.id.procedureNameTv);
        holder.separator = view.findViewById(R.id.separator);

        holder.barcodeTv.setText(semiCheckDefectModel.getBarcode() + " / " + semiCheckDefectModel.getGoodsCode());
        // Check type T, code D1, name crack and position edge display as "T / [D1]crack - edge". A
        // null field prints as null.
        holder.semiCheckTypeTv.setText(semiCheckDefectModel.getSemiCheckTypeName() + " / " +
                "[" + semiCheckDefectModel.getDefectCode() + "]" + semiCheckDefectModel.getDefectName() + " - " +
                semiCheckDefectModel.getDefectPositionName());
        holder.procedureTv.setText(semiCheckDefectModel.getProcedureName() + " / "
                + semiCheckDefectModel.getSemiCheckUserCode() + " / "
                + semiCheckDefectModel.getSemiCheckTime());

        // Only position size-1 gets the full-width separator with no left margin. A 4-item list
        // changes only the row at position 3, and the cast needs the separator's parent to be a
        // LinearLayout.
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
        TextView semiCheckTypeTv;
        TextView procedureTv;

    }

}
