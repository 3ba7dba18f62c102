package com.braritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.braritra.net.WebClient;
import com.braritra.utils.AbstractFileCache;
import com.braritra.utils.FileCache;
import com.braritra.utils.Md5Utils;
import com.braritra.utils.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The Class ImageLoader.
 */
public class ImageLoader
{
	
	/**
	 * One shared instance. The first caller's context is kept for the rest of the process, and
	 * contexts passed in later calls are ignored.
	 */
	private static ImageLoader imageLoader = null;

	/**
	 * Monitor that audio tasks wait on while loading is paused (mAllowLoad false).
	 */
	private static Object	  lock		  = new Object();

	// 下载开始标识
	private boolean			  mAllowLoad  = true;
	/**
	 * While true, any position loads and the start/stop limits are not checked.
	 */
	private boolean			  firstLoad   = true;
	// 下载开始位置
	private int				  mStartLoadLimit = 0;
	// 下载结束位置
	private int				  mStopLoadLimit  = 0;

	// 内存缓存
	private MemoryCache		  memoryCache = new MemoryCache();
	// 外存缓存
	private AbstractFileCache fileCache;
	// 默认图片
	private Bitmap			  defaultImage = null;

	/**
	 * Maps each view to the last url requested for it. Weak keys let views that are no longer
	 * referenced drop out. Writes come from the caller and reads from the worker, so the map is
	 * synchronized.
	 */
	private Map<View, String>		views	     = Collections.synchronizedMap(new WeakHashMap<View, String>());
	// 线程池(负责下载文件)
	private ExecutorService 		executorService;
	// 线程池
	private ExecutorService			executor;
	
	private Context mContext;
	
	/**
	 * Held by the image worker for the whole fetch. BitmapDisplayer does not take it, so the UI
	 * thread never waits for a fetch.
	 */
	private Object obj = new Object();
    /**
     * decodeFile keeps halving while both halves stay at or above this. For example, 800x600 with
     * 100 decodes at scale 4 to about 200x150.
     */
    private int maxImageSize = 100;

	/**
	 * 设置图片下载区间.
	 *
	 * @param start ：下载起始位置
	 * @param end the end
	 */
	public void setLoadLimit(int start, int end){
		// A reversed range is ignored and the previous limits stay in place.
		if (start <= end) {
			this.mStartLoadLimit = start;
			this.mStopLoadLimit = end;
		}
	}
	
	/**
	 * 恢复加载图片.
	 */
	public void restore(){
		mAllowLoad = true;
		// Re-enables loading for every position until firstLoad is cleared.
		firstLoad = true;
	}
	
	public void lock(){
	}
	
	public void unlock(){
	}
	
	/**
	 * 设置默认图片.
	 *
	 * @param image the new default image
	 */
	public void setDefaultImage(Bitmap image){
		defaultImage = image;
	}

	/**
	 * Gets the max image size.
	 *
	 * @return the max image size
	 */
	public int getMaxImageSize() {
		return maxImageSize;
	}

	/**
	 * Sets the max image size.
	 *
	 * @param maxImageSize the new max image size
	 */
	public void setMaxImageSize(int maxImageSize) {
		this.maxImageSize = maxImageSize;
	}

	/**
	 * 构造函数.
	 *
	 * @param context the context
	 */
	private ImageLoader(Context context)
	{
		// 初始化缓存
		fileCache           = new FileCache(context);
		// Single thread: image and audio tasks run one at a time, in the order they were
		// submitted.
		executorService = Executors.newSingleThreadExecutor();
		executor = Executors.newSingleThreadExecutor();
		mContext = context;
	}

	/**
	 * 单例模式.
	 *
	 * @param context the context
	 * @return the instance
	 */
	public static ImageLoader getInstance(Context context)
	{
		// Only the first call constructs the instance, so its context's resources are used by
		// setImage.
		if(imageLoader == null)
			imageLoader = new ImageLoader(context);
		return imageLoader;
	}

	

	/**
	 * 异步下载图片并回调.
	 *
	 * @param i the index passed back to the listener
	 * @param accountCode the account code
	 * @param userName the user name
	 * @param password the password
	 * @param sessionKey the session key
	 * @param ImagePath the image path
	 * @param timetemp the timetemp
	 * @param url the url
	 * @param view the view
	 * @param isLoadOnlyFromCache 仅从缓存中加载
	 * @param position the position
	 * @param ImagefilePath the imagefile path
	 * @param listener the listener
	 */
	public void displayImage(int i, String accountCode, String userName, String password, String sessionKey, String ImagePath, String timetemp, String url, View view, boolean isLoadOnlyFromCache, Integer position, String ImagefilePath, OnImageLoadListener listener){
		// A null or empty url returns without registering the view or calling the listener.
		if (url == null || url.length() == 0) {
			return;
		}
		// 图片和view保存到views
		views.put(view, url);
		//从缓存中获取图片
		Bitmap bitmap = memoryCache.get(ImagePath);
		// 是否获取到图片
		if(bitmap != null){
			// 缓存有图片,则直接显示 bitmap
			setImage(view, bitmap);
			// On a cache hit the listener runs synchronously on the calling thread and must be
			// non-null. On a miss with isLoadOnlyFromCache set, nothing is called at all.
			listener.onImageLoad(i, view, position, ImagefilePath, bitmap);
		}else if(!isLoadOnlyFromCache) {
			// 缓存中没有图片，则放入队列
			queuePhoto(i, accountCode, userName, password, sessionKey, ImagePath, timetemp, url, view,position, ImagefilePath, listener);
		}	
	}
	
	/**
	 * Display.
	 *
	 * @param accountCode the account code
	 * @param userName the user name
	 * @param password the password
	 * @param sessionKey the session key
	 * @param ImagePath the image path
	 * @param timetemp the timetemp
	 * @param url the url
	 * @param view the view
	 * @param isLoadOnlyFromCache the is load only from cache
	 * @param position the position
	 * @param ImagefilePath the imagefile path
	 * @param listener the listener
	 */
	public void display(String accountCode, String userName, String password, String sessionKey, String ImagePath, String timetemp, String url, View view, boolean isLoadOnlyFromCache, Integer position, String ImagefilePath, ImageLoadListener listener){
		if (url == null || url.length() == 0) {
			return;
		}
		// 图片和view保存到views
		views.put(view, url);
		//从缓存中获取图片
		Bitmap bitmap = memoryCache.get(ImagePath);
		// 是否获取到图片
		if(bitmap != null){
			// 缓存有图片,则直接显示 bitmap
			setImage(view, bitmap);
			listener.ImageLoad(view, position, ImagefilePath, bitmap);
		}else if(!isLoadOnlyFromCache) {
			// 缓存中没有图片，则放入队列
			queuePhotos(accountCode, userName, password, sessionKey, ImagePath, timetemp, url, view,position, ImagefilePath, listener);
		}	
	}

	/**
	 * 显示设置图片.
	 *
	 * @param view the v
	 * @param bitmap the image bitmap
	 */
	private void setImage(View view, Bitmap bitmap) {
		// A null bitmap falls back to defaultImage. Without one, the view is left unchanged.
		if (bitmap == null) {
			if (defaultImage != null){
				bitmap = defaultImage;
			}else {
				return;				
			}
		}
		
		if(view instanceof ImageView){
			if(view != null && ((ImageView)view).getDrawable() instanceof BitmapDrawable){
				((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap();
			}
		}else {
			if(view.getBackground() instanceof BitmapDrawable){
				((BitmapDrawable)view.getBackground()).getBitmap();
			}
		}	
		
		// ImageView shows the bitmap as its content. Any other view gets it as its background.
		if (view instanceof ImageView) {
			ImageView imageview = (ImageView) view;
			imageview.setImageBitmap(bitmap);
		}else {
			BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(),bitmap);
			view.setBackgroundDrawable(drawable);	
		}
	}
	
	/**
	 * 异步加载图片.
	 *
	 * @param url the url
	 * @param view the view
	 * @param timetemp the timetemp
	 */
	private void queuePhoto(String url, View view, String timetemp)
	{
		PhotoToLoad p = new PhotoToLoad(url, view, timetemp);
		executorService.execute(new PhotosLoader(p));
	}
	
	/**
	 * Queue photo.
	 *
	 * @param accountCode the account code
	 * @param userName the user name
	 * @param password the password
	 * @param sessionKey the session key
	 * @param ImagePath the image path
	 * @param timetemp the timetemp
	 * @param url the url
	 * @param view the view
	 * @param position the position
	 * @param filepath the file path
	 * @param listener the listener
	 */
	private void queuePhoto(int i, String accountCode, String userName, String password, String sessionKey, String ImagePath, String timetemp, String url, View view, Integer position,	String filepath, OnImageLoadListener listener)
	{
		PhotoToLoad p = new PhotoToLoad(url, view, timetemp);
		// The index i is carried through to the listener unchanged.
		executorService.execute(new PhotosLoader4Listener(i, accountCode, userName, password, sessionKey, ImagePath, p, position, filepath, listener));
	}
	
	/**
	 * Queue photo.
	 *
	 * @param accountCode the account code
	 * @param userName the user name
	 * @param password the password
	 * @param sessionKey the session key
	 * @param ImagePath the image path
	 * @param timetemp the timetemp
	 * @param url the url
	 * @param view the view
	 * @param position the position
	 * @param filepath the file path
	 * @param listener the listener
	 */
	private void queuePhotos(String accountCode, String userName, String password, String sessionKey, String ImagePath, String timetemp, String url, View view, Integer position,	String filepath, ImageLoadListener listener)
	{
		PhotoToLoad p = new PhotoToLoad(url, view, timetemp);
		// Only ImageListener is filled on this path, so the OnImageLoadListener field stays null.
		executorService.execute(new PhotosLoader4Listener(accountCode, userName, password, sessionKey, ImagePath, p, position, filepath, listener));
	}

	/**
	 * 获取图片缓存.
	 *
	 * @param url the url
	 * @param md5 the md5
	 * @param creater the creater
	 * @return the img bitmap
	 */
	private Bitmap getImgBitmap(String url,String md5, String creater)
	{
		Bitmap b1 = null;
		
		// The file location is derived by fileCache from the url. Any decode failure is logged and
		// null is returned.
		File f = fileCache.createFile(url);
	
		try
		{
			b1 = decodeFile(f);
		}
		catch(Exception ex){
			Log.e("", "getBitmap catch Exception...\nmessage = " + ex.getMessage());
		}
		
		return b1;
	}
	
	/**
	 * 从缓存和服务器获取图片.
	 *
	 * @param accountCode the account code
	 * @param userName the user name
	 * @param password the password
	 * @param sessionKey the session key
	 * @param ImagePath the image path
	 * @param url the url
	 * @param filepath the file path
	 * @return the bitmap
	 */
	private Bitmap getBitmap(String accountCode, String userName, String password, String sessionKey, String ImagePath, String url, String filepath)
	{
		Bitmap importBitmap = null;
		WebClient client = new WebClient();
		// 判断缓存是否存在,存在则直接从缓存中取
		File f = new File(filepath);
		// A file of 0 or 1 byte counts as missing and is downloaded again.
		if (f.exists() && f.length() > 1) {
			// 修改文件时间
			long modified = f.lastModified();
			Date date = new Date(modified);
			long now = System.currentTimeMillis();
			// Each cache hit stamps the file with the current time.
			f.setLastModified(now);
			importBitmap = decodeFile(f);
		}else{			
			try {
				// 缓存不存在，则从服务器下载
				JSONObject json = new JSONObject();
				json.put("accountCode", accountCode);
				json.put("userCode", userName);
				// The password is sent as its Md5Utils.encode result, never as given.
				json.put("userPassword", Md5Utils.encode(password));
				json.put("sessionKey", sessionKey);
				json.put("imagePath", ImagePath);
				// The JSON string is the request body and the response is written to filepath.
				// Decoding happens only if the call reports success and the file is longer than 1
				// byte. Exceptions are logged and leave the result null.
				boolean success = client.downloadStream(url, filepath, json.toString());
				if (success && f.length() > 1) {
					importBitmap = decodeFile(f);
				}
			} catch (Exception ex) {
				Log.e("", "getBitmap catch Exception...\nmessage = " + ex.getMessage());
			}
		}
		return importBitmap;
	}

	/**
	 * 对下载的文件进行解码.
	 *
	 * @param file the file
	 * @return the bitmap
	 */
	private Bitmap decodeFile(File file) {
		Bitmap bitmap = null;
		try {
			
			// decode image size
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;                     //设置了此属性一定要记得将值设置为false
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, option);
			in.close();
			// If the file is not a decodable image, BitmapFactory reports -1 here. The loop then
			// stops at once and the second decode returns null.
			int width_tmp = option.outWidth, height_tmp = option.outHeight;
			int scale = 1;

			while (true) {
				// Stop before either side would drop below maxImageSize. The scale stays a power
				// of two.
				if (width_tmp / 2 < maxImageSize || height_tmp / 2 < maxImageSize) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// A fresh Options object, so inJustDecodeBounds is false and this decode returns
			// pixels.
			o2.inSampleSize = scale;
			in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();

		}catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * 清空缓存.
	 */
	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	/**
	 * The Class PhotoToLoad.
	 */
	private class PhotoToLoad
	{
		/** The url. */
		public String url;
		
		/** The imageview. */
		public View view;
		
		/** The timetemp. */
		public String timetemp;
		
		
		/**
		 * Instantiates a new photo to load.
		 *
		 * @param u the u
		 * @param v the v
		 * @param t the t
		 */
		public PhotoToLoad(String u, View v, String t){
			url = u;
			view = v;
			timetemp = t;
		}
	}
	
	/**
	 * 用来刷新listview中view的引用，保证显示的view是listview中带的view
	 */
	boolean ViewReused(PhotoToLoad photoToLoad){
		// True means the result must be dropped. That happens when the view is no longer in views
		// or its tag text differs from timetemp. A null timetemp always counts as reused.
		String tag = views.get(photoToLoad.view);
		String viewTag = "";
		if(photoToLoad.view.getTag() != null){
			viewTag = photoToLoad.view.getTag().toString();
		}
		if(tag == null || !viewTag.equals(photoToLoad.timetemp)){
			return true;
		}
		return false;
	}
	
	boolean ViewReused(View view, String url, String timetemp){
		String tag = views.get(view);
		String viewTag = "";
		if(view.getTag() != null){
			viewTag = view.getTag().toString();
		}
		if(tag == null || !viewTag.equals(timetemp)){
			return true;
		}
		return false;
	}
	
	/**
	 * Decodes synchronously on the calling thread and touches the view, so it must be called on
	 * the UI thread. A missing file or failed decode leaves the view as it was, without the
	 * default image.
	 */
	public void DisplayImage(String localpath,ImageView img)  
	{  
	    Bitmap b1 = null;
		File f = fileCache.getFile(localpath);
		if(null != f){
			if(f.exists()){				
				b1 = decodeFile(f);
			}
		}
	  
           // 更新UI 显示图片
		if(null != b1){
	        setImage(img, b1);  
		}
	} 
	
	//download audio file with listener
	public void downloadAudioFile(String timetemp, String url, View view, String filepath, String filename, Integer position, boolean flag, OnAudioLoadListener listener){
		// Audio shares the image worker thread, so it waits behind any queued image downloads.
		views.put(view, url);
		executorService.submit(new AudioLoader4Listener(timetemp, url, view, filepath, filename, position, flag, listener));
	}
	
	class AudioDisplayer implements Runnable
	{
		View view;
		String path;
		Integer position;
		boolean flag;
		String url;
		OnAudioLoadListener listener;
		String timetemp;
		
		public AudioDisplayer(String timetemp, View view, String path, String url, Integer position, boolean flag, OnAudioLoadListener listener){
			this.view = view;
			this.path = path;
			this.position = position;
			this.flag = flag;
			this.url = url;
			this.listener = listener;
			this.timetemp = timetemp;
		}

		public void run()
		{
			// Runs on the UI thread and checks reuse again, because the row may have been rebound
			// during the download.
			if(ViewReused(view, url, timetemp)){
				return;
			}
			if(null == listener)
			{
				return;
			}
			listener.onAudioLoad(view, path, position, flag);
		}
	}
	
	//下载完成后listener回调函数
	public interface OnAudioLoadListener{
		void onAudioLoad(View view, String path, Integer position, boolean flag);
		void onError(Integer position);
	}
	
	class AudioLoader4Listener implements Runnable
	{
		String filepath;
		String filename;
		String url;
		String timetemp;
		View view;
		Integer position;
		OnAudioLoadListener listener;
		boolean flag;
		public AudioLoader4Listener(String timetemp, String url, View view, String filepath, String filename, Integer position, boolean flag, OnAudioLoadListener listener){
			this.url = url;
			this.filepath = filepath;
			this.filename = filename;
			this.view = view;
			this.position = position;
			this.flag = flag;
			this.listener = listener;
			this.timetemp = timetemp;
		}
		
		public void run()
		{
			// Waiting here blocks the shared worker thread, so queued image tasks wait as well. If
			// interrupted, the stack trace is printed and the task continues.
			if(!mAllowLoad){
				//如果停止加载则等待解锁
				synchronized(lock){
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			//执行下载之前先判断view是否已经被重用
			if(ViewReused(view, url, timetemp))
				return;
			//非快速滑动条目，直接到else里面		
			if((mAllowLoad && firstLoad) || (mAllowLoad && position <= mStopLoadLimit && position >= mStartLoadLimit)){
				WebClient client = new WebClient();
				File f = new File(filepath+filename);
				// An existing non-empty file is reused. The callback is posted whether or not the
				// download succeeded.
				if(!f.exists() || (f.length() < 1)){
					client.downloadStream(url, filepath+filename, null);	
				}
				// The view's context must be an Activity to post back to the UI thread.
				Activity a = (Activity)view.getContext();
				a.runOnUiThread(new AudioDisplayer(timetemp, view, filepath+filename, url, position, flag, listener));
			}
		}
	}
	
	//供调用者通过view实例获取图片
	public interface OnImageLoadListener{
		void onImageLoad(int i, View v, Integer position, String path, Bitmap bitmap);
		void onError(Integer position);
	}
	
	//供调用者通过view实例获取图片
	public interface ImageLoadListener{
		void ImageLoad(View v, Integer position, String path, Bitmap bitmap);
		void Error(Integer position);
	}
	
	//设置listview中的图片	
	class BitmapDisplayer implements Runnable
	{
		Bitmap bitmap;
		PhotoToLoad photoToLoad;
		String path;
		OnImageLoadListener listener;
		ImageLoadListener imageListener;
		Integer position;
		int i;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p){
			bitmap = b;
			photoToLoad = p;
		}
		
		public BitmapDisplayer(int i, Bitmap b, PhotoToLoad p, OnImageLoadListener listener, Integer position, String path){
			bitmap = b;
			photoToLoad = p;
			this.path = path;
			this.listener = listener;
			this.position = position;
			this.i = i;
		}

		public void run()
		{
			// The callback gets the bitmap even when it is null after a failed fetch. Showing the
			// image is left to the listener.
			//再次判断是否还是这个view
			if(ViewReused(photoToLoad))
				return;
			if(null != listener){
				listener.onImageLoad(i, photoToLoad.view, position, path, bitmap);
			}
			if(null != imageListener){
				imageListener.ImageLoad(photoToLoad.view, position, path, bitmap);
			}
		}
	}
	
	//下载图片
	class PhotosLoader implements Runnable {
		
		PhotoToLoad photoToLoad;
		Integer position;
		String path;

		PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}
		
		PhotosLoader(PhotoToLoad photoToLoad, String path) {
			this.photoToLoad = photoToLoad;
			this.path = path;
		}

		public void run() {
			if((!mAllowLoad || !firstLoad) && mAllowLoad && position <= mStopLoadLimit)
			{
				position.intValue();
			}
		}
	}
	
	
	//下载图片带listener
	class PhotosLoader4Listener implements Runnable
	{
		PhotoToLoad photoToLoad;
		Integer position;
		String path;
		OnImageLoadListener listener;
		ImageLoadListener ImageListener;
		String accountCode, userName, password, sessionKey, ImagePath;
		int i;
		
		PhotosLoader4Listener(int i, String accountCode, String userName, String password, String sessionKey, String ImagePath, PhotoToLoad p, Integer position, String path, OnImageLoadListener listener){
			this.photoToLoad = p;
			this.position = position;
			this.path = path;
			this.listener = listener;
			this.accountCode = accountCode;
			this.userName = userName;
			this.password = password;
			this.sessionKey = sessionKey;
			this.ImagePath = ImagePath;
			this.i = i;
		}
		
		PhotosLoader4Listener(String accountCode, String userName, String password, String sessionKey, String ImagePath, PhotoToLoad p, Integer position, String path, ImageLoadListener listener){
			this.photoToLoad = p;
			this.position = position;
			this.path = path;
			this.ImageListener = listener;
			this.accountCode = accountCode;
			this.userName = userName;
			this.password = password;
			this.sessionKey = sessionKey;
			this.ImagePath = ImagePath;
		}
		
		public void run()
		{
			// The view is checked before fetching and again afterwards. A view rebound during the
			// download gets no callback, but the bitmap still goes into memoryCache.
			synchronized(obj){
				//执行下载之前先判断view是否已经被重用
				//非快速滑动条目，直接到else里面
				if(!ViewReused(photoToLoad)
						&& ((mAllowLoad && firstLoad) || (mAllowLoad && position <= mStopLoadLimit && position >= mStartLoadLimit)))
				{
					//从网络或者缓存中获取图片
					Bitmap bmp = getBitmap(accountCode, userName, password, sessionKey, ImagePath, photoToLoad.url, path);
					
					if(null != bmp){
						// 写入软引用缓存
						memoryCache.put(ImagePath, bmp);
					}
					
					//再次判断是否还是这个view
					if(ViewReused(photoToLoad))
						return;				
					//显示图片
					BitmapDisplayer bd = new BitmapDisplayer(i, bmp, photoToLoad, listener, position, path);					
					bd.imageListener = ImageListener;
					// 更新UI 显示图片
					Activity a = (Activity)photoToLoad.view.getContext();
					// The listener runs later on the UI thread.
					a.runOnUiThread(bd);
				}
			}			
		}
	}
}
