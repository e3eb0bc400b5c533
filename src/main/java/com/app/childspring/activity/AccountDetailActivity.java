/*
 * Lets a user view and edit personal profile details, either as a step after registration or from
 * the account screens. The boolean extra "flag" selects the mode. When it is false, onCreate
 * fetches the stored profile into mUserInfo and the handler then copies it into the form. When it
 * is true, the form starts empty and a skip action is shown. Saving checks the email, posts the
 * form fields, and on success either goes on to AccountBaseinfoActivity or closes; both requests
 * show the progress bar and hide it when a reply or failure arrives.
 */
package com.app.childspring.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import com.app.childspring.model.UserInfo;
import com.app.childspring.util.HttpUtil;
import com.app.childspring.util.UserDataUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户信息：Id 记录ID
Memberid --用户ID
SchoolCode
SchoolName
ClassCode
ClassName
CNNAME --用户姓名
Umail --用户邮箱
Gender --性别 1：男 其它：女
Birthdate --出生日期
Address --居住地
QQ --qq号
Personalhomepage
PhotoUrl --用户头像路径
Province --地址省级
City --地址市级
District --地址县级
Idol --偶像
Music --音乐
Sport --体能
Movie --电影
Book --图书
Otherhobby --其它爱好
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "AccountDetailActivity";
    private View mTvBack;
    private TextView mTvTitle;
    private TextView mTvConfirm;
    private TextView mEtBirthday;
    private EditText mEtQQ;
    private EditText mEtMail;
    private EditText mEtPersonWeb;
    private EditText mEtUserName;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private RadioGroup mRgSex;
    private Button mBtnSave;
    /**
     * True when opened from registration; it decides the title, whether skip is shown, and where a
     * successful save leads.
     */
    private boolean isFromReg = false;
    /**
     * Created fresh in initView, filled by getUserInfo's response and read by setData.
     */
    private UserInfo mUserInfo;
    
    /**
     * Handler message codes posted by getUserInfo; only the success code leads to a view update.
     */
    private static final int GET_USER_INFO_SUCCESS = 1;
    private static final int GET_USER_INFO_FAIL = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        isFromReg = getIntent().getBooleanExtra("flag", false);
        // In registration mode there is no profile to load yet, so no request is made.
        if(!isFromReg)
        	getUserInfo();
    }
    
    public int getLayout()
    {
        return R.layout.layout_account_detail;
    }
    
    public void initView()
    {
        super.initView();
        isFromReg = getIntent().getBooleanExtra("flag", false);
        mEtBirthday = (TextView) findViewById(R.id.editText_birth);
        mEtQQ = (EditText) findViewById(R.id.editText_qq);
        mEtMail = (EditText) findViewById(R.id.editText_mail);
        mEtPersonWeb = (EditText) findViewById(R.id.editText_person_web);
        mEtUserName = (EditText) findViewById(R.id.editText_real_name);
        mTvBack = findViewById(R.id.textView_back);
        mTvTitle = (TextView) findViewById(R.id.textView_title);
        mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mRbMale = (RadioButton) findViewById(R.id.radioMale);
        mRbFemale = (RadioButton) findViewById(R.id.radioFemale);
        mRgSex = (RadioGroup) findViewById(R.id.radioGroup);
        // Registration mode turns the confirm view into a skip action; otherwise it is hidden with
        // INVISIBLE, so it still keeps its space in the title bar.
        if(isFromReg)
        {
        	mTvConfirm.setText("跳过");
        	mTvConfirm.setVisibility(View.VISIBLE);
        	mTvTitle.setText("填写基本资料");
        }else
        {
        	mTvConfirm.setVisibility(View.INVISIBLE);
        	mTvTitle.setText("我的信息");
        }
        mUserInfo = new UserInfo();

    }

    public void setListener()
    {
        super.setListener();
        mTvTitle.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        // The listener only logs the checked ID; the chosen sex is read from the group at save
        // time instead.
        mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                Log.i(TAG, "checkedId  = " + checkedId);
                switch(checkedId)
                {
                    default:
                        break;
                }
            }
        });
        
        // The birthday field is a TextView that opens a date picker on click instead of taking
        // typed input.
        mEtBirthday.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
    	Intent intentMain;
        switch(v.getId())
        {
            case R.id.textView_back:
                finish();
                break;
            case R.id.textView_confirm:
            	// Skip only acts in registration mode: it moves on to the base-info screen with
            	// the same flag and removes this screen from the back stack.
            	if(isFromReg)
            	{
            		intentMain = new Intent();
                    intentMain.putExtra("flag", true);
                    intentMain.setClass(this, AccountBaseinfoActivity.class);
                    startActivity(intentMain);
                	finish();
            	}
                break;
            case R.id.btn_save:
            	ModifyUserInfo();
                break;
            case R.id.editText_birth:
            	showDatePickDialog();
            	break;
        }
    }
    
    /**
     * Read once when the activity object is created, so the picker always opens on that day, not
     * on the birthday already shown.
     */
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			String bir;
			String tmpStrMon,tmpStrDay;
			// DatePicker months are zero-based, so one is added, and month and day are padded to
			// two digits: year 2010, month 2, day 5 gives tmpMon 3 and the text "2010-03-05".
			int tmpMon = month +1;
			if(tmpMon < 10)
			{
				tmpStrMon = "0" + tmpMon;
			}else
			{
				tmpStrMon = "" + tmpMon;
			}
			
			int tmpDay = dayOfMonth;
			if(tmpDay < 10)
			{
				tmpStrDay = "0" + tmpDay;
			}else 
			{
				tmpStrDay = "" + tmpDay;
			}
			bir = year + "-" + tmpStrMon + "-" + tmpStrDay;
			Log.i(TAG, "select bir  = "+ bir);
			mEtBirthday.setText(bir);
		}
	};
    
    private void showDatePickDialog()
	{
    	
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Caps the picker at the current moment, so a future birthday cannot be picked.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		dialog.show();
	}
    
    /**
     * Network callbacks hand over to this handler; it hides the progress bar for every message,
     * and only the success code fills the form from mUserInfo.
     */
    Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			dissmissProgressBar();
			switch(msg.what)
			{
				case GET_USER_INFO_SUCCESS:
					setData();
					break;
				default:
					break;
			}
		}
	};
	
	private void setData()
	{
		String bir = mUserInfo.getBirthdate();
		// The server date may carry more than a yyyy-MM-dd part, so only the first ten characters
		// are kept, e.g. "2010-03-05 00:00:00" becomes "2010-03-05"; shorter or empty values are
		// shown unchanged.
		if(!TextUtils.isEmpty(bir) && bir.length() > 10)
			bir = bir.substring(0, 10);
		
		mEtBirthday.setText(bir);
		mEtQQ.setText(mUserInfo.getQQ());
		mEtMail.setText(mUserInfo.getUmail());
		mEtPersonWeb.setText(mUserInfo.getPersonalhomepage());
		mEtUserName.setText(mUserInfo.getCNNAME());

        // Gender 1 selects male; every other value, 0 included, selects female, as the class
        // comment describes.
        if(1 == mUserInfo.getGender())
        	mRgSex.check(R.id.radioMale);
        else
        	mRgSex.check(R.id.radioFemale);
	}
    
    private void ModifyUserInfo()
	{
		showProgressBar();
		RequestParams  rParams = new RequestParams();
		int userName =UserDataUtil.getUserID(this);
		Log.i(TAG, "get user name  = "+ userName);
		String email = mEtMail.getText().toString();
		if(!TextUtils.isEmpty(email))
		{
			Pattern p = Pattern.compile("^([a-zA-Z0-9_.+-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
			Matcher m = p.matcher(email);
			if(!m.matches())
			{
				Toast.makeText(this, "无效的邮箱", Toast.LENGTH_SHORT).show();;
				dissmissProgressBar();
				return;
			}
		}
		rParams.put("mid", userName);
		rParams.put("birthdate", mEtBirthday.getText().toString());
		rParams.put("email", email);
		rParams.put("qq", mEtQQ.getText().toString());
		rParams.put("cname", mEtUserName.getText().toString().trim());
		// Sends "1" only when male is checked; female or no selection both send "0".
		rParams.put("sex", mRgSex.getCheckedRadioButtonId() == R.id.radioMale ? "1" : "0");
		rParams.put("personalhomepage", mEtPersonWeb.getText().toString());
		
		Log.i(TAG, "Modify info : username = " + userName + " cname =  " + mEtMail.getText().toString() + "  qq = " +
				mEtQQ.getText().toString() + "  phomepage = " + mEtPersonWeb.getText().toString());

		HttpUtil.post("http://203.0.113.10:8060/AppInterface/ModifyDetailsUserInfo.ashx", rParams, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{	
				dissmissProgressBar();
				try
				{
					String isoString = new String(responseBody, "utf-8");
					Log.i(TAG, "~~~~~~~ModifyUserInfo res = " + isoString);
		            try
		            {
		                // 对返回码判断
		                JSONObject json = new JSONObject(isoString);
		                String stateCode = json.getString("state_code");
		                String stateMsg = json.getString("state_msg");
		                // A state_code of "1" means the save worked; any other code shows the
		                // server's state_msg and leaves the form open for another try.
		                if("1".equals(stateCode))
		                {
		                	Toast.makeText(AccountDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                		    // Registration mode goes on to the base-info screen with the flag set;
                		    // otherwise the screen just closes.
                		    if(isFromReg)
                		    {
                				Intent intentMain = new Intent();
                                intentMain.putExtra("flag", true);
                                intentMain.setClass(AccountDetailActivity.this, AccountBaseinfoActivity.class);
                                startActivity(intentMain);
                            	finish();
                			}else
                			{
                				finish();
                			}
		                }else
                		{
		                	Toast.makeText(AccountDetailActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
                		}

		            }
		            catch(Exception e)
		            {
		                // A reply that is not JSON, or that lacks state_code or state_msg, ends
		                // here. The progress bar is already hidden, so the screen stays as it is
		                // and shows no message.
		                e.printStackTrace();
		            }
				}catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
				
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{	
				dissmissProgressBar();
				String resutl = String.valueOf(responseBody);
				Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
				Toast.makeText(AccountDetailActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getUserInfo()
	{
		showProgressBar();
		RequestParams  rParams = new RequestParams();
		int userName =UserDataUtil.getUserID(this);
		Log.i(TAG, "get user id  = "+ userName);

		// The stored user ID is the only parameter; the reply carries the whole profile under
		// "data".
		rParams.put("mid", userName);

		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetUserDetailInfo.ashx", rParams, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{	
				dissmissProgressBar();
				try
				{
					String isoString = new String(responseBody, "utf-8");
					Log.i(TAG, "~~~~~~~getUserInfo res = " + isoString);
		            try
		            {
		                // 对返回码判断
		                JSONObject json = new JSONObject(isoString);
		                String stateCode = json.getString("state_code");
		                String stateMsg = json.getString("state_msg");
		                if("1".equals(stateCode))
		                {
		                	// Every key is read with a strict getter, so one missing key, or a
		                	// non-integer Gender, Id or Memberid, throws. The catch below swallows
		                	// it and no handler message is sent, which leaves the form empty.
		                	JSONObject userJson = json.getJSONObject("data");
		                	mUserInfo.setAddress(userJson.getString("Address"));
		                	mUserInfo.setBirthdate(userJson.getString("Birthdate"));
		                	mUserInfo.setBook(userJson.getString("Book"));
		                	mUserInfo.setCity(userJson.getString("City"));
		                	mUserInfo.setClassCode(userJson.getString("ClassCode"));
		                	mUserInfo.setCNNAME(userJson.getString("CNNAME"));
		                	mUserInfo.setDistrict(userJson.getString("District"));
		                	mUserInfo.setGender(userJson.getInt("Gender"));
		                	mUserInfo.setId(userJson.getInt("Id"));
		                	mUserInfo.setPhotoUrl(userJson.getString("PhotoUrl"));
		                	mUserInfo.setIdol(userJson.getString("Idol"));
		                	mUserInfo.setMemberid(userJson.getInt("Memberid"));
		                	mUserInfo.setMovie(userJson.getString("Movie"));
		                	mUserInfo.setMusic(userJson.getString("Music"));
		                	mUserInfo.setOtherhobby(userJson.getString("Otherhobby"));
		                	mUserInfo.setPersonalhomepage(userJson.getString("Personalhomepage"));
		                	mUserInfo.setProvince(userJson.getString("Province"));
		                	mUserInfo.setQQ(userJson.getString("QQ"));
		                	mUserInfo.setSchoolCode(userJson.getString("SchoolCode"));
		                	mUserInfo.setSchoolName(userJson.getString("SchoolName"));
		                	mUserInfo.setSport(userJson.getString("Sport"));
		                	mUserInfo.setUmail(userJson.getString("Umail"));
		                	mUserInfo.setClassName(userJson.getString("ClassName"));
		                	// Posted only after mUserInfo is fully filled, so setData never sees a
		                	// half-copied profile.
		                	mHandler.sendEmptyMessage(GET_USER_INFO_SUCCESS);
		                }else
                		{
		                	// The fail message only hides the progress bar; the server's state_msg
		                	// is shown as a toast.
		                	mHandler.sendEmptyMessage(GET_USER_INFO_FAIL);
		                	Toast.makeText(AccountDetailActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
                		}
		            }
		            catch(Exception e)
		            {
		                e.printStackTrace();
		            }
				}catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
				
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{	
				dissmissProgressBar();
				String resutl = String.valueOf(responseBody);
				Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
				Toast.makeText(AccountDetailActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
