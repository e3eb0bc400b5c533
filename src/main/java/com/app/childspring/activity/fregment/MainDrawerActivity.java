/*
 * Hosts a drawer whose three entries swap the home, message and filter fragments into one
 * container. onCreate inflates the layout and runs init to find the drawer and the entries and to
 * get the fragment manager. It then shows ShouyeFregment first. Each entry click builds a new
 * fragment, replaces whatever is in the container and closes the drawer.
 */
package com.app.childspring.activity.fregment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.app.childspring.R;

public class MainDrawerActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private DrawerLayout mDrawerLayout;
	/**
	 * onItemClick reads this array by position, so it must hold an entry for every position that
	 * handler receives.
	 */
	private String[] titles;

	private FragmentManager fragmentManager;

	private LinearLayout mLlShouye;
	private LinearLayout mLlMessage;
	private LinearLayout mLlFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_second);
		// init must run first because it assigns the fragmentManager used just below.
		init();
		Fragment ff = new ShouyeFregment();
		android.support.v4.app.FragmentTransaction transaction = fragmentManager
				.beginTransaction().replace(R.id.id_framelayout2, ff);
		transaction.commit();
	}

	private void init() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerlayout2);
		// 设置监听
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			/**
			 * 抽屉状态发生变化的时候被调用 参数 newState :
			 * STATE_DRAGGING【拖动】、STATE_IDLE【静止】、STATE_SETTLING【初始化动画】
			 */
			@Override
			public void onDrawerStateChanged(int newState) {
				Log.i("drawer", "drawer的状态：" + newState);
			}

			/**
			 * 抽屉被滚动的时候调用 参数 slideOffset 是抽屉的偏移量[0，1]【完全关闭：0；完全打开：1】
			 */
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				Log.i("drawer", slideOffset + "");
			}

			/**
			 * 当一个抽屉被完全打开的时候被调用
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				Log.i("drawer", "抽屉被完全打开了！");
			}

			/**
			 * 当一个抽屉被完全关闭的时候被调用
			 */
			@Override
			public void onDrawerClosed(View drawerView) {
				Log.i("drawer", "抽屉被完全关闭了！");
			}
		});

		// set listener
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		});

		fragmentManager = getSupportFragmentManager();

		mLlShouye = (LinearLayout) findViewById(R.id.ll_shouye_frag);
		mLlMessage = (LinearLayout) findViewById(R.id.ll_message_frag);
		mLlFilter = (LinearLayout) findViewById(R.id.ll_filter_frag);

		mLlShouye.setOnClickListener(this);
		mLlMessage.setOnClickListener(this);
		mLlFilter.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		default:
			break;
		}
		// titles[position] must exist, because the switch above has only a default case and does
		// not guard the index.
		setTitle(titles[position]);
		mDrawerLayout.closeDrawers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shouye_frag:
			// A new fragment is created on every click, so reselecting the same entry reloads its
			// page. The transaction is not added to the back stack, so Back does not return to the
			// previous fragment.
			Fragment ff = new ShouyeFregment();
			android.support.v4.app.FragmentTransaction transaction = fragmentManager
					.beginTransaction().replace(R.id.id_framelayout2, ff);
			transaction.commit();
			break;

		case R.id.ll_message_frag:
			Fragment ffMessage = new MessageFragment();
			android.support.v4.app.FragmentTransaction transactionMsg = fragmentManager
					.beginTransaction().replace(R.id.id_framelayout2, ffMessage);
			transactionMsg.commit();
			break;

		case R.id.ll_filter_frag:
			Fragment ffFilter = new FilterFragment();
			android.support.v4.app.FragmentTransaction transactionFilter = fragmentManager
					.beginTransaction().replace(R.id.id_framelayout2,
							ffFilter);
			transactionFilter.commit();
			break;

			default:
				break;
		}
		// The drawers close after any click, including ids not matched above.
		mDrawerLayout.closeDrawers();

	}

}
