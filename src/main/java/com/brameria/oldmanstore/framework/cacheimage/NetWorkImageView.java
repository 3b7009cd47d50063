/*
 * Image view that shows a bitmap at once when the in-memory LRU cache has one, and otherwise shows
 * the default resource while loading on a shared thread pool. The loader checks the SD-card cache
 * file, named by the MD5 of the address, before downloading, and writes a download there only when
 * asked. Results are posted to the main thread, put in the memory cache, and set only if the view
 * still wants that address, which keeps recycled list views from showing stale images.
 */
package com.brameria.oldmanstore.framework.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.brameria.oldmanstore.util.Md5Encode;
import com.brameria.oldmanstore.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示网络图片的ImageView：先显示默认图，在后台线程加载图片，加载完成时仍是这个地址才显示
 */
public class NetWorkImageView extends ImageView {

	/**
	 * Static, so every instance shares one pool and one memory cache.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(Constants.MAX_THREADS);
	/** 内存缓存 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(Constants.LEVEL_TWO_CACHE_CAPACITY);
	/** 当前要显示的地址 */
	private String url;

	public NetWorkImageView(Context context) {
		super(context);
	}

	public NetWorkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadBitmap(String url, int defaultResId) {
		loadBitmap(url, defaultResId, false);
	}

	/**
	 * @param isCache 为true时图片同时存入sd卡的缓存目录
	 */
	public void loadBitmap(final String url, int defaultResId, final boolean isCache) {
		// Recorded before any early return, so a pending load for an older address cannot
		// overwrite this one.
		this.url = url;
		Bitmap bitmap = StringUtil.isNullOrEmpty(url) ? null : cache.get(url);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		setImageResource(defaultResId);
		// An empty address keeps the default image and starts no load.
		if (StringUtil.isNullOrEmpty(url)) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = load(url, isCache);
				if (bm != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Cached even when the view has moved on, so the next request for this
							// address is served from memory.
							cache.put(url, bm);
							if (url.equals(NetWorkImageView.this.url)) {
								setImageBitmap(bm);
							}
						}
					});
				}
			}
		});
	}

	private static Bitmap load(String url, boolean isCache) {
		File file = new File(Environment.getExternalStorageDirectory(), Constants.IMAGE_CACHE_DIR + "/"
				+ Md5Encode.getMD5(url) + Constants.WHOLESALE_CONV);
		try {
			if (file.exists()) {
				// A cached file is used even when isCache is false, and a file that fails to
				// decode gives null without falling back to the network.
				return BitmapFactory.decodeFile(file.getPath());
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constants.CONNECT_TIMEOUT * 1000);
			conn.setReadTimeout(Constants.CONNECT_TIMEOUT * 1000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			conn.disconnect();
			byte[] data = out.toByteArray();
			if (isCache) {
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			// A body that is not an image decodes to null, which the caller treats as a failed
			// load.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			if (Constants.DEBUG) {
				Log.w(Constants.TAG, "加载图片失败 " + url, e);
			}
			return null;
		}
	}
}
