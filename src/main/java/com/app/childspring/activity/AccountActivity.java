/*
 * Shows the signed-in user's account screen: a name and a round-cornered avatar read from
 * UserDataUtil, plus rows that each open a separate account sub-screen. initView binds the views,
 * setListener routes their clicks to onClick, and onCreate fills in the name and avatar. Tapping
 * the avatar starts a picture-change screen with request code 100, and onActivityResult then shows
 * the returned file or reloads the stored URL. Logout overwrites the stored user data and opens
 * MainActivity2. A private helper posts the user name to a web endpoint and, when state_code is
 * "1", parses the reply into a UserInfo but saves only its photo URL.
 */
package com.app.childspring.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.model.UserInfo;
import com.app.childspring.util.HttpUtil;
import com.app.childspring.util.PicConvertUtil;
import com.app.childspring.util.UserDataUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRlAccountInfo, mRlAccountAnquan, mRlChongzhi, mRlAccountInfo_detail, mRlAccountInfo_favority;
	private View mTvBack;
	private TextView mTvConfirm, mRlLogout, mTvUserName;
	
	private static final String TAG =  "AccountActivity";
	
	private UserInfo mUserInfomation;
	
	private ImageView mIvUserLogo;
	
	private DisplayImageOptions options;
	/**
	 * One listener instance is passed to each displayImage call here, and its fade-in record lives
	 * in a static list, so that record is shared by every instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before the first displayImage call that uses it. The same drawable covers loading,
		// an empty URI and failure, and images are cached in memory and on disk with corners
		// rounded by 20 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.ic_main_menu_user_girl)
				.showImageForEmptyUri(
						R.drawable.ic_main_menu_user_girl)
				.showImageOnFail(
						R.drawable.ic_main_menu_user_girl)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		
		// mTvUserName and mIvUserLogo are dereferenced here, so initView must already have run by
		// the time super.onCreate returns; otherwise these lines throw a NullPointerException.
		String name = UserDataUtil.getUserName(this);
		mTvUserName.setText(name);
		
		ImageLoader.getInstance().displayImage(UserDataUtil.getUserPicUrl(this), mIvUserLogo, options, animateFirstListener);
	}

	@Override
	public int getLayout() {
		return R.layout.layout_account;
	}

	@Override
	public void initView() {
		super.initView();

		mRlAccountInfo = (RelativeLayout)findViewById(R.id.rl_account_info);
		mRlAccountAnquan = (RelativeLayout)findViewById(R.id.rl_account_anquan);
		mRlChongzhi = (RelativeLayout)findViewById(R.id.rl_chongzhi);
		mRlAccountInfo_detail = (RelativeLayout)findViewById(R.id.rl_account_info_detail);
		mRlAccountInfo_favority = (RelativeLayout)findViewById(R.id.rl_account_info_favority);
		mRlLogout = (TextView)findViewById(R.id.rl_logout);
		
		mTvBack = findViewById(R.id.textView_back);
		mTvConfirm = (TextView)findViewById(R.id.textView_confirm);
		mIvUserLogo = (ImageView)findViewById(R.id.rl_change_image);
		mTvUserName = (TextView)findViewById(R.id.textView_username);
	}

	@Override
	public void setListener() {
		super.setListener();
		mRlAccountInfo.setOnClickListener(this);
		mRlAccountAnquan.setOnClickListener(this);
		mIvUserLogo.setOnClickListener(this);
		mRlChongzhi.setOnClickListener(this);
		mRlAccountInfo_detail.setOnClickListener(this);
		mRlAccountInfo_favority.setOnClickListener(this);
		mTvBack.setOnClickListener(this);
		mRlLogout.setOnClickListener(this);
		// The about view is not kept in a field, so it is looked up here only to attach the
		// listener.
		findViewById(R.id.textView_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each id handled below must get this listener in setListener. Any other id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.textView_back:
			finish();
			break;
		case R.id.rl_change_image:
			Intent intentImage = new Intent();
			intentImage.putExtra("pic", UserDataUtil.getUserPicUrl(this));
			intentImage.setClass(this, AccountChangePicActivity.class);
			// onActivityResult checks for request code 100. The current picture URL is passed
			// along as the "pic" extra.
			startActivityForResult(intentImage, 100);
			break;
		case R.id.rl_account_info:
			Intent intentBase = new Intent();
			intentBase.setClass(this, AccountDetailActivity.class);
			startActivity(intentBase);
			break;
		case R.id.rl_account_anquan:
			 startActivity(new Intent(AccountActivity.this
			 ,AccountSafeActivity.class));
			break;
		case R.id.rl_chongzhi:
			Intent intentChongzhi = new Intent();
			intentChongzhi.setClass(this, AccountChongzhiActivity.class);
			startActivity(intentChongzhi);
			break;
		case R.id.rl_account_info_detail:
			Intent intentDetail = new Intent();
			intentDetail.setClass(this, AccountBaseinfoActivity.class);
			startActivity(intentDetail);
			break;
		case R.id.rl_account_info_favority:
			Intent intentFav = new Intent();
			intentFav.setClass(this, AccoutFavorityActivity.class);
			startActivity(intentFav);
			break;
		case R.id.textView_about:
			startActivity(new Intent(this, AccountUpgradeActivity.class));
			break;
		case R.id.rl_logout:
			// Stored name and picture URL are overwritten with empty strings and the user id with
			// 0. MainActivity2 is then opened and finish removes this screen from the back stack.
			UserDataUtil.saveUseName(this, "");
			UserDataUtil.saveUseID(this, 0);
			UserDataUtil.saveUsePicUrl(this, "");
			Intent intent = new Intent(this, MainActivity2.class);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one with no Intent is ignored, so the avatar keeps what it showed
		// before.
		if (resultCode == RESULT_OK && null != data) {
			if (requestCode == 100) {
				// 裁剪成功，获取路径加载图片~
				String picPath = data.getStringExtra("pic_path");
				if (!TextUtils.isEmpty(picPath)) {
					// A non-empty path is decoded locally with size arguments 90 by 90 and shown
					// directly, bypassing ImageLoader and its rounded-corner options.
					Bitmap bitmap = PicConvertUtil.convertToBitmap(picPath, 90, 90);
					mIvUserLogo.setImageBitmap(bitmap);
					
				} else {
					// With no path, the avatar is reloaded from the URL stored in UserDataUtil,
					// using the same options as onCreate.
					ImageLoader.getInstance().displayImage(UserDataUtil.getUserPicUrl(this), mIvUserLogo, options, animateFirstListener);
				}
				
				
			}
		}
	}
	
	private static final int LOAD_HEADER = 1001;
	/**
	 * Shows the progress bar, then posts the user name held by AppApplication. Both callbacks
	 * dismiss the bar first, so it is taken down whichever way the request ends.
	 */
	private void getUserInfo() {
		showProgressBar();
		RequestParams rParams = new RequestParams();
		String userName = ((AppApplication) this.getApplication()).getUserName();
		Log.i(TAG, "get user name  = "+userName);
		rParams.put("username", userName);
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetUserDetailInfo.ashx", rParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dissmissProgressBar();
				try {
					// The body is decoded as UTF-8. A failed decode or any JSON error is only
					// printed, so stored data stays unchanged.
					String headerString = new String(responseBody, "utf-8");
					Log.i(TAG, "~~~~~~~getUserInfo res = "+ headerString);
					try {
						JSONObject json = new JSONObject(headerString);
						String resultCode = json.getString("state_code");
						// The state_msg value is discarded, but getString still throws if the key
						// is absent, which sends control to the catch and skips the parsing below.
						json.getString("state_msg");
						if ("1".equals(resultCode)) {//查询用户个人信息成功 
							// Each field uses getString or getInt, so one missing or mistyped key
							// aborts the whole parse before anything is saved. Only the photo URL
							// is persisted; the UserInfo object goes out of scope after this
							// block.
							UserInfo userInfo = new UserInfo();
							JSONObject userJson = json.getJSONObject("data");
							userInfo.setAddress(userJson.getString("Address"));
							userInfo.setBirthdate(userJson.getString("Birthdate"));
							userInfo.setBook(userJson.getString("Book"));
							userInfo.setCity(userJson.getString("City"));
							userInfo.setClassCode(userJson.getString("ClassCode"));
							userInfo.setCNNAME(userJson.getString("CNNAME"));
							userInfo.setDistrict(userJson.getString("District"));
							userInfo.setGender(userJson.getInt("Gender"));
							userInfo.setId(userJson.getInt("Id"));
							userInfo.setIdol(userJson.getString("Idol"));
							userInfo.setMemberid(userJson.getInt("Memberid"));
							userInfo.setMovie(userJson.getString("Movie"));
							userInfo.setMusic(userJson.getString("Music"));
							userInfo.setOtherhobby(userJson.getString("Otherhobby"));
							userInfo.setPhotoUrl(userJson.getString("PhotoUrl"));
							userInfo.setPersonalhomepage(userJson.getString("Personalhomepage"));
							userInfo.setProvince(userJson.getString("Province"));
							userInfo.setQQ(userJson.getString("QQ"));
							userInfo.setSchoolCode(userJson.getString("SchoolCode"));
							userInfo.setSchoolName(userJson.getString("SchoolName"));
							userInfo.setSport(userJson.getString("Sport"));
							userInfo.setUmail(userJson.getString("Umail"));
							userInfo.setClassName(userJson.getString("ClassName"));
							UserDataUtil.saveUsePicUrl(AccountActivity.this, userInfo.getPhotoUrl());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dissmissProgressBar();
				String resutl = String.valueOf(responseBody);
				Log.i(TAG, "~~~~~~~onFailure resutl = "+ resutl);
			}
		});
	}
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. Later loads of the
	 * same URI appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every instance shares one record. Entries are only added here, so a URI fades
		 * in at most once while the class stays loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the URI unrecorded, so a later successful load of that URI can
			// still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
