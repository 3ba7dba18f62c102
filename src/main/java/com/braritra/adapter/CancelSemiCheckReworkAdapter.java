/*
 * Lists semi-check defect records in rows of the cancel_semi_check_item layout, showing each
 * defect's code and name, location, responsible process, worker number, responsible staff names
 * and remarks. getView reuses row views through a ViewHolder kept as the view tag and overwrites
 * every field on each call. Only the second constructor supplies the list that getCount, getItem
 * and getView read.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.SemiCheckDefectInfo;

import java.util.List;

/**
* ClassName: CancelSemiCheckReworkAdapter <br/>
* Function: 移除设施复检操作<br/>
 */
public class CancelSemiCheckReworkAdapter extends BaseAdapter{
    
    /**
     * This holder field is shared across calls. It is reassigned at the start of each getView call
     * and used only within that call.
     */
    ViewHolder holder;
    
    private Context mContext = null;
    private List<SemiCheckDefectInfo> productBugList;
    
    public CancelSemiCheckReworkAdapter(Context ctx){
        this.mContext = ctx;
    }
    
    public CancelSemiCheckReworkAdapter(Context ctx, List<SemiCheckDefectInfo> productBugList){
        this.mContext = ctx;
        this.productBugList = productBugList;
    }
    
    @Override
    public int getCount() {
        return productBugList.size();
    }

    @Override
    public Object getItem(int position) {
        return productBugList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cancel_semi_check_item, parent,
                    false);
            holder = new ViewHolder();
            holder.bugNo = (TextView) convertView.findViewById(R.id.check_goods_bug_number);
            holder.bugLocation = (TextView) convertView.findViewById(R.id.check_goods_bug_location);
            holder.dutyNumber = (TextView) convertView.findViewById(R.id.check_goods_duty_number);
            holder.dutyProcess = (TextView) convertView.findViewById(R.id.check_goods_duty_process);
            holder.dutyPerson = (TextView) convertView.findViewById(R.id.check_goods_duty_person);
            holder.memo = (TextView) convertView.findViewById(R.id.memoTxt);
            // The current position is stored in the holder on both paths, because a recycled view
            // may now stand for a different row.
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
            
            SemiCheckDefectInfo bi = productBugList.get(position);
            
            // getDefectNo() is dereferenced without a check, so each record must carry a defect
            // number, shown as code->name.
            holder.bugNo.setText(bi.getDefectNo().getDefectCode() + "->" + bi.getDefectNo().getDefectName());
            
            // Location, process and worker number are set only when present. When absent, they
            // are cleared to blank text.
            if (bi.getDefectLocation() != null){
                holder.bugLocation.setText(bi.getDefectLocation().getDefectPositionCode() + "->"
                        + bi.getDefectLocation().getDefectPositionName());
            } else {
                holder.bugLocation.setText("");
            }
            
            if (bi.getResponsibilityProcedure() != null) {
                // When the process name equals this fixed string, the field is left blank;
                // otherwise the name is shown. The name must not be null, since equals is called
                // on it.
                if (bi.getResponsibilityProcedure().getReworkProcedureName().equals("\u7487\u70fd\ufffd\u590b\u5ae8\u7490\uff44\u6362\u5bb8\u30e5\u7c2d"))
                    holder.dutyProcess.setText("");
                else
                    holder.dutyProcess.setText(bi.getResponsibilityProcedure().getReworkProcedureName());
            } else {
                holder.dutyProcess.setText("");
            }

            if (bi.getWorkno() != null) {
                holder.dutyNumber.setText(bi.getWorkno().getUserCode());
            } else {
                holder.dutyNumber.setText("");
            }
            String dutyPersonStr = "";
            
            // Staff names are joined with a bar after each one. For example, names A and B give
            // A|B| after the loop. With a null or empty list the text stays blank.
            if (bi.getDutyPersonList() != null && bi.getDutyPersonList().size() > 0) {
                for (int i = 0; i < bi.getDutyPersonList().size(); i++) {
                    dutyPersonStr += bi.getDutyPersonList().get(i).getStaffName() + "|";
                }
                // The size check above guarantees at least one trailing bar, so dropping the last
                // character turns A|B| into A|B.
                dutyPersonStr = dutyPersonStr.substring(0, dutyPersonStr.length() - 1);
            }
            holder.dutyPerson.setText(dutyPersonStr);
            holder.memo.setText(bi.getRemarks());
        
        return convertView;
    }
    
    /**
     * Holders compare by position text. equals turns position into a string and matches it against
     * o.toString(), so the holder for position 3 also equals the Integer 3. A null position makes
     * equals false and toString empty.
     */
    static class ViewHolder {
        TextView bugNo; //缺陷编号
        TextView bugLocation; //缺陷部位
        TextView dutyNumber; //责任人工号
        TextView dutyProcess; //责任工序
        TextView dutyPerson; //责任人
        TextView memo; //备注
        
        Integer position;
        
        @Override
        public boolean equals(Object o) {
            if (position == null || o == null) {
                return false;
            }
            String comparestr = String.valueOf(position);
            String comparetostr = o.toString();
            return comparestr.equals(comparetostr);
        }
        
        @Override
        public String toString() {
            return position ==null?"":String.valueOf(position);
        }
    }
}
