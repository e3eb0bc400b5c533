package com.app.childspring.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.childspring.activity.MainActivity2;
import com.app.childspring.util.UserDataUtil;

/**
 * Receives what the push service tells the app: its bind (the push user and channel ids, which
 * MainActivity2 sends to the server) and a click on one of its notifications (opens the message list).
 */
public class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action names are fixed by the push library. Any other action is ignored.
		if (ACTION_BIND.equals(intent.getAction())) {
			UserDataUtil.saveBDuserid(context, intent.getStringExtra("user_id"));
			UserDataUtil.saveBDChannelid(context, intent.getStringExtra("channel_id"));
		} else if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
			Intent main = new Intent(context, MainActivity2.class);
			main.setAction(MainActivity2.ACTION_MSG_LIST);
			// A receiver's context is not an activity, so without a new task startActivity would
			// throw.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
	}
}
