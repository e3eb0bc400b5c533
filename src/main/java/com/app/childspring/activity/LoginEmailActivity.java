/*
 * Lets the user sign in with an e-mail address and password, or open registration instead. The
 * boolean extra read at creation picks the request field name and the login endpoint. A tap on the
 * login button runs doLogin(), which checks the input locally before it posts anything. On a
 * success code, the user's name, ID and type are stored through UserDataUtil, MainActivity2 is
 * started and this screen closes; on any other code the server's message is shown as a toast.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginEmailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	/**
	 * Intent extra key for a boolean; when true, this screen logs in by e-mail rather than by user
	 * name.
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
	 * Read once in onCreate and left false when the extra is absent; it decides both the request
	 * field name and the URL used by doLogin().
	 */
	private boolean mLoginEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLoginEmail = getIntent().getBooleanExtra(EXTRA_LOGIN_EMAIL, false);
	}

	@Override
	public int getLayout() {
		return R.layout.layout_login_email;
	}

	@Override
	public void initView() {
		super.initView();

		mEtUserName = (EditText) findViewById(R.id.editText_user_name);
		mEtPassword = (EditText) findViewById(R.id.editText_psd);
		mBtnLogin = (Button) findViewById(R.id.button_login);

		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);

		// The back control is hidden rather than removed, so the user can leave only by logging in
		// or switching to registration.
		mTvBack.setVisibility(View.INVISIBLE);
		mTvTitle.setText("邮箱登录");

		mBtnReg = (TextView) findViewById(R.id.button_reg);
		// Sets the paint flags to underline alone, which replaces any other paint flags the view
		// had, so the register label looks like a link.
		mBtnReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void setListener() {
		super.setListener();
		mBtnLogin.setOnClickListener(this);
		mBtnReg.setOnClickListener(this);
	}

	/**
	 * Checks run in this order: empty address, address format, empty password. Each failure shows
	 * a toast and sends no request, so the progress bar appears only once all three checks pass.
	 */
	private void doLogin() {
		final String userName = mEtUserName.getText().toString();
		String psw = mEtPassword.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
		} else {
			if (!TextUtils.isEmpty(userName)) {
				// only accept a well-formed e-mail address
				String regex = "^([a-zA-Z0-9_.+-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(userName);
				if (!m.matches()) {
					Toast.makeText(this, "请输入有效邮箱", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (TextUtils.isEmpty(psw)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				showProgressBar();
				RequestParams rParams = new RequestParams();

				// With mLoginEmail true the address goes out as "email"; otherwise the same text
				// is sent as "username".
				rParams.put(mLoginEmail ? "email" : "username", userName);
				rParams.put("password", psw);
				String url = null;
				if (mLoginEmail) {
					url = "http://203.0.113.10:8060/AppInterface/LoginEMail.ashx";
				} else {
					url = "http://203.0.113.10:8060/AppInterface/Login.ashx";
				}

				HttpUtil.post(url, rParams, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The progress bar is dismissed before parsing, so a malformed response
						// only prints a stack trace and leaves the user on this screen with no
						// message.
						dissmissProgressBar();
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~login res = " + isoString);
							try {
								JSONObject json = new JSONObject(isoString);
								String stateCode = json.getString("state_code");
								String stateMsg = json.getString("state_msg");
								// Only the string "1" counts as success; on success the user ID
								// comes from the top-level "data" integer and the type from
								// "Utype" inside the "other" object.
								if ("1".equals(stateCode)) {
									JSONObject jsonOther = json.getJSONObject("other");
									int userType = jsonOther.getInt("Utype");
									int userData = json.getInt("data");

									UserDataUtil.saveUseName(LoginEmailActivity.this, userName);
									UserDataUtil.saveUseID(LoginEmailActivity.this, userData);
									UserDataUtil.saveUseType(LoginEmailActivity.this, userType);

									Intent intentMain = new Intent(LoginEmailActivity.this, MainActivity2.class);
									intentMain.setAction("com.app.childspring.ACTION_LOGIN");
									intentMain.setClass(LoginEmailActivity.this, MainActivity2.class);
									LoginEmailActivity.this.startActivity(intentMain);
									// finish() after startActivity means Back from the main screen
									// does not return to this login form.
									finish();
								} else {
									Toast.makeText(LoginEmailActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dissmissProgressBar();
						String resutl = String.valueOf(responseBody);
						Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
						// With no body there is nothing to decode, so the handler stops after
						// logging; no toast is shown on a transport failure.
						if (responseBody == null) {
							return;
						}
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~onFailure isoString = " + isoString);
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
			// This screen closes when registration opens, so registration does not return here on
			// Back.
			finish();
			break;

		default:
			break;
		}
	}

}
