/*
 * Shows a chooser whose buttons start either the camera or the gallery picker for a result, then
 * turns that result into a local file path. onActivityResult routes on the request code. A camera
 * result goes through savePhoto, which writes the returned bitmap to a JPEG in the cache
 * directory, and a gallery Uri goes through getPath. A path that is found goes back to the caller
 * as the "photo_path" extra with RESULT_OK, and the screen finishes. A cancelled result leaves the
 * chooser open, and a failed lookup shows a toast.
 */
package com.app.childspring.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.app.childspring.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user take a photo or pick one from the gallery and returns its file as "photo_path".
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result;
	 * they only need to differ.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		// The background layout and the cancel button have no case of their own in onClick, so
		// tapping either falls to default and closes the screen without a result.
		findViewById(R.id.dialog_layout).setOnClickListener(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no intent, returns here with no toast and without
		// finishing, so the chooser stays up for another try.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_PHOTO) {
			// The capture intent names no output file, so the image comes back as a bitmap in the
			// "data" extra; savePhoto returns null when it is absent.
			path = savePhoto((Bitmap) data.getParcelableExtra("data"));
		} else if (requestCode == PICK_PHOTO && data.getData() != null) {
			path = getPath(data.getData());
		}
		// Null here covers a missing bitmap, a failed write, a Uri that cannot be resolved, or a
		// gallery result with no data Uri.
		if (path == null) {
			Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("photo_path", path));
		finish();
	}

	private String getPath(Uri uri) {
		// A file Uri already holds the path, as when the tests pick a cache file through
		// Uri.fromFile, so no content provider query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other Uris are asked for the media DATA column; a null cursor means the provider gave no
		// answer, and an empty cursor yields null below.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closing in finally releases the cursor on both the found and the not-found paths.
			cursor.close();
		}
	}

	/** The camera returns a small bitmap when no output file is given: keep it as a file. */
	private String savePhoto(Bitmap photo) {
		if (photo == null) {
			return null;
		}
		// The current time in milliseconds gives each capture its own name, so a later shot does
		// not overwrite an earlier one.
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality is 90 on the 0 to 100 JPEG scale; try-with-resources closes the stream
			// before the path reaches the caller.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
