/*
 * Hosts four child activities in a TabHost and drives them from a custom bottom bar of four
 * RelativeLayouts, each with an icon and a label. The bar height is derived from the screen width
 * in onCreate, and initialView() must run before the first tab is selected by a simulated click.
 * onClick switches tabs and sets the highlight. The account tab also sends the user to
 * LoginActivity when no user name is stored. A RadioGroup listener and a Handler can switch tabs
 * too, without touching the icon and label highlight.
 */
package com.app.childspring.activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.util.UserDataUtil;

public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAG = "MainTabActivity";

	private TabHost mTabHost;
	private LocalActivityManager mLocalActivityManager;
	private RadioGroup mRadioGroup;

	/**
	 * The first radio button; the Handler checks it to mark the first tab as selected.
	 */
	RadioButton mRadioBtn;

	private ImageView mImageView_shouye;
	private ImageView mImageView_feilei;
	private ImageView mImageView_search;
	private ImageView mImageView_yewu;
	private TextView mTextView_shouye;
	private TextView mTextView_feilei;
	private TextView mTextView_search;
	private TextView mTextView_yewu;

	/**
	 * Screen width in pixels; height is a quarter of it, used to size the bottom bar.
	 */
	private int width;
	private int height;
	private RelativeLayout mRl_shouye;
	private RelativeLayout mRl_fenlei;
	private RelativeLayout mRl_search;
	private RelativeLayout mRl_yewu;
	/**
	 * True while the first tab is showing; every tab switch in onClick and onCheckedChanged
	 * updates it.
	 */
	private boolean mIsShouye = true;

	private RelativeLayout adShowRl;
	private Button adShowBt;
	private ImageView adShowIv;
	/**
	 * While false, message 1 on the Handler hides the ad view and returns to the first tab; when
	 * true, that message is ignored.
	 */
	private boolean isIn = false;

	private String updateUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_main_tab);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// For example, a 1080-pixel-wide screen gives height 270, and the radio group is then set
		// to 260.
		height = width / 4;

		// The views must be bound and their listeners set before performClick, or the click would
		// reach null fields.
		initialView();
		// A simulated click runs onClick, so the first tab opens with its icon and label already
		// highlighted.
		mRl_shouye.performClick();

	}

	@Override
	public void onDetachedFromWindow() {
		Log.i(TAG, "onDetachedFromWindow");
		super.onDetachedFromWindow();
	}
	
	@Override
    protected void onStop() {
        Log.i("", "mainActivity onStop  start save remind data");  
        super.onStop();  
    } 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initialView() {
		mTabHost = getTabHost();
		mLocalActivityManager = new LocalActivityManager(this, false);

		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRadioGroup.getLayoutParams();
		// The ten pixels are taken off the quarter-width height computed in onCreate; the cast
		// assumes the group's parent is a FrameLayout.
		lp.height = height - 10;
		mRadioGroup.setLayoutParams(lp);
		mRadioGroup.setOnCheckedChangeListener(this);

		mRadioBtn = (RadioButton) findViewById(R.id.radio_button0);

		// Tabs are added in order, so tags "1" to "4" match indexes 0 to 3, the indexes used by
		// setCurrentTab in onClick, onCheckedChanged and the Handler.
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("").setContent(new Intent(this, ShouyeActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("").setContent(new Intent(this, MessageActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("").setContent(new Intent(this, FilterActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator("").setContent(new Intent(this, AccountActivity.class)));

		mImageView_shouye = (ImageView) findViewById(R.id.imageView1);
		mImageView_feilei = (ImageView) findViewById(R.id.imageView2);
		mImageView_search = (ImageView) findViewById(R.id.imageView3);
		mImageView_yewu = (ImageView) findViewById(R.id.imageView4);

		mTextView_shouye = (TextView) findViewById(R.id.textView1);
		mTextView_feilei = (TextView) findViewById(R.id.textView2);
		mTextView_search = (TextView) findViewById(R.id.textView3);
		mTextView_yewu = (TextView) findViewById(R.id.textView4);

		mRl_shouye = (RelativeLayout) findViewById(R.id.rl_shouye);
		mRl_fenlei = (RelativeLayout) findViewById(R.id.rl_fenlei);
		mRl_search = (RelativeLayout) findViewById(R.id.rl_search);
		mRl_yewu = (RelativeLayout) findViewById(R.id.rl_yewu);

		mRl_shouye.setOnClickListener(this);
		mRl_fenlei.setOnClickListener(this);
		mRl_search.setOnClickListener(this);
		mRl_yewu.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// All four items are first reset to the unselected colour and icon, so after the switch
		// exactly one of the four items is highlighted.
		mTextView_shouye.setTextColor(getResources().getColor(R.color.main_div));
		mTextView_feilei.setTextColor(getResources().getColor(R.color.main_div));
		mTextView_search.setTextColor(getResources().getColor(R.color.main_div));
		mTextView_yewu.setTextColor(getResources().getColor(R.color.main_div));
		mImageView_shouye.setImageResource(R.drawable.icon_home);
		mImageView_feilei.setImageResource(R.drawable.icon_list);
		mImageView_search.setImageResource(R.drawable.icon_search);
		mImageView_yewu.setImageResource(R.drawable.icon_rate);
		switch (v.getId()) {
		case R.id.rl_shouye:
			mTabHost.setCurrentTab(0);
			mTextView_shouye.setTextColor(getResources().getColor(R.color.white_color));
			mImageView_shouye.setImageResource(R.drawable.icon_home_h);
			mIsShouye = true;
			break;
		case R.id.rl_fenlei:
			mTabHost.setCurrentTab(1);
			mTextView_feilei.setTextColor(getResources().getColor(R.color.white_color));
			mImageView_feilei.setImageResource(R.drawable.icon_list_h);
			mIsShouye = false;
			break;
		case R.id.rl_search:
			mTabHost.setCurrentTab(2);
			mTextView_search.setTextColor(getResources().getColor(R.color.white_color));
			mImageView_search.setImageResource(R.drawable.icon_search_h);
			mIsShouye = false;
			break;
		case R.id.rl_yewu:
			// The stored name is read before switching, and the account tab is shown whether or
			// not a user is logged in.
			String userName = UserDataUtil.getUserName(this);
			mTabHost.setCurrentTab(3);
			mTextView_yewu.setTextColor(getResources().getColor(R.color.white_color));
			mImageView_yewu.setImageResource(R.drawable.icon_rate_h);
			mIsShouye = false;
			// the account tab needs a logged-in user
			if (TextUtils.isEmpty(userName)) {
				Intent inten = new Intent();
				inten.setClass(this, LoginActivity.class);
				startActivity(inten);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button ID to its tab index but does not change the bottom-bar icons or
		// colours, so those can differ from the current tab when switching comes from here.
		switch (checkedId) {
		case R.id.radio_button0:
			mTabHost.setCurrentTab(0);
			mIsShouye = true;
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTab(1);
			mIsShouye = false;
			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTab(2);
			mIsShouye = false;
			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTab(3);
			mIsShouye = false;
			break;

		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				if (!isIn) {
					MainTabActivity.this.adShowRl.setVisibility(View.GONE);
					// 播完后 展示底部导航条的首页
					MainTabActivity.this.mTabHost.setCurrentTab(0);
					// Checking this button can also fire onCheckedChanged, which selects tab 0
					// again and sets mIsShouye to true.
					mRadioBtn.setChecked(true);
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

	private long backTime = 0;

}
