/*
 * Splash screen that shows the app version and, after splashDelay ms (1000), opens RemoteActivity
 * when LocationStore is in BT mode or ModeActivity otherwise, then finishes.
 */
package com.sz.fensaro.ewaylink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate.swat.R;

import app.carcontrol.LocationStore;

public class WelcomActivity extends Activity
{
	private int splashDelay = 1000;

	/**
	 * Any message on this handler opens the next screen; onCreate posts only message 0.
	 */
	private Handler splashHandler = new Handler() {

		public void handleMessage(Message msg)
		{
			openNextScreen();
			super.handleMessage(msg);
		}

	};

	/**
	 * Returns "V" plus versionName, or an empty string when the package lookup fails.
	 */
	private String getVersionText()
	{
		String ver = "";
		try
		{

			String pkName = this.getPackageName();

			ver = "V" + this.getPackageManager().getPackageInfo(pkName, 0).versionName;

		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return ver;
	}

	
	
	private void openNextScreen()
	{
		
		Intent intent = null;
		
		// The mode is read when the delay ends, not at launch.
		if (LocationStore.getInstance().isBtMode())
		{
			 intent = new Intent(this, RemoteActivity.class);
		}else{
			intent =  new Intent(this, ModeActivity.class);
		}

		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.radio_main);
		
		splashHandler.sendEmptyMessageDelayed(0, splashDelay);
		
		TextView versionText = (TextView) findViewById(R.id.tv_version);
		versionText.setText(getVersionText());
	}

	@Override
	protected void onDestroy()
	{
		// Left during the splash (back): the next screen is not opened, and the handler lets go of
		// this screen.
		splashHandler.removeMessages(0);
		super.onDestroy();
	}
}
