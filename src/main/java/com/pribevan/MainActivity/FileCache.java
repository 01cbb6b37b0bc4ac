package com.pribevan.MainActivity;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images on disk: one file per URL, named by the URL's hash, in the app's cache folder.
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/** The file that holds (or will hold) the image of this URL. */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void remove(String url) {
		getFile(url).delete();
	}
}
