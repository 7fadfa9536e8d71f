/*
 * Shows the AUX input screen: a mode name and icon taken from the launching intent, a back button,
 * and a volume button backed by a floating volume controller. onCreate and each configuration
 * change inflate the layout and run initViews, so the view fields point at the current layout.
 * From onResume on, the screen is ModeActivity's frame listener, and decoded frames of type 5
 * redraw the volume icon.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VolumeFloatController;

import bluetooth.util.DebugLog;
import app.eq.DeviceManager;
import log.AppLog;
import app.media.FrameListener;

/**
 * 
 * AUX界面
 */
public class AUXActivity extends Activity implements FrameListener,OnClickListener,OnLongClickListener{

	private ImageView iconImage;
	private ImageView backImage;
	private TextView modeNameText;
	private VolumeFloatController auxController;
	public ImageView volumeButton;

	public RelativeLayout backgroundLayout;
	private String modeName;
	private void updateVolumeIcon(){
		DeviceManager.ensureInstance();
		// Volume 0 selects the mute icon; ensureInstance() is called first so that getInstance() returns
		// a usable manager.
		volumeButton.setImageResource(DeviceManager.getInstance().getVolume()==0?R.drawable.radio_bottom_stereoscopic_mute : R.drawable.radio_bottom_stereoscopic);
	}
	public void initViews() {
		
		//初始化浮动窗口布局
		auxController.initFab();
		auxController.disableAutoShow();

		backImage = (ImageView) findViewById(R.id.back_image);
		volumeButton = (ImageView) findViewById(R.id.aux_buttom_volume);
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_by);
		//模式名称
		modeNameText=(TextView) findViewById(R.id.tv_aux_mode_name);
		modeNameText.setText(getIntent().getStringExtra("MODE"));
		
		//默认图片
		iconImage=(ImageView) findViewById(R.id.img_icon);
		// Extra "imgId" is a drawable resource id; 0, which is also what a missing extra gives,
		// keeps the icon set by the layout.
		int id=getIntent().getIntExtra("imgId", 0);
		AppLog.log("getId:"+id);
		if(id!=0){
			iconImage.setImageResource(id);
		}
		volumeButton.setOnClickListener(this);
		volumeButton.setOnLongClickListener(this);
		backImage.setOnClickListener(this);
		MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
		//初始化浮动窗口布局
		auxController.initFab();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLog.log("onConfigurationChanged:");
		// The activity handles rotation itself, so the layout for the new configuration is
		// inflated here and initViews redoes every view lookup and listener.
		setContentView(R.layout.activity_aux);
		initViews();
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aux);
		MediaPlaybackManager.finishActivities(this,false);
		auxController = new VolumeFloatController(this);
		initViews();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		//恢复后续功能按钮
		MediaPlaybackManager.enabledItems[3] = true;
		// Entries 3 and 13 of the shared table are set back to true whenever this screen is
		// destroyed, whatever closed it.
		MediaPlaybackManager.enabledItems[13] = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.log("noResume:");
		MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
		// Registering here makes onDecoded receive ModeActivity's decoded frames while this screen
		// is in front.
		ModeActivity.setFrameListener(this);
		//悬浮窗口
		auxController.layoutFab();
		modeName=getIntent().getStringExtra("MODE");
		updateVolumeIcon();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回主菜单
		case R.id.back_image:
			finish();
			break;
		case R.id.aux_buttom_volume:
			// When volumeShown is not set, a tap sends mode command 2 if the device volume is 0,
			// sets the flag and shows the volume controls. When the flag is already set, a tap
			// only hides the controls.
			if (!ModeActivity.volumeShown){
				if(DeviceManager.getInstance().getVolume() == 0){
					MediaPlaybackManager.sendMode(2);
				}
				ModeActivity.volumeShown = true;
				auxController.setVolumeVisible(true);
			}else{
				auxController.setVolumeVisible(false);
			}					
			break;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The chat view is stopped only when no screen of the app remains in the foreground, so
		// moving to another screen of the app keeps it.
		if(!ModeActivity.isAppInForeground(this)){
			MediaPlaybackManager.stopChatView();		
		}
	}

	@Override
	public void onDecoded(byte[] data, int type) {
		switch(type){
		case 5:
				// Type 5 frames cause a fresh read of the device volume, so the icon switches
				// between mute and normal.
				updateVolumeIcon();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.aux_buttom_volume:
			
			MediaPlaybackManager.sendMode(2);
			
			break;
		}
		// Returning true consumes the long press, so the click handler does not also run for the
		// same touch.
		return true;
	}

	
}
