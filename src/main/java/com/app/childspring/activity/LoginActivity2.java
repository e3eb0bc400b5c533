/*
 * Entry screen that sends the user to one of four next screens and closes itself. onViewClick
 * picks the target from the clicked view's id: skip login, phone login, email login, or
 * registration.
 */
package com.app.childspring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.childspring.R;

public class LoginActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.spring_login_layout);
	}

	/**
	 * Has the public void (View) signature that a layout onClick attribute requires. Every branch,
	 * including the unmatched default, reaches startActivity and finish.
	 */
	public void onViewClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_btn_pass:
			intent.setClass(this, MainActivity2.class);
			break;
		case R.id.login_by_phone:
			intent.setClass(this, LoginActivity.class);
			break;
		case R.id.login_by_email:
			// Uses LoginActivity's constant as the extra key, which tells the target to use email
			// mode.
			intent.putExtra(LoginActivity.EXTRA_LOGIN_EMAIL, true);
			intent.setClass(this, LoginEmailActivity.class);
			break;
		case R.id.registere_new_user:
			intent.setClass(this, RegisterActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
		finish();
	}
}
