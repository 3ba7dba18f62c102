/*
 * Lists goods picked for outbound stock, showing name, code and inventory quantity with an
 * editable outbound quantity, and lets a row be deleted by swiping it and tapping its delete
 * button. Each getView call inflates a fresh row and binds its listeners. Edits in the quantity
 * field are parsed and written back to the record when the field loses focus. mLastPosition,
 * shared by all rows, picks the one row showing a delete button; swipes, row taps and deletions
 * change it and redraw. A finished delete shrinks the caller's list and shows the new count in the
 * save button of the hosting activity, which must be a ProductOutStorageActivity.
 */
package com.braritra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.ProductOutStorageActivity;
import com.braritra.activity.R;
import com.braritra.model.InStorageGoodsModel;

import java.io.Serializable;
import java.util.List;

/**
 * 出库适配器
 *
 */
public class OutStorageAdapter extends BaseAdapter {

    private List<InStorageGoodsModel> outStorageList;
    private Context mContext;

    /**
     * -1 when no row shows its delete button, otherwise that row's index.
     */
    private int mLastPosition =-1;
    /**
     * Makes one sideways swipe toggle the delete button only once; cleared on ACTION_DOWN.
     */
    private boolean loadFinish = false;
    /**
     * One animation object shared by every row; each delete tap replaces its listener.
     */
    private Animation animation = null;

    private final int TYPE_ITEM =0;  //普通Item View
    private final int TYPE_SEARCH =1; //顶部区域
    private final int TYPE_COUNT = 2; //Item类型数
    /**
     * Start and latest points of the current gesture, compared to tell a sideways swipe from a
     * vertical scroll.
     */
    private Point startPoint ;
    private Point endPoint;

    /**
     * Position of the row whose quantity field was last released by a touch, set by
     * OnEditTextTouched.
     */
    private int currentPosition;


    public OutStorageAdapter(Context context, List<InStorageGoodsModel> outStorageList){
        this.startPoint = new Point();
        this.endPoint = new Point();
        this.animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
        this.outStorageList = outStorageList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return outStorageList.size();
    }

    @Override
    public Object getItem(int position) {
        return outStorageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return TYPE_SEARCH;
        }else{
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored: every call inflates and looks up a new row, so nothing from an
        // earlier row carries over and no tag holder is needed.
        View item = View.inflate(mContext, R.layout.adapter_out_storage_list_item, null);

        final ViewHolder holder = new ViewHolder();
        holder.goodsNameTv = (TextView) item.findViewById(R.id.productNameTv);
        holder.inventoryQuantityTv = (TextView) item.findViewById(R.id.inventoryQuantityTv);
        holder.barcodeTv = (TextView) item.findViewById(R.id.barcodeTv);
        holder.outStorageQuantityEdt = (EditText) item.findViewById(R.id.outStorageQuantityEdt);
        holder.outStorageQuantityEdt.setTag(position);
        holder.delete = (TextView) item.findViewById(R.id.message_delete);
        holder.relativelayout = (RelativeLayout) item.findViewById(R.id.message_relative);

        final InStorageGoodsModel outStorageModel = outStorageList.get(position);
        holder.goodsNameTv.setText(outStorageModel.getGoodsName());
        holder.barcodeTv.setText(outStorageModel.getGoodsCode());
        // Appending "" turns the quantities into Strings so setText receives text.
        holder.inventoryQuantityTv.setText(outStorageModel.getInventoryQuantity()+"");
        holder.outStorageQuantityEdt.setText(outStorageModel.getOutStorageQuantity()+"");

        final int chickPosition=position;
        final int finalPosition=position;
        // Only the row at mLastPosition shows its delete button; notifyDataSetChanged rebuilds
        // every row so the others hide theirs.
        if(position ==mLastPosition){
            holder.delete.setVisibility(View.VISIBLE);
        }else{
            holder.delete.setVisibility(View.GONE);
        }

        final View view=holder.relativelayout;

        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {


                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Runs after the row has slid out. It removes the record at the position
                    // captured at bind time, hides all delete buttons and relabels the save
                    // button. For example, 5 records minus one gives 保存(4).
                    @Override
                    public void onAnimationEnd(Animation animation) {
                         //删除项
                         outStorageList.remove(chickPosition);
                        mLastPosition = -1;
                        notifyDataSetChanged();
                        //更新按钮文本内容
                        ((ProductOutStorageActivity)mContext).btnSave.setText("保存("+ outStorageList.size()+")");
                    }
                });
            }
        });

        // Records this row's position whenever its quantity field is released, without consuming
        // the touch.
        holder.outStorageQuantityEdt.setOnTouchListener(new OnEditTextTouched(position));


        // 监听滑动手势事件
        holder.relativelayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        loadFinish=false;
                        startPoint.set((int)event.getX(), (int)event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move more than 30 pixels sideways is a swipe and is consumed. From
                        // x=100, a move to x=135 toggles the button. A move to x=120, y=150 from
                        // y=100 returns false so the list can scroll.
                        endPoint.set((int)event.getX(), (int)event.getY());
                        // 左右滑动
                        if(Math.abs(endPoint.x-startPoint.x)>30){
                            if(!loadFinish){
                                loadFinish=true;
                                if(finalPosition != mLastPosition){
                                    mLastPosition = finalPosition;
                                }else{
                                    mLastPosition = -1;
                                }
                                notifyDataSetChanged();
                            }
                            return true;
                            // 上下滑动时, 不处理
                        }else if(Math.abs(endPoint.y-startPoint.y)>30){
                            return false;
                        }
                    // A move within 30 pixels both ways has no break, falls into this case and
                    // ends in return false.
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        holder.relativelayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Tapping a row closes an open delete button; with none open, nothing is redrawn.
                if(mLastPosition !=-1){
                    mLastPosition=-1;
                    notifyDataSetChanged();
                }
            }
        });

        holder.outStorageQuantityEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus saves the quantity, so typing alone leaves the record
                // unchanged.
                if(!hasFocus){
                    String outStorageQuantity = holder.outStorageQuantityEdt.getText().toString();
                    // The quantity is saved only while this exact object is still in the list, so
                    // a record removed from it is skipped.
                    if(outStorageList !=null && indexOfSame(outStorageModel) >= 0) {
                        InStorageGoodsModel inStorageGoodsModel = outStorageModel;
                        // Empty text is stored as 0; text that is not a plain int, such as
                        // 2147483648, is not stored and the field shows the stored quantity again.
                        if(TextUtils.isEmpty(outStorageQuantity)){
                            outStorageQuantity="0";
                        }
                        try {
                            inStorageGoodsModel.setOutStorageQuantity(Integer.parseInt(outStorageQuantity));
                        } catch (NumberFormatException e) {
                            holder.outStorageQuantityEdt.setText(inStorageGoodsModel.getOutStorageQuantity() + "");
                            return;
                        }
                        // The setter already changed the record in place; this writes the same
                        // object back at its index, found again by identity.
                        outStorageList.set(indexOfSame(inStorageGoodsModel), inStorageGoodsModel);
                    }
                }
            }
        });
        return item;
    }


    /**
     * Finds a record by reference identity, not equals, and returns its index or -1. An equal copy
     * that is a different object gives -1.
     */
    private int indexOfSame(InStorageGoodsModel model){
        for(int i=0;i<outStorageList.size();i++){
            if(outStorageList.get(i)==model){
                return i;
            }
        }
        return -1;
    }

    /**
     * Touch listener for a quantity field that remembers the row it was bound to.
     */
    private class OnEditTextTouched implements View.OnTouchListener{
        private int position;

        public OnEditTextTouched(int position) {
            this.position=position;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_UP){
                currentPosition=position;
            }
            // Returning false leaves the touch to the EditText, so it still takes focus and places
            // the cursor.
            return false;
        }
    }

    /**
     * 存放View的数据
     *
     */
    public class ViewHolder implements Serializable {
        private TextView goodsNameTv;                       // 商品名称
        private TextView inventoryQuantityTv;               // 库存数量
        private TextView barcodeTv;                         // 条形码
        private EditText outStorageQuantityEdt;             // 出库数量
        /**
         * Receives the swipe and tap gestures and is the view animated away on delete.
         */
        RelativeLayout relativelayout; //点击Item项
        TextView delete; //Item右侧删除按钮

    }

}
