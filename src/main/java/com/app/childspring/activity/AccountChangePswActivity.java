/*
 * Changes the signed-in user's password. The form checks the old password, the new one and its
 * repetition locally. It then posts the stored user id with the old and new passwords. The JSON
 * reply's state_code decides the outcome, and success is routed through mHandler, which shows a
 * toast and closes the screen. The header confirm text and the confirm button both trigger the
 * same changePsw.
 */
package com.app.childspring.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import com.app.childspring.util.HttpUtil;
import com.app.childspring.util.UserDataUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class AccountChangePswActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ChangePswActivity";

	/**
	 * Message codes for mHandler; failure only hides the progress bar, because the callback has
	 * already shown the server's message.
	 */
	private static final int CHANGE_PSW_SUCCESS = 0;	
	private static final int CHANGE_PSW_FAIL = 1;
	
	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	
	private EditText mEtOldPsw;
	private EditText mEtNewPsw;
	private EditText mEtNewPswConfirm;
	
	private Button mConfirmButton;
	
	/**
	 * Loaded once in onCreate; mUserId is sent as mid, while mUserName is only logged.
	 */
	private String mUserName = "";
	private int mUserId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		mUserName = UserDataUtil.getUserName(this);
		mUserId = UserDataUtil.getUserID(this);
		Log.i(TAG, "get save Username  = "+ mUserName + ", mUserId="+mUserId);
		
	}

	@Override
	public int getLayout() {
		return R.layout.layout_change_psw;
	}

	@Override
	public void initView() {
		
		super.initView();
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTvTitle.setText("修改密码");
		
		mConfirmButton = (Button) findViewById(R.id.btn_confirm_change);
	
		mEtOldPsw = (EditText) findViewById(R.id.editText_psw_old);
		mEtNewPsw = (EditText) findViewById(R.id.editText_psw_new);
		mEtNewPswConfirm = (EditText) findViewById(R.id.editText_psw_new_confirm);
		
	}

	@Override
	public void setListener() {
		super.setListener();
		mTvBack.setOnClickListener(this);
		mTvConfirm.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
	}
	
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		
			dissmissProgressBar();
			switch (msg.what) {
			case CHANGE_PSW_SUCCESS:
				Toast.makeText(AccountChangePswActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case CHANGE_PSW_FAIL:
				break;

			default:
				break;
			}
		};
	};
	
	
	private void changePsw() {
		
		String newPsw = mEtNewPsw.getText().toString();
		String newPswConfirm = mEtNewPswConfirm.getText().toString();
		String oldPsw = mEtOldPsw.getText().toString();
		
		// Checks stop at the first problem, in the order old, new, repeat, then equality, so each
		// click shows at most one prompt.
		if (TextUtils.isEmpty(oldPsw)) {
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPsw)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPswConfirm)) {
			Toast.makeText(this, "请输再次入密码", Toast.LENGTH_SHORT).show();
		} else if (!newPsw.equals(newPswConfirm)) {
			Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			// On a mismatch both new fields are cleared, but the old password is kept.
			mEtNewPsw.setText("");
			mEtNewPswConfirm.setText("");
		} else {
			showProgressBar();
	    	RequestParams rParams = new RequestParams();
	    	// password carries the old value and newpassword the new one; nothing here checks that
	    	// they differ.
	    	rParams.put("mid", mUserId);
	    	rParams.put("password", oldPsw);
	    	rParams.put("newpassword", newPsw);
	    	HttpUtil.post("http://203.0.113.10:8060/AppInterface/ModifyPassWord.ashx", rParams, new AsyncHttpResponseHandler() {
	    		
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers,
	    				byte[] responseBody) {
	    			dissmissProgressBar();
	    			try {
						String isoString = new String(responseBody, "utf-8");
						Log.i(TAG, "~~~~~~~changePsw res = " + isoString); 
						try {
							JSONObject json = new JSONObject(isoString);
							String stateCode = json.getString("state_code");
							String stateMsg = json.getString("state_msg");
							// state_msg is read before this check, so a reply without it throws
							// into the inner catch even when state_code is "1", and the screen
							// stays open.
							if ("1".equals(stateCode)) {
								mHandler.sendEmptyMessage(CHANGE_PSW_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(CHANGE_PSW_FAIL);
								Toast.makeText(AccountChangePswActivity.this, 
										stateMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	    		}
	    		
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers,
	    				byte[] responseBody, Throwable error) {
	    			dissmissProgressBar();
	    			String resutl = String.valueOf(responseBody);
	    			Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
	    			// A transport failure shows a fixed toast and leaves the inputs as typed.
	    			Toast.makeText(AccountChangePswActivity.this, 
	    					"更改密码失败", Toast.LENGTH_SHORT).show();
	    		}
	    	});
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_change:
			changePsw();
			break;
		case R.id.textView_back:
			finish();
			break;
		// Same submission as the button, so either control runs the full validation.
		case R.id.textView_confirm:
			changePsw();
			break;
		default:
			break;
		}
	}

}
