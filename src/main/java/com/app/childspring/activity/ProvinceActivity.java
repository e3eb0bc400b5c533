/*
 * Shows a list of provinces fetched from a remote service and hands the tapped one back to the
 * calling screen as an activity result. onCreate wires an empty list into the adapter and starts
 * the request. The success callback fills that same list and posts a message to mHandler, which
 * refreshes the adapter. A tap reads the model at the tapped position from the shared list, puts
 * its name and id in the result intent, and finishes.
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
import com.app.childspring.adapte.ProvinceAdapter;
import com.app.childspring.model.ProvinceModel;
import com.app.childspring.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceActivity extends BaseActivity  implements View.OnClickListener{

	private static final String TAG = "ProvinceActivity";
	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	private ListView mLvProvince;
	
	private ProvinceAdapter mAdapter;
	/**
	 * Shared by the adapter and the network callback. The callback appends to it in place, so the
	 * adapter shows the new rows once it is notified.
	 */
	private ArrayList<ProvinceModel> mList; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mList = new ArrayList<ProvinceModel>();
		mAdapter = new ProvinceAdapter(this, mList);
		// mLvProvince must already be assigned by initView before this line runs, otherwise
		// setAdapter is called on null.
		mLvProvince.setAdapter(mAdapter);
		// This is the only call, so mList starts empty and rows are never added twice.
		getProvince();
	}
	
	@Override
	public int getLayout() {
		return R.layout.layout_province;
	}

	@Override
	public void initView() {
		super.initView();
		
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		
		mTvTitle.setText("省份选择");
		
		mLvProvince = (ListView) findViewById(R.id.listView_province);
	}
	
	private void getProvince(){
		showProgressBar();
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetProvince.ashx",
				null,
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dissmissProgressBar();
						try {
							String isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~getProvince res = " + isoString);
					
							JSONObject json;
							try {
								json = new JSONObject(isoString);
								// Both keys are read before the code is checked. A reply missing
								// either one throws into the catch below, which leaves the list
								// empty and shows no message.
								String stateCode = json.getString("state_code");
								String stateMsg = json.getString("state_msg");
								if ("1".equals(stateCode)){
									// The data value is read as text and re-parsed as an array. A
									// row missing any of the four keys throws and stops the loop,
									// but the rows added before it stay in mList without a refresh
									// message.
									String dataArray = json.getString("data");
									JSONArray array = new JSONArray(dataArray);
									if (array != null){
										for (int j = 0; j < array.length(); j++) {
											JSONObject obj = array.getJSONObject(j);
											ProvinceModel pro = new ProvinceModel();
											pro.setDateCreated(obj.getString("DateCreated"));
											pro.setDateUpdated(obj.getString("DateUpdated"));
											pro.setProvinceID(obj.getInt("ProvinceID"));
											pro.setProvinceName(obj.getString("ProvinceName"));
											mList.add(pro);
										}
									}
									// Message 0 makes the handler refresh the adapter; message 1
									// below only dismisses the progress bar again.
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
									Toast.makeText(ProvinceActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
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
						Toast.makeText(ProvinceActivity.this, "获取省份列表失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	@Override
	public void setListener(){
		super.setListener();
		mTvBack.setOnClickListener(this);
		
		mLvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intentBack = new Intent();
				// position indexes mList directly, which matches the visible rows because the
				// adapter was built over this same list.
				ProvinceModel selectModel = mList.get(position);
		    	intentBack.putExtra("key_name", selectModel.getProvinceName());
		    	intentBack.putExtra("key_id", selectModel.getProvinceID());
		    	Log.i(TAG, "you select province name = " + selectModel.getProvinceName() + "   and id  = " + selectModel.getProvinceID());
		    	// The caller receives key_name as a String and key_id as an int. The back button
		    	// finishes without setting any result.
		    	setResult(RESULT_OK, intentBack);
		    	finish();
			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dissmissProgressBar();
			// Message 0 refreshes the list. Any other code, such as 1 from a rejected reply, only
			// dismisses the progress bar.
			switch (msg.what) {
			
				case 0:
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		};
	};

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
	
}
