/*
 * Shows the filter web page inside a fragment with a titled header. onCreateView inflates the
 * layout and reads the stored user id and name. It then calls initView, which configures the
 * WebView and loads the page, followed by setListener, which attaches the WebView client and
 * back-key handling. setListener uses views found by initView, so that order matters. The header's
 * back view is hidden, but a click on it finishes the host activity.
 */
package com.app.childspring.activity.fregment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.util.UserDataUtil;

public class FilterFragment extends BaseFragment implements View.OnClickListener
{
	private static final String TAG = "FilterActivity";
	
	private WebView mWeb;
	private String mStrUserID;
	private String mStrUserNameStr;
	
	private TextView mTvConfirm;
	private TextView mTvTitle;
	private View mTvBack;  //返回
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(getLayout(), container, false);
		// initView reads both values again, overwriting these fields before it builds the URL.
		mStrUserID = UserDataUtil.getUserID(getActivity()) + "";
		mStrUserNameStr = UserDataUtil.getUserName(getActivity());
		Log.i(TAG, "username  = " + mStrUserID);
		initView(view);
		setListener();
		return view;
	}
	
	/**
	 * onCreateView calls this to choose the layout to inflate.
	 */
	public int getLayout()
	{
		return R.layout.layout_filter;
	}
	
	@Override
	public void initView(View view)
	{
		super.initView(view);
		mStrUserID = UserDataUtil.getUserID(getActivity()) + "";
		mStrUserNameStr = UserDataUtil.getUserName(getActivity());
		Log.i(TAG, "username  = " + mStrUserID + "  mStrUserNameStr = "+mStrUserNameStr);
		mTvBack = view.findViewById(R.id.textView_back);
		mTvTitle = (TextView) view.findViewById(R.id.textView_title);
		mTvConfirm = (TextView) view.findViewById(R.id.textView_confirm);
		
		mTvTitle.setText("筛选");
		mTvBack.setVisibility(View.INVISIBLE);
		// The flag is set on the host activity's window, so it affects the whole activity, not
		// only this fragment.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		mWeb = (WebView) view.findViewById(R.id.webView_filter);
		WebSettings mWebSettings = mWeb.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		
		mWeb.getSettings().setAllowFileAccess(true);
		mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Color 0 is fully transparent, so the layout behind the WebView shows through it.
		mWeb.setBackgroundColor(0);
		mWeb.setHapticFeedbackEnabled(false);
		
		String url = "";
		// A stored user name decides whether userid is appended. With no name, the bare nav page
		// loads.
		if(TextUtils.isEmpty(mStrUserNameStr))
		{
			url = "http://203.0.113.10:8060/sfmobile/page/nav.aspx";
		}
		else {
			url = "http://203.0.113.10:8060/sfmobile/page/nav.aspx?&userid=" + mStrUserID;
		}
		Log.i(TAG, "filter url = "+url);
		mWeb.loadUrl(url);
	}
	
	public void setListener()
	{
		mTvBack.setOnClickListener(this);
		// Setting a client keeps tapped links loading inside this WebView, and the overrides only
		// log.
		mWeb.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Log.i(TAG, "before shouldOverrideUrlLoading  url = "+url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {

				Log.i(TAG, "before onPageFinished  url = "+url);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "before onPageStarted  url = "+url);
				super.onPageStarted(view, url, favicon);
			}
		});
		
		mWeb.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Back is consumed only on key-down when there is history to return to. Otherwise
				// false lets the activity handle the key.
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
	 * Applies the same rule as the key listener, for a caller that forwards key events. With no
	 * history it returns false and does nothing.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack())
		{  
			mWeb.goBack();
			return true;  
		}
		return false;
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.textView_back:
				// Finishes the host activity, not just this fragment.
				getActivity().finish();
				break;
			default:
				break;
		}
	}
	
}
