/*
 * Shows rework-standard defect records from a caller-supplied list, one freshly inflated
 * rework_standard_item row per position. Each row joins barcode and goods code, the bracketed
 * defect code with defect name and position, and procedure with re-check user and time. The screen
 * width read in the constructor only widens the last row's separator to the full screen.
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
import com.braritra.model.ReworkStandardModel;

import java.util.List;

public class ReworkStandardAdapter extends BaseAdapter {

    private List<ReworkStandardModel> list = null;
    /**
     * Holds only the holder from the most recent getView call; each call replaces it with a new
     * one.
     */
    private Holder holder = null;

    private LayoutInflater inflater;
    private Context context;

    private int width;

    /**
     * con and list must be non-null: con's resources are read here, and list is sized and indexed
     * by the other methods.
     */
    public ReworkStandardAdapter(Context con,
                                 List<ReworkStandardModel> list) {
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
        // Position is returned as the id, so ids change when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReworkStandardModel reworkStandardModel = list.get(position);

        // convertView is ignored, so a new row is inflated and its views looked up on every call.
        holder = new Holder();
        View view = View.inflate(context, R.layout.rework_standard_item, null);
        holder.barcodeTv = (TextView) view.findViewById(R.id.barcodeTv);
        holder.semiCheckTypeTv = (TextView) view.findViewById(R.id.semiCheckTypeTv);
        holder.procedureTv = (TextView) view.findViewById(R.id.procedureNameTv);
        holder.separator = view.findViewById(R.id.separator);

        holder.barcodeTv.setText(reworkStandardModel.getBarcode() + " / " + reworkStandardModel.getGoodsCode());
        // Defect code D1, name crack and position edge display as "[D1]crack - edge".
        holder.semiCheckTypeTv.setText("[" + reworkStandardModel.getDefectCode() + "]" +
                reworkStandardModel.getDefectName() + " - " + reworkStandardModel.getDefectPositionName());
        holder.procedureTv.setText(reworkStandardModel.getProcedureName() + " / "
                + reworkStandardModel.getReSemiCheckUserCode() + " / " + reworkStandardModel.getReSemiCheckTime());

        // Only the final row (position size-1) gets a zero left margin and a separator as wide as
        // the screen. Every other row is a fresh inflate and keeps the layout's own separator
        // settings.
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
