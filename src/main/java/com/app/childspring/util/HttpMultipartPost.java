/*
 * AsyncTask that posts a member id and an image file as a multipart form, with a horizontal
 * progress dialog opened before the work starts. The background step builds the entity, takes its
 * length, sends it with a blocking client and returns the body text, or null on any exception.
 * Back on the main thread the dialog closes. Only a JSON reply whose state_code is "1" saves data
 * as the picture URL and enables confirming; anything else ends in a failure toast.
 */
package com.app.childspring.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.childspring.activity.AccountChangePicActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;

/**
 * Uploads the chosen photo as the user's avatar (ModifyUserPhoto.ashx), showing the upload's progress.
 * On success the new photo URL is saved and the screen lets the user confirm it.
 */
public class HttpMultipartPost extends AsyncTask<Void, Integer, String> {

	private static final String TAG = "HttpMultipartPost";

	/**
	 * Must be an AccountChangePicActivity, because onPostExecute casts it to call invalidConfirm.
	 */
	private Context context;
	private String filePath;
	private String userid;
	private ProgressDialog pd;
	private long totalSize;

	public HttpMultipartPost(Context context, String filePath, String userid) {
		this.context = context;
		this.filePath = filePath;
		this.userid = userid;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("上传中...");
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// getServerUrl replaces the fixed host with the one in the childspring.server property
			// when that property is set.
			HttpPost httpPost = new HttpPost(HttpUtil.getServerUrl("http://203.0.113.10:8060/AppInterface/ModifyUserPhoto.ashx"));
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// totalSize is assigned below, before execute writes anything, so it holds the
					// entity length while bytes are counted: 500 of 2000 bytes shows 25.
					publishProgress((int) (num * 100 / totalSize));
				}
			});
			multipartContent.addPart("mid", new StringBody(userid));
			multipartContent.addPart("Filedata", new FileBody(new File(filePath)));
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Exception e) {
			Log.e(TAG, "upload failed", e);
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
		try {
			// A null result makes the JSONObject constructor throw, which lands in the catch and
			// then the failure toast.
			JSONObject json = new JSONObject(result);
			if ("1".equals(json.getString("state_code"))) {
				UserDataUtil.saveUsePicUrl(context, json.getString("data"));
				((AccountChangePicActivity) context).invalidConfirm(true);
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, "bad answer: " + result, e);
		}
		Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
	}
}
