/*
 * Lets the user replace their avatar. onCreate shows the current picture from the "pic" extra
 * through the shared ImageLoader with rounded corners. Tapping the image opens SelectPicActivity
 * for a result, and onActivityResult previews the chosen file and starts an HttpMultipartPost
 * upload with the user id. The chosen path is kept in picPath, which the confirm click hands back
 * to the caller under "pic_path". ModifyUserPic and UpThread post to the same photo endpoint by
 * other means; ModifyUserPic reports its outcome through mHandler, which finishes the screen on
 * success.
 */
package com.app.childspring.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import com.app.childspring.util.CustomMultipartEntity;
import com.app.childspring.util.HttpMultipartPost;
import com.app.childspring.util.HttpUtil;
import com.app.childspring.util.PicConvertUtil;
import com.app.childspring.util.UserDataUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 更改用户头像
 */
public class AccountChangePicActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AccountChangePicActivity";
	/**
	 * Message codes for mHandler; only CHANGE_HEAD_PIC_SUCCESS leads to an action, finishing the
	 * activity.
	 */
	private static final int CHANGE_HEAD_PIC_SUCCESS = 1;	
	private static final int CHANGE_HEAD_PIC_FAIL = 2;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 3;	//选择本地图片
	private View mTvBack;
	private TextView mTvTitle;
	private TextView mTvConfirm;
	private ImageView mIvUserLogo;		//用户logo
	private DisplayImageOptions options;
	/**
	 * Overwritten in onCreate by the "pic" extra, which is null if the caller did not supply it.
	 */
	private String mStrPicUrl = "";
	/**
	 * The listener's record of shown images is static, so it is shared by every instance of this
	 * activity.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mStrPicUrl = getIntent().getStringExtra("pic");
		Log.i(TAG, "get pic url = " + mStrPicUrl);
		// head_portrait is shown while loading, for an empty uri and on failure. Images are cached
		// in memory and on disk and EXIF orientation is applied. RoundedBitmapDisplayer(20) gives
		// a 20 pixel corner radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_portrait)
				.showImageForEmptyUri(R.drawable.head_portrait)
				.showImageOnFail(R.drawable.head_portrait).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// Needs mIvUserLogo to have been assigned by initView before this line.
		ImageLoader.getInstance().displayImage(mStrPicUrl, mIvUserLogo, options, animateFirstListener);
	}
	
	
	@Override
	public int getLayout() {
		return R.layout.layout_change_logo;
	}
	

	@Override
	public void initView() {
		
		super.initView();
		
		mIvUserLogo = (ImageView) findViewById(R.id.imageView_logo);
		mTvBack = findViewById(R.id.textView_back);
		mTvConfirm = (TextView) findViewById(R.id.textView_confirm);
		mTvTitle = (TextView) findViewById(R.id.textView_title);
		mTvTitle.setText("选择头像");
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is static and outlives the activity; clearing it lets the fade-in play again
		// the next time this screen loads the same uri.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	@Override
	public void setListener() {
		
		super.setListener();
		
		mTvBack.setOnClickListener(this);
		mIvUserLogo.setOnClickListener(this);
		mTvConfirm.setOnClickListener(this);
	}

	
	/**
	 * Set only by a successful photo pick and read by the confirm click; stays null if the user
	 * confirms without choosing.
	 */
	private String picPath = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored, leaving picPath and the preview unchanged; super is still
		// called for every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_PHOTO:
				picPath = data.getStringExtra("photo_path");
				Log.i(TAG, "最终选择的图片="+picPath);

				// The preview is set before the path check, with 90 and 90 as the size arguments.
				Bitmap bitmap = PicConvertUtil.convertToBitmap(picPath, 90, 90);
				mIvUserLogo.setImageBitmap(bitmap);

				// The upload starts only for a non-empty path; the numeric user id is turned into
				// a string for the task's constructor.
				if (picPath != null && picPath.length() > 0) {
					String userid = String.valueOf(UserDataUtil.getUserID(AccountChangePicActivity.this));
					HttpMultipartPost uploadFileTask = new HttpMultipartPost(AccountChangePicActivity.this,
									picPath, userid);
					uploadFileTask.execute();
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * 提交网络请求：修改用户头像
	 */
	private void ModifyUserPic(String picStream) {
		
		// The picture goes as a plain form field named Filedata holding the picStream string, not
		// as a file part.
		showProgressBar();
    	RequestParams rParams = new RequestParams();
    	String userName = UserDataUtil.getUserName(this);
    	Log.i(TAG, "get user name  = "+ userName);
    	rParams.put("username", userName);
    	rParams.put("Filedata", picStream);
    	Log.i(TAG, "Modify info : username = "+userName + " Filedata =  " + picStream);
    	HttpUtil.post("http://203.0.113.10:8060/AppInterface/ModifyUserPhoto.ashx", rParams, new AsyncHttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				byte[] responseBody) {
    			dissmissProgressBar();
    			try {
					String isoString = new String(responseBody, "utf-8");
					Log.i(TAG, "~~~~~~~ModifyUserPic res = " + isoString); 
					try {
						JSONObject json = new JSONObject(isoString);
						String stateCode = json.getString("state_code");
						String stateMsg = json.getString("state_msg");
						// On "1" a toast shows and CHANGE_HEAD_PIC_SUCCESS makes mHandler finish
						// the activity; otherwise state_msg is shown and the screen stays open.
						// Malformed JSON or a missing key lands in the inner catch and only prints
						// a trace.
						if ("1".equals(stateCode)) {
							Toast.makeText(AccountChangePicActivity.this, 
									"修改成功", Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessage(CHANGE_HEAD_PIC_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(CHANGE_HEAD_PIC_FAIL);
							Toast.makeText(AccountChangePicActivity.this, 
									stateMsg, Toast.LENGTH_SHORT).show();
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
    			dissmissProgressBar();
    			String resutl = String.valueOf(responseBody);
    			// Any transport failure posts CHANGE_HEAD_PIC_FAIL, which only hides the progress
    			// bar again, and shows a fixed toast.
    			mHandler.sendEmptyMessage(CHANGE_HEAD_PIC_FAIL);
    			Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
    			Toast.makeText(AccountChangePicActivity.this, 
    					"获取用户头像失败", Toast.LENGTH_SHORT).show();
    		}
    	});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Returns RESULT_OK even when picPath is null, so the caller may receive no pic_path.
		case R.id.textView_confirm:
			Intent i = new Intent();
			i.putExtra("pic_path", picPath);
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.imageView_logo:
			// The picked path comes back to onActivityResult under request code TO_SELECT_PHOTO.
			Intent intent = new Intent(AccountChangePicActivity.this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Swaps the header controls so exactly one of back and confirm is visible; it does nothing
	 * until initView has assigned mTvConfirm.
	 */
	public void invalidConfirm(boolean visible) {
		if (mTvConfirm != null) {
			if (visible) {
				mTvBack.setVisibility(View.INVISIBLE);
				mTvConfirm.setVisibility(View.VISIBLE);
			} else {
				mTvBack.setVisibility(View.VISIBLE);
				mTvConfirm.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * Created during construction, so it delivers on the main thread; every message hides the
	 * progress bar before acting.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		
			dissmissProgressBar();
			switch (msg.what) {
			case CHANGE_HEAD_PIC_SUCCESS:
				finish();
				break;
			case CHANGE_HEAD_PIC_FAIL:
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Plays a 500 ms fade-in the first time each uri is shown; later displays of the same uri
	 * appear without animation. The list is synchronized so it can be shared across callbacks.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load gives no bitmap, so nothing is recorded and a later success still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	
	/**
	 * Posts username and the file at mFilePath as a multipart body and blocks on the reply, so it
	 * has to run on its own thread through start(). The progress listener ignores transferred byte
	 * counts.
	 */
	class UpThread extends Thread {
		private String mFilePath;
		private String mUserName;
		
		public UpThread(String filePath, String userName) {
			mFilePath = filePath;
			mUserName = userName;
		}
		
		@Override
		public void run() {
			super.run();
			
			HttpClient httpClient = new DefaultHttpClient();
			
			HttpContext httpContext = new BasicHttpContext();
			
			HttpPost httpPost = new HttpPost( "http://203.0.113.10:8060/AppInterface/ModifyUserPhoto.ashx");
			
		    try {
		    	CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
		    		@Override
		    		public void transferred(long num) {
		    			
		    		}
		    	});
			
			    multipartContent.addPart("username", new StringBody(mUserName));
			    multipartContent.addPart("Filedata", new FileBody(new File(mFilePath)));
			
			    // The body length is stored in totalSize before sending, written from this
			    // background thread.
			    totalSize = multipartContent.getContentLength();
		    
		    	httpPost.setEntity(multipartContent);
		    	HttpResponse response = httpClient.execute(httpPost, httpContext);
			
		    	/**读取服务器返回的数据*/
		    	String serverResponse = EntityUtils.toString(response.getEntity());
		    	Log.i(TAG, "############################################" + "rest = " + serverResponse);
		    	
		    } catch (Exception e) {
			    // Any failure, such as a missing file or a network error, is only logged.
			    Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			    e.printStackTrace();
		    }
		}
	}
	
	private long totalSize;
}
