/*
 * Shows the account security menu, with a title bar whose back view closes the screen. onViewClick
 * opens the phone-change or password-change screen for the matching item ID and ignores every
 * other view.
 */
package com.app.childspring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.childspring.R;

public class AccountSafeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_safe);
		TextView tvTitle = (TextView) findViewById(R.id.textView_title);
		tvTitle.setText(R.string.title_account_anquan);
		
		View viewBack = findViewById(R.id.textView_back);
		viewBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
	}
	
    /**
     * Public with a single View parameter, the form an XML onClick attribute needs; nothing in
     * this class registers it in code.
     */
    public void onViewClick(View v){
    	switch(v.getId()){
    	case R.id.account_safe_phone:
    		startActivity(new Intent(this,AccountChangePhoneActivity.class));
    		break;
    	case R.id.account_safe_pwd:
    		startActivity(new Intent(this,AccountChangePswActivity.class));
    		break;
    	default:
    		break;
    	}
    }
}
