/*
 * Shows the home web page in a WebView and lets the user search it. onCreate loads the page,
 * adding the stored user id when a user name is saved. initView configures the WebView and keeps
 * the soft keyboard closed when the screen opens. onClick either reveals the search box or reloads
 * the page with the typed text as a title parameter. A key listener on the WebView turns the back
 * key into in-page back navigation while history exists.
 */
package com.app.childspring.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.util.UserDataUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShouyeActivity extends BaseActivity implements View.OnClickListener
{
	
	private static final String TAG = "ShouyeActivity";
	
	private EditText mEtSearchString;
	private TextView mTvSearchButton;
	private WebView mWebContent;
	private WebSettings mWebSettings;
	/**
	 * The stored user id as text. It is appended to the search URLs and, when a user name is
	 * stored, to the start URL.
	 */
	private String mStrUserID;
	
	private TextView mTvConfirm;
	private TextView mTvTitle;
	private View mTvBack;  //返回
	
	private String mStrUserNameStr;
	private TextView mTextViewSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 初始化参数
		mStrUserID = UserDataUtil.getUserID(ShouyeActivity.this) + "";
		mStrUserNameStr = UserDataUtil.getUserName(ShouyeActivity.this);
		Log.i(TAG, "username  = " + mStrUserID);
		
		String url = "";
		// Whether a user name is stored, not the id, decides if userid is added. With no name, the
		// bare page loads.
		if(TextUtils.isEmpty(mStrUserNameStr))
		{
			url = "http://203.0.113.10:8060/sfmobile/index.aspx";
		}else {
			url = "http://203.0.113.10:8060/sfmobile/index.aspx?&userid=" + mStrUserID;
		}
		Log.i(TAG, "shouye url  = "+url);
		// mWebContent is assigned only in initView, so this load depends on initView having run
		// during super.onCreate.
		mWebContent.loadUrl(url);
	}

	@Override
	public int getLayout()
	{
		return R.layout.layout_shouye;
	}
	
	@Override
	public void initView()
	{
		super.initView();
		mEtSearchString = (EditText) findViewById(R.id.editText_search);
		mTvSearchButton = (TextView) findViewById(R.id.textView_search);
		mWebContent = (WebView) findViewById(R.id.webView_shouye);
		mWebSettings = mWebContent.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebContent.setHapticFeedbackEnabled(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTextViewSearch = (TextView) findViewById(R.id.TextView_search);
		
		mTvBack.setVisibility(View.INVISIBLE);
		mTvTitle.setText("首页");
		
		// Hiding the keyboard and moving focus from the search box to the search button keeps the
		// soft keyboard closed when the screen first appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtSearchString.getWindowToken(), 0);
		mEtSearchString.setOnClickListener(this);
		mTextViewSearch.setOnClickListener(this);
		mEtSearchString.clearFocus();
		mTvSearchButton.requestFocus();
	}
	
	
	
	@Override
	public void setListener()
	{
		super.setListener();
		mTvSearchButton.setOnClickListener(this);
		mTvBack.setOnClickListener(this);
		// With a client set and the default shouldOverrideUrlLoading, tapped links load inside
		// this WebView instead of being handed to another app. The overrides here only log.
		mWebContent.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Log.i(TAG, "ShouyeActivity shouldOverrideUrlLoading  url = "+url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {

				Log.i(TAG, "ShouyeActivityon PageFinished  url = "+url);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "ShouyeActivity onPageStarted  url = "+url);
				super.onPageStarted(view, url, favicon);
			}
		});
		
		mWebContent.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// BACK is consumed only on key-down and only when the WebView has history.
				// Otherwise, returning false lets the activity handle the key, for example leaving
				// the screen from the first page.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {  
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mWebContent.canGoBack()) {
							mWebContent.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});
		
	}

	@Override
	public void onClick(View v)
	{
		// textView_search and TextView_search are different ids: the first runs the search and the
		// second reveals the search box.
		switch (v.getId())
		{
			case R.id.textView_back:
				finish();
				break;
			
			case R.id.editText_search:
				mEtSearchString.setFocusable(true);
				mEtSearchString.requestFocus();
				break;
				
			case R.id.textView_search:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before loading so it does not cover the new page.
				imm.hideSoftInputFromWindow(mEtSearchString.getWindowToken(), 0);
				String searcheContent = mEtSearchString.getText().toString();
				String url = "";
				// An empty query reloads the page with only the userid parameter.
				if(TextUtils.isEmpty(searcheContent))
				{
					url = "http://203.0.113.10:8060/sfmobile/index.aspx?&userid=" + mStrUserID;
					mWebContent.loadUrl(url);
				}
				else
				{
					try {
						// The query is URL-encoded as UTF-8, so "a b" becomes "a+b" and non-ASCII
						// text becomes percent escapes.
						String sUrl = "http://203.0.113.10:8060/sfmobile/index.aspx?title=" + URLEncoder.encode(searcheContent, "UTF-8") + "&userid=" + mStrUserID;
						mWebContent.loadUrl(sUrl);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
				break;
			
			case R.id.TextView_search:
				
				// The box is made visible and focused first, because showSoftInput opens the
				// keyboard for a focused view.
				mEtSearchString.setVisibility(View.VISIBLE);
				mEtSearchString.requestFocus();
				InputMethodManager inputManager = (InputMethodManager)mEtSearchString.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEtSearchString, 0);
				break;
			
			default:
				break;
		}
	}
	
}
