package com.pribevan.MainActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an image from a URL in an ImageView: from memory, else from the file cache, else
 * downloaded (HttpURLConnection) into the file cache. The progress bar is hidden when done; on a
 * failure the view keeps the image it had.
 */
public class ImageLoader {

	private static final MemoryCache memoryCache = new MemoryCache();
	private final FileCache fileCache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void displayImage(final String url, final ProgressBar progressBar, final ImageView imageView) {
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			show(cached, progressBar, imageView);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						show(bitmap, progressBar, imageView);
					}
				});
			}
		}).start();
	}

	private void show(Bitmap bitmap, ProgressBar progressBar, ImageView imageView) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private Bitmap loadBitmap(String url) {
		File file = fileCache.getFile(url);
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
				StreamUtils.copy(is, os);
			}
			// a file whose size differs from the announced length is not kept
			if (conn.getContentLength() >= 0 && file.length() != conn.getContentLength()) {
				file.delete();
				return null;
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
