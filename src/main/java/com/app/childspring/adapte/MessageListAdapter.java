/*
 * Shows message models in item_message rows, binding each one's title, time and content into three
 * text views. setData swaps the list the base adapter reads but does not notify the adapter
 * itself, so the list view redraws only after the caller calls notifyDataSetChanged.
 */
package com.app.childspring.adapte;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.model.MessageModel;

import java.util.ArrayList;

public class MessageListAdapter extends ModelListAdapter<MessageModel> {

	public MessageListAdapter(Context context, ArrayList<MessageModel> list) {
		super(context, list, R.layout.item_message);
	}

	public void setData(ArrayList<MessageModel> list) {
		mList = list;
	}

	@Override
	protected void bindView(View row, MessageModel message) {
		((TextView) row.findViewById(R.id.textView_message_title)).setText(message.getCM_Title());
		((TextView) row.findViewById(R.id.textView_time)).setText(message.getCM_Time());
		((TextView) row.findViewById(R.id.textView_message_content)).setText(message.getCM_Content());
	}
}
