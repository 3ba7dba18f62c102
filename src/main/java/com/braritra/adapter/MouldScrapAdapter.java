/*
 * Shows mould barcode records as list rows and lets the user delete one by swiping it sideways and
 * then tapping its delete button. The field mLastPosition marks the single row, if any, that shows
 * its delete button. The swipe and tap listeners change it and call notifyDataSetChanged so
 * getView redraws every row with the button shown or hidden. A finished delete removes the record
 * from the constructor's list and writes the new count into the save button of the hosting
 * activity, so the context must be a MouldScrapActivity.
 */
package com.braritra.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.MouldScrapActivity;
import com.braritra.activity.R;
import com.braritra.model.MouldBarcodeInfo;

import java.util.List;

public class MouldScrapAdapter extends BaseAdapter {
    private Context mContext;
    private List<MouldBarcodeInfo> barcodeInfoList;
    ViewHolder holder = null;
    /**
     * Loaded once in the constructor and shared by every row, so each tap on a delete button
     * replaces the listener of this one animation.
     */
    private Animation animation = null;

    private final int TYPE_ITEM =0;  //普通Item View
    private final int TYPE_SEARCH =1; //顶部区域
    private final int TYPE_COUNT = 2; //Item类型数
    /**
     * Index of the row whose delete button is visible, or -1 when none is.
     */
    private int mLastPosition =-1;
    private Point startPoint ;
    private Point endPoint;
    /**
     * Set on the first sideways move past 30 pixels so one swipe toggles the delete button only
     * once; cleared on each ACTION_DOWN.
     */
    private boolean loadFinish= false;

    public MouldScrapAdapter(Context context, List<MouldBarcodeInfo> barcodeInfoList){
        this.mContext = context;
        this.barcodeInfoList = barcodeInfoList;
		this.startPoint = new Point();
		this.endPoint = new Point();
        this.animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
    }

    @Override
    public int getCount() {
        return barcodeInfoList.size();
    }

    /**
     * Row 0 is reported as its own type out of the two declared below, so the ListView only offers
     * it a recycled view made for that type.
     */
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
    public Object getItem(int position) {
        return barcodeInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means nothing is recycled; the holder goes into the view's tag so a
        // reused row skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_mould_scrap_item, null);
            holder.mouldBarcodeTxt = (TextView) convertView.findViewById(R.id.mouldBarcodeTxt);
            holder.mouldStatusNameTxt = (TextView) convertView.findViewById(R.id.mouldStatusTxt);
            holder.goodsCodeTxt = (TextView) convertView.findViewById(R.id.goodsModelTxt);
            holder.relativelayout = (RelativeLayout)convertView.findViewById(R.id.message_relative);
            holder.groutingNumTxt = (TextView) convertView.findViewById(R.id.groutingNumTxt);
            holder.groutingLineCodeTxt = (TextView) convertView.findViewById(R.id.groutingLineCodeTxt);
            holder.groutingMouldCodeTxt = (TextView) convertView.findViewById(R.id.mouldCodeTxt);
            holder.delete=(TextView) convertView.findViewById(R.id.message_delete);
            holder.userCodeTxt = (TextView) convertView.findViewById(R.id.userCodeTxt);
            holder.productionDateTxt = (TextView) convertView.findViewById(R.id.productionDateTxt);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		final int chickPosition=position;
		final int finalPosition=position;
		// Checked on every redraw, so after notifyDataSetChanged only the row at mLastPosition
		// keeps its button.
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
					
					// Runs once the row has slid out. It removes the record at the position
					// captured when this row was bound, hides all delete buttons and relabels the
					// save button. For example, with 4 records, deleting one leaves the label
					// 保存(3).
					@Override
					public void onAnimationEnd(Animation animation) {
						//删除项
                        barcodeInfoList.remove(chickPosition);
						mLastPosition = -1;
						notifyDataSetChanged();
						//更新按钮文本内容
                        ((MouldScrapActivity)mContext).saveBtn.setText("保存("+barcodeInfoList.size()+")");
					}
				});
			}
		});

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
                    // A move more than 30 pixels sideways counts as a swipe and is consumed. From
                    // a down point at x=100, a move to x=135 toggles the button. A move to x=120,
                    // y=150 from y=100 returns false so the list can scroll.
                    endPoint.set((int)event.getX(), (int)event.getY());
                    // 左右滑动
					if(Math.abs(endPoint.x-startPoint.x)>30){
						if(!loadFinish){
							loadFinish=true;
							// Swiping the row that already shows the button hides it; swiping
							// another row moves the button there.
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
				// A move within 30 pixels both ways has no break, so it falls into this case and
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
				// A tap on a row closes any open delete button; with none open, nothing is
				// redrawn.
				if(mLastPosition !=-1){
					mLastPosition=-1;
					notifyDataSetChanged();
				}
			}
		});

        // 设置数据到Item
        MouldBarcodeInfo mouldBarcodeInfo = barcodeInfoList.get(position);
        holder.mouldBarcodeTxt.setText(mouldBarcodeInfo.getMouldBarcode());
        holder.mouldStatusNameTxt.setText(mouldBarcodeInfo.getMouldStatusName());
        holder.goodsCodeTxt.setText(mouldBarcodeInfo.getGoodsCode());
        holder.groutingNumTxt.setText(mouldBarcodeInfo.getGroutingNum()+"/"+mouldBarcodeInfo.getStandardGroutingNum());
        holder.groutingLineCodeTxt.setText(mouldBarcodeInfo.getGroutingLineCode());
        holder.groutingMouldCodeTxt.setText(mouldBarcodeInfo.getGroutingMouldCode());
        holder.userCodeTxt.setText(mouldBarcodeInfo.getUserCode());
        holder.productionDateTxt.setText(mouldBarcodeInfo.getProductionDate());

        return convertView;
    }

    /**
     * Holds one row's views so binding needs no further layout searches.
     */
    public class ViewHolder {
        TextView mouldBarcodeTxt;       // 模具条码
        TextView mouldStatusNameTxt;    // 模具状态
        TextView goodsCodeTxt;          // 机型编码
        TextView groutingLineCodeTxt;   // 注浆线
        TextView groutingMouldCodeTxt;  // 模号
        TextView groutingNumTxt;        // 次数

        // 人员编号
        TextView userCodeTxt;
        // 返修日期
        TextView productionDateTxt;

        RelativeLayout relativelayout; //点击Item项
        TextView delete; //Item右侧删除按钮
    }
}
