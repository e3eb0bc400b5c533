/*
 * Shows server messages in a pull-to-refresh list and loads them a page at a time. Each visit to
 * the screen clears the shared list and fetches page 1 again. Each successful response appends its
 * rows to the list, advances the page index and records the server's total count. Network
 * callbacks report to mHandler, which ends the refresh animation and refreshes the adapter. A pull
 * loads the next page until the list holds the total, and tapping a row opens
 * MessageDetailActivity with that message's content.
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
import com.app.childspring.adapte.MessageListAdapter;
import com.app.childspring.model.MessageModel;
import com.app.childspring.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

	private static final String TAG = "MessageActivity";

	/**
	 * Rows requested per page; with a total of 150, page 1 gives 100 rows and page 2 the remaining
	 * 50.
	 */
	private static final int PAGE_SIZE = 100;

	/**
	 * Message codes sent to mHandler; each of the three ends the pull-to-refresh animation.
	 */
	private static final int GET_MESSAGE_SUCCESS = 80010;
	private static final int GET_MESSAGE_FAIL = 80011;
	private static final int GET_OVER = 80012;

	private PullToRefreshListView mLvMessage;

	private MessageListAdapter mAdapter;

	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;

	/**
	 * The adapter is built over this same list, so it is changed in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<MessageModel> list = new ArrayList<MessageModel>();

	/**
	 * One-based index of the next page to request; it advances only after a successful parse, so a
	 * failed page is requested again on the next pull.
	 */
	private int mIntPageIndex = 1;

	/**
	 * Total reported by the server; 0 means no total has been received yet, and while it is 0
	 * every pull fetches again.
	 */
	private int mIntMessageTotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new MessageListAdapter(this, list);
		// mLvMessage must already be bound by initView at this point.
		mLvMessage.setAdapter(mAdapter);
	}

	@Override
	public int getLayout() {
		return R.layout.layout_message;
	}

	@Override
	public void initView() {
		super.initView();
		mLvMessage = (PullToRefreshListView) findViewById(R.id.listView_message);
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTvBack.setVisibility(View.INVISIBLE);
		mTvTitle.setText("消息");
	}

	@Override
	public void setListener() {
		super.setListener();
		mLvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent aIntent = new Intent();
				// the pull-to-refresh header takes list position 0
				aIntent.putExtra("messageDetail", list.get(position - 1).getCM_Content());
				aIntent.setClass(MessageActivity.this, MessageDetailActivity.class);
				startActivity(aIntent);
			}
		});
		mLvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i(TAG, "onRefresh.................");
				// With a total of 150 and 150 rows loaded, a pull sends GET_OVER and only stops
				// the spinner; with 100 rows loaded it fetches page 2.
				if (mIntMessageTotal > 0 && list.size() >= mIntMessageTotal) {
					mHandler.sendEmptyMessage(GET_OVER);
				} else {
					getMessageList();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Going back to page 1 and clearing the list on every resume stops rows from doubling
		// after returning from the detail screen.
		mIntPageIndex = 1;
		list.clear();
		mAdapter.notifyDataSetChanged();
		getMessageList();
	}

	@Override
	protected void onDestroy() {
		dissmissProgressBar();
		super.onDestroy();
	}

	private void getMessageList() {
		showProgressBar();
		RequestParams rParams = new RequestParams();
		rParams.put("cindex", mIntPageIndex);
		rParams.put("pagesize", PAGE_SIZE);
		String url = "http://203.0.113.10:8060/AppInterface/GetComMessages.ashx";

		HttpUtil.post(url, rParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int state, Header[] headers, byte[] responseBody) {
				dissmissProgressBar();
				try {
					String isoString = new String(responseBody, "utf-8");
					Log.i(TAG, "~~~~~~~getMessageList res = " + isoString);
					try {
						JSONObject json = new JSONObject(isoString);
						String stateCode = json.getString("state_code");
						String stateMsg = json.getString("state_msg");
						if ("1".equals(stateCode)) {

							JSONObject dataObj = json.getJSONObject("data");
							// The "datainfo" field holds a JSON array encoded as a string, so it
							// is read as text and parsed a second time below.
							String dataArray = dataObj.getString("datainfo");
							mIntMessageTotal = dataObj.getInt("datacounts");
							Log.i(TAG, "message total  = " + mIntMessageTotal);
							JSONArray array = new JSONArray(dataArray);
							if (array != null) {
								for (int j = 0; j < array.length(); j++) {
									JSONObject obj = array.getJSONObject(j);
									MessageModel message = new MessageModel();
									message.setCM_Content(obj.getString("CM_Content"));
									message.setCM_ID(obj.getString("CM_ID"));
									message.setCM_Time(obj.getString("CM_Time"));
									message.setCM_Title(obj.getString("CM_Title"));
									// An IsDelete of 0 maps to false and any other number to true.
									message.setIsDelete(obj.getInt("IsDelete") == 0 ? false : true);
									message.setOperatePerson(obj.getString("OperatePerson"));
									message.setOperateTime(obj.getString("OperateTime"));
									message.setOperateUserId(obj.getInt("OperateUserId"));

									list.add(message);
								}
							}
							mIntPageIndex++;

							mHandler.sendEmptyMessage(GET_MESSAGE_SUCCESS);

						} else {
							// A non-success state code still ends the refresh through the handler,
							// and the server's message is then shown as a toast.
							mHandler.sendEmptyMessage(GET_MESSAGE_FAIL);
							Toast.makeText(MessageActivity.this, stateMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(GET_MESSAGE_FAIL);
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(GET_MESSAGE_FAIL);
				}
			}

			@Override
			public void onFailure(int state, Header[] headers, byte[] responseBody, Throwable error) {
				dissmissProgressBar();
				mHandler.sendEmptyMessage(GET_MESSAGE_FAIL);
				String resutl = String.valueOf(responseBody);
				Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
			}
		});

	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress bar is dismissed again here, so every message code hides it even when
			// the callback did not.
			dissmissProgressBar();
			switch (msg.what) {
			case GET_MESSAGE_SUCCESS:
				mLvMessage.onRefreshComplete();
				// The adapter is handed the same list it already wraps, and the notify call that
				// follows redraws the rows.
				mAdapter.setData(list);
				mAdapter.notifyDataSetChanged();
				break;
			case GET_MESSAGE_FAIL:
				mLvMessage.onRefreshComplete();
				break;
			case GET_OVER:
				mLvMessage.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

}
