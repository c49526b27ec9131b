/*
 * Displays network images in ImageViews. DisplayImage first tries a memory cache shared by every
 * instance, otherwise clears the view and submits a job to a fixed thread pool. The job reads from
 * the optional file cache or downloads the image, stores the bitmap in memory and posts it to the
 * main thread. A weak map from view to its latest URL makes late results for a reused view get
 * dropped.
 */
package com.evmelio.android.yidianhui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 异步加载网络图片：内存缓存、可选的文件缓存和固定数量的下载线程
 */
public class ImageLoader {

	/**
	 * Static, so all loaders share it; its capacity is one eighth of the maximum heap in bytes,
	 * and sizeOf reports bytes so the units match.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Weak keys let discarded views be collected; the value is the latest URL requested for that
	 * view.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executorService;
	private final File cacheDir;

	/**
	 * @param useFileCache 是否把下载的图片保存在缓存目录
	 * @param threadCount 下载线程数
	 */
	public ImageLoader(Context context, boolean useFileCache, int threadCount) {
		cacheDir = useFileCache ? new File(context.getCacheDir(), "images") : null;
		if (cacheDir != null) {
			cacheDir.mkdirs();
		}
		executorService = Executors.newFixedThreadPool(threadCount);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded first so that any earlier job for this view no longer matches; a null URL is
		// stored as "", which no job compares against.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clears the previous picture so a recycled view does not show a stale image while
		// loading.
		imageView.setImageDrawable(null);
		if (url == null || url.length() == 0) {
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用时该ImageView可能已经显示别的图片
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The cache file name is the decimal hashCode of the URL.
		File file = cacheDir == null ? null : new File(cacheDir, String.valueOf(url.hashCode()));
		if (file != null && file.exists()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getPath());
			if (cached != null) {
				return cached;
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			// Without a file cache the stream is decoded directly; otherwise the bytes are written
			// to disk first and decoded from the file.
			if (file == null) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
