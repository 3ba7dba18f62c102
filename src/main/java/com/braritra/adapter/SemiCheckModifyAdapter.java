/*
 * Lists billets from a caller-supplied list and lets the user swipe a row sideways to reveal its
 * delete button, then tap that button to remove the billet. mLastPosition names the single row
 * whose button is shown, or -1 for none. A horizontal swipe toggles it, a plain tap on a row
 * clears it, and each change is applied by notifyDataSetChanged redrawing the visible rows.
 * Deleting plays the shared push_out animation on the row content. When the animation ends, the
 * item is removed from the same list object the caller passed in, and the save button on the
 * hosting activity is updated with the new count.
 */
package com.braritra.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.Billet;

import java.util.List;

public class SemiCheckModifyAdapter extends BaseAdapter {

    private String TAG = "ListMessageAdapter";

    private Context context = null;

    private Holder holder = null;
    private LayoutInflater inflater = null;
    /**
     * Index of the row showing its delete button, or -1 when none does; at most one row shows it
     * at a time.
     */
    private int mLastPosition = -1;
    /**
     * Set once a swipe in the current gesture has toggled the button, so later MOVE events of the
     * same gesture do not flip it back.
     */
    private boolean loadFinish = false;
    /**
     * One Animation instance shared by all rows, loaded once in the constructor.
     */
    private Animation animation = null;
    private final int TYPE_ITEM=0;

    private List<Billet> billetList;
    private Point startPoint;
    private Point endPoint;

    private final int TYPE_SEARCH = 1;
    private final int TYPE_COUNT = TYPE_SEARCH + 1;
    private boolean checkState;

    /**
     * context must be an Activity, because deletion casts it to find the save button.
     */
    public SemiCheckModifyAdapter(Context context,List<Billet> data) {
        this.context = context;
        this.billetList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        startPoint=new Point();
        endPoint=new Point();
        animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
    }


    @Override
    public int getCount() {
        return billetList.size();
    }

    @Override
    public Object getItem(int position) {
        return billetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports type 1 and every other row type 0, so the list recycles the first row
        // separately from the rest; both types inflate the same layout.
        return position == 0 ? TYPE_SEARCH : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new Holder();
            // The row is inflated with no parent, so the layout root's own layout params are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_message, null);
            holder.relativelayout = (RelativeLayout)convertView.findViewById(R.id.message_relative);
            holder.billetLin = (LinearLayout)convertView.findViewById(R.id.billetLin);
            holder.barcode = (TextView)convertView.findViewById(R.id.barcode);
            holder.productionCode = (TextView)convertView.findViewById(R.id.productioncode);
            holder.groutCode = (TextView)convertView.findViewById(R.id.groutflag);
            holder.delete = (TextView)convertView.findViewById(R.id.message_delete);
            holder.mouldNo = (TextView)convertView.findViewById(R.id.mouldno);
            holder.groutingNum = (TextView)convertView.findViewById(R.id.groutingNum);
            holder.groutingDate = (TextView)convertView.findViewById(R.id.groutingDate);
            holder.trademarkName = (TextView)convertView.findViewById(R.id.trademarkName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The billet detail block is hidden on every bind, whatever the data.
        holder.billetLin.setVisibility(View.GONE);
        Billet b = billetList.get(position);
        String trademarkName = b.getTrademarkName();
        // An empty or null trademark name clears the field, so a recycled row never keeps the
        // previous billet's name.
        if (TextUtils.isEmpty(trademarkName)) {
            holder.trademarkName.setText("");
        } else {
            holder.trademarkName.setText(trademarkName);
        }
        holder.barcode.setText(b.getBarcode());
        holder.productionCode.setText(b.getProductionCode());
        holder.groutCode.setText(b.getGroutingUserCode());
        holder.mouldNo.setText(b.getMouldCode());
        holder.groutingNum.setText(b.getGroutingNum());
        holder.groutingDate.setText(b.getGroutingDate());

        // The position is copied into finals so the listeners created below capture this row's
        // index.
        final int chickPosition = position;

        /***
         * 如果当前位置是最后一次滑动过的位置，就显示删除按钮，否则隐藏
         */
        final int finalPosition = position;
        if(position == mLastPosition){
            holder.delete.setVisibility(View.VISIBLE);

        }else{
            holder.delete.setVisibility(View.GONE);
        }

        final View view = holder.relativelayout;

        /***
         * 用于处理删除事件
         */
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The listener is attached right after the animation starts. Because the Animation
                // is shared, this replaces any listener left from an earlier delete.
                view.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Indices shift after removal, so the reveal state is reset to -1 before
                        // refreshing. The save label then shows the new count, e.g. "保存(3)" with
                        // three billets left, on the semi-check modify screen's save button.
                        billetList.remove(chickPosition);
                        mLastPosition = -1;
                        notifyDataSetChanged();
                        ((TextView) ((android.app.Activity) context).findViewById(R.id.btnMakeBillet)).setText("保存(" + billetList.size() + ")");
                    }
                });

            }
        });


        /**
         * 根据横向滑动切换当前项删除按钮的显示。
         */
        holder.relativelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    //按下时获取按下时的x,y的坐标
                    case MotionEvent.ACTION_DOWN:
                        //设置还未滑动完成
                        loadFinish = false;
                        // The start point is reset on each new touch, so distances are measured
                        // from where this gesture began.
                        startPoint.set((int) event.getX(), (int) event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //滑动时获取滑动时的x,y的坐标
                        endPoint.set((int) event.getX(), (int) event.getY());
                        // A horizontal move over 30 px toggles the reveal once per gesture.
                        // Swiping row 2 while mLastPosition is -1 sets it to 2, and swiping row 2
                        // again sets it back to -1. Swiping row 5 while row 2 is open moves it to
                        // 5. Returning true keeps the rest of the gesture on this row.
                        if (Math.abs(endPoint.x - startPoint.x) > 30) {
                            if (!loadFinish) {
                                loadFinish = true;
                                if (finalPosition != mLastPosition) {
                                    mLastPosition = finalPosition;
                                } else {
                                    mLastPosition = -1;
                                }
                                notifyDataSetChanged();
                            }
                            return true;
                        } else if (Math.abs(endPoint.y - startPoint.y) > 30) {
                            // A mostly vertical move is not consumed, so the list can scroll.
                            return false;
                        }
                        break;
                }
                // DOWN events and small moves return false, so the row's click listener still
                // receives a plain tap.
                return false;
            }
        });

        // A plain tap on any row hides whichever delete button is open, and triggers a redraw only
        // when one was open.
        holder.relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastPosition != -1) {
                    mLastPosition = -1;
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }


    private class Holder{
        TextView barcode;
        TextView productionCode;
        TextView groutCode;
        TextView delete;
        TextView mouldNo;
        TextView groutingNum;
        TextView groutingDate;
        TextView trademarkName;
        RelativeLayout relativelayout;
        LinearLayout billetLin;
    }
}
