/*
 * Shows and edits the signed-in user's hobby fields. BaseActivity.onCreate inflates the layout and
 * runs initView and setListener, then onCreate here fetches the full user record with getUserInfo.
 * Its success callback copies the JSON into mUserInfo and posts GET_USER_INFO_SUCCESS to mHandler,
 * which hides the progress bar and copies the six hobby values into the edit fields. Tapping
 * confirm runs ModifyUserInfo, which posts the six current field texts with the user id and closes
 * the screen when the server answers state_code "1".
 */
package com.app.childspring.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import com.app.childspring.model.UserInfo;
import com.app.childspring.util.HttpUtil;
import com.app.childspring.util.UserDataUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 兴趣爱好界面
 */
public class AccoutFavorityActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "AccoutFavorityActivity";

	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	
	private EditText mEtBook;
	private EditText mEtMusic;
	private EditText mEtFilm;
	private EditText mEtSport;
	private EditText mEtPerson;
	private EditText mEtOther;
	
	/**
	 * Filled by the getUserInfo success callback and read by setData. It is created in initView,
	 * so it exists before the request that fills it is sent from onCreate.
	 */
	private UserInfo mUserInfo;
	
	/**
	 * Message codes for mHandler. Only the success code has a case there, so the fail code just
	 * hides the progress bar.
	 */
	private static final int GET_USER_INFO_SUCCESS=1;
	private static final int GET_USER_INFO_FAIL=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the edit fields and mUserInfo set up in initView already
		// exist when the response arrives.
		getUserInfo();
	}

	@Override
	public int getLayout() {
		return R.layout.layout_favority;
	}
	

	@Override
	public void initView() {
		super.initView();
		mTvBack=findViewById(R.id.textView_back);
		mTvTitle=(TextView) findViewById(R.id.textView_title);
		mTvConfirm=(TextView) findViewById(R.id.textView_confirm);
		// The confirm button is made visible here because this screen sends the edited hobbies
		// back to the server.
		mTvConfirm.setVisibility(View.VISIBLE);
		
		mEtBook=(EditText) findViewById(R.id.editText_book);
		mEtMusic=(EditText) findViewById(R.id.editText_music);
		mEtFilm=(EditText) findViewById(R.id.editText_film);
		mEtSport=(EditText) findViewById(R.id.editText_sport);
		mEtPerson=(EditText) findViewById(R.id.editText_person);
		mEtOther=(EditText) findViewById(R.id.editText_other);
		
		mTvTitle.setText("兴趣爱好");
		mUserInfo=new UserInfo();
	}

	@Override
	public void setListener() {
		super.setListener();
		mTvBack.setOnClickListener(this);
		mTvConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textView_back:
			finish();
			break;
			
		case R.id.textView_confirm:
			ModifyUserInfo();
			break;
		}
		
	}
	
	/**
	 * Copies the six hobby values from mUserInfo into the matching fields. The film field shows
	 * the Movie value and the person field shows Idol.
	 */
	private void setData(){
		mEtBook.setText(mUserInfo.getBook());
		mEtMusic.setText(mUserInfo.getMusic());
		mEtFilm.setText(mUserInfo.getMovie());
		mEtSport.setText(mUserInfo.getSport());
		mEtPerson.setText(mUserInfo.getIdol());
		mEtOther.setText(mUserInfo.getOtherhobby());
	}
	
	/**
	 * Every message hides the progress bar first; only GET_USER_INFO_SUCCESS then fills the fields
	 * from mUserInfo.
	 */
	Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			dissmissProgressBar();
			switch(msg.what){
			case GET_USER_INFO_SUCCESS:
				setData();
				break;
			}
		};
	};
	
	
	/**
	 * Sends the current text of all six fields under the server's parameter names. A cleared field
	 * is sent as an empty string rather than left out.
	 */
	private void ModifyUserInfo(){
		showProgressBar();
		RequestParams rParams = new RequestParams();
		int userName = UserDataUtil.getUserID(this);
		Log.i(TAG, "get user name  = "+ userName);
		// The numeric id from UserDataUtil is sent as mid.
		rParams.put("mid", userName);
		rParams.put("book", mEtBook.getText().toString());
		rParams.put("movie", mEtFilm.getText().toString());
		rParams.put("music", mEtMusic.getText().toString());
		rParams.put("idol", mEtPerson.getText().toString());
		rParams.put("otherhobby", mEtOther.getText().toString());
		rParams.put("sport", mEtSport.getText().toString());
		
		Log.i(TAG, "Modify info : username = "+ userName+" book =  "+mEtBook.getText().toString()
				+"  movie = "+mEtFilm.getText().toString()+"  mEtMusic = "+mEtMusic.getText().toString());

		HttpUtil.post("http://203.0.113.10:8060/AppInterface/ModifyHobbyUserInfo.ashx", rParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				dissmissProgressBar();
				String isoString;
				try {
					isoString = new String(responseBody, "utf-8");
					Log.i(TAG, "~~~~~~~ModifyUserInfo res = "+ isoString);
					try {
						JSONObject json = new JSONObject(isoString);
						String stateCode = json.getString("state_code");
						String stateMsg = json.getString("state_msg");
						// Only state_code "1" counts as success, and the screen then closes after
						// a toast. Any other code shows the server's state_msg and keeps the edits
						// on screen.
						if ("1".equals(stateCode)) {
							Toast.makeText(AccoutFavorityActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} else{
							Toast.makeText(AccoutFavorityActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
						}							
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
            public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				dissmissProgressBar();
				String resutl = String.valueOf(responseBody);
	            Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
	            
	            Toast.makeText(AccoutFavorityActivity.this, "修改用户信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Loads the whole user record for the id from UserDataUtil, though this screen only displays
	 * the hobby fields.
	 */
	private void getUserInfo(){
		showProgressBar();
		RequestParams rParams = new RequestParams();
		int userName = UserDataUtil.getUserID(this);
		Log.i(TAG, "get user name  = "+ userName);
		rParams.put("mid", userName);
		
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetUserDetailInfo.ashx",rParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				dissmissProgressBar();
				String isoString;
				try {
					isoString = new String(responseBody, "utf-8");
					Log.i(TAG, "~~~~~~~getUserInfo res = "+ isoString);
					try {
						JSONObject json = new JSONObject(isoString);
						String stateCode = json.getString("state_code");
						String stateMsg = json.getString("state_msg");
						// Each field is read with getString or getInt, which throw if a key is
						// missing. One absent key therefore skips the remaining setters and no
						// success message is sent, leaving the fields empty.
						if ("1".equals(stateCode)) {
							JSONObject userJson= json.getJSONObject("data");
							
							mUserInfo.setAddress(userJson.getString("Address"));
							mUserInfo.setBirthdate(userJson.getString("Birthdate"));
							mUserInfo.setBook(userJson.getString("Book"));
							mUserInfo.setCity(userJson.getString("City"));
							mUserInfo.setClassCode(userJson.getString("ClassCode"));
							mUserInfo.setCNNAME(userJson.getString("CNNAME"));
							mUserInfo.setDistrict(userJson.getString("District"));
							mUserInfo.setGender(userJson.getInt("Gender"));
							mUserInfo.setId(userJson.getInt("Id"));
							mUserInfo.setIdol(userJson.getString("Idol"));
							mUserInfo.setMemberid(userJson.getInt("Memberid"));
							mUserInfo.setMovie(userJson.getString("Movie"));
							mUserInfo.setMusic(userJson.getString("Music"));
							mUserInfo.setOtherhobby(userJson.getString("Otherhobby"));
							mUserInfo.setPhotoUrl(userJson.getString("PhotoUrl"));
							mUserInfo.setPersonalhomepage(userJson.getString("Personalhomepage"));
							mUserInfo.setProvince(userJson.getString("Province"));
							mUserInfo.setQQ(userJson.getString("QQ"));
							mUserInfo.setSchoolCode(userJson.getString("SchoolCode"));
							mUserInfo.setSchoolName(userJson.getString("SchoolName"));
							mUserInfo.setSport(userJson.getString("Sport"));
							mUserInfo.setUmail(userJson.getString("Umail"));
							mUserInfo.setClassName(userJson.getString("ClassName"));
							
							// Hands off to mHandler so that setData runs from the handler rather
							// than directly in this callback.
							mHandler.sendEmptyMessage(GET_USER_INFO_SUCCESS);
							
						} else{
							// The handler only hides the progress bar for this code; the server's
							// message is shown as a toast.
							mHandler.sendEmptyMessage(GET_USER_INFO_FAIL);
							Toast.makeText(AccoutFavorityActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
						}							
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
            public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				dissmissProgressBar();
				String resutl = String.valueOf(responseBody);
	            Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
	            
	            Toast.makeText(AccoutFavorityActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
