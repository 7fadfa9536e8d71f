/*
 * Shows a draggable floating button over an activity that opens and closes a volume panel, and
 * keeps the panel's controls, the DeviceManager state and outgoing volume frames in step. initFab
 * must run first: it finds the views, places the button and calls initVolumeViews, which builds
 * one of three layouts depending on whether the device is a knob model, has tone volume, or
 * neither. User changes flow from the seek bar or knob listeners into volumeValues, DeviceManager
 * state and sendVolumeCommand. Reports arriving through onBuffer flow the other way, via
 * refreshVolumeViews. One Handler runs the delayed work: showing the button, long-press detection,
 * the 15 second auto-hide and sizing the knobs once their frames are laid out. The button position
 * sits in static fields, so a controller created later, for example after a rotation, starts from
 * it.
 */
package com.fensaro.rotate.rotate.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.MediaPlaybackManager;
import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate.swat.R;
import com.sz.fensaro.ewaylink.view.Croller;
import log.AppLog;
import app.media.DecodeCallback;
import app.eq.DeviceManager;

public class VolumeFloatController implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, DecodeCallback {
	private LinearLayout volLayout, volHighLayout, volLowLayout, mainVolLayout;
	public TextView volumeShow = null;
	public TextView volumeShowHigh, volumeShowLow;
	public TextView tvVolHigh2,tvVolLow2,tvVol2;
	public VerticalSeekBar volumeSeekBar = null;
	public VerticalSeekBar seekHigh, seekLow;
	private LinearLayout vol7900Layout;
	/**
	 * Message codes for the handler below; removeMessages relies on each being distinct.
	 */
	private final int init = 0;
	private final int longClick = 1;
	private final int updateBar = 2;
	private final int hideVolController = 3;
	private final int setupViews = 4;
	private final int repeatSetup = 10;

	private ImageView floatingButton;
	/**
	 * Raw screen coordinates of the previous touch event, used to turn each move into a delta.
	 */
	int lastRawX;
	int lastRawY;
	/**
	 * Raw coordinates of the ACTION_DOWN that began the gesture, used to measure total travel.
	 */
	int downRawX;
	int downRawY;
	/**
	 * Display size read in initFab; the drag clamps and layoutFab keep the button inside it.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * Orientation seen by the previous initFab call, 1 for landscape and 2 otherwise; static so a
	 * new controller can tell that the screen rotated.
	 */
	private static int lastOrientation = -1;
	private Activity activity;
	private TextView spaceText;
	/**
	 * Cleared by disableAutoShow; when false the init message leaves the button invisible.
	 */
	private boolean autoShow = true;
	private FrameLayout frameLow2, frameMid2, frameHigh2;
	private Croller crollerLow, crollerMid, crollerHigh;
	private boolean viewsAttached = false;// 标识croller的第一次attach view是否需要等view初始化完成
	/**
	 * Width of the low knob frame when the knobs were last sized; zero makes the next setupViews
	 * message size them.
	 */
	private int lastWidth=0;
	private Croller.OnProgressChangedListener crollerListener;

	private VerticalSeekBar.SeekBarListener seekListener;
	/**
	 * Copies DeviceManager's state into whichever controls initVolumeViews built. In the knob
	 * branch the side labels show the value minus 7, so a stored low volume of 10 shows "3" while
	 * its knob sits at 10. The tone branch checks seekHigh and reloads volumeValues[1] and [2], so
	 * the listeners' duplicate checks compare against the device values.
	 */
	private void refreshVolumeViews(){
		if (DeviceManager.isKnobModel()) {
			DeviceManager.getInstance();
			tvVolHigh2.setText(""+(DeviceManager.getState().getHighVolume()-7));
			DeviceManager.getInstance();
			crollerHigh.setProgress(DeviceManager.getState().getHighVolume());
			DeviceManager.getInstance();
			tvVolLow2.setText(""+(DeviceManager.getState().getLowVolume()-7));
			DeviceManager.getInstance();
			AppLog.debug("set volume l:"+DeviceManager.getState().getLowVolume());
			DeviceManager.getInstance();
			crollerLow.setProgress(DeviceManager.getState().getLowVolume());
			DeviceManager.getInstance();
			crollerMid.setMax(DeviceManager.getState().getMainVolumeMax());
			DeviceManager.getInstance();
			tvVol2.setText("" + DeviceManager.getState().getMainVolume());
			DeviceManager.getInstance();
			crollerMid.setProgress(DeviceManager.getState().getMainVolume());
			// a release without a turn sends these, so they follow what the knobs show
			volumeValues = new int[] {crollerMid.getProgress(), crollerLow.getProgress(), crollerHigh.getProgress()};
		} else if (DeviceManager.hasToneVolume()) {
			if (seekHigh != null) {
				DeviceManager.getInstance();
				seekHigh.setProgress(DeviceManager.getState().getHighVolume());
				DeviceManager.getInstance();
				seekLow.setProgress(DeviceManager.getState().getLowVolume());
				DeviceManager.getInstance();
				volumeValues[1] = DeviceManager.getState().getLowVolume();
				DeviceManager.getInstance();
				volumeValues[2] = DeviceManager.getState().getHighVolume();
				volumeShowLow.setText(volumeValues[1]+"");
				volumeShowHigh.setText(volumeValues[2]+"");
			}
		}
	}
	/**
	 * 发送音量调节命令
	 * @param isTouchMove
	 */
	private void sendVolumeCommand(boolean isTouchMove) {
		// Each branch writes into a frame array held by MediaPlaybackManager and queues it; values
		// are cast to byte, so only their low 8 bits go out. Drag updates (isTouchMove true) go
		// through enqueueIfRoom, releases through enqueueDelayed.
		if (DeviceManager.isKnobModel()) {
			byte[] data = MediaPlaybackManager.knobVolumeFrame;
			DeviceManager.getInstance();
			data[2] = (byte) DeviceManager.getState().getMainVolume();
			DeviceManager.getInstance();
			data[3] = (byte) DeviceManager.getState().getLowVolume();
			DeviceManager.getInstance();
			data[4] = (byte) DeviceManager.getState().getHighVolume();
			DeviceManager.getInstance();
			data[5] = (byte) DeviceManager.getState().getVolumeMode();
			if (isTouchMove) {
				MediaPlaybackManager.enqueueIfRoom(data);
			} else {
				MediaPlaybackManager.enqueueDelayed(data);
			}
		} else if (DeviceManager.hasToneVolume() && activeVolumeIndex != 0) {
			byte[] data = MediaPlaybackManager.statusFrameF;
			// Byte 2 names the band and byte 3 carries its level: index 3 sends the high volume,
			// any other nonzero index the low one.
			data[2] = (byte) activeVolumeIndex;
			DeviceManager.getInstance();
			if (activeVolumeIndex == 3) {
				data[3] = (byte) DeviceManager.getState().getHighVolume();
			} else {
				data[3] = (byte) DeviceManager.getState().getLowVolume();
			}
			if (isTouchMove) {
				MediaPlaybackManager.enqueueIfRoom(data);
			} else {
				MediaPlaybackManager.enqueueDelayed(data);
			}
			return;
		} else {
			// Main volume plus volume mode; used by models with neither knobs nor tone volume and
			// by the main slider on tone models.
			byte[] data = MediaPlaybackManager.volumeFrame;
			DeviceManager.getInstance();
			data[2] = (byte) DeviceManager.getState().getMainVolume();
			DeviceManager.getInstance();
			data[3] = (byte) DeviceManager.getState().getVolumeMode();
			if (isTouchMove) {
				MediaPlaybackManager.enqueueIfRoom(data);
			} else {
				MediaPlaybackManager.enqueueDelayed(data);
			}
		}
	}
	/**
	 * Removing the pending message first keeps a single countdown alive, so every control change
	 * pushes the hide back to a full 15 seconds.
	 */
	private void resetHideTimer() {
		handler.removeMessages(hideVolController);
		handler.sendEmptyMessageDelayed(hideVolController, 15000);
	}
	/**
	 * 获得指定的view
	 * @param id
	 * @return
	 */
	private View findView(int id){
		// Looks up ids in the activity's own view hierarchy.
		return activity.findViewById(id);
	}

	/**
	 * 初始化音量调节页面
	 */
	private void initVolumeViews() {

		// Knob models hide the slider panels and show the knob layout instead; this relies on
		// initFab having found vol7900Layout and mainVolLayout first.
		if (DeviceManager.isKnobModel()) {
			spaceText = (TextView) findView(R.id.tv_main_space);
			spaceText.setVisibility(View.GONE);
			volHighLayout = (LinearLayout) findView(R.id.lay_vol_h);
			volLowLayout = (LinearLayout) findView(R.id.lay_vol_l);
			volHighLayout.setVisibility(View.GONE);
			volLowLayout.setVisibility(View.GONE);
			vol7900Layout.setVisibility(View.VISIBLE);
			mainVolLayout.setVisibility(View.GONE);// 影藏默认的音量调节框
			frameLow2 = (FrameLayout) findView(R.id.lay_vol_l2);
			frameHigh2 = (FrameLayout) findView(R.id.lay_vol_h2);
			frameMid2 = (FrameLayout) findView(R.id.lay_vol2);
			// Resetting these makes the next setupViews message size the new knobs and add them to
			// their frames.
			viewsAttached = false;
			lastWidth=0;
			crollerLow = new Croller(activity);
			crollerLow.setIsContinuous(true);
			crollerLow.setBackCircle_src(activity.getDrawable(R.drawable.circle));
			crollerHigh = new Croller(activity);
			crollerHigh.setIsContinuous(true);
			crollerHigh.setBackCircle_src(activity.getDrawable(R.drawable.circle));
			crollerMid = new Croller(activity);
			crollerMid.setIsContinuous(true);
			crollerMid.setBackCircle_src(activity.getDrawable(R.drawable.circle));
			// The shared listener tells the knobs apart by these tags: "0" is the main knob, "2"
			// the low one, and any other tag is handled as high.
			crollerLow.setTag("2");
			crollerMid.setTag("0");
			crollerHigh.setTag("1");
			seekHigh = (VerticalSeekBar) findView(R.id.volume_progressbar_h);
			seekLow = (VerticalSeekBar) findView(R.id.volume_progressbar_l);
			crollerListener = new Croller.OnProgressChangedListener() {

				@Override
				public void onProgressChanged(View croller, int progress) {
					resetHideTimer();
					if("0".equals(croller.getTag())){//mid
						// Skipping unchanged progress avoids resending the same frame when a knob
						// reports a repeated value.
						if (volumeValues[0] == progress) {
							return;
						}
						volumeValues[0] = progress;

						tvVol2.setText("" + progress);
						DeviceManager.getInstance();
						DeviceManager.getState().setMainVolume(progress);
					}else if("2".equals(croller.getTag())){//low
						if(volumeValues[1]==progress){
							return;
						}
						volumeValues[1]=progress;
						tvVolLow2.setText((progress - 7) + "");
						DeviceManager.getInstance();
						DeviceManager.getState().setLowVolume(progress);
					}else{//high
						if(volumeValues[2]==progress){
							return;
						}
						volumeValues[2]=progress;
						tvVolHigh2.setText((progress - 7) + "");
						DeviceManager.getInstance();
						DeviceManager.getState().setHighVolume(progress);
					}
					sendVolumeCommand(true);
				}

				// On release the stored value is written back to DeviceManager and sent again
				// through the delayed path.
				@Override
				public void onStopTrackingTouch(View croller) {
					resetHideTimer();
					if("0".equals(croller.getTag())){//mid
						tvVol2.setText("" + volumeValues[0]);
						DeviceManager.getInstance();
						DeviceManager.getState().setMainVolume(volumeValues[0]);
						sendVolumeCommand(false);
					}else if("2".equals(croller.getTag())){//low
						tvVolLow2.setText((volumeValues[1] - 7) + "");
						DeviceManager.getInstance();
						DeviceManager.getState().setLowVolume(volumeValues[1]);
					}else{//high
						tvVolHigh2.setText((volumeValues[2] - 7) + "");
						DeviceManager.getInstance();
						DeviceManager.getState().setHighVolume(volumeValues[2]);
					}
					sendVolumeCommand(false);
				}
			};
			crollerHigh.setOnProgressChangedListener(crollerListener);
			crollerLow.setOnProgressChangedListener(crollerListener);
			crollerMid.setOnProgressChangedListener(crollerListener);
			volumeShowHigh = (TextView) findView(R.id.volume_show_h);
			volumeShowLow = (TextView) findView(R.id.volume_show_l);
			tvVolHigh2=(TextView) findView(R.id.tv_vol_h2);
			tvVolLow2=(TextView) findView(R.id.tv_vol_l2);
			tvVol2=(TextView) findView(R.id.tv_vol2);
			// Knob ranges come from the device state; the main knob's range is also reloaded on
			// every refresh.
			DeviceManager.getInstance();
			crollerHigh.setMax(DeviceManager.getState().getHighVolumeMax());
			
			DeviceManager.getInstance();
			crollerLow.setMax(DeviceManager.getState().getLowVolumeMax());
			DeviceManager.getInstance();
			crollerMid.setMax(DeviceManager.getState().getMainVolumeMax());
		} else if (DeviceManager.hasToneVolume()) {
			// Tone models keep the main slider and add low and high sliders beside it, each with a
			// maximum of 20.
			findView(R.id.tv_vol_main_title).setVisibility(View.VISIBLE);
			AppLog.info("=== vol main title ===");
			volHighLayout = (LinearLayout) findView(R.id.lay_vol_h);
			volLowLayout = (LinearLayout) findView(R.id.lay_vol_l);
			volHighLayout.setVisibility(View.VISIBLE);
			volLowLayout.setVisibility(View.VISIBLE);
			volumeShowHigh = (TextView) findView(R.id.volume_show_h);
			volumeShowLow = (TextView) findView(R.id.volume_show_l);
			seekHigh = (VerticalSeekBar) findView(R.id.volume_progressbar_h);
			seekLow = (VerticalSeekBar) findView(R.id.volume_progressbar_l);
			seekHigh.setMax(20);
			seekLow.setMax(20);
			seekListener = new VerticalSeekBar.SeekBarListener() {

				@Override
				public void onStopTracking(VerticalSeekBar seekBar) {
					AppLog.info("onStopTrackingTouch");
					// Stamping the time makes onBuffer ignore volume reports for 1.5 s, so a
					// device echo cannot move the slider under the finger.
					lastTouchTime = System.currentTimeMillis();
					if (seekBar.getId() == R.id.volume_progressbar_l) {
						volumeShowLow.setText("" + volumeValues[1]);
						DeviceManager.getInstance();
						DeviceManager.getState().setLowVolume(volumeValues[1]);
					} else {
						volumeShowHigh.setText("" + volumeValues[2]);
						DeviceManager.getInstance();
						DeviceManager.getState().setHighVolume(volumeValues[2]);
					}
					sendVolumeCommand(false);

				}

				@Override
				public void onStartTracking(VerticalSeekBar seekBar) {
					AppLog.info("onStartTrackingTouch");
					lastTouchTime = System.currentTimeMillis();

				}

				@Override
				public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
					AppLog.info("onProgressChanged fromUser:" + fromUser);
					resetHideTimer();

					// Only changes reported as coming from the user are stored and sent back to
					// the device.
					if (fromUser) {
						lastTouchTime = System.currentTimeMillis();
						if (seekBar.getId() == R.id.volume_progressbar_l) {
							// Recording the band tells sendVolumeCommand which value to send: 2
							// for low, 3 for high.
							activeVolumeIndex = 2;
							if (volumeValues[1] == progress) {
								return;
							}
							volumeValues[1] = progress;
							volumeShowLow.setText("" + progress);
							DeviceManager.getInstance();
							DeviceManager.getState().setLowVolume(progress);
						} else {
							activeVolumeIndex = 3;
							if (volumeValues[2] == progress) {
								return;
							}
							volumeValues[2] = progress;
							volumeShowHigh.setText("" + progress);
							DeviceManager.getInstance();
							DeviceManager.getState().setHighVolume(progress);
						}
						sendVolumeCommand(true);
					}
				}
			};
			seekHigh.setOnSeekBarChangeListener(seekListener);
			seekLow.setOnSeekBarChangeListener(seekListener);
		}
		
		// Loads the current device values into the controls just built.
		refreshVolumeViews();
	}

	/**
	 * 设置音量调节页面是否显示
	 * @param showVolume
	 */
	public void setVolumeVisible(boolean showVolume) {
		// The flag is static on ModeActivity; onClick reads it back to decide whether a tap opens
		// or closes the panel.
		ModeActivity.volumeShown = showVolume;
		AppLog.debug("setVolShow:" + showVolume);
		if (showVolume) {
			volLayout.setVisibility(View.VISIBLE);
			// The knobs are sized 100 ms later, giving the panel that was just shown time to be
			// laid out so its frames report a width.
			handler.sendEmptyMessageDelayed(setupViews, 100);
			resetHideTimer();
		} else {
			handler.removeMessages(hideVolController);
			// INVISIBLE rather than GONE keeps the panel's space in the layout.
			volLayout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Created without a Looper argument, so messages run on the thread that built the controller.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted one second after initFab, so layoutFab can use the button's measured size.
			case init:
				updateFabBackground();
				if(autoShow){
					floatingButton.setVisibility(View.VISIBLE);
				}
				layoutFab();
				break;
			case repeatSetup:
				layoutFab();
				break;
			// Reached only when the finger stayed down 800 ms without travelling more than 10 px;
			// onTouch removes the message otherwise.
			case longClick:
				AppLog.debug("longclick");
				MediaPlaybackManager.sendMode(2);
				// A long press sends key 2 and refreshes the button background 1 s later.
				sendEmptyMessageDelayed(updateBar, 1000);
				break;
			case updateBar:
				updateFabBackground();
				break;
			// Posted by resetHideTimer; fires 15 s after the last control change.
			case hideVolController:
				setVolumeVisible(false);
				break;
			case setupViews:
				// frameLow2 is set only for knob models, so other models skip this step.
				if(frameLow2==null){
					return;
				}
				// Sizing repeats only when the low frame's width changes, and the knobs are added
				// only once, so showing the panel again never adds them twice. A frame still 0
				// wide matches lastWidth 0 and is skipped, leaving the knobs unattached until a
				// later show.
				if(frameLow2.getWidth()!=lastWidth){
					lastWidth=frameLow2.getWidth();
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(frameLow2.getWidth(), frameLow2.getHeight());
					crollerLow.setLayoutParams(params);
					params = new ViewGroup.LayoutParams(frameMid2.getWidth(), frameMid2.getHeight());
					crollerMid.setLayoutParams(params);
					params = new ViewGroup.LayoutParams(frameHigh2.getWidth(), frameHigh2.getHeight());
					crollerHigh.setLayoutParams(params);
					if(!viewsAttached){
						viewsAttached=true;
						frameLow2.addView(crollerLow);
						frameMid2.addView(crollerMid);
						frameHigh2.addView(crollerHigh);
					}
				}
				break;
			}

		}
	};
	/**
	 * Time of the last seek bar touch; onBuffer measures against it.
	 */
	private long lastTouchTime;
	/**
	 * Last value per control, index 0 main, 1 low, 2 high; listeners use them to drop repeated
	 * progress and resend them on release.
	 */
	private int[] volumeValues = { 0, 0, 0 };
	/**
	 * 0 for the main slider, 2 for low, 3 for high; chooses the frame sendVolumeCommand builds.
	 */
	private int activeVolumeIndex = 0;

	/**
	 * Volume modes 0 and 1 each have a drawable; any other mode leaves the background unchanged.
	 */
	public void updateFabBackground() {
		DeviceManager.getInstance();
		if (DeviceManager.getState().getVolumeMode() == 0) {
			floatingButton.setBackgroundResource(R.drawable.mode_volume_n);
		}else {
			DeviceManager.getInstance();
			if(DeviceManager.getState().getVolumeMode()==1){
				floatingButton.setBackgroundResource(R.drawable.mode_volume_d);
			}
		}
	}

	/**
	 * Only buffers of size 5 are handled, as volume reports. A report within 1500 ms of a seek bar
	 * touch is dropped: one arriving 900 ms after release leaves the controls alone, one at 2000
	 * ms refreshes them.
	 */
	@Override
	public void onBuffer(byte[] data, int buffSize) {
		AppLog.debug("Data1:");
		if (buffSize == 5) {// 音量调节
			AppLog.info("time distance:" + (System.currentTimeMillis() - lastTouchTime));
			if (System.currentTimeMillis() - lastTouchTime < 1500) {
				AppLog.info("ignore this data change");
				return;
			}
			if (volumeShow != null&&volumeSeekBar!=null) {
				DeviceManager.getInstance();
				volumeShow.setText("" + DeviceManager.getState().getMainVolume());
				DeviceManager.getInstance();
				volumeSeekBar.setMax(DeviceManager.getState().getMainVolumeMax());
				DeviceManager.getInstance();
				volumeSeekBar.setProgress(DeviceManager.getState().getMainVolume());
			}
			refreshVolumeViews();
			updateFabBackground();
		}
		
	}

	/**
	 * onStart and onEnd arrive through the callback registered in the constructor and show or hide
	 * the panel.
	 */
	@Override
	public void onStart() {
		setVolumeVisible(true);

	}

	@Override
	public void onEnd() {
		setVolumeVisible(false);
		// Also drops any pending repeatSetup layout.
		handler.removeMessages(repeatSetup);
	}
	/**
	 * 关闭音量按钮的自动显示
	 */
	public void disableAutoShow(){
		this.autoShow=false;
	}
	private static int left, right, top, bottom;

	/**
	 * Snaps the button to the left edge and keeps its vertical position, clamped to the screen: a
	 * 120 px tall button with bottom 2000 on a 1920 px screen lands at top 1800, bottom 1920.
	 */
	public void layoutFab() {
		left = 0;
		right = left + floatingButton.getWidth();

		AppLog.debug("b:" + bottom + " screenHeight:" + screenHeight + "_" + screenWidth);
		if (bottom > screenHeight) {
			bottom = screenHeight;
		}
		top = bottom - floatingButton.getHeight();

		floatingButton.layout(left, top, right, bottom);
		AppLog.debug("init:" + left + " _" + top + "_" + right + "_" + bottom);
	}

	/**
	 * Summed horizontal and vertical travel from the press point in the current gesture.
	 */
	private static int moveDistance;

	/**
	 * 初始化音量悬浮按钮和音量调节控件
	 */
	public void initFab() {
		// The button stays invisible until the init message shows it a second later.
		floatingButton =  (ImageView) activity.findViewById(R.id.fb_vol);
		floatingButton.setVisibility(View.INVISIBLE);

		floatingButton.setOnTouchListener(this);
		floatingButton.setOnClickListener(this);
		floatingButton.setOnLongClickListener(this);
		// Get screen height and width
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		AppLog.debug("finish init floatingActionButton:" + floatingButton + "_" + screenWidth + "_" + screenHeight
				+ "t:" + top + "_" + bottom + "_" + left + "_" + right);
		// 1 for landscape, 2 for portrait or square.
		int orientation = screenWidth > screenHeight ? 1 : 2;
		// Zero top and bottom means no position was stored yet, so the button starts with its
		// bottom at mid-screen.
		if (top == 0 && bottom == 0) {
			bottom = screenHeight / 2;
			AppLog.debug("init height:"+top+" "+screenHeight/2);
		}else{
			if(lastOrientation!=orientation){
				// After a rotation the old bottom is taken as a fraction of the new width, which
				// is the old height: portrait 1080x1920 with bottom 960 turns into landscape
				// 1920x1080 with 960/1920 = 0.5, so the new bottom is 540.
				float position = bottom/(float)screenWidth;
				AppLog.debug("position:"+position);
				bottom = (int)(screenHeight*position);
				AppLog.debug("position2:"+bottom/(float)screenHeight);
				top = bottom - floatingButton.getHeight();
				AppLog.debug("top change to :"+top+"_"+bottom);
			}
		}
		lastOrientation = orientation;
		handler.sendEmptyMessageDelayed(init, 1000);
		volumeShow = (TextView) activity.findViewById(R.id.volume_show);
		volumeSeekBar = (VerticalSeekBar) activity.findViewById(R.id.volume_progressbar);
		volLayout = (LinearLayout) activity.findViewById(R.id.lay_vol);
		mainVolLayout = (LinearLayout) activity.findViewById(R.id.lay_main_vol);
		vol7900Layout = (LinearLayout) activity.findViewById(R.id.lay_vol_7900);
		vol7900Layout.setVisibility(View.GONE);
		// The panel starts hidden; this also stores false in ModeActivity.volumeShown.
		setVolumeVisible(false);

		volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekBarListener() {
			@Override
			public void onStopTracking(VerticalSeekBar seekBar) {
				volumeShow.setText("" + volumeValues[0]);
		        lastTouchTime = System.currentTimeMillis();
				DeviceManager.getInstance();
				DeviceManager.getState().setMainVolume(volumeValues[0]);
				sendVolumeCommand(false);
			}

			@Override
			public void onStartTracking(VerticalSeekBar seekBar) {
				lastTouchTime = System.currentTimeMillis();

			}

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {

				resetHideTimer();
				// Marks the main slider as active so sendVolumeCommand builds the main-volume
				// frame.
				activeVolumeIndex = 0;
				if (fromUser) {
			        lastTouchTime = System.currentTimeMillis();
				}
				
				// Programmatic changes only restart the hide timer; user changes that differ from
				// the last value are stored and sent.
				if (fromUser && volumeValues[0] != progress) {
					volumeValues[0] = progress;
					volumeShow.setText("" + progress);
					DeviceManager.getInstance();
					DeviceManager.getState().setMainVolume(progress);
					sendVolumeCommand(true);
				}
			}
		});

		DeviceManager.getInstance();
		volumeShow.setText("" + DeviceManager.getState().getMainVolume());
		DeviceManager.getInstance();
		volumeSeekBar.setMax(DeviceManager.getState().getMainVolumeMax());
		DeviceManager.getInstance();
		volumeSeekBar.setProgress(DeviceManager.getState().getMainVolume());

		// Runs after the main slider is set up and after the layouts it toggles have been found.
		initVolumeViews();

	}

	public VolumeFloatController(Activity activity) {
		this.activity = activity;
		// Registers this instance to receive onBuffer, onStart and onEnd through ModeActivity.
		ModeActivity.setDecodeCallback(this);
		
	}

	@Override
	public void onClick(View v) {
		// A tap toggles the panel from the shared flag; onTouch lets a tap through but consumes a
		// drag of 10 px or more.
		boolean vis = ModeActivity.volumeShown;
		if (!vis) {
			setVolumeVisible(ModeActivity.volumeShown = true);

		} else {
			if (!vis) {
				return;
			}
			setVolumeVisible(ModeActivity.volumeShown = false);

		}

	}

	/**
	 * Reporting the long click as handled; the long-press action itself comes from the 800 ms
	 * handler message.
	 */
	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	@Override 
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The down point is kept apart so moveDistance measures the whole gesture while
			// lastRawX and lastRawY advance with every move.
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			downRawX = lastRawX;
			downRawY = lastRawY;

			AppLog.debug("action down");
			// 800ms内未抬起或移动则视为长按
			handler.sendEmptyMessageDelayed(longClick, 800);

			break;

		case MotionEvent.ACTION_MOVE:

			// Moves by the change since the previous event and writes the result into the static
			// position fields that layoutFab and initFab read.
			int dx = (int) (event.getRawX() - lastRawX);
			int dy = (int) (event.getRawY() - lastRawY);

			left = v.getLeft() + dx;

			bottom = v.getBottom() + dy;

			right = v.getRight() + dx;

			top = v.getTop() + dy;

			// 下面判断移动是否超出屏幕

			if (left < 0) {
				// A left of -15 becomes 0 with right set to the width, so dragging past an edge
				// pins the button there without changing its size.
				left = 0;
				right = left + v.getWidth();
			}
			if (top < 0) {
				top = 0;
				bottom = top + v.getHeight();

			}
			if (right > screenWidth) {
				right = screenWidth;
				left = right - v.getWidth();

			}

			if (bottom > screenHeight) {
				bottom = screenHeight;
				top = bottom - v.getHeight();
			}
			v.layout(left, top, right, bottom);

			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();

			// The distance is |x - downX| + |y - downY|, so a diagonal drag of +20 px right and
			// -20 px up gives 40 and is not taken for a tap.
			moveDistance = Math.abs((int) (event.getRawX() - downRawX)) + Math.abs((int) (event.getRawY() - downRawY));
			v.postInvalidate();
			AppLog.debug("start move distance:" + moveDistance);
			// More than 10 px of travel cancels the pending long press.
			if (moveDistance > 10) {
				handler.removeMessages(longClick);
			}
			break;

		case MotionEvent.ACTION_UP:
			// Recomputed at release from the down point; the button then snaps back to the left
			// edge at its new height.
			moveDistance = Math.abs((int) (event.getRawX() - downRawX)) + Math.abs((int) (event.getRawY() - downRawY));
			handler.removeMessages(longClick);
			layoutFab();
			// Travel of 6 right and 4 down gives 10, so the event is consumed and not taken as a
			// click; 4 right and 3 down gives 7 and the tap toggles the panel.
			if(moveDistance>=10){
				return true;
			}
			break;

		}
		return false; // 此处必须返回false，否则OnClickListener获取不到监听
	}

}
