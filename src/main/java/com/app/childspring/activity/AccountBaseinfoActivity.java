/*
 * Lets a user edit their basic profile: name, gender, and a chain of province, city, district,
 * school and class. When opened with the boolean extra "flag" set, as from registration, nothing
 * is loaded and the top confirm action skips straight to the main screen. Otherwise getUserInfo
 * posts the user id, fills mUserInfo and some model objects from the response, and signals
 * mHandler, whose handleMessage calls setData to fill the views. Each location field opens a
 * picker activity under its own request code, and onActivityResult stores the chosen name and id
 * while clearing every level below it. Saving posts the location ids and codes held in the model
 * objects, plus the typed name and checked gender.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import com.app.childspring.model.AreaModel;
import com.app.childspring.model.CityModel;
import com.app.childspring.model.ClassModel;
import com.app.childspring.model.ProvinceModel;
import com.app.childspring.model.SchoolModel;
import com.app.childspring.model.UserInfo;
import com.app.childspring.util.HttpUtil;
import com.app.childspring.util.UserDataUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 基本信息界面
 */
public class AccountBaseinfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Its text is sent unchanged as "cname" when saving.
	 */
	private EditText mEtName;
	/**
	 * The location fields are TextViews that act as buttons: clicking one opens a picker, and the
	 * values actually saved come from the model objects below, not from this text.
	 */
	private TextView mEtProvince;
	private TextView mEtCity;

	private TextView mEtArea;

	private TextView mEtSchool;

	private TextView mEtClass;

	/**
	 * Only mRbFemale is read when saving: checked sends "0", anything else sends "1".
	 */
	private RadioButton mRbMale;

	private RadioButton mRbFemale;

	private Button mBtnSave;

	private static final String TAG = "AccountBaseinfoActivity";

	private boolean isFromReg; // 是否从注册界面跳转过来

	private RadioGroup mRgSex;

	/**
	 * Selected location state: an id of 0 or an empty school or class code means "not chosen",
	 * which onClick uses to block the dependent pickers and which ModifyUserInfo sends as is.
	 */
	private ProvinceModel mProvince;
	private CityModel mCity;
	private AreaModel mArea;
	private SchoolModel mSchool;
	private ClassModel mClass;
	/**
	 * Filled only by the getUserInfo response and read only by setData.
	 */
	private UserInfo mUserInfo;

	private View mTvBack;

	private TextView mTvTitle;

	private TextView mTvConfirm;

	/**
	 * Message codes sent to mHandler; only GET_USER_INFO_SUCCESS leads to setData, while any
	 * message dismisses the progress bar.
	 */
	private static final int GET_USER_INFO_SUCCESS = 1;
	private static final int GET_USER_INFO_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to false, so opening the screen without "flag" means edit mode
		// and triggers the profile load.
		isFromReg = getIntent().getBooleanExtra("flag", false);
		// The models must exist before getUserInfo, because its response callback writes into
		// mCity, mArea and mClass as well as mUserInfo.
		mProvince = new ProvinceModel();
		mCity = new CityModel();
		mArea = new AreaModel();
		mSchool = new SchoolModel();
		mClass = new ClassModel();
		mUserInfo = new UserInfo();
		if (!isFromReg) {
			// The request is asynchronous, so the views stay empty until the response arrives and
			// mHandler runs setData.
			getUserInfo();
		}

	}

	@Override
	public int getLayout() {
		return R.layout.layout_account_base;
	}

	@Override
	public void initView() {
		super.initView();
		isFromReg = getIntent().getBooleanExtra("flag", false);
		mEtName = (EditText) findViewById(R.id.editText_name);

		mEtProvince = (TextView) findViewById(R.id.editText_province);
		mEtCity = (TextView) findViewById(R.id.editText_city);
		mEtArea = (TextView) findViewById(R.id.editText_area);
		mEtSchool = (TextView) findViewById(R.id.editText_school);
		mEtClass = (TextView) findViewById(R.id.editText_class);

		mRbMale = (RadioButton) findViewById(R.id.radioMale);
		mRbFemale = (RadioButton) findViewById(R.id.radioFemale);
		mRgSex = ((RadioGroup) findViewById(R.id.radioGroup));

		// 顶部
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);

		mTvConfirm.setVisibility(View.VISIBLE);
		// In registration mode the confirm label becomes the skip action handled in onClick; in
		// edit mode it is INVISIBLE, so it keeps its space in the layout but cannot be tapped.
		if (isFromReg) {
			mTvConfirm.setVisibility(View.VISIBLE);
			mTvConfirm.setText("跳过");
			mTvTitle.setText("绑定所在学校");
		} else {
			mTvConfirm.setVisibility(View.INVISIBLE);
			mTvTitle.setText("基本信息");
		}

		mBtnSave = (Button) findViewById(R.id.btn_save);
	}

	@Override
	public void setListener() {
		super.setListener();

		// 顶部
		mTvBack.setOnClickListener(this);
		mTvConfirm.setOnClickListener(this);

		mBtnSave.setOnClickListener(this);
		mEtProvince.setOnClickListener(this);
		mEtCity.setOnClickListener(this);
		mEtArea.setOnClickListener(this);
		mEtSchool.setOnClickListener(this);
		mEtClass.setOnClickListener(this);

		// The listener only logs the checked id; gender is read from mRbFemale at save time
		// instead.
		mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i(TAG, "checkedId  = " + checkedId);
				switch (checkedId) {
				default:
					break;
				}
			}
		});
	}

	/*
	 * 设置数据
	 */
	private void setData() {
		// Everything runs inside one try block, so an exception at any step, such as a non-numeric
		// address part, logs and skips all later steps, leaving the model names, codes and gender
		// unset.
		try {
			mEtName.setText(mUserInfo.getCNNAME());
			mEtProvince.setText(mUserInfo.getProvince());
			mEtCity.setText(mUserInfo.getCity());
			mEtArea.setText(mUserInfo.getDistrict());

			mEtSchool.setText(mUserInfo.getSchoolName());
			mEtClass.setText(mUserInfo.getClassName());

			// 修改数据要用到
			String add = mUserInfo.getAddress();
			if (!TextUtils.isEmpty(add)) {
				// The address is stored as "provinceId|cityId|districtId"; the pipe is escaped
				// because split takes a regex. For example, "12|105|1003" gives ids 12, 105 and
				// 1003, while any other number of parts leaves the ids unchanged.
				String[] addId = add.split("\\|");
				if (addId.length == 3) {
					mProvince.setProvinceID(Integer.parseInt(addId[0]));
					mCity.setCityID(Integer.parseInt(addId[1]));
					mArea.setDistrictID(Integer.parseInt(addId[2]));
				}
			}

			mProvince.setProvinceName(mUserInfo.getProvince());
			mCity.setCityName(mUserInfo.getCity());
			mArea.setDistrictName(mUserInfo.getDistrict());
			mSchool.setSchoolname(mUserInfo.getSchoolName());
			mSchool.setSchoolcode(mUserInfo.getSchoolCode());
			mClass.setClassName(mUserInfo.getClassName());
			mClass.setCcode(mUserInfo.getClassCode());

			// Gender 0 means female and any other value male, the same 0/1 encoding ModifyUserInfo
			// sends.
			if (mUserInfo.getGender() == 0) {
				mRbFemale.setChecked(true);
				mRbMale.setChecked(false);
			} else {
				mRbFemale.setChecked(false);
				mRbMale.setChecked(true);
			}
		} catch (Exception e) {
			Log.i(TAG, "set data  error  e = " + e.toString());
		}
	}

	/**
	 * 修改用户信息
	 */
	private void ModifyUserInfo() {
		showProgressBar();
		RequestParams rParams = new RequestParams();

		// The user name is only logged; the request identifies the user by the numeric id sent as
		// "mid".
		String userName = UserDataUtil.getUserName(this);
		int userid = UserDataUtil.getUserID(this);

		Log.i(TAG, "get user name  = " + userName);
		rParams.put("mid", userid);
		rParams.put("cname", mEtName.getText().toString());
		String sex; // 性别 0女，1男
		if (mRbFemale.isChecked()) { // 女
			sex = "0";
		} else {
			sex = "1";
		}
		rParams.put("sex", sex);
		// Built in the same format setData parses. For example, province 12, city 105 and an
		// unpicked district give "12|105|0".
		String add = mProvince.getProvinceID() + "|" + mCity.getCityID() + "|"
				+ mArea.getDistrictID();
		rParams.put("address", add);

		// After a higher level is re-picked these codes may be empty strings; they are sent as
		// they are.
		rParams.put("schoolcode", mSchool.getSchoolcode());
		rParams.put("classcode", mClass.getCcode());
		
		Log.i(TAG, "Modify info : username = " + userName + " cname =  "
				+ mEtName.getText().toString() + "  sex = " + sex + "  address = "
				+ add + " schoolcode = " + mSchool.getSchoolcode()
				+ "  classcode = " + mClass.getCcode());
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/ModifyBaseUserInfo.ashx", rParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Dismissed first so the progress bar is hidden on every path, including
						// the caught exceptions below, which otherwise show nothing to the user.
						dissmissProgressBar();
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~ModifyUserInfo res = "
									+ isoString);

							JSONObject json = new JSONObject(isoString);
							String stateCode = json.getString("state_code");
							String stateMsg = json.getString("state_msg");

							// A state_code of "1" means success: the main screen opens with the
							// login action and this screen finishes. Any other code shows the
							// server's state_msg, and the user stays here.
							if ("1".equals(stateCode)) {
								Toast.makeText(AccountBaseinfoActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								Intent intentMain = new Intent(
										AccountBaseinfoActivity.this,
										MainActivity2.class);
								intentMain
										.setAction("com.app.childspring.ACTION_LOGIN");
								startActivity(intentMain);
								finish();
							} else {

								Toast.makeText(AccountBaseinfoActivity.this, stateMsg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dissmissProgressBar();
						String resutl = String.valueOf(responseBody);
						Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
						Toast.makeText(AccountBaseinfoActivity.this, "获取用户信息失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/*
	 * 获取用户信息
	 */
	private void getUserInfo() {

		showProgressBar();
		RequestParams rParams = new RequestParams();

		int userid = UserDataUtil.getUserID(this);

		Log.i(TAG, "get user name  = " + userid);
		// The detail request carries only the numeric user id.
		rParams.put("mid", userid);

		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetUserDetailInfo.ashx", rParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						dissmissProgressBar();
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~getUserInfo res = " + isoString);

							try {
								JSONObject json = new JSONObject(isoString);
								String stateCode = json.getString("state_code");
								String stateMsg = json.getString("state_msg");
								if ("1".equals(stateCode)) {

									// Each getString or getInt throws JSONException when its key
									// is missing. The inner catch then stops the copy part way, so
									// no handler message is sent and setData never runs, leaving
									// the form empty.
									JSONObject userJson = json
											.getJSONObject("data");
									mUserInfo.setAddress(userJson
											.getString("Address"));
									mUserInfo.setBirthdate(userJson
											.getString("Birthdate"));
									mUserInfo
											.setBook(userJson.getString("Book"));
									mUserInfo
											.setCity(userJson.getString("City"));
									// Copied into mCity, and likewise into mClass and mArea below,
									// before setData runs; setData later sets these same values
									// again from mUserInfo.
									mCity.setCityName(userJson.getString("City"));
									
									mUserInfo.setClassCode(userJson
											.getString("ClassCode"));
									mClass.setCcode(userJson
											.getString("ClassCode"));
									mUserInfo.setCNNAME(userJson
											.getString("CNNAME"));
									mUserInfo.setDistrict(userJson
											.getString("District"));
									mArea.setDistrictName(userJson.getString("District"));
									mUserInfo.setGender(userJson
											.getInt("Gender"));
									mUserInfo.setId(userJson.getInt("Id"));
									mUserInfo.setPhotoUrl(userJson
											.getString("PhotoUrl"));
									mUserInfo.setIdol(userJson
											.getString("Idol"));
									mUserInfo.setMemberid(userJson
											.getInt("Memberid"));
									mUserInfo.setMovie(userJson
											.getString("Movie"));
									mUserInfo.setMusic(userJson
											.getString("Music"));
									mUserInfo.setOtherhobby(userJson
											.getString("Otherhobby"));
									mUserInfo.setPersonalhomepage(userJson
											.getString("Personalhomepage"));
									mUserInfo.setProvince(userJson
											.getString("Province"));
									mUserInfo.setQQ(userJson.getString("QQ"));
									mUserInfo.setSchoolCode(userJson
											.getString("SchoolCode"));
									
									mUserInfo.setSchoolName(userJson
											.getString("SchoolName"));
									mUserInfo.setSport(userJson
											.getString("Sport"));
									mUserInfo
											.setUmail(userJson.getString("Umail"));
									mUserInfo.setClassName(userJson
											.getString("ClassName"));
									// setData is not called here but from mHandler's
									// handleMessage, which also dismisses the progress bar again.
									mHandler.sendEmptyMessage(GET_USER_INFO_SUCCESS);
								} else {
									// On a server-side failure the handler only dismisses the
									// progress bar; the toast shows the server's message.
									mHandler.sendEmptyMessage(GET_USER_INFO_FAIL);
									Toast.makeText(
											AccountBaseinfoActivity.this,
											stateMsg, Toast.LENGTH_SHORT)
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
						Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
						Toast.makeText(AccountBaseinfoActivity.this, "获取用户信息失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_back:
			finish();
			break;
		// Acts only in registration mode, opening the main screen with the login action; in edit
		// mode the label is invisible and a tap does nothing.
		case R.id.textView_confirm: // 跳过 去登录
			if (isFromReg) {
				Intent intentMain = new Intent(this, MainActivity2.class);
				intentMain
						.setAction("com.app.childspring.ACTION_LOGIN");
				startActivity(intentMain);
				finish();
			}
			break;
		case R.id.editText_province:
			Intent intentPro = new Intent();
			intentPro.setClass(this, ProvinceActivity.class);
			startActivityForResult(intentPro, 1001);

			break;
		case R.id.editText_city:
			// Each picker needs its parent level: city needs a province id, and the area picker
			// below needs a city id. The parent id goes into the extras, and the request code
			// tells onActivityResult which level to store.
			if (mProvince.getProvinceID() == 0) {
				Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intentCity = new Intent();
			intentCity.putExtra("provinceid", mProvince.getProvinceID());
			intentCity.setClass(this, CityActivity.class);
			startActivityForResult(intentCity, 1002);
			break;
		case R.id.editText_area:
			if (mCity.getCityID() == 0) {
				Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intentArea = new Intent();
			intentArea.putExtra("cityid", mCity.getCityID());
			intentArea.setClass(this, AreaActivity.class);
			startActivityForResult(intentArea, 1003);
			break;
		case R.id.editText_school:
			// The school picker needs all three location ids, checked from the top so the toast
			// names the highest level still missing.
			if (mProvince.getProvinceID() == 0) {
				Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mCity.getCityID() == 0) {
				Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mArea.getDistrictID() == 0) {
				Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intentSchool = new Intent();
			intentSchool.putExtra("provinceid", mProvince.getProvinceID());
			intentSchool.putExtra("cityid", mCity.getCityID());
			intentSchool.putExtra("areaid", mArea.getDistrictID());
			intentSchool.setClass(this, SchooleActivity.class);
			startActivityForResult(intentSchool, 1004);
			break;
		case R.id.editText_class:

			// The class picker needs a school code; TextUtils.isEmpty treats null and "" alike, so
			// both block it.
			if (TextUtils.isEmpty(mSchool.getSchoolcode())) {
				Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intentClass = new Intent();
			intentClass.putExtra("schoolcode", mSchool.getSchoolcode());
			intentClass.setClass(this, ClassActivity.class);
			startActivityForResult(intentClass, 1005);
			break;
		case R.id.btn_save:
			ModifyUserInfo();
			break;
		default:
			break;
		}
	}

	/*
	 * 数据返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i(TAG, "startActivityForResult requestCode = " + requestCode
				+ "  resultCode = " + resultCode);

		// resultCode is only logged; whether anything is stored depends solely on the returned
		// intent being non-null.
		if (intent == null) {
			Log.i(TAG, "intent is null...............");
		} else {
			String name = intent.getStringExtra("key_name");
			// "key_id" is an int for province, city and area. The school and class cases read the
			// same key again as a string, and this int is then only logged.
			int id = intent.getIntExtra("key_id", 0);

			switch (requestCode) {
			case 1001: // province

				// Picking a province resets the lower levels: for example, after choosing province
				// 12, the city and area ids become 0 and the school and class codes "", so those
				// pickers stay blocked until the city is chosen again.
				mEtProvince.setText(name);
				mProvince.setProvinceName(name);
				mProvince.setProvinceID(id);
				mEtCity.setText("");
				mEtArea.setText("");
				mEtSchool.setText("");
				mEtClass.setText("");
				mCity.setCityID(0);
				mArea.setDistrictID(0);
				mSchool.setSchoolcode("");
				mClass.setCcode("");
				break;
			case 1002: // city
				mEtCity.setText(name);
				mCity.setCityID(id);
				mEtArea.setText("");
				mEtSchool.setText("");
				mEtClass.setText("");
				mArea.setDistrictID(0);
				mSchool.setSchoolcode("");
				mClass.setCcode("");
				break;
			case 1003: // area
				mEtArea.setText(name);
				mArea.setDistrictID(id);
				mEtSchool.setText("");
				mEtClass.setText("");
				mSchool.setSchoolcode("");
				mClass.setCcode("");
				break;
			case 1004: // school
				
				// The school's "key_id" extra is a string code, which the class picker later
				// receives as "schoolcode".
				mEtSchool.setText(name);
				String schoolCode = intent.getStringExtra("key_id");
				Log.i(TAG, "school code  = "+schoolCode);
				mSchool.setSchoolcode(schoolCode);
				mEtClass.setText("");
				mClass.setCcode("");
				break;
			case 1005: // class
				String classCode = intent.getStringExtra("key_id");
				
				mEtClass.setText(name);
				mClass.setCcode(classCode);
				break;
			default:
				break;
			}
			Log.i(TAG, " name = " + name + "  and id = " + id);
		}
	}

	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that builds
	 * the activity; it centralises hiding the progress bar once a load attempt ends and filling
	 * the views on success.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dissmissProgressBar();
			switch (msg.what) {
			case GET_USER_INFO_SUCCESS: // 获取用户信息成功
				setData();
				break;
			default:
				break;
			}
		};
	};
}
