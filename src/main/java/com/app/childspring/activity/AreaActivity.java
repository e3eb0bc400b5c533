/*
 * Lists the districts of one city and returns the chosen one to the caller. The city id arrives in
 * the "cityid" intent extra (0 if absent) and is posted to the server by getArea. Each entry of
 * the JSON data array becomes an AreaModel appended to mListArea, which the adapter shares, and
 * mHandler then refreshes the list. Tapping a row puts that district's name and id in the result
 * under "key_name" and "key_id" with RESULT_OK and finishes.
 */
package com.app.childspring.activity;

import android.app.Activity;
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
import com.app.childspring.adapte.AreaAdapter;
import com.app.childspring.model.AreaModel;
import com.app.childspring.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域信息
 */
public class AreaActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "AreaActivity";
	
	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	private ListView mLvArea;
	/**
	 * Stays 0 until onCreate reads the extra, and is sent as the city parameter.
	 */
	private int mCityId=0;
	
	/**
	 * The same list instance is given to the adapter, so rows that getArea adds appear once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<AreaModel> mListArea;
	private AreaAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListArea=new ArrayList<AreaModel>();
		mAdapter=new AreaAdapter(this, mListArea);
		// mLvArea is already set here because BaseActivity.onCreate runs initView before
		// returning.
		mLvArea.setAdapter(mAdapter);
		
		Intent intent = getIntent();
		mCityId=intent.getIntExtra("cityid", 0);
		
		getArea();
	}


	@Override
	public int getLayout() {
		return R.layout.layout_area;
	}

	@Override
	public void initView() {
		super.initView();
		mTvBack=findViewById(R.id.textView_back);
		mTvTitle=(TextView) findViewById(R.id.textView_title);
		// Looked up but, unlike the other screens, left in whatever visibility the layout gives
		// it.
		mTvConfirm=(TextView) findViewById(R.id.textView_confirm);
		
		mTvTitle.setText("区域列表");
		mLvArea=(ListView) findViewById(R.id.listView_area);
		
	}

	@Override
	public void setListener() {
		super.setListener();
		mTvBack.setOnClickListener(this);
		mLvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intentBack=new Intent();
				// position indexes mListArea directly, the same list the adapter draws its rows
				// from.
				AreaModel selectModel = mListArea.get(position);
				intentBack.putExtra("key_name", selectModel.getDistrictName());
				intentBack.putExtra("key_id", selectModel.getDistrictID());
				
				Log.i(TAG, "you select province name = "+ selectModel.getDistrictName()+"   and id  = "+selectModel.getDistrictID());
				setResult(Activity.RESULT_OK, intentBack);
				finish();
			}
		});

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textView_back:
			finish();
			break;
			
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dissmissProgressBar();
			switch (msg.what) {
			// Code 0 follows a successful parse and redraws the rows; code 1, sent when state_code
			// is not "1", only hides the progress bar.
			case 0:
				mAdapter.notifyDataSetChanged();	
				break;	
			}
		}
		
	};
	
	private void getArea() {
		showProgressBar();
		RequestParams rParams = new RequestParams();
		rParams.put("city", mCityId);

		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetDistrict.ashx", rParams,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dissmissProgressBar();
				String isoString;
				try {
					isoString = new String(responseBody, "utf-8");
					Log.i(TAG, "~~~~~~~getArea res = " + isoString);
					try {
						JSONObject json = new JSONObject(isoString);
						String stateCode = json.getString("state_code");
						String stateMsg = json.getString("state_msg");
						
						if ("1".equals(stateCode)){
							// The data field is read as text and parsed again as a JSONArray. A
							// value that is not an array throws and is caught below, so no refresh
							// message is sent.
							String dataArray=json.getString("data");
							JSONArray array=new JSONArray(dataArray);
							if (array!=null) {
								for (int j = 0; j < array.length(); j++) {
									JSONObject obj = array.getJSONObject(j);	
									AreaModel area=new AreaModel();
									area.setCityID(obj.getInt("CityID"));
									area.setDateCreated(obj.getString("DateCreated"));
									area.setDateUpdated(obj.getString("DateUpdated"));
									area.setDistrictID(obj.getInt("DistrictID"));
									area.setDistrictName(obj.getString("DistrictName"));
									
									// Rows are appended, not replaced, so each call to getArea
									// adds to what the list already holds; here it runs once, from
									// onCreate.
									mListArea.add(area);				
								}	
							}	
							
							mHandler.sendEmptyMessage(0);
								
						}else{
							mHandler.sendEmptyMessage(1);
							Toast.makeText(AreaActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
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
				String isoString;
				// no body when the request never reached the server
				if (responseBody != null) {
					try {
						// Decoded only for the log; the toast below shows a fixed message either
						// way.
						isoString = new String(responseBody, "utf-8");
						Log.i(TAG, "~~~~~~~onFailure isoString = " + isoString);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				Toast.makeText(AreaActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
