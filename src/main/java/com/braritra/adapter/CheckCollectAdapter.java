/*
 * Binds a list of ProductDefectInfo records to check_item rows, filling the defect code, name,
 * location, duty process, work number, work type, duty persons and fines, and picking a thumbnail
 * from a local file, a server image fetched through ImageLoader, or a default bitmap decoded once.
 * A horizontal swipe of more than 30 pixels on a row toggles mLastPosition, which shows the delete
 * button on that row only, and a tap on the row hides it again. Delete plays the push_out
 * animation. When the host is CheckCollectPartialActivity or BeforeInKilnDefectActivity, it then
 * removes the item from the list the caller passed in, since that list is stored rather than
 * copied, and updates that activity's save button count.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.BeforeInKilnDefectActivity;
import com.braritra.activity.CheckCollectPartialActivity;
import com.braritra.activity.R;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductDefectInfo;
import com.braritra.utils.Constants;
import com.braritra.utils.ViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CheckCollectAdapter extends BaseAdapter {
    private final int TYPE_ITEM     = 0;
    private final int TYPE_SEARCH   = 1;
    private final int TYPE_COUNT    = 2;
    private Context context      =   null;
    private LayoutInflater inflater   =   null;
    private List<ProductDefectInfo> productDefectList ;
    private String ip;
    private String port;
    private String accountCode;
    private String userName;
    private String password;
    private String sessionkey;
    /**
     * Index of the row whose delete button is shown, or -1 when none is. Touch, tap and delete
     * handlers all rebind the list after changing it.
     */
    private int mLastPosition =   -1;
    /**
     * One pair of points is shared by every row. It holds the ACTION_DOWN position and the latest
     * ACTION_MOVE position of the current gesture.
     */
    private Point   startPoint;
    private Point   endPoint;
    /**
     * Set on the first qualifying horizontal move, so one swipe toggles mLastPosition once however
     * many move events follow.
     */
    private boolean loadFinish= false;
    public  Bitmap bm   =   null;
    private Animation animation  =   null;
    public HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    /**
     * Decoded from R.drawable.default_img on the first row without images, then reused for every
     * later such row.
     */
    private Bitmap defaultBitmap = null;
    private ImageLoader mImageLoader;

    public CheckCollectAdapter(Context context, String ip,String port,
    		String accountCode, String userName, String password, String sessionkey, List<ProductDefectInfo> productBugList) {
        this.context    =   context;
        this.ip         =   ip;
        this.port       =   port;
        this.accountCode = accountCode;
        this.userName   =   userName;
        this.password = password;
        this.sessionkey =   sessionkey;
        this.productDefectList  =   productBugList;
        this.inflater   =   (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        startPoint  =   new Point();
        endPoint    =   new Point();
        mImageLoader = ImageLoader.getInstance(context);
        // A single Animation instance serves every row, so each delete click replaces its listener
        // before the animation ends.
        animation  =   AnimationUtils.loadAnimation(context,
                R.anim.push_out);
    }
    @Override
    public int getCount() {
        return productDefectList.size();
    }

    @Override
    public Object getItem(int position) {
        return productDefectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 reports its own view type, so ListView hands row 0 a convertView only from an
        // earlier row 0. Every row still inflates check_item.
        return (position == 0) ? TYPE_SEARCH : TYPE_ITEM;
    }
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only when a new view is inflated; a recycled view brings its
        // own holder from the tag.
        ViewHolder  holder  =   new ViewHolder();
        ProductDefectInfo bi   =   productDefectList.get(position);
        if(convertView ==   null)
        {
            convertView =   inflater.inflate(R.layout.check_item, null);
            holder.iv   =   (ImageView)convertView.findViewById(R.id.check_goods_img);
            holder.bugMark   =   (TextView)convertView.findViewById(R.id.check_goods_bug_mark);
            holder.bugNo   =   (TextView)convertView.findViewById(R.id.check_goods_bug_number);
            holder.bugName   =   (TextView)convertView.findViewById(R.id.check_goods_bug_name);
            holder.bugLocation  =   (TextView)convertView.findViewById(R.id.check_goods_bug_location);
            holder.dutyNumber    =   (TextView)convertView.findViewById(R.id.check_goods_duty_number);
            holder.dutyProcess  =   (TextView)convertView.findViewById(R.id.check_goods_duty_process);
            holder.workType  =   (TextView)convertView.findViewById(R.id.check_goods_work_type);
            holder.dutyPerson  =   (TextView)convertView.findViewById(R.id.check_goods_duty_person);
            holder.delete   =   (TextView)convertView.findViewById(R.id.message_delete);
            holder.defectFines		= (TextView) convertView.findViewById(R.id.defect_fines);
            holder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.message_relative);
            convertView.setTag(holder);
        }
        else
        {
            holder  =   (ViewHolder) convertView.getTag();
        }
        // getDefectNo() must be non-null here, because unlike the other fields it is not checked.
        holder.bugNo.setText(bi.getDefectNo().getDefectCode());
        holder.bugName.setText(bi.getDefectNo().getDefectName());
        // Optional fields are cleared first, because a recycled view still shows the previous
        // item's text when the new item lacks that field.
        holder.bugLocation.setText("");
        holder.dutyProcess.setText("");
        holder.dutyNumber.setText("");
        holder.workType.setText("");
        holder.dutyPerson.setText("");
        holder.defectFines.setText("");
        if(bi.getDefectLocation() != null){
            holder.bugLocation.setText(bi.getDefectLocation().getDefectPositionCode());
        }
        if(bi.getResponsibilityProcedure()	!=	null){
            // A procedure whose name equals this prompt string is displayed as "无".
            if (bi.getResponsibilityProcedure().getDutyProcedureName().equals("请选择责任工序")) {
                holder.dutyProcess.setText("无");
            } else {
                holder.dutyProcess.setText(bi.getResponsibilityProcedure().getDutyProcedureName());
            }
        }
if(bi.getWorkno()!=null){
    holder.dutyNumber.setText(bi.getWorkno().getUserCode());
}

        if(bi.getWorkType() != null){
            holder.workType.setText(bi.getWorkType().getJobsName());
        }
        String dutyPersonStr = "";
        // Staff names are joined with "|", and the trailing separator is cut. For example, names A
        // and B build "A|B|", which becomes "A|B".
        if(bi.getDutyPersonList() !=	null && bi.getDutyPersonList().size() !=	0){
            for (int i = 0; i < bi.getDutyPersonList().size(); i++) {
                dutyPersonStr += bi.getDutyPersonList().get(i).getStaffName()+"|";
            }
            dutyPersonStr = dutyPersonStr.substring(0, dutyPersonStr.length()-1);
            holder.dutyPerson.setText(dutyPersonStr);
        }
        // Visibility is set in both branches so a recycled row does not keep the previous item's
        // mark.
        if(bi.isDefectflag()){
            holder.bugMark.setVisibility(View.VISIBLE);
        } else {
            holder.bugMark.setVisibility(View.GONE);
        }
        if(bi.getDefectFines() != null){
            holder.defectFines.setText(bi.getDefectFines().getDefectFinesName());
        }
        // Each "remote" image that has a server path is requested for holder.iv with its index i.
        // This listener does not set the bitmap. Every request overwrites the view's tag with a
        // new timestamp, so the tag ends as the last request's timestamp.
        if (bi.getDefectImgPath()!=null&&bi.getDefectImgPath().size()>0) {
            for (int i = 0; i < bi.getDefectImgPath().size(); i++) {
                if (bi.getDefectImgPath().get(i).getFlag().equals("remote")) {
                    String path = bi.getDefectImgPath().get(i).getLocalPath();
                    String serverPath = bi.getDefectImgPath().get(i).getServerPath();
                    if (!TextUtils.isEmpty(serverPath)) {
                        // The image URL is built from the adapter's ip, port and
                        // Constants.serverAction, plus "/BindDefectImage".
                        String url = "http://"+ip+":"+port+Constants.serverAction+"/BindDefectImage";
                        String timetemp = String.valueOf((new Date()).getTime());
                        holder.iv.setTag(timetemp);
                        mImageLoader.displayImage(i, accountCode, userName,password, sessionkey,serverPath, timetemp, url, holder.iv,false, position, path,
                                new ImageLoader.OnImageLoadListener() {

                                    public void onImageLoad(int t, View bindView, Integer index, String imagePath, Bitmap bitmap) {
                                        if(bindView !=	null){
                                            ImageView h = (ImageView)bindView;
                                        }
                                    }

                                    public void onError(Integer index) {
                                    }
                                });
                    }
                }
            }
            List<ImagePath> imagePathList = bi.getDefectImgPath();
            // Only the first path decides the shown thumbnail. A "local" path is compressed from
            // disk with limit 2500, and a "remote" one is requested again with a listener that
            // sets the returned bitmap when it is non-null.
            ImagePath imgpath = imagePathList.get(0);
            if (imgpath.getFlag().equals("local")) {
                Bitmap bm = ViewUtil.Compress(bi.getDefectImgPath().get(0).getLocalPath(), 2500);
                holder.iv.setImageBitmap(bm);
            } else if (imgpath.getFlag().equals("remote")) {
                String path = imgpath.getLocalPath();
                String serverPath = imgpath.getServerPath();
                if (!TextUtils.isEmpty(serverPath)) {
                    String url = "http://"+ip+":"+port+Constants.serverAction+"/BindDefectImage";
                    String timetemp = String.valueOf((new Date()).getTime());
                    holder.iv.setTag(timetemp);
                    mImageLoader.displayImage(0, accountCode, userName,password,sessionkey, serverPath, timetemp, url, holder.iv,false, position, path,
                            new ImageLoader.OnImageLoadListener() {

                                public void onImageLoad(int t, View bindView, Integer index, String imagePath, Bitmap bitmap) {
                                    if(bindView !=	null){
                                        ImageView h = (ImageView)bindView;
                                        if (bitmap != null) {
                                            h.setImageBitmap(bitmap);
                                        }
                                    }
                                }

                                public void onError(Integer index) {
                                }
                            });
                }
            }
            //图片放大
            StringBuffer sb = new StringBuffer();
            // Builds a comma-joined list of all local paths for the enlarge view, then cuts the
            // trailing comma. For example, "a.jpg" and "b.jpg" give "a.jpg,b.jpg".
            for (ImagePath imagePath: imagePathList) {
                String imgPath = imagePath.getLocalPath();
                sb.append(imgPath+",");
            }
            String imgList = sb.toString();
            final String imgstr = imgList.substring(0,imgList.length()-1);
            holder.iv.setClickable(true);
            holder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewUtil.EnlargeImage(imgstr, -1, null, context);
                }
            });
        } else	{								//无图片时展示默认占位图

            // Rows without images share defaultBitmap, which is decoded from the raw resource on
            // first use. A failure while closing the stream is ignored.
            Resources r = context.getResources();
            Bitmap bmp = defaultBitmap;
            if (bmp == null) {
                InputStream is = r.openRawResource(R.drawable.default_img);
                BitmapDrawable bmpDraw = new BitmapDrawable(is);
                bmp = bmpDraw.getBitmap();
                defaultBitmap = bmp;
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            holder.iv.setImageBitmap(bmp);
            holder.iv.setClickable(false);
        }
        // Final copies of position let the listeners below refer to the index this row was bound
        // with.
        final int chickPosition = position;
        final int finalPosition = position;

        // Only the row at mLastPosition shows delete, so rebinding after a change moves or hides
        // the button.
        if(position ==  mLastPosition)
        {
            holder.delete.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.delete.setVisibility(View.GONE);
        }
        final View  view    =   holder.relativelayout;
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is attached after start, but before the end frame, so the end
                // callback runs for this click.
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
                        // The context must be an Activity, or this cast throws. Items are removed
                        // only when the host class name matches one of the two activities;
                        // otherwise the animation plays and the list is unchanged.
                        Activity a = (Activity) context;
                        if (a.getClass().getName().equals("com.braritra.activity.CheckCollectPartialActivity")) {
                            // The row is removed by the index captured at bind time. mLastPosition
                            // is reset so no delete button stays open, and the host's save label
                            // then shows the new list size.
                            productDefectList.remove(chickPosition);
                            mLastPosition = -1;
                            notifyDataSetChanged();
                            ((CheckCollectPartialActivity) context).save.setText("保存("+productDefectList.size()+")");
                        }
                        if (a.getClass().getName().equals("com.braritra.activity.BeforeInKilnDefectActivity")) {
                            productDefectList.remove(chickPosition);
                            mLastPosition = -1;
                            notifyDataSetChanged();
                            ((BeforeInKilnDefectActivity) context).save.setText("保存("+productDefectList.size()+")");
                        }
                    }
                });
            }
        });
        // A tap on any row closes an open delete button. Nothing is rebound when none is open.
        holder.relativelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mLastPosition    !=  -1)
                {
                    mLastPosition   =   -1;
                    notifyDataSetChanged();
                }
            }
        });
        // ACTION_DOWN records the start point and clears loadFinish. Take a touch down at
        // (100,50). A move to (135,55) has dx=35>30, so it opens this row, or closes it if it was
        // already open, and returns true to consume the gesture. A move to (110,90) instead has
        // dx=10 and dy=40>30, and returns false so the list can scroll.
        holder.relativelayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        loadFinish  =   false;
                        startPoint.set((int)event.getX(),(int)event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endPoint.set((int)event.getX(),(int)event.getY());
                        if(Math.abs(endPoint.x-startPoint.x)    >   30)
                        {
                            if(!loadFinish)
                            {
                                loadFinish  =   true;
                                if(finalPosition    !=  mLastPosition)
                                    mLastPosition   =   finalPosition;
                                else
                                    mLastPosition   =   -1;
                                notifyDataSetChanged();
                            }

                            return  true;
                        }
                        else if(Math.abs(endPoint.y-startPoint.y)   >   30)
                        {
                            return  false;
                        }
                        break;
                    default:
                        break;
                }
                // Returning false for ACTION_DOWN and small moves lets the view's own touch
                // handling run, so the row's click listener still fires for taps.
                return false;
            }
        });

        return convertView;
    }
    /**
     * Caches the row's child views on the convertView tag, so recycled rows skip findViewById.
     */
    class ViewHolder{

        private TextView workType;
        private TextView bugLocation;
        private TextView delete;
        private TextView dutyNumber;
        private TextView dutyProcess;
        private TextView dutyPerson;
        private TextView bugMark;
        private TextView bugNo;
        private TextView bugName;
        private ImageView iv;
        private TextView defectFines;
        private RelativeLayout  relativelayout;
    }
}
