/*
 * Shows a filter page in a WebView and identifies the logged-in user to that page through the
 * address. initView reads the stored user id and name, sets up the WebView, and loads the page.
 * setListener logs page events and routes the Back key through the WebView's history before
 * falling back to the activity's default handling.
 */
package com.app.childspring.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.util.UserDataUtil;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FilterActivity";
	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	private WebView mWeb;
	private String mStrUserID;
	private String mStrUserNameStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id is turned into text by concatenation so it can be added to the URL.
		mStrUserID = "" + UserDataUtil.getUserID(this);
		mStrUserNameStr = UserDataUtil.getUserName(this);
		Log.i(TAG, "username  = " + mStrUserID);
	}

	@Override
	public int getLayout() {
		return R.layout.layout_filter;
	}

	@Override
	public void initView() {
		super.initView();

		// The stored user is read again here because the URL is built in initView, while onCreate
		// assigns these fields only after super.onCreate returns.
		mStrUserID = "" + UserDataUtil.getUserID(this);
		mStrUserNameStr = UserDataUtil.getUserName(this);
		Log.i(TAG, "username  = " + mStrUserID + "  mStrUserNameStr = " + mStrUserNameStr);

		mTvBack = this.findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTvTitle.setText("筛选");
		// The back arrow is hidden, so Back is handled only by the key handlers below.
		mTvBack.setVisibility(View.INVISIBLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		mWeb = (WebView) findViewById(R.id.webView_filter);
		WebSettings mWebSettings = mWeb.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWeb.getSettings().setAllowFileAccess(true);
		mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWeb.setBackgroundColor(0);
		mWeb.setHapticFeedbackEnabled(false);

		// Logged-in users get their id appended to the page address
		String url = "";
		// The name decides whether an id is added. Example: name set and id 42 gives
		// "...nav.aspx?&userid=42". An empty name loads the plain page.
		if (TextUtils.isEmpty(mStrUserNameStr)) {
			url = "http://203.0.113.10:8060/sfmobile/page/nav.aspx";
		} else {
			url = "http://203.0.113.10:8060/sfmobile/page/nav.aspx?&userid="
					+ mStrUserID;
		}
		
		Log.i(TAG, "filter url = " + url);
		mWeb.loadUrl(url);
	}

	public void setListener() {
		super.setListener();
		mTvBack.setOnClickListener(this);

		// Only logs navigation. Each override defers to the default behaviour, so the WebView
		// itself loads every link.
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "before shouldOverrideUrlLoading  url = " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "before onPageFinished  url = " + url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "before onPageStarted  url = " + url);
				super.onPageStarted(view, url, favicon);
			}
		});

		// Handles Back while the WebView has focus. It steps back through page history and returns
		// false when there is none, so the key reaches the activity.
		mWeb.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mWeb.canGoBack()) {
							mWeb.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Same rule at the activity level. Back goes to the previous page if there is one, otherwise
	 * the default handling closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_back:
			finish();
			break;
		default:
			break;
		}
	}
}
