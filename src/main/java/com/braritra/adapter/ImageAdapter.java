/*
 * Supplies thumbnail rows for a list of ImagePath entries and picks the loading method from each
 * entry's flag. "add" decodes the local file whole, "local" decodes a compressed version, and
 * "remote" asks the shared ImageLoader to fetch the image from a server address built from
 * RemoteParam. Local and remote bitmaps go into bitmapCache keyed by list position, and the first
 * bitmap stored for a position is kept. Each row's ImageView is set to a centered 50 by 50 pixel
 * size.
 */
package com.braritra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braritra.activity.R;
import com.braritra.model.ImagePath;
import com.braritra.model.RemoteParam;
import com.braritra.utils.Constants;
import com.braritra.utils.ViewUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	DisplayMetrics display;
	private Context context;
	private List<ImagePath> imagePathList;
	private int screenW, screenH;
	/**
	 * Holds the bitmap most recently decoded by getView for an "add" or "local" entry.
	 */
	public Bitmap bm = null;
	private RemoteParam param;
	
	/**
	 * Public so callers can read loaded bitmaps by list position; getView never replaces an entry
	 * once it has been put.
	 */
	public HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	
	private ImageLoader mImageLoader;

	public ImageAdapter(Context context, RemoteParam param,
			List<ImagePath> imagePathList) {
		this.context = context;
		this.param = param;

		// A fifth of the screen in pixels; for example, a 1080 by 1920 display gives 216 by 384.
		screenW = context.getResources().getDisplayMetrics().widthPixels / 5;
		screenH = context.getResources().getDisplayMetrics().heightPixels / 5;

		this.mImageLoader = ImageLoader.getInstance(context);
		
		this.imagePathList = imagePathList;
		
	}

	@Override
	public int getCount() {
		return imagePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.position = Integer.valueOf(position);
			convertView.setTag(viewHolder);
			

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (imagePathList.size() > 0) {

			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(50, 50);
			lp.gravity = Gravity.CENTER;
			viewHolder.imageView.setLayoutParams(lp);
			ImagePath imgPath = imagePathList.get(position);
			if (imgPath.getFlag().equals("add")) { // 当添加新图片时，直接设置图片至imageview

				bm = BitmapFactory.decodeFile(imgPath.getLocalPath());
				viewHolder.imageView.setImageBitmap(bm);

			} else if (imgPath.getFlag().equals("local")) {

				// Compress receives the path and 2500; its result is both displayed and cached.
				bm = ViewUtil.Compress(imgPath.getLocalPath(), 2500);
				viewHolder.imageView.setImageBitmap(bm);
				
				// The bitmap is put only when this position has none stored yet, so a later bind
				// never replaces the first bitmap.
				if(bitmapCache.isEmpty() || bitmapCache.containsKey(position) == false){
					bitmapCache.put(position, bm);
				}

			} else if (imgPath.getFlag().equals("remote")) { // 从服务器下载图片
				String remoteImagePath = imgPath.getServerPath();
				String localImagePath = imgPath.getLocalPath();

				File file = new File(localImagePath);
				
				// Nothing is requested when the server path is empty or no RemoteParam was given;
				// the row then keeps whatever image it already showed.
				if (TextUtils.isEmpty(remoteImagePath) == false && param != null) {
					String ip = param.getServerIp();
					String port = param.getServerPort();
					String accountCode = param.getAccountCode();
					String password = param.getPassword();
					String userName = param.getUserName();
					String sessionKey = param.getSessionKey();

					String url = "http://" + ip + ":" + port
							+ Constants.serverAction + "/BindDefectImage";
					// The current time in milliseconds becomes both the ImageView's tag and the
					// tag argument of the request.
					String timetemp = String.valueOf(new Date().getTime());
					
					viewHolder.imageView.setTag(timetemp);
					
					// viewHolder.position is set only when the row is inflated, so for a recycled
					// row it can differ from position; the callback caches under the final
					// position parameter instead.
					mImageLoader.displayImage(0, accountCode, userName,
							password, sessionKey, remoteImagePath, timetemp,
							url, viewHolder.imageView, false, viewHolder.position, imgPath.getLocalPath(), new ImageLoader.OnImageLoadListener() {
						
						@Override
						public void onImageLoad(int t, View img, Integer iPosition,
								String tag, Bitmap bitmap) {
							// The bitmap is set on the view passed back by the loader and cached
							// only when it is non-null; onError does nothing.
							if (img != null) {
								
								ImageView h = (ImageView) img;

								if (bitmap != null) {
									h.setImageBitmap(bitmap);
									
									if (bitmapCache.isEmpty() == true
											|| bitmapCache.containsKey(position) == false) {
										bitmapCache.put(position, bitmap);
									}
								}
							}
						}

						@Override
						public void onError(Integer t) {
						}
					});
					
				}

			}
			
		}

		return convertView;
	}
	
	class ViewHolder {
		ImageView imageView;
		Integer position;
		
		/**
		 * Two objects match when the other's toString equals this position's decimal text; for
		 * example, both another ViewHolder for position 3 and the Integer 3 match.
		 */
		public boolean equals(Object o){
			
			if(this.position != null && o != null){
				
				String comparestr = String.valueOf(this.position);
				String comparetostr = o.toString();
				
				if(comparestr.equals(comparetostr)){
					return true;
				}
			}
			
			return false;
		}
		
		public String toString(){
			return this.position == null ? "" : String.valueOf(this.position);
		}
		
	};

}
