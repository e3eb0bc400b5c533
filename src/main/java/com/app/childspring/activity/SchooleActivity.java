/*
 * Shows the schools for the province, city and area ids passed in by the caller and returns the
 * school the user taps. onCreate reads the three ids from the intent, binds mList to a
 * SchoolAdapter and starts getSchool, which posts the ids to the server. The response callback
 * parses the JSON into mList and sends message 0, so mHandler refreshes the adapter. Tapping a row
 * puts that school's name and code into a result intent as key_name and key_id, sets RESULT_OK and
 * finishes. The back view finishes without a result.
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
import com.app.childspring.adapte.SchoolAdapter;
import com.app.childspring.model.SchoolModel;
import com.app.childspring.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择学校界面
 *
 */

public class SchooleActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "SchooleActivity";
	
	/**
	 * Each id defaults to 0 when the caller omits the extra, and 0 is then posted to the server as
	 * is.
	 */
	private int mIntProvinceId = 0; // 省份id
	private int mIntCityId = 0; // 城市id
	private int mIntAreaId = 0; // 地区id
	
	private TextView mTvConfirm;
	private TextView mTvTitle;
	private View mTvBack;  //返回
	
	/**学校列表的容器*/
	private ListView mLvSchool;
	private SchoolAdapter mAdapter;
	/**
	 * mList is shared by the adapter, the row click handler and the network callback. Rows are
	 * read by position, so list order is display order.
	 */
	private ArrayList<SchoolModel> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 初始化参数
		mIntProvinceId = getIntent().getIntExtra("provinceid", 0);
		mIntCityId = getIntent().getIntExtra("cityid", 0);
		mIntAreaId = getIntent().getIntExtra("areaid", 0);
		
		mList = new ArrayList<SchoolModel>();
		mAdapter = new SchoolAdapter(SchooleActivity.this, mList);
		// mLvSchool is assigned only in initView, so this line relies on initView having already
		// run inside super.onCreate.
		mLvSchool.setAdapter(mAdapter);
		getSchool();
	}
	
	@Override
	public int getLayout()
	{
		return R.layout.layout_school;
	}
	
	@Override
	public void initView()
	{
		super.initView();
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTvTitle.setText("选择学校");
		
		mLvSchool = (ListView) findViewById(R.id.listView_school);
	}
	
	@Override
	public void setListener() {
		super.setListener();
		mTvBack.setOnClickListener(this);
		
		mLvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intentBack = new Intent();
				// position indexes mList directly. For example, tapping the third row returns the
				// name and code of mList.get(2).
				SchoolModel selectModel = mList.get(position);
				intentBack.putExtra("key_name", selectModel.getSchoolname());
				intentBack.putExtra("key_id", selectModel.getSchoolcode());
				Log.i(TAG, "you select province name = "+selectModel.getSchoolname()+"   and id  = "+selectModel.getSchoolcode());
				// The caller receives RESULT_OK plus the two extras, and finishing right after
				// hands control back to it.
				SchooleActivity.this.setResult(RESULT_OK, intentBack);
				SchooleActivity.this.finish();
				
			}
		});
	}
	
	/**
	 * Any message first dismisses the progress bar. Only what 0, sent after a successful parse,
	 * refreshes the list. Message 1, sent when the server reports a non-success code, just hides
	 * the spinner.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dissmissProgressBar();
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	
	private void getSchool()
	{
		// The progress bar shown here is dismissed in onSuccess, in onFailure and again by
		// mHandler.
		showProgressBar();
		RequestParams rParams = new RequestParams();
		rParams.put("province", mIntProvinceId);
		rParams.put("city", mIntCityId);
		rParams.put("district", mIntAreaId);
		Log.i(TAG, "province:" + mIntProvinceId + ", city:" + mIntCityId
				+ ", district:" + mIntAreaId);
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetShcool.ashx", rParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Dismissing before parsing makes the spinner go away even if the parsing
						// below throws.
						dissmissProgressBar();
						String res;
						try {
							res = new String(responseBody, "utf-8");

							Log.i(TAG, "~~~~~~~getArea res = " + res);
							try {
								JSONObject json = new JSONObject(res);
								String stateCode = json
										.getString("state_code");
								String stateMsg = json
										.getString("state_msg");
								// Only state_code "1" counts as success, and any other code shows
								// state_msg as a toast. Both fields are read first, so a reply
								// missing either one lands in the catch below and shows nothing.
								if("1".equals(stateCode))
								{
									String dataArray = json
											.getString("data");
									JSONArray array = new JSONArray(dataArray);
									JSONObject obj;
									SchoolModel school;
									if(array != null)
									{
										for(int i=0;i<array.length();i++)
										{
											// Each element must carry schoolcode and schoolname. A
											// missing key throws and ends the loop, which leaves
											// the schools already added in mList but never sends
											// message 0.
											obj = array.getJSONObject(i);
											school = new SchoolModel();
											school.setSchoolcode(obj.getString("schoolcode"));
											school.setSchoolname(obj.getString("schoolname"));
											mList.add(school);
										}
									}
									
									// The adapter learns of the new rows only through this
									// message.
									mHandler.sendEmptyMessage(0);
								}
								else
								{
									mHandler.sendEmptyMessage(1);
									Toast.makeText(SchooleActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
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
						// Any HTTP failure shows a fixed load-failure toast, and the list stays
						// empty.
						dissmissProgressBar();
						String resutl = String.valueOf(responseBody);
						Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
						Toast.makeText(SchooleActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.textView_back:
				finish();
				break;
			default:
				break;
		}
	}
	
}
