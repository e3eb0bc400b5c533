/*
 * Application class that sets up the image loader once, with default settings, when the process
 * starts, and returns the user name stored by UserDataUtil.
 */
package com.app.childspring.activity;

import android.app.Application;

import com.app.childspring.util.UserDataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public String getUserName() {
		return UserDataUtil.getUserName(this);
	}
}
