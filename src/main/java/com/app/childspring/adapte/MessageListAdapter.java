package com.app.childspring.adapte;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.model.MessageModel;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MessageModel> mList;

	public MessageListAdapter(Context context, ArrayList<MessageModel> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public void setData(ArrayList<MessageModel> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MessageModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message, parent, false);
		}
		MessageModel message = mList.get(position);
		((TextView) convertView.findViewById(R.id.textView_message_title)).setText(message.getCM_Title());
		((TextView) convertView.findViewById(R.id.textView_time)).setText(message.getCM_Time());
		((TextView) convertView.findViewById(R.id.textView_message_content)).setText(message.getCM_Content());
		return convertView;
	}
}
