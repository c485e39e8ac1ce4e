/*
 * Images are looked up in three places in turn: the memory LruCache, then a file in fileCache
 * named by the URL's hashCode, then an HTTP download. loadBitmap answers from memory at once. The
 * file and network steps run on a new thread, and the result is cached and shown on the main
 * thread. Callers must set the ImageView's tag to the URL, or the downloaded bitmap is never
 * shown.
 */
package com.zennonia.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

public class AsyncImageLoader {

	private LruCache<String, Bitmap> memoryCache;
	private File fileCache;
	/**
	 * Bound to the main looper, so cache writes and view updates run on the UI thread whichever
	 * thread built the loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context, LruCache<String, Bitmap> memoryCache, File fileCache) {
		this.memoryCache = memoryCache;
		this.fileCache = fileCache;
	}

	/**
	 * 有缓存时直接返回图片；否则返回null，后台下载完成后若控件的tag仍是该url则显示
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final boolean saveFile) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(url, saveFile);
				// A failed load caches nothing and leaves the view unchanged.
				if (bmp == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						memoryCache.put(url, bmp);
						// If the view was reused for another URL while this one loaded, the bitmap
						// is still cached but not shown.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		}).start();
		return null;
	}

	private Bitmap load(String url, boolean saveFile) {
		// The file name is the hashCode in decimal, which can be negative, for example "-12345".
		File file = new File(fileCache, String.valueOf(url.hashCode()));
		if (file.exists()) {
			try {
				Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
				if (bmp != null) {
					return bmp;
				}
			} catch (Exception e) {
				// an unreadable cache file: download the picture again
				e.printStackTrace();
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second limits on both connecting and reading.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			// Only a decoded bitmap is written, and only when saveFile is true. It is written as
			// PNG, which ignores the quality value.
			if (bmp != null && saveFile) {
				// written under a temporary name, then renamed, so no reader sees it half-written
				File tmp = File.createTempFile("img", ".tmp", fileCache);
				FileOutputStream out = new FileOutputStream(tmp);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// If the rename fails, the temporary file is removed so it does not stay in the
				// cache directory.
				if (!tmp.renameTo(file)) {
					tmp.delete();
				}
			}
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
