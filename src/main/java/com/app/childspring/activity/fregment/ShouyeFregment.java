/*
 * Home tab that shows a server web page in a WebView, with a search box that reloads the page
 * filtered by a title. onCreateView finds the views and sets up the WebView before setListener
 * wires the handlers. onActivityCreated runs after that and loads the first URL, which depends on
 * the stored login. One onClick handles the search box, the search button, the back view and the
 * search toggle. The back key steps through the WebView's history before it leaves the screen.
 */
package com.app.childspring.activity.fregment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * @Description 首页页面
 * 
 * */
public class ShouyeFregment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "ShouyeActivity";

	private EditText mEtSearchString;
	private TextView mTvSearchButton;
	private String mStrUserID;
	private String mStrUserNameStr;
	
	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	private TextView mTextViewSearch;

	private WebView mWebContent;
	private WebSettings mWebSettings;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//已经登录过系统则直接加载登录后的页面
		mStrUserID = UserDataUtil.getUserID(getActivity()) + "";
		mStrUserNameStr = UserDataUtil.getUserName(getActivity());
		
		Log.i(TAG, "username  = " + mStrUserID);
		String url = "";
		// Example: with no stored user name the bare index page loads; with a name and id 5 the
		// URL ends in "?&userid=5".
		if(TextUtils.isEmpty(mStrUserNameStr)){
			url = "http://203.0.113.10:8060/sfmobile/index.aspx";
		}else{
			url = "http://203.0.113.10:8060/sfmobile/index.aspx?&userid=" + mStrUserID;
		}
		Log.i(TAG, "shouye url  = " + url);
		mWebContent.loadUrl(url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);
		initView(view);
		setListener();
		return view;
	}

	public int getLayout() {
		return R.layout.layout_shouye;
	}

	@Override
	public void initView(View view) {
		mEtSearchString = (EditText) view.findViewById(R.id.editText_search);
		mTvSearchButton = (TextView) view.findViewById(R.id.textView_search);
		mWebContent = (WebView) view.findViewById(R.id.webView_shouye);

		mWebSettings = mWebContent.getSettings();  
		mWebSettings.setJavaScriptEnabled(true);  
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebContent.setHapticFeedbackEnabled(false);
        //硬件加速  
		getActivity().getWindow().addFlags(  
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		
		mTvBack = view.findViewById(R.id.textView_back);
		mTvTitle = (TextView) view.findViewById(R.id.textView_title);
		mTvConfirm = (TextView) view.findViewById(R.id.textView_confirm);
		mTextViewSearch = (TextView) view.findViewById(R.id.TextView_search);
		
		
		//后退按钮禁用
		mTvBack.setVisibility(View.INVISIBLE);
		
		mTvTitle.setText("首页");
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtSearchString.getWindowToken(), 0); // 强制隐藏键盘
	
		mEtSearchString.setOnClickListener(this);
		
		mTextViewSearch.setOnClickListener(this);
		
		// Focus goes to the search button so the EditText does not start focused.
		mEtSearchString.clearFocus();
		mTvSearchButton.requestFocus();
		
	}

	@SuppressWarnings("deprecation")
	public void setListener() {
		// The search box and the search toggle are registered in initView; these two complete the
		// set that onClick handles.
		mTvSearchButton.setOnClickListener(this);
		mTvBack.setOnClickListener(this);

		mWebContent.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG,
						TAG + " shouldOverrideUrlLoading  url = " + url);
				// The default result lets the WebView load every link itself instead of handing it
				// to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG,
						TAG + "on PageFinished  url = " + url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG , TAG + " onPageStarted  url = " + url);
				super.onPageStarted(view, url, favicon);
			}
		});

		// 处理WebView 点击返回键时返回上一个页面，而不直接返回
		mWebContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				// The key is consumed only while the WebView has history; otherwise false lets the
				// activity handle back as usual.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& mWebContent.canGoBack()) {
					mWebContent.goBack(); // goBack()表示返回WebView的上一页面
					handled = true;
				}

				return handled;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editText_search:
			mEtSearchString.setFocusable(true);
			mEtSearchString.requestFocus();
			break;
		// textView_search is the search button and TextView_search is the toggle; the ids differ
		// only in case.
		case R.id.textView_search:
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtSearchString.getWindowToken(), 0); // 强制隐藏键盘
			String searcheContent = mEtSearchString.getText().toString();
			// An empty query reloads the page with only userid; otherwise the text is URL-encoded
			// as UTF-8, so "a b" is sent as "a+b".
			if (TextUtils.isEmpty(searcheContent)) {
				String url = "http://203.0.113.10:8060/sfmobile/index.aspx?&userid=" + mStrUserID;
				mWebContent.loadUrl(url);
			} else {
				try {
					String sUrl = "http://203.0.113.10:8060/sfmobile/index.aspx?title="
							+ URLEncoder.encode(searcheContent, "UTF-8")
							+ "&userid=" + mStrUserID;
					mWebContent.loadUrl(sUrl);
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, the page currently shown stays loaded.
					e.printStackTrace();
				}
			}
			break;
		case R.id.textView_back:
			getActivity().finish();
			break;
		case R.id.TextView_search:
			// The search box is shown and focused before the keyboard is requested, so typed text
			// goes into it.
			mEtSearchString.setVisibility(View.VISIBLE);
			mEtSearchString.requestFocus();
			InputMethodManager inputManager =
			         (InputMethodManager)mEtSearchString.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			      inputManager.showSoftInput(mEtSearchString, 0);
			break;
		}
	}
}
