/*
 * Registers a new account from a phone number, password, verification code and chosen role. Role
 * ids are loaded into mListUserType at start-up, with retries on failure, and reg looks up the
 * selected role's id there when submitting. Getting a code takes two requests chained through
 * mHandler: getVali checks the number and starts a 60-second countdown on the button, then posts
 * GET_VAL_MSG2 so that getVali2 asks for the code. A rejection or a failure stops the countdown at
 * once. A successful registration stores the returned user id and the phone, opens the account
 * detail screen and closes this one.
 */
package com.app.childspring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import com.app.childspring.model.UserTypeModel;
import com.app.childspring.util.HttpUtil;
import com.app.childspring.util.UserDataUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "RegisterActivity";
	/**
	 * Handler message codes for a role-list retry, one countdown tick, and the second step of
	 * fetching a verification code.
	 */
	private static final int REQUEST_USE_TYPE = 1001;
	private static final int GET_VAL_MSG = 1002;
	private static final int GET_VAL_MSG2 = 1003;
	
	/**
	 * Role-list retries work like this: after the nth failed attempt, the next one waits n times
	 * REQUEST_PERIOD milliseconds. That gives waits of 500 and 1000 ms, and no request follows the
	 * third failure.
	 */
	private static final int MAX_TIME = 3;
	private static final int REQUEST_PERIOD = 500;
	private static final int GET_VERI_PER_LONG = 60;  //获取验证码间隔，单位为秒
	
	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	private Button mBtnGetValiCode;
	private EditText mEtUserPsw;
	private EditText mEtUserPswConfirm;
	private EditText mEtUserPhone;
	private EditText mEtValiCode;
	private Button mBtnReg;
	/** - 用户身份选择 */
	private RadioGroup mRgUserType;
	
	private int mIntUserType = 0;  //0学生，1老师，2校长
	/**
	 * Counts failed role-list attempts. It is never reset, so the retry budget covers the whole
	 * life of the activity.
	 */
	private int requestTime = 0;
	/**
	 * Filled only by a successful role-list reply and cleared first, so a repeated success does
	 * not duplicate entries. Until then it is empty and getUserId_2 returns its default.
	 */
	private ArrayList<UserTypeModel> mListUserType = new ArrayList<UserTypeModel>();
	/**
	 * Seconds left in the code countdown. The handler decrements before testing, so setting it to
	 * 0 and sending one tick ends the countdown on that tick.
	 */
	private int mIntCurrentCount = 0;
	
	
	/**
	 * The normalized phone is kept in a field because reg's success callback saves it after reg
	 * has returned.
	 */
	private String mInputPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getUserType();
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending retries and countdown ticks so none of them run against a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public int getLayout() {
		return R.layout.layout_register;
	}

	@Override
	public void initView() {
		super.initView();
		
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mBtnGetValiCode = (Button) findViewById(R.id.button_get_vali);
		mEtUserPsw = (EditText) findViewById(R.id.editText_user_psw);
		mEtUserPswConfirm = (EditText) findViewById(R.id.editText_user_psw_confirm);
		mEtUserPhone = (EditText) findViewById(R.id.editText_phone);
		mEtValiCode = (EditText) findViewById(R.id.editText_vericode);
		mBtnReg = (Button) findViewById(R.id.btn_register);
		
		mTvTitle.setText("注册");
		
		mRgUserType = (RadioGroup) findViewById(R.id.radiogroup_usertype);
	}
	
	@Override
	public void setListener(){
		super.setListener();
		
		mTvBack.setOnClickListener(this);
		mBtnGetValiCode.setOnClickListener(this);
		mBtnReg.setOnClickListener(this);
		
		mRgUserType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i(TAG, "mRgUserType  onCheckedChanged");
				// Only these two ids update the type. Any other checked id keeps the previous
				// value, which starts at 0.
				switch (checkedId) {  
				 
	            case R.id.radio_student:  
	            	Log.i(TAG, "student checked");
	            	mIntUserType = 0;
	                break;  
	                  
	            case R.id.radio_teach:  
	            	Log.i(TAG, "teach checked");
	            	mIntUserType = 1;
	                break;  
	                  

				}
			}
		});
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REQUEST_USE_TYPE:
					getUserType();
					break;
				case GET_VAL_MSG:
					// Example: getVali sets 60 and sends one tick, which shows 59s and repeats
					// every second. The tick that reaches 0 re-enables the button and restores its
					// label.
					mIntCurrentCount--;
					if (mIntCurrentCount > 0){
						mBtnGetValiCode.setEnabled(false);
						mBtnGetValiCode.setText(mIntCurrentCount + "s");
						mHandler.sendEmptyMessageDelayed(GET_VAL_MSG, 1000);
					} else {
						mBtnGetValiCode.setEnabled(true);
						mBtnGetValiCode.setText("获取验证码");
					}
					break;
				case GET_VAL_MSG2:
					// Posted by getVali once the number has been accepted. Control then falls into
					// default, which does nothing more.
					getVali2();
				default:
					break;
			}
		};
	};
	
	private void getUserType(){
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetUserAllRole.ashx",
				null,
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dissmissProgressBar();
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~getUserType res = " + isoString);
					
							JSONObject json;
							try {
								json = new JSONObject(isoString);
								String stateCode = json.getString("state_code");
								String stateMsg = json.getString("state_msg");
								// data is read before the code is checked, so a rejection reply
								// lacking it throws into the catch and is not retried.
								String data = json.getString("data");
								if ("1".equals(stateCode)){
									mListUserType.clear();
									JSONArray jsonArray = new JSONArray(data);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonItem = (JSONObject) jsonArray
												.get(i);
										UserTypeModel user = new UserTypeModel();
										user.setId(jsonItem.getInt("Id"));
										user.setIsDelete(jsonItem.getInt("IsDelete"));
										user.setOperatePerson(jsonItem.getString("OperatePerson"));
										user.setOperateTime(jsonItem.getString("OperateTime"));
										user.setOperateUserid(jsonItem.getInt("OperateUserid"));
										user.setSortindex(jsonItem.getInt("Sortindex"));
										user.setTname(jsonItem.getString("Tname"));
										mListUserType.add(user);
									}
								} else {
									// A reply with a code other than 1 counts as a failed attempt
									// and is retried on the same schedule as a network failure.
									requestTime++;
									if (MAX_TIME > requestTime){
										mHandler.sendEmptyMessageDelayed(REQUEST_USE_TYPE, requestTime * REQUEST_PERIOD);
									}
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
						requestTime++;
						if (MAX_TIME > requestTime){
							mHandler.sendEmptyMessageDelayed(REQUEST_USE_TYPE, requestTime * REQUEST_PERIOD);
						}
						String resutl = String.valueOf(responseBody);
						Log.i(TAG,"~~~~~~~onFailure resutl = "+resutl);
					}
				});
	}
	
	/**
	 * Description:点击注册，提交数据请求网络，并根据返回结果操作
	 */
	private void reg(){
		String userPsw = mEtUserPsw.getText().toString();
		String userPswConfirm = mEtUserPswConfirm.getText().toString();
		String userVali = mEtValiCode.getText().toString();
		// The role id is resolved from the loaded list before any validation runs.
		String userTypeId = getUserId_2();
		mInputPhone = mEtUserPhone.getText().toString();
		if (TextUtils.isEmpty(mInputPhone)) {
			Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Normalizing can shorten the input, so the 11-character check applies to the stripped
		// number, not to what was typed.
		mInputPhone = getPhoneNumber(mInputPhone);
		if (TextUtils.isEmpty(mInputPhone) || mInputPhone.length() != 11) {
			Toast.makeText(RegisterActivity.this, "请输入有效手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The checks run in order and stop at the first failure, each with its own toast: phone,
		// then a password that is present and at least six characters, then a confirmation that is
		// present and equal, then the code.
		if (TextUtils.isEmpty(userPsw)) {
			Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (userPsw.length() < 6) {
			Toast.makeText(RegisterActivity.this, "密码不足六位", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(userPswConfirm)) {
			Toast.makeText(RegisterActivity.this, "请再次输入密码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!userPsw.equals(userPswConfirm)) {
			Toast.makeText(RegisterActivity.this, "两次密码不一致", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(userVali)) {
			Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Log.i(TAG, "~~~reg data: userName = " + mInputPhone + "  usertype = " + userTypeId);
		RequestParams rParams = new RequestParams();
		rParams.put("username", mInputPhone);
		rParams.put("password", userPsw);
		rParams.put("code", userVali);
		rParams.put("usertype", userTypeId);
		
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/UserRegister.ashx",
				rParams,
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dissmissProgressBar();
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~reg res = " + isoString);
					
							JSONObject json;
							try {
								json = new JSONObject(isoString);
								String stateCode = json.getString("state_code");
								String stateMsg = json.getString("state_msg");
								if ("1".equals(stateCode)){
									// On success, data is the new user's numeric id. The id and
									// the phone are saved before the account detail screen opens
									// with flag set to true.
									int userID = json.getInt("data");
									Log.i(TAG, "userID = " + userID);
									UserDataUtil.saveUseName(RegisterActivity.this, mInputPhone);
									UserDataUtil.saveUseID(RegisterActivity.this, userID);
									Intent intentMain = new Intent();
									intentMain.putExtra("flag", true);
									intentMain.setClass(RegisterActivity.this, AccountDetailActivity.class);
									RegisterActivity.this.startActivity(intentMain);
									
									finish();
								} else {
									// A rejection shows the server's message and leaves the form
									// as it is.
									Toast.makeText(RegisterActivity.this, stateMsg, Toast.LENGTH_SHORT)
												.show();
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
						Log.i(TAG,"~~~~~~~onFailure resutl = "+resutl);
					}
				});
	}
	
	private String getUserId_2(){  
        // Default id returned when no loaded role name matches the search label, for example
        // before the role list has arrived.
        String studentID  = "19421";  
        
        // Maps mIntUserType 0, 1 and 2 to the role label compared with Tname. Any other value
        // searches for the student label.
        String searchName = "学生";  
        if(2 == mIntUserType) {  //校长
        	searchName = "校长";
        } else if (1 == mIntUserType) {   //老师
        	searchName = "老师";
        }
        
        // There is no break, so if several roles share the label, the last one's id wins.
        for(int i=0; i<mListUserType.size(); i++){  
        	if(searchName.equals(mListUserType.get(i).getTname())){  
        		studentID = (new StringBuilder())  
                        .append(mListUserType.get(i).getId()).toString();  
        	}  
        }  
  
        Log.i(TAG, " select usertypeName = " + searchName + "   id = "+ studentID);  
        return studentID;   
    }  

	/**
	 * Description:判断输入的手机号码，并转成11位数的手机号码
	 *
	 * 参数说明：tel：输入的手机号
	 */
	private String getPhoneNumber(String tel) {
		String phoneNum = "";
		// Null or empty input yields an empty string, which both callers treat as invalid.
		if (tel == null || tel.length() == 0) {
			phoneNum = "";
		} else {
			// Example: "+86 123-4567-8901" loses its spaces and hyphens to become
			// "+8612345678901", then everything through the first +86 is dropped, giving
			// "12345678901". Input without +86 is returned only stripped. Other separator
			// characters are left in.
			tel = tel.replaceAll(" ", "");
			tel = tel.replaceAll("-", "");
			System.out.println(tel);
			int intIndex = tel.indexOf("+86");
			if (intIndex != -1) {
				phoneNum = tel.substring(intIndex + 3, tel.length());
			} else {
				phoneNum = tel;
			}
		}
		return phoneNum;
	}
	
	/**
	 * Description: 获取验证码
	 */
	private void getVali(){
		final String userPhone = mEtUserPhone.getText().toString();
		Log.i(TAG, "~~~~get valicode phone :" + userPhone);
		if (TextUtils.isEmpty(userPhone)) {
			Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String phone = getPhoneNumber(userPhone);
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			Toast.makeText(RegisterActivity.this, "请输入有效手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The button is disabled and the countdown starts before the request is sent. Any running
		// countdown is cancelled first, so two tick chains never run at once.
		showProgressBar();
		mBtnGetValiCode.setEnabled(false);
		mHandler.removeMessages(GET_VAL_MSG);
		mIntCurrentCount = GET_VERI_PER_LONG;
		mHandler.sendEmptyMessage(GET_VAL_MSG);
		
		RequestParams rParams = new RequestParams();
		rParams.put("username", phone);
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/ValidateUser.ashx",
				rParams,
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dissmissProgressBar();
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~login res = " + isoString);
					
							JSONObject json = new JSONObject(isoString);
							String stateCode = json.getString("state_code");
							String stateMsg = json.getString("state_msg");
							// A code of 1 means the number was accepted. Only then is the second
							// request made, through the handler.
							if ("1".equals(stateCode)){
								Log.i(TAG, "~~~~~~~valid phonenumber msg = " + stateMsg);
								mHandler.sendEmptyMessage(GET_VAL_MSG2);
							} else {
								// A rejection ends the countdown at once: pending ticks are
								// removed, the count is zeroed, and one tick is sent that
								// re-enables the button.
								mHandler.removeMessages(GET_VAL_MSG);
								mIntCurrentCount = 0;
								mHandler.sendEmptyMessage(GET_VAL_MSG);
								Toast.makeText(RegisterActivity.this, stateMsg, Toast.LENGTH_SHORT)
											.show();
							}  
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						} catch (NullPointerException e2) {
							e2.printStackTrace();
						}
					}
			
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dissmissProgressBar();
						String resutl = String.valueOf(responseBody);
						Log.i(TAG,"~~~~~~~onFailure resutl = "+resutl);
						try {
							String isoString = responseBody == null ? null : new String(responseBody, "utf-8");
							Log.i(TAG,"~~~~~~~onFailure isoString = "+isoString);
							// A network failure stops the countdown the same way, so the user can
							// try again immediately.
							mHandler.removeMessages(GET_VAL_MSG);
							mIntCurrentCount = 0;
							mHandler.sendEmptyMessage(GET_VAL_MSG);
							Toast.makeText(RegisterActivity.this, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT)
										.show();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Description: 获取验证码
	 */
	private void getVali2(){
		// Reads the field again rather than reusing the number getVali checked, and only tests
		// that it is non-empty before normalizing it.
		final String userPhone = mEtUserPhone.getText().toString();
		Log.i(TAG, "~~~~get valicode phone :" + userPhone);
		if (TextUtils.isEmpty(userPhone)) {
			Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		showProgressBar();
		RequestParams rParams = new RequestParams();
		rParams.put("username", getPhoneNumber(userPhone));
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetValidateCode.ashx",
				rParams,
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dissmissProgressBar();
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~login res = " + isoString);
							JSONObject json = new JSONObject(isoString);
							// Code 1 shows a success toast; any other code shows the server's
							// message. The countdown started in getVali keeps running either way.
							Toast.makeText(RegisterActivity.this, "1".equals(json.getString("state_code"))
										? "获取验证码成功" : json.getString("state_msg"), Toast.LENGTH_SHORT).show();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
			
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dissmissProgressBar();
						String resutl = String.valueOf(responseBody);
						Log.i(TAG,"~~~~~~~onFailure resutl = "+resutl);
						try {
							String isoString = responseBody == null ? null : new String(responseBody, "utf-8");
							Log.i(TAG,"~~~~~~~onFailure isoString = "+isoString);
							// A failure here also cancels the countdown that getVali started.
							mHandler.removeMessages(GET_VAL_MSG);
							mIntCurrentCount = 0;
							mHandler.sendEmptyMessage(GET_VAL_MSG);
							Toast.makeText(RegisterActivity.this, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT)
										.show();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_get_vali:
			getVali();
			break;
		case R.id.textView_back:
			// Back opens LoginActivity2 and closes this screen, rather than only finishing it.
			Intent intentreg = new Intent();
			intentreg.setClass(this, LoginActivity2.class);
			startActivity(intentreg);
			finish();
			break;
		case R.id.btn_register:
			reg();
			break;
		default:
			break;
		}
	}
	
}
