package com.app.childspring.util;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends the app's requests to its server. The code names the server by the address in SERVER_DEFAULT;
 * the system property "childspring.server" (e.g. "http://127.0.0.1:8060") points every request at
 * another server, such as the replacement in stubs/ on this machine.
 */
public class HttpUtil {

	public static final String MAIN_REQUEST_URL_DEFAULT = "http://203.0.113.10:8060/sfmobile/index.aspx";

	private static final String SERVER_DEFAULT = "http://203.0.113.10:8060";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static String getServerUrl(String url) {
		// The property is read on every call, so changing it takes effect from the next request.
		String server = System.getProperty("childspring.server", SERVER_DEFAULT);
		if (url.startsWith(SERVER_DEFAULT)) {
			return server + url.substring(SERVER_DEFAULT.length());
		}
		return url;
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getServerUrl(url), params, handler);
	}

	public static String appendQueryParameter(String url, String key, String value) {
		return appendQueryParameter(url, new String[] { key }, new String[] { value });
	}

	public static String appendQueryParameter(String url, String[] keys, String[] values) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// values must hold at least as many entries as keys. Any extra values are ignored.
		for (int i = 0; i < keys.length; i++) {
			builder.appendQueryParameter(keys[i], values[i]);
		}
		return builder.build().toString();
	}
}
