/*
 * Sets up process-wide services when the app starts: it initialises and starts the Xavier SDK,
 * records itself as the singleton that getInstance returns, and configures the shared Universal
 * Image Loader. By default, images show the loader drawable while loading, are cached in memory
 * and on disc, and are scaled exactly. The loader runs five threads just below normal priority,
 * keeps one size per image in memory, and names disc cache files by hash code.
 */
package com.km.cutpaste.util;

import android.app.Application;

import com.collagepro.cutpaste.photoeditor.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import xavier.lib.XavierAPI;

/**
 * Application controller class.
 *
 */
public class ApplicationController extends Application {

	public static final String LOG_TAG = "KM";

	private static final String PROPERTY_ID = "";

	/** Single instance. */
	private static ApplicationController applicationController = null;

	@Override
	public void onCreate() {
		super.onCreate();
		initXavier();
		// The singleton is set only after initXavier returns, and getInstance throws
		// IllegalStateException until onCreate reaches this line.
		applicationController = this;
		StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loader)
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCache(new LRULimitedMemoryCache(10 * 1024 * 1024))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options)
				.build();
		imageLoader.init(config);

	}

	public static ApplicationController getInstance() {
		checkInstance();
		return applicationController;
	}

	private static void checkInstance() {
		if (null == applicationController) {
			throw (new IllegalStateException("Application not yet created !"));
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * init is called before start, and both run before the singleton is published.
	 */
	protected void initXavier() {
		// Initialize Xavier SDK.
		XavierAPI.init(this);

		// Start Xavier SDK.
		XavierAPI.start(this);
	}
}
