/*
 * Shows the cities of one province in a list and returns the city the user taps to the screen that
 * opened it. onCreate reads the province id from the launching intent, binds an empty list to the
 * adapter, then calls getCity, which posts that id to the server. The response callback fills the
 * shared list and sends a message to mHandler, which refreshes the adapter. Tapping a row puts
 * that city's name and id into the result and closes the screen.
 */
package com.app.childspring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import com.app.childspring.adapte.CityAdapter;
import com.app.childspring.model.CityModel;
import com.app.childspring.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CityActivity";
	private View mTvBack;
	private ListView mLvCity;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	/**
	 * Backs the adapter. getCity's callback fills it and the item click handler reads it, so a row
	 * position indexes straight into it.
	 */
	private ArrayList<CityModel> mList;
	private CityAdapter mAdapterCity;
	/**
	 * Province sent to the server. It stays 0 when the intent has no "provinceid" extra.
	 */
	private int mIntProvinceId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent fromPrevious = getIntent();
		mIntProvinceId = fromPrevious.getIntExtra("provinceid", 0);
		Log.i(TAG, "get province id = " + mIntProvinceId);

		mList = new ArrayList<CityModel>();
		mAdapterCity = new CityAdapter(this, mList);
		// mLvCity is assigned only in initView, so initView must already have run here or
		// setAdapter throws.
		mLvCity.setAdapter(mAdapterCity);

		getCity();
	}

	@Override
	public int getLayout() {
		return R.layout.layout_city;
	}

	@Override
	public void initView() {
		super.initView();
		mTvBack = this.findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTvTitle.setText("城市选择");
		mLvCity = (ListView) findViewById(R.id.listView_city);
	}

	public void setListener() {
		super.setListener();
		mTvBack.setOnClickListener(this);
		mLvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intentBack = new Intent();
				CityModel selectModel = mList.get(position);
				// The caller reads the chosen city under "key_name" and "key_id" in the result
				// intent.
				intentBack.putExtra("key_name", selectModel.getCityName());
				intentBack.putExtra("key_id", selectModel.getCityID());
				Log.i(TAG, "you select province name = "
						+ selectModel.getCityName() + "   and id  = "
						+ selectModel.getCityID());
				// The result has to be set before finish, or the caller receives no data.
				setResult(RESULT_OK, intentBack);
				
				finish();
			}
		});
	}

	/**
	 * Shows the spinner and posts the province id. mList changes only in onSuccess, and only when
	 * state_code is "1".
	 */
	private void getCity() {
		showProgressBar();

		RequestParams rParams = new RequestParams();
		rParams.put("province", mIntProvinceId);

		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetCity.ashx",
				rParams, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						dissmissProgressBar();
						String isoString;
						try {
							isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~getCity res = " + isoString);

							try {
								JSONObject json = new JSONObject(isoString);
								String stateCode = json.getString("state_code");
								String stateMsg = json.getString("state_msg");

								// Example: {"state_code":"1","data":[{...}]} adds one CityModel
								// per array entry and sends message 0. Any other code sends
								// message 1 and toasts state_msg.
								if ("1".equals(stateCode)) {

									String dataArray = json.getString("data");
									JSONArray array = new JSONArray(dataArray);

									if (array != null) {

										for (int j = 0; j < array.length(); j++) {
											JSONObject obj = array
													.getJSONObject(j);
											CityModel city = new CityModel();
											// All six keys are required. A missing key throws, the
											// catch below swallows the error, and any cities
											// already added stay in mList with no refresh message
											// sent.
											city.setCityID(obj.getInt("CityID"));
											city.setCityName(obj
													.getString("CityName"));
											city.setDateCreated(obj
													.getString("DateCreated"));
											city.setDateUpdated(obj
													.getString("DateUpdated"));
											city.setProvinceID(obj
													.getInt("ProvinceID"));
											city.setZipCode(obj
													.getString("ZipCode"));
											mList.add(city);
										}
									}

									// Message 0 makes the handler call notifyDataSetChanged, so
									// the new rows appear.
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
									Toast.makeText(CityActivity.this, stateMsg,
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
						Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
						Toast.makeText(CityActivity.this, "获取城市列表失败",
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
		default:
			break;
		}
	}
	/**
	 * Handles the callback's messages. Every message hides the spinner, but only what == 0
	 * refreshes the list, so message 1 just ends the loading state.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dissmissProgressBar();
			switch (msg.what) {
			case 0:
				mAdapterCity.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
}
