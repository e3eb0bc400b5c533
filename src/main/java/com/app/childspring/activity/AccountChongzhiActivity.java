/*
 * Shows a recharge web page for the signed-in user inside a WebView. onCreate builds the page
 * address from the stored user ID and loads it into the WebView that initView found and
 * configured. setListener attaches a client that only logs page events, and a key listener that
 * lets the back key step through the page history. The title bar's back view closes the screen.
 */
package com.app.childspring.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.util.UserDataUtil;

public class AccountChongzhiActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "AccountChongzhiActivity";
    private View mTvBack;
    private TextView mTvTitle;
    private TextView mTvConfirm;
    private String mStrUserID;
    private WebView mWebChongzhi;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Concatenation turns the int ID into its decimal text, e.g. 42 becomes "42", so it can be
		// appended as the userid query value.
		mStrUserID = "" + UserDataUtil.getUserID(this);
		Log.i(TAG, "username  = "+ mStrUserID);
		
		 String url = "http://203.0.113.10:8060/sfmobile/page/recharge/platrecharge.aspx?&userid="+mStrUserID;
		 // mWebChongzhi is assigned only in initView, so that must have run before this line or
		 // the call fails on a null reference.
		 mWebChongzhi.loadUrl(url);
	}
	
	public int getLayout()
    {
        return R.layout.layout_chongzhi;
    }
	
	public void initView()
    {
		super.initView();
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTvTitle.setText("充值");
		mWebChongzhi = (WebView) findViewById(R.id.webView_chongzhi);
		
		WebSettings mWebSettings = mWebChongzhi.getSettings();
		// JavaScript is switched on so the recharge page's scripts can run inside the WebView.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebChongzhi.setHapticFeedbackEnabled(false);
    }
	
	public void setListener()
    {
		super.setListener();
		mTvBack.setOnClickListener(this);
		
		mWebChongzhi.setWebViewClient(new WebViewClient(){
			//当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，
			//如果应用程序接管，则返回true,否则返回false;
			public boolean shouldOverrideUrlLoading (WebView view, String url){
	        	Log.i(TAG, "AccountChongzhiActivity shouldOverrideUrlLoading  url = "+ url);
	            // Delegating to the default keeps the WebView loading each redirect itself; the
	            // override only adds the log line.
	            return super.shouldOverrideUrlLoading(view, url);
	        }
			//在结束加载网页时会回调
			@Override
	        public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "AccountChongzhiActivity onPageFinished  url = "+ url);
	            super.onPageFinished(view, url);
	        }
			
			//在开始加载网页时会回调
			@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	Log.i(TAG, "AccountChongzhiActivity onPageStarted  url = "+ url);
	            super.onPageStarted(view, url, favicon);
	        }
	    });
		
		mWebChongzhi.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only on key-down and only while the WebView has history;
				// otherwise false lets the activity handle back and close as usual.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					 if (keyCode == KeyEvent.KEYCODE_BACK && mWebChongzhi.canGoBack()) {
						 mWebChongzhi.goBack();
						 return true;
					 }
				}
				return false;
			}
		});
    }

	@Override
	public void onClick(View v)
    {
        // Only the back view is registered with this listener, so it is the only case handled.
        switch(v.getId())
        {
            case R.id.textView_back:
                finish();
                break;
        }
    }
}
