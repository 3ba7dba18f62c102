/*
 * Shows BarcodeInfo rows that can be deleted by swiping. A horizontal drag of more than 30 pixels
 * on a row sets or clears mLastPosition, the one row whose delete button is shown, and getView
 * shows the button only on that row. Tapping delete plays the push_out animation on the row. When
 * the animation ends, and the host is RetainChinaActivity, the item is removed from the shared
 * list, the open row is cleared, the list refreshes and the activity's save button shows the new
 * count. Tapping a row while one is open closes it. The touch points and the loadFinish flag are
 * shared by all rows.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.RetainChinaActivity;
import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import java.util.List;

/**
 * retainChinaGoods的适配类
 */
public class RetainChinaGoodsListMessageAdapter extends BaseAdapter{
	private String TAG="ListMessageAdapter";
	private List<BarcodeInfo> goodsList;
	private Context context=null;
	private Holder holder=null;
	private LayoutInflater inflater=null;
	private Point startPoint;//滑动开始位置
	private Point endPoint;//滑动结束位置
	/**
	 * -1 means no row has its delete button shown.
	 */
	private int mLastPosition=-1;
	/**
	 * Set once a drag has toggled a row and cleared on the next ACTION_DOWN, so each gesture
	 * toggles at most once.
	 */
	private boolean loadFinish=false;
	/**
	 * One animation object serves every row, and each delete click gives it a new listener that
	 * replaces the last one.
	 */
	private Animation animation=null;
	
    private final int TYPE_ITEM=0x0;
    private final int TYPE_SEARCH=0x1;
    private final int TYPE_COUNT=0x2;
	
	public RetainChinaGoodsListMessageAdapter(Context context,List<BarcodeInfo> goodsList) {
		this.goodsList=goodsList;
		this.context=context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		startPoint = new Point();
		endPoint = new Point();
		
		animation=AnimationUtils.loadAnimation(context, R.anim.push_out);
		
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
	public int getItemViewType(int position) {
		// Position 0 gets its own recycle pool, so the view bound at position 0 is never reused
		// for other positions, although both types inflate the same layout.
		return position==0 ? TYPE_SEARCH : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView ==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.retain_china_goods_list_item, null);
			holder.relativelayout=(RelativeLayout) convertView.findViewById(R.id.parentLayout);
			holder.barcodeTxt=(TextView) convertView.findViewById(R.id.barcodeTxt);
			holder.goodsCodeTxt=(TextView) convertView.findViewById(R.id.goodsCodeTxt);
			holder.groutingDateTxt=(TextView) convertView.findViewById(R.id.groutingDateTxt);
			holder.mouldNoTxt=(TextView) convertView.findViewById(R.id.mouldNoTxt);
			holder.delete=(TextView) convertView.findViewById(R.id.message_delete);
			
			holder.userCodeTxt=(TextView) convertView.findViewById(R.id.userCodeTxt);
			
			
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		BarcodeInfo barcodeInfo = goodsList.get(position);
		holder.barcodeTxt.setText(barcodeInfo.getBarcode());
		holder.goodsCodeTxt.setText(barcodeInfo.getGoodsCode());
		
		holder.groutingDateTxt.setText(barcodeInfo.getGroutingDate());

		holder.mouldNoTxt.setText(barcodeInfo.getMouldCode());

		holder.userCodeTxt.setText(barcodeInfo.getUserCode());
		
		// The position is captured at bind time for the listeners below, so they act on the item
		// this row showed when it was bound.
		final int chickPosition=position;
		final int finalPosition=position;
		
		// Recycled rows may still show the delete button, so its visibility is set on every bind.
		if(position==mLastPosition)
		{
			holder.delete.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.delete.setVisibility(View.GONE);
		}
		
		final View view=holder.relativelayout;
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				view.startAnimation(animation);
		        animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}					
	
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// The context is assumed to be an Activity. Removal only happens when that
						// activity's class is RetainChinaActivity.
						Activity activity=(Activity) context;
						if(activity.getClass().getName().equals("com.braritra.activity.RetainChinaActivity"))
						{
							// Removing at the captured position shifts the later items down one.
							// For example, deleting at 3 in a list of 5 leaves 4 items, and the
							// old item 4 is now at 3.
							goodsList.remove(chickPosition);
							mLastPosition=-1;
							RetainChinaGoodsListMessageAdapter.this.notifyDataSetChanged();
			                ((RetainChinaActivity)context).saveBtn.setText("保存("+goodsList.size()+")");
						}
					}
				});
			}
		});
		
		holder.relativelayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				    case MotionEvent.ACTION_DOWN:
					     loadFinish=false;
					     startPoint.set((int)event.getX(), (int)event.getY());
					break;
					case MotionEvent.ACTION_UP:
					break;
					case MotionEvent.ACTION_MOVE:
						//获得每次滑动结束时的点
						endPoint.set((int)event.getX(), (int)event.getY());
						// For example, a press at x=100 and a move to x=135 gives 35, which is
						// over 30, so the move counts as a horizontal swipe.
						if(Math.abs(endPoint.x-startPoint.x) > 30)
						{//水平方向
							if(!loadFinish)
							{
								loadFinish=true;
								// Swiping a different row moves the delete button there. Swiping
								// the row that is already open closes it.
								if(finalPosition!=mLastPosition)
								{
								  mLastPosition=finalPosition;
								}
								else
								{
								  mLastPosition=-1;
								}
								RetainChinaGoodsListMessageAdapter.this.notifyDataSetChanged();
							}						
							// Horizontal moves are consumed, so the row does not also handle them.
							return true;
						}
						else if(Math.abs(endPoint.y-startPoint.y) > 30)
						{//垂直方向
							// A vertical move of more than 30 pixels is not consumed, so the row's
							// own touch handling still receives it.
							return false;
						}
					break;
				}				
				return false;
			}		
		});
		
		holder.relativelayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// While any row is open, a tap on a row only closes it.
				if(mLastPosition!=-1)
				{
					mLastPosition=-1;
					RetainChinaGoodsListMessageAdapter.this.notifyDataSetChanged();
				}
			}		
		});
		
		return convertView;
	}
	
	private class Holder{
		  TextView goodsCodeTxt;//商品码
		  TextView userCodeTxt;//用户码
		  TextView barcodeTxt;//箱号
		  TextView groutingDateTxt;//GroutingTime
		  TextView mouldNoTxt;//模具编号
		  TextView delete;//删除画面
		  RelativeLayout relativelayout;//RelativeLayout控件
	}



}
