/*
 * Splash page: shows the app version, waits, then opens ModeActivity, passing on any "mac" extra
 * it was started with, and finishes. Opening happens only through delayHandler, which receives one
 * delayed message each from onCreate, onActivityResult and onRequestPermissionsResult (except when
 * the first permission is denied). onActivityResult first drops the delay to zero.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.rotate.rotate.swat.R;

import bluetooth.util.DebugLog;

import log.AppLog;

/**
 *
 * 加载页面
 *
 */
public class MainActivity extends Activity {

    /**
     * Wait in milliseconds before ModeActivity opens; onActivityResult sets it to 0, so every
     * later send opens it at once.
     */
    private int delayMillis = 1000;//延长时长
    private static String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_SETTINGS",
    };

    private String macAddress;
    public TextView versionText;

    /**
     * Any message opens ModeActivity, and each delayed send schedules one such opening; onDestroy
     * drops one still waiting.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            openModeActivity();
            super.handleMessage(msg);
        }
    };

    //延时跳转
    private void scheduleOpenMode() {
        delayHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    //获取版本名称
    private String getVersionName() {
        // Returns "V" followed by the manifest versionName, or an empty string if the package
        // lookup fails.
        String name = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            name = "V" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            name = "";
        }
        return name;
    }

    /**
     * macAddress is forwarded only when the start intent carried one; finish() keeps the splash
     * out of the back stack.
     */
    private void openModeActivity() {
        Intent intent = new Intent(MainActivity.this, ModeActivity.class);
        if (macAddress != null) {
            intent.putExtra("mac", macAddress);
        }
        startActivity(intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logDebug("requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // For request code 0, a missing overlay permission disables MediaPlaybackManager; in
        // either case ModeActivity then opens with no delay.
        if (requestCode == 0 && !Settings.canDrawOverlays(this)) {
            MediaPlaybackManager.disable();
        }
        delayMillis = 0;
        scheduleOpenMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        versionText = findViewById(R.id.tv_version);
        versionText.setText(getVersionName());
        Intent intent = getIntent();
        macAddress = intent.getStringExtra("mac");
        AppLog.log("mac:" + macAddress);
        scheduleOpenMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page left during its wait opens nothing afterwards.
        delayHandler.removeMessages(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 11 checks only the first result. Empty or denied results show a toast and close
        // the page without opening ModeActivity, while a grant loads songs. Other request codes
        // skip this block and still schedule the opening.
        if (requestCode == 11) {
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, getString(R.string.toast_device_not_available), Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                //权限通过，可以进行下一步操作
                MediaPlaybackManager.loadSongs(this);
            }

        }
        delayHandler.sendEmptyMessageDelayed(0, delayMillis);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
