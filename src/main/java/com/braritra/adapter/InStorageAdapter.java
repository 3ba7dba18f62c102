/*
 * A list adapter for goods being put into storage. Each row shows a name, a code, the stock
 * quantity and an editable storage quantity, and a horizontal swipe on a row reveals its delete
 * button. The shared field mLastPosition marks the single row whose delete button is visible, with
 * -1 meaning none: a swipe toggles it, a tap on any row clears it, and a finished delete clears it
 * too. Quantity edits are written back into the model when the field loses focus. The context
 * passed in must be a ProductInStorageActivity, because a delete casts it to update that screen's
 * save button with the new item count.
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

import com.braritra.activity.ProductInStorageActivity;
import com.braritra.activity.R;
import com.braritra.model.InStorageGoodsModel;

import java.io.Serializable;
import java.util.List;

/**
 * The Class InStorageAdapter.
 */
public class InStorageAdapter extends BaseAdapter
{
	
	/** The in storage list. */
	private List<InStorageGoodsModel> inStorageList;

	/** The m context. */
	private Context mContext;

	//多条目划出
	/** The m last position. */
	private int mLastPosition = -1;
	
	/** The load finish. */
	private boolean loadFinish = false;
	
	/** The animation. */
	private Animation animation = null;

	/** The Constant TYPE_ITEM. */
	private final int TYPE_ITEM = 0;
    
    /** The type search. */
    private final int TYPE_SEARCH = 1;   

    /** The type count. */
    private final int TYPE_COUNT = 2;   

    /** The start point. */
    private Point startPoint = new Point(); 

    /** The end point. */
    private Point endPoint = new Point();
    
    /** The current position. */
    private int currentPosition;

    /**
     * The Class OnEditTextTouched.
     */
    private class OnEditTextTouched implements View.OnTouchListener{

    	/** The position. */
	    private int position;

		/**
		 * Instantiates a new on edit text touched.
		 *
		 * @param position the position
		 */
		public OnEditTextTouched(int position){
		    this.position = position;
		}
		
		/* (non-Javadoc)
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
		 */
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    // Only the finger-up event updates currentPosition. Returning false leaves the
		    // EditText to handle the touch itself, so it still takes focus and places the cursor.
		    if(event.getAction()== MotionEvent.ACTION_UP){
		        //更新全局变量,使它永远指向被选中的position
		        currentPosition = position;
		    }
		    return false;
		}  
	
	};
    /**
     * The Class ViewHolder.
     */
    public class ViewHolder implements Serializable{   
    	
	    /** The barcode tv. */
	    private TextView goodsNameTv, barcodeTv, inventoryQuantityTv;   
	    
	    /** The in storage quantity edt. */
	    private EditText inStorageQuantityEdt;   
	    
	    /** The delete. */
	    TextView delete;
	    
	    /** The relativelayout. */
	    RelativeLayout relativelayout;
    }   
    
    /**
     * Instantiates a new in storage adapter.
     *
     * @param context the context
     * @param list the list
     */
    public InStorageAdapter(Context context, List<InStorageGoodsModel> list) {
    	// One Animation instance serves every row, and each delete click attaches a new listener
    	// to it, replacing the previous one.
    	animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
		inStorageList = list;
		mContext = context;
	}
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
	public int getCount() {
		return inStorageList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return inStorageList.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}  
	
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is reported as its own view type and every other position as TYPE_ITEM, so
        // getViewTypeCount returns 2 to cover both values.
        if(position == 0){
            return TYPE_SEARCH; 
        }else{
            return TYPE_ITEM;
        }
    }
 
    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The passed convertView is ignored and a fresh row is inflated on every call, so each row
		// gets a new holder and new listeners bound to its current position.
		convertView = View.inflate(mContext, R.layout.adapter_in_storage_list_item, null);   
		final ViewHolder holder = new ViewHolder();
	    holder.goodsNameTv = (TextView)convertView.findViewById(R.id.productNameTv);   
	    holder.barcodeTv = (TextView)convertView.findViewById(R.id.barcodeTv);   
	    holder.inventoryQuantityTv = (TextView)convertView.findViewById(R.id.inventoryQuantityTv);   
	    holder.inStorageQuantityEdt = (EditText)convertView.findViewById(R.id.inStorageQuantityEdt);   
		holder.inStorageQuantityEdt.setTag(position);
	    holder.delete = (TextView)convertView.findViewById(R.id.message_delete);
	    holder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.message_relative);

		final InStorageGoodsModel inStorageModel = inStorageList.get(position);
		holder.goodsNameTv.setText(inStorageModel.getGoodsName());
		holder.barcodeTv.setText(inStorageModel.getGoodsCode());
		holder.inventoryQuantityTv.setText(inStorageModel.getInventoryQuantity() + "");
		holder.inStorageQuantityEdt.setText(inStorageModel.getInStorageQuantity() + "");
		
		final int chickPosition = position; 
		final int finalPosition = position;
		
		//多条目划出
		if (position == mLastPosition) {
			// Only the row equal to mLastPosition shows its delete button, so at most one row has
			// it open at a time.
			holder.delete.setVisibility(View.VISIBLE);   	    
		}else {
			holder.delete.setVisibility(View.GONE);   	    
		}
		
		final View relativeLayout = holder.relativelayout;   	    
		holder.delete.setOnClickListener(new View.OnClickListener() {   
        	
		    @Override   
		    public void onClick(View view) {   
		        
		        // The animation starts before its listener is set, and the removal happens only in
		        // onAnimationEnd, so the row slides out before the data changes.
		        relativeLayout.startAnimation(animation);   
		        
		        
		        animation.setAnimationListener(new Animation.AnimationListener() {   
		                   
		            @Override   
		            public void onAnimationStart(Animation animation) {   
		            }   
		   
		            @Override   
		            public void onAnimationRepeat(Animation animation) {   
		            }   
		   
		            @Override   
		            public void onAnimationEnd(Animation animation) {   
		            	// chickPosition is the position captured when this row was built. The
		            	// notifyDataSetChanged call below rebuilds every row, so later rows get
		            	// their new positions, for example a list of 5 drops to 4 and the button
		            	// label shows 4.
		            	inStorageList.remove(chickPosition);   
		       
		                mLastPosition = -1;   
		                
		              //即时显示新数据   
		                notifyDataSetChanged();   
		                
		                ((ProductInStorageActivity)mContext).btnSave.setText("保存(" + inStorageList.size() + ")");
		            }   
		        });  
		        
		    }   
		});  
		
		holder.inStorageQuantityEdt.setOnTouchListener(new OnEditTextTouched(position)); 
		
		holder.relativelayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // A touch is read as a swipe or a scroll by comparing the finger's travel from
			    // ACTION_DOWN against 30 pixels. For example, down at (100,100) and a move to
			    // (135,110) is a swipe because 35 > 30, while a move to (120,140) is a scroll
			    // because 20 ≤ 30 and 40 > 30.
			    switch (event.getAction()) {   
			        case MotionEvent.ACTION_DOWN: 

			            loadFinish = false;
			            startPoint.set((int)event.getX(), (int) event.getY()); 
			            break;   
			        case MotionEvent.ACTION_MOVE:
			            endPoint.set((int)event.getX(), (int) event.getY());
			            if(Math.abs(endPoint.x - startPoint.x) >30){
			                // loadFinish limits each gesture to one toggle, because ACTION_MOVE
			                // fires many times during a swipe and ACTION_DOWN resets the flag.
			                // Swiping the open row closes it, and swiping any other row moves the
			                // open state to that row.
			                if(!loadFinish){
			                	loadFinish = true; 
				                if(finalPosition != mLastPosition){
				                	mLastPosition = finalPosition;   
				                }else{
					                mLastPosition = -1;   
		
				                }
				                notifyDataSetChanged();  
			                } 
			                // Returning true consumes the horizontal move, and the branch below
			                // returns false for a vertical move so the list can still scroll.
			                return true;
			            } else if(Math.abs(endPoint.y - startPoint.y) >30){
			                return false;
			            } 

			        // A move under both thresholds falls through to this case and ends with false,
			        // leaving the event to other handlers.
			        case MotionEvent.ACTION_UP:
			            break;
			    }
				return false;   
			}
		});  
		
        holder.relativelayout.setOnClickListener(new  View.OnClickListener() {   
        	
		    @Override   
		    public void onClick(View view) {   
		        // Tapping any row closes whichever delete button is open, and the list is redrawn
		        // only when one was actually open.
		        if(mLastPosition != -1){   
		            mLastPosition = -1;   
		            notifyDataSetChanged();   
		        }   
		    }   
		});  
		holder.inStorageQuantityEdt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v,boolean hasFocus)
            {
                // Writes the edited quantity back when focus leaves, with empty text stored as 0.
                // Text that is not a plain int, such as 2147483648, is not stored and the field
                // shows the stored quantity again.
                if (!hasFocus)
                {
                	String inStorageQuantityStr = holder.inStorageQuantityEdt.getText().toString();
                	// The model is found by indexOf rather than by the captured position, because
                	// a delete may have shifted positions since this row was built. If the item
                	// has already been removed, the index is -1 and the edit is dropped.
                	int index = inStorageList != null ? inStorageList.indexOf(inStorageModel) : -1;
                	if(index >= 0){
	            		inStorageQuantityStr = TextUtils.isEmpty(inStorageQuantityStr) ? "0" : inStorageQuantityStr;
	            		try {
	            			inStorageModel.setInStorageQuantity(Integer.parseInt(inStorageQuantityStr));
	            		} catch (NumberFormatException e) {
	            			holder.inStorageQuantityEdt.setText(inStorageModel.getInStorageQuantity() + "");
	            			return;
	            		}
						inStorageList.set(index, inStorageModel);
					}
                }
            }
        });
		return convertView;
	}
}
