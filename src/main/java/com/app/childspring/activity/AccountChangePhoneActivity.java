/*
 * Changes the signed-in user's phone number in two server round trips. One button posts the typed
 * number to request a verification code. Another posts the user id, the new number and the typed
 * code. Each request shows the progress bar first, and every callback hides it before reading the
 * reply. The reply is JSON whose state_code is "1" on success, with state_msg carrying the
 * server's text otherwise. A successful change opens LoginActivity2 in a fresh task.
 */
package com.app.childspring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class AccountChangePhoneActivity extends BaseActivity {

	private static final String TAG = "AccountChangePhoneActivity";
	/**
	 * Shared by getVali and changePhone; each reads its current text only when its button is
	 * clicked.
	 */
	private EditText mEtPhone;
	private EditText mEtYanzhengma;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up only after super.onCreate, which is relied on to install the layout
		// from getLayout; before that findViewById would return null.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.textView_title)).setText(R.string.account_safe_modify_phone);
		findViewById(R.id.textView_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mEtPhone = (EditText) findViewById(R.id.editText_new_tel);
		mEtYanzhengma = (EditText) findViewById(R.id.editText_yanzhengma);
	}
	
	
	@Override
	public int getLayout() {
		return R.layout.activity_account_safe_changephone;
	}
	
	
	/**
	 * Dispatches by view id: button_get_vali asks for a code, btn_confirm_change submits the
	 * change, and any other id is ignored.
	 */
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.button_get_vali:
			getVali();
			break;
		case R.id.btn_confirm_change:
			changePhone();
			break;
		default:
			break;
		}
	}
	
	
	private void changePhone() {
		String newPhone = mEtPhone.getText().toString();
		String yanzhengma = mEtYanzhengma.getText().toString();
		// Checks run in order and stop at the first empty field, so with both empty only the phone
		// prompt appears and no request is sent.
		if (TextUtils.isEmpty(newPhone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(yanzhengma)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			Log.i(TAG, "~~~~changePhone :"
					+ "phone=" + UserDataUtil.getUserName(this) 
					+ ", newPhone=" + newPhone);
			showProgressBar();
			// mid is the stored user id, newphone the typed number and code the verification code;
			// the stored user name is only logged, not sent.
			RequestParams rParams = new RequestParams();
			rParams.put("mid", UserDataUtil.getUserID(this));
			rParams.put("newphone", newPhone);
			rParams.put("code", yanzhengma);
			HttpUtil.post("http://203.0.113.10:8060/AppInterface/ModifyPhone.ashx", rParams,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dissmissProgressBar();
					try {
						String isoString = new String(responseBody, "utf-8");
						Log.i(TAG, "~~~~~~~login res = " + isoString); 
						JSONObject object = new JSONObject(isoString);
						// Any other state_code shows the server's state_msg; malformed JSON or a
						// missing key throws into the catch below, which only prints the trace, so
						// the user sees no message.
						if ("1".equals(object.getString("state_code"))) {
							Toast.makeText(AccountChangePhoneActivity.this, 
									"修改成功，请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(AccountChangePhoneActivity.this, 
									LoginActivity2.class);
							// NEW_TASK with CLEAR_TASK finishes every activity in the current
							// task, this one included, so back cannot return to screens of the old
							// session.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						} else {
							Toast.makeText(AccountChangePhoneActivity.this, 
									object.getString("state_msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					 
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dissmissProgressBar();
					// String.valueOf on a byte array logs its object identity, or "null", not the
					// body text.
					String resutl = String.valueOf(responseBody);
					Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
					// With no body there is nothing to show, so a failure without a response ends
					// silently once the progress bar is hidden.
					if (responseBody == null) {
						return;
					}
					try {
						String isoString = new String(responseBody, "utf-8");
						Log.i(TAG, "~~~~~~~onFailure isoString = " + isoString);
						Toast.makeText(AccountChangePhoneActivity.this, 
								isoString, Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	private void getVali() {
		final String userPhone = mEtPhone.getText().toString();
		Log.i(TAG, "~~~~get valicode phone :" + userPhone);
    	// Only emptiness is checked; the number is sent unchanged under the username key.
    	if (TextUtils.isEmpty(userPhone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			showProgressBar();
	    	RequestParams rParams = new RequestParams();
	    	rParams.put("username", userPhone);
	    	HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetValidateCode.ashx", rParams, new AsyncHttpResponseHandler() {
	    		
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers,
	    				byte[] responseBody) {
	    			dissmissProgressBar();
	    			try {
						String isoString = new String(responseBody, "utf-8");
						Log.i(TAG, "~~~~~~~login res = " + isoString); 
						JSONObject object = new JSONObject(isoString);
						// state_code "1" shows a fixed success text; anything else shows the
						// server's state_msg.
						Toast.makeText(AccountChangePhoneActivity.this, "1".equals(object.getString("state_code"))
								? "获取验证码成功" : object.getString("state_msg"), Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	    		
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers,
	    				byte[] responseBody, Throwable error) {
	    			dissmissProgressBar();
	    			String resutl = String.valueOf(responseBody);
	    			Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
	    			try {
						// Decoding is guarded against a null body here and only feeds the log; the
						// toast shows the same retry text whatever the server returned.
						String isoString = responseBody == null ? null : new String(responseBody, "utf-8");
						Log.i(TAG, "~~~~~~~onFailure isoString = " + isoString);
						Toast.makeText(AccountChangePhoneActivity.this, 
								"获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	    		}
	    	});
		}
	}

}
