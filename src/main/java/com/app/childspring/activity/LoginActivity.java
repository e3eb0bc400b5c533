/*
 * Logs a user in by phone number or email, depending on the "login_email" extra. doLogin checks
 * the input, posts it with the password to one of two endpoints, and on state_code "1" stores the
 * name, user id and user type through UserDataUtil. It then starts MainActivity2 with a login
 * action and closes. The register link opens RegisterActivity and closes this screen too.
 */
package com.app.childspring.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Its value matches the key onCreate reads, so launchers can pass this constant to choose
	 * email login.
	 */
	public static final String EXTRA_LOGIN_EMAIL = "login_email";

	private EditText mEtUserName;
	private EditText mEtPassword;
	private Button mBtnLogin;
	private TextView mBtnReg;
	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;

	/**
	 * True means the input is treated as an email: no phone clean-up or length check, a different
	 * parameter name, and a different endpoint.
	 */
	private boolean mLoginEmail;
	/**
	 * Holds the cleaned input so the success callback saves the same value that was sent.
	 */
	private String mInputName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginEmail = getIntent().getBooleanExtra("login_email", false);
	}

	@Override
	public int getLayout() {
		return R.layout.layout_login;
	}

	@Override
	public void initView() {
		super.initView();
		mEtUserName = (EditText) findViewById(R.id.editText_user_name);
		mEtPassword = (EditText) findViewById(R.id.editText_psd);
		mBtnLogin = (Button) findViewById(R.id.button_login);
		mTvBack = this.findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);

		mTvBack.setVisibility(View.INVISIBLE);
		mTvTitle.setText("手机登录");
		mBtnReg = (TextView) findViewById(R.id.button_reg);
		// Underlines the register text so it reads as a link.
		mBtnReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	public void setListener() {
		super.setListener();
		mBtnLogin.setOnClickListener(this);
		mBtnReg.setOnClickListener(this);
	}

	// Strips spaces, dashes and everything up to a "+86" prefix
	private String getPhoneNumber(String phone) {
		String result = "";
		if (phone != null && phone.length() != 0) {
			// Example: "+86 138-0000-0000" becomes "+8613800000000", then the cut after "+86"
			// leaves "13800000000", which is 11 characters. Null or empty input returns "".
			result = phone.replaceAll(" ", "").replaceAll("-", "");
			System.out.println(result);
			if (result.indexOf("+86") != -1) {
				result = result.substring(result.indexOf("+86") + 3,
						result.length());
			}
		}
		return result;
	}

	private void doLogin() {
		mInputName = mEtUserName.getText().toString();
		String psw = mEtPassword.getText().toString();
		if (TextUtils.isEmpty(mInputName)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			// In phone mode the check below runs on the cleaned number, so "+86" and separators do
			// not count toward the 11-character rule.
			mInputName = mLoginEmail ? mInputName : getPhoneNumber(mInputName);
			if (TextUtils.isEmpty(mInputName) || !mLoginEmail && mInputName.length() != 11) {
				Toast.makeText(this, "请输入有效手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(psw)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				showProgressBar();

				RequestParams rParams = new RequestParams();
				// The server expects "email" for email login and "username" for phone login.
				rParams.put(mLoginEmail ? "email" : "username", mInputName);
				rParams.put("password", psw);

				HttpUtil.post(
						mLoginEmail ? "http://203.0.113.10:8060/AppInterface/LoginEMail.ashx"
								: "http://203.0.113.10:8060/AppInterface/Login.ashx",
						rParams, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								dissmissProgressBar();
								String isoString;
								try {
									isoString = new String(responseBody, "utf-8");
									Log.i(TAG, "~~~~~~~login res = " + isoString);

									try {
										JSONObject json = new JSONObject(
												isoString);

										String stateCode = json
												.getString("state_code");
										String stateMsg = json
												.getString("state_msg");

										if ("1".equals(stateCode)) {
											JSONObject other = json
													.getJSONObject("other");
											// Success requires an "other" object with an integer
											// Utype and an integer "data" user id. Either missing
											// throws into the catch below, so nothing is saved and
											// the screen stays open.
											int userType = other.getInt("Utype");

											int userData = json.getInt("data");

											// The name, id and type are saved before MainActivity2
											// starts, so it can read them on launch.
											UserDataUtil.saveUseName(
													LoginActivity.this,
													mInputName);
											UserDataUtil.saveUseID(
													LoginActivity.this,
													userData);
											UserDataUtil.saveUseType(
													LoginActivity.this,
													userType);

											Intent intentMain = new Intent(
													LoginActivity.this,
													MainActivity2.class);

											intentMain
													.setAction("com.app.childspring.ACTION_LOGIN");
											// setClass repeats the target already given in the
											// constructor. The custom action is what marks this
											// launch as coming from login.
											intentMain.setClass(
													LoginActivity.this,
													MainActivity2.class);
											startActivity(intentMain);
											finish();
										} else {
											Toast.makeText(LoginActivity.this,
													stateMsg,
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								dissmissProgressBar();
								String resutl = String.valueOf(responseBody);
								Log.i(TAG, "~~~~~~~onFailure resutl = "
										+ resutl);
								// With no body there is nothing more to log. The user sees no
								// message on failure either way.
								if (responseBody == null) {
									return;
								}
								try {
									String isoString = new String(responseBody, "utf-8");
									Log.i(TAG,
											"~~~~~~~onFailure isoString = "
													+ isoString);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			doLogin();
			break;
		case R.id.button_reg:
			Intent intentreg = new Intent();
			intentreg.setClass(this, RegisterActivity.class);
			startActivity(intentreg);
			// This screen closes after opening registration, so Back from there does not return
			// here.
			finish();
			break;
		default:
			break;
		}
	}
}
