package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stand-in for the Baidu push service's PushManager (the real SDK is served by no package registry).
 * Only what the app calls: startWork binds this device at once and reports the bind to the app's push
 * receiver, as the service does, with ids made from the API key and the device.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		bind.setPackage(context.getPackageName());
		bind.putExtra("user_id", Integer.toHexString((apiKey + "|" + device).hashCode()));
		bind.putExtra("channel_id", Integer.toHexString((device + "|" + apiKey).hashCode()));
		context.sendBroadcast(bind);
	}
}
