/*
 * Loads images downsampled to a size bound, re-encodes image files over 300 KB in place as JPEG,
 * shows one image from a comma-separated list full-screen in a dialog that a tap closes, and
 * recycles a map of cached bitmaps. Compress is the shared decoder: compressImage and EnlargeImage
 * both read through it with a 1600-pixel bound.
 */
package com.braritra.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 缺陷图片的缩放、压缩、放大显示与释放
 */
public class ViewUtil {

	/** 上传前图片文件的上限（字节） */
	private static final int MAX_UPLOAD_BYTES = 300 * 1024;

	/**
	 * 按采样读取图片，使长边不超过 maxSide 像素
	 */
	public static Bitmap Compress(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The first decode reads only the size. The sample then doubles until the long side fits:
		// 4000x3000 with maxSide 1600 goes 4000, 2000, 1000, so sample is 4 and the bitmap comes
		// out about 1000x750. A maxSide of 0 or less keeps sample 1.
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (maxSide > 0 && side / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 把图片文件就地压缩为 JPEG，直到不超过上传上限，返回该文件
	 */
	public static File compressImage(String path) {
		File file = new File(path);
		// A missing file, or one already within the limit, comes back untouched.
		if (!file.exists() || file.length() <= MAX_UPLOAD_BYTES) {
			return file;
		}
		Bitmap bitmap = Compress(path, 1600);
		if (bitmap == null) {
			return file;
		}
		// Quality falls 90, 80 and so on down to 10 and stops there, so a very large image can
		// still be written above the limit.
		int quality = 90;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_UPLOAD_BYTES && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(out.toByteArray());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 放大显示图片
	 * @param paths 一张或以逗号分隔的多张图片路径
	 * @param position 显示第几张（-1 为第一张）
	 */
	public static void EnlargeImage(String paths, int position, View view, Context context) {
		if (paths == null || paths.length() == 0) {
			return;
		}
		String[] list = paths.split(",");
		// An out-of-range position, -1 included, falls back to the first path: "a.jpg,b.jpg" with
		// position 5 shows a.jpg.
		String path = list[position >= 0 && position < list.length ? position : 0];
		final Dialog dialog = new Dialog(context);
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(Compress(path, 1600));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
	}

	/** 释放缓存的图片 */
	public static void FreeBitmap(HashMap<Integer, Bitmap> cache) {
		if (cache == null) {
			return;
		}
		for (Bitmap bm : cache.values()) {
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		// Clearing the map drops the entries, so no later lookup hands out a recycled bitmap.
		cache.clear();
	}
}
