/*
 * Lists the classes of one school and returns the class the user taps to the screen that opened
 * it. The school code comes from the launching intent. getClassData posts it to the server, and
 * the response callback parses each returned class into the shared list, then sends mHandler a
 * message to refresh the adapter. A row tap sends back that class's name and Ccode and finishes
 * the screen.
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
import com.app.childspring.adapte.ClassAdapter;
import com.app.childspring.model.ClassModel;
import com.app.childspring.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ClassActivity";
	private View mTvBack;
	private ListView mLvClass;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	/**
	 * Shared by the response callback, which appends to it, and the click handler, which reads it
	 * by row position.
	 */
	private ArrayList<ClassModel> mList;
	private ClassAdapter mAdapter;
	/**
	 * May be null if the intent has no "schoolcode" extra. It is sent to the server unchanged.
	 */
	private String mStrSchoolcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent fromPrevious = getIntent();
		mStrSchoolcode = fromPrevious.getStringExtra("schoolcode");

		Log.i(TAG, "school code = " + mStrSchoolcode);

		mList = new ArrayList<ClassModel>();
		mAdapter = new ClassAdapter(this, mList);
		// Depends on initView having already assigned mLvClass.
		mLvClass.setAdapter(mAdapter);

		getClassData();
	}

	@Override
	public int getLayout() {
		// Reuses the school layout, so the list is found under listView_school in initView.
		return R.layout.layout_school;
	}

	@Override
	public void initView() {
		super.initView();
		mTvBack = this.findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTvTitle.setText("班级选择");
		mLvClass = (ListView) findViewById(R.id.listView_school);
	}

	public void setListener() {
		super.setListener();
		mTvBack.setOnClickListener(this);
		mLvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intentBack = new Intent();
				ClassModel selectModel = mList.get(position);
				intentBack.putExtra("key_name", selectModel.getClassName());
				// The id returned is the class's Ccode string, not its numeric Id, so the caller
				// must read "key_id" as a String.
				intentBack.putExtra("key_id", selectModel.getCcode());
				Log.i(TAG, "you select province name = "
						+ selectModel.getClassName() + "   and id  = "
						+ selectModel.getCcode());
				setResult(RESULT_OK, intentBack);
				finish();
			}
		});
	}

	/**
	 * Shows the spinner and posts the school code. Rows are added only when the server answers
	 * with state_code "1".
	 */
	private void getClassData() {
		showProgressBar();

		RequestParams rParams = new RequestParams();
		rParams.put("schoolcode", mStrSchoolcode);
		
		HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetClassInfo.ashx",
				rParams, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						dissmissProgressBar();
						String isoString;
						try {
							isoString = new String(responseBody, "utf-8");
							Log.i(TAG, "~~~~~~~getArea res = " + isoString);

							try {
								JSONObject json = new JSONObject(isoString);
								String stateCode = json.getString("state_code");
								String stateMsg = json.getString("state_msg");

								// Example: state_code "1" with a three-item data array adds three
								// ClassModel rows and sends message 0. Any other code sends
								// message 1 and toasts the server's state_msg.
								if ("1".equals(stateCode)) {

									String dataArray = json.getString("data");
									JSONArray array = new JSONArray(dataArray);

									if (array != null) {

										for (int j = 0; j < array.length(); j++) {
											JSONObject obj = array
													.getJSONObject(j);
											ClassModel cl = new ClassModel();
											// Ccode, ClassName, Id and Schoolcode must all be
											// present. A missing key throws into the catch below,
											// leaving rows added so far with no refresh sent.
											cl.setCcode(obj.getString("Ccode"));
											cl.setClassName(obj
													.getString("ClassName"));
											cl.setId(obj.getInt("Id"));
											cl.setSchoolcode(obj
													.getString("Schoolcode"));
											
											mList.add(cl);
										}
									}

									// The handler turns message 0 into notifyDataSetChanged.
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
									Toast.makeText(ClassActivity.this, stateMsg,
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
						Toast.makeText(ClassActivity.this, "获取数据失败",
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
	 * Every message hides the spinner. Only what == 0 also redraws the list.
	 */
	Handler mHandler = new Handler() {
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
}
