/*
 * Shows the installed app version and lets the user open a download link when the server reports a
 * different version. onCreate reads the version name from the package manager, and onStart sends
 * it to the server, whose reply sets newVersion and newAppUrl. The upgrade button compares these
 * fields. It opens the link only if the versions differ and a link was received; otherwise it
 * reports that the app is already up to date.
 */
package com.app.childspring.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import com.app.childspring.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONObject;

public class AccountUpgradeActivity extends BaseActivity {

    private static final String TAG = "UpgradeActivity";

    /**
     * Fallback shown if the package lookup fails; newVersion starts equal to it, so no upgrade is
     * offered before the server replies.
     */
    private String versionName = "1.0.0.0";
    private String newVersion = versionName;
    private String newAppUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            // Resetting newVersion keeps the two values equal until a server reply says otherwise.
            newVersion = versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvVersion = (TextView) findViewById(R.id.account_upgrade_version);
        tvVersion.setText(getString(R.string.account_upgrade_version, versionName));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_account_upgrade;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so returning from the browser asks the server
        // again.
        getNewApp();
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_upgrade:
                Log.i(TAG, "current version=" + versionName + ", newVersion=" + newVersion);
                // A plain string comparison, so any difference counts as an upgrade, e.g. "1.2"
                // against "1.2.0". A reply without a link leaves the button reporting that the app
                // is up to date.
                if ((!TextUtils.equals(versionName, newVersion)) && !TextUtils.isEmpty(newAppUrl)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW hands the download address to whichever installed app handles
                    // it, such as a browser.
                    intent.setData(Uri.parse(newAppUrl));
                    startActivity(intent);
                }else {
                    Toast.makeText(this, "当前已是最新", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void getNewApp() {
        RequestParams rParams = new RequestParams();
        rParams.put("version", versionName);

        HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetAppVersion.ashx", rParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dissmissProgressBar();
                try {
                    String isoString = new String(responseBody, "utf-8");
                    Log.i(TAG, "~~~~~~~login res = " + isoString);

                    JSONObject object = new JSONObject(isoString);
                    String code = object.getString("state_code");
                    String msg = object.getString("state_msg");
                    // Only a state_code of "1" updates the version and link; the server's message
                    // is shown whichever code comes back.
                    if ("1".equals(code)) {
                        JSONObject data = object.getJSONObject("data");
                        newVersion = data.getString("VERSION");
                        newAppUrl = data.getString("DOWNLOADADDRESS");
                    }
                    Toast.makeText(AccountUpgradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Malformed JSON or missing keys end here, leaving the earlier version and
                    // link in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dissmissProgressBar();
                String resutl = String.valueOf(responseBody);
                Log.i(TAG, "~~~~~~~onFailure resutl = " + resutl);
                Toast.makeText(AccountUpgradeActivity.this, "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
                // A failure can arrive with no body; the general catch below also covers that
                // case.
                try {
                    String isoString = new String(responseBody, "utf-8");
                    Log.i(TAG, "~~~~~~~onFailure isoString = " + isoString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
