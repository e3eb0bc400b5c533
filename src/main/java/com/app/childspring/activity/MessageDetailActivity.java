/*
 * Displays the text of one message, passed in the "messageDetail" extra by the message list, with
 * a back control that closes the screen.
 */
package com.app.childspring.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.app.childspring.R;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MessageDetailActivity";

	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	private TextView mTvMessageDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives null; mTvMessageDetail must already be bound by initView at this
		// point.
		String messageContent = getIntent().getStringExtra("messageDetail");
		Log.i(TAG, "Get message detail  = " + messageContent);
		mTvMessageDetail.setText(messageContent);
	}

	@Override
	public int getLayout() {
		return R.layout.layout_message_detail;
	}

	@Override
	public void initView() {
		super.initView();
		mTvBack = findViewById(R.id.textView_back);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		
		mTvMessageDetail = (TextView) findViewById(R.id.textView_detail);
		mTvTitle.setText("消息详情");
	}

	@Override
	public void setListener() {
		super.setListener();
		mTvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_back:
			// Closing this screen returns to the message list, whose onResume reloads page 1.
			finish();
			break;

		default:
			break;
		}
	}

}
