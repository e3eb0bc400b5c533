/*
 * Base screen that fixes the setup order for its subclasses: onCreate inflates getLayout(), then
 * calls initView and setListener, so setListener can use views found in initView. It also builds
 * shared image-loading options and offers show and hide helpers for a progress bar.
 */
package com.app.childspring.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.app.childspring.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BaseActivity extends Activity{
	
	private ProgressBar mProgressBar;
	public DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		initView();
		setListener();
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub) 
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public void initView(){
	    // Stays null when the layout has no progressBar view, and both helpers below then do
	    // nothing.
	    mProgressBar=(ProgressBar) findViewById(R.id.progressBar);
	}
	
	public void setListener(){}
	/**
	 * Each subclass shown overrides this, and the value is passed straight to setContentView.
	 */
	public int getLayout(){return 0;}
	
	public void showProgressBar(){
		if (mProgressBar!=null&&mProgressBar.getVisibility()!=View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void dissmissProgressBar(){
		if (mProgressBar!=null&&mProgressBar.getVisibility()!=View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	
}
