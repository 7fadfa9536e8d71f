/*
 * Remote-control screen for a Bluetooth device. It builds a RemoteControlPanel as its view,
 * listens to BluetoothManager connection callbacks, and runs one Handler that receives device
 * payloads and also drives timed work. On connect it makes the device the panel's command writer
 * and starts a handshake on message 9 that alternates two frames, up to ten sends. The first reply
 * either marks a supported device ready or, for an OK frame, opens MainActivity. Once the device
 * is ready, frames pass through unpackData: 'A' frames change the source mode and the others are
 * routed to the panel by their type byte.
 */
package com.sz.fensaro.ewaylink;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.rotate.rotate.BTClientActivity;
import com.fensaro.rotate.rotate.MApplication;
import com.fensaro.rotate.rotate.MainActivity;
import com.fensaro.rotate.rotate.swat.R;
import com.sz.fensaro.ewaylink.view.RemoteControlPanel;
import com.sz.fensaro.ewaylink.view.RemoteController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bluetooth.BluetoothManager;
import app.bluetooth.BtConnectionListener;
import app.bluetooth.BtDevice;
import app.compat.ActivityCompat;
import app.carcontrol.AtProtocol;
import app.carcontrol.LocationStore;
import app.permission.PermissionChecker;
import bluetooth.util.DebugLog;
import log.AppLog;

public class RemoteActivity extends Activity {
	private static final String[] messageNames = new String[] { "MESSAGE_NULL", "MESSAGE_STATE_CHANGE", "MESSAGE_READ_MOD", "MESSAGE_WRITE", "MESSAGE_CONNECT_DEVICE_NAME",
			"MESSAGE_TOAST", "MESSAGE_TITLE", "MESSAGE_CONNECT_FAIL", "MESSAGE_BACKGROUND", "MESSAGE_READ_INFO" };
	/**
	 * Static, so it is shared by every instance; it is set through setDeviceReady and cleared in
	 * onDestroy. Until it is true, data frames are treated as handshake replies.
	 */
	private static boolean isReady = false;
	private static boolean isInitialized = true;
	private static boolean isGpsPermissionGranted = false;
	private static boolean isBtEnable = false;
	private static final int[] buttonIcons = { R.drawable.vol_inc_btn, R.drawable.former_btn_source, R.drawable.play_btn_source, R.drawable.next_btn_source,
			R.drawable.vol_dec_btn };

	private RemoteController remoteView;
	static int currentMode = -1;
	

	/**
	 * Static count of handshake sends for the current connection; state 3 resets it to 0, and
	 * message 9 stops rescheduling itself at 10.
	 */
	private static int connectRetryCount = 0;

	private Handler handler;
	/**
	 * Counts volume steps in a row at which the volume already equals the target.
	 */
	private int stableCount = 0;

	/**
	 * True from onCreate or onResume until onPause; disconnects and failures trigger toasts and
	 * picker retries only while it is true.
	 */
	private boolean isOnTop = false;


	/**
	 * The connected device: set on state 3 and cleared on disconnect and in onDestroy; its address
	 * is passed to MainActivity.
	 */
	private BtDevice bleDevice = null;
	/**
	 * Reassembly state for type-5 'B' frames split across reads: a buffer of packLength bytes,
	 * filled up to packOffset while packing is true.
	 */
	private byte[] packBuffer;
	private int packOffset;
	private int packLength;
	private TextView hintView;

	private void bindHandler() {

		remoteView.animateEqualizer(handler);

	}
	
   private void updateView(){
	   
   }

	boolean packing = false;


	/**
	 * True from connectDevice until onActivityResult; a disconnect while in the background then
	 * leaves the activity open instead of finishing it.
	 */
	private boolean startingBt = false;

	/**
	 * * 蓝牙连接回调
	 */
	private BtConnectionListener bleCallback = new BtConnectionListener() {

		@Override
		public void onListening(BtDevice bleDevice) {
			DebugLog.logInfo("onBleConnect:" + bleDevice);

		}

		@Override
		public void onConnectionLost(BtDevice bleDevice) {
			DebugLog.logInfo("onBleDisconnect:" + bleDevice);
		}

		@Override
		public void onStateChanged(BtDevice bleDevice, int stateCode) {
			DebugLog.logInfo("Remote onConnectStateChange:" + bleDevice.toString());

			switch (stateCode) {
			case 3: { // connected

				// The device is marked not ready so its next frames are read as handshake replies.
				setDeviceReady(false);
				remoteView.getDeviceState().clear();
				
				
				// From here the device delivers its payloads to this handler and receives the
				// panel's commands.
				RemoteActivity.this.bleDevice = bleDevice;
				bleDevice.setHandler(handler);
				remoteView.setCommandWriter(bleDevice);
				connectRetryCount = 0;
				
				// Any pending handshake is cancelled and restarted after 500 ms; with the count
				// reset to 0 just above, a reconnect begins with headerFrame.
				handler.removeMessages(9);
				handler.sendEmptyMessageDelayed(9, 500);

				String toast = bleDevice.getName();
				// An empty name falls back to the device address in the toast.
				if (toast.equals(""))
				{
					toast = bleDevice.getAddress();
				}

				Toast.makeText(getApplicationContext(), getString(R.string.Connected_to) + toast, Toast.LENGTH_SHORT).show();

			}
				break;
			case 5: { // disconnected

				// The device reference is dropped and the panel gets no writer. In the background
				// the activity finishes unless the picker was started from here; in front it shows
				// a toast and reopens the picker.
				bleDevice.disconnect();
				RemoteActivity.this.bleDevice = null;
				setDeviceReady(false);
				remoteView.setCommandWriter(null);
				DebugLog.logInfo("isOnTop " + isOnTop + " startBt:" + startingBt);
				if (!isOnTop)
				{
					if (!startingBt)
					{
						finish();
					}
					return;
				}
				showToast(R.string.Device_connection_was_lost);
				connectDevice();
			}
				break;
			case 4: // connect failed

				// A failure in the background is ignored; in front the picker reopens.
				if (!isOnTop)
				{
					return;
				}
				showToast(R.string.Unable_to_connect_device);
				connectDevice();

				break;
			default:
				break;
			}

		}

	};

	/**
	 * Checks the Bluetooth permissions and requests the missing ones.
	 */
	
	private void requestBluetoothPermissions() {
	    // Already granted permissions are only passed to onPermissionGranted; the denied ones are
	    // requested together with code 111, whose answer arrives in onRequestPermissionsResult.
	    String[] permissions = {
	        Manifest.permission.BLUETOOTH_CONNECT,
	        Manifest.permission.BLUETOOTH_SCAN
	    };
	    List<String> deniedPermissions = new ArrayList<>();
	    for (String permission : permissions) {
	        if (PermissionChecker.checkPermissionOp(this, permission) == PackageManager.PERMISSION_GRANTED) {
	            onPermissionGranted(permission);
	        } else {
	            deniedPermissions.add(permission);
	            AppLog.warn("permisstion:" + permission);
	        }
	    }
	    if (!deniedPermissions.isEmpty()) {
	        ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 111);
	    }
	}


	/**
	 * Must run after remoteView is created, because the handler is handed to the panel at the end.
	 * Messages 4, 5 and 100 carry a name, a toast and data; 9, 11, 12 and 13 reschedule themselves
	 * as timers; 10 opens the picker and 14 binds the equalizer.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what >= 0 && msg.what < messageNames.length) {
					String messageName = messageNames[msg.what];
				}

				switch (msg.what) {
				case 4: { // device name received
					remoteView.sendCommand(AtProtocol.toneFrame);
					remoteView.setSongName(msg.getData().getString("device_name"));
					remoteView.setPlaying(true);
				}
					break;
				case 5: { // toast

					remoteView.setCommandWriter(null);
					remoteView.setPlaying(false);
					Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();

				}
					break;
				case 100: // data ready
					// An arg1 of -1 drops the message; non-'A' frames must be at least 3 bytes
					// long before bytes 1 and 2 are read.
					if (msg.arg1 == -1)
						break;
					byte[] datas = (byte[]) msg.obj;
					byte[] buffer = unpackData(datas);
					
					// When unpackData returns null, the raw bytes are decoded instead, so the
					// handshake checks still see a partial or unknown frame; both use the platform
					// default charset.
					String dataPack = buffer != null ? new String(buffer, 0, buffer.length) : new String(datas);
					DebugLog.logInfo("MESSAGE_DATA_READY PACK:" + dataPack + " HEX:" + DebugLog.bytesToHex(buffer));
					if (buffer == null)
					{
						
						if (isReady)
						{
							//maybe some package not intact
							break;
						}
					}
					if (isReady) {
						if (buffer[0] == 'A') {

							// Below 16, a mode equal to the panel's current mode is ignored; 16
							// and up is always applied again. Any mode other than 1 also marks the
							// panel playing.
							int mode = AtProtocol.parseCommand(dataPack);
							// Only an exact "AT+LOC" frame turns location support on; the
							// supported-device reply during the handshake turns it off.
							if (dataPack.equals("AT+LOC")) {
								DebugLog.logDebug("surpport loc:");
								LocationStore.getInstance().setShowLocationSupport(true);
							}

							if (mode != 1) {
								remoteView.setPlaying(true);
							}
							if (mode < 16) {
								if (mode == remoteView.getMode()) {
									break;
								}
							}

							remoteView.setSourceMode(mode);
							updateView();
						} else {
							if (buffer.length < 3) {
								break;
							}
							DebugLog.logInfo("on dataB buff2:" + buffer[2] + " buf[1]" + buffer[1] + " currentMod:" + remoteView.getMode());
							// A count of 0 is dropped; it is read unsigned, so counts of 128 and up
							// are kept.
							if ((buffer[2] & 0xFF) < 1)
							{
								break;
							}
							// The type byte buffer[1] selects the handler. Types 1 and 3 are
							// always handled, type 2 only in panel mode 4, and types 4, 5 and 7
							// only in mode 2; other values do nothing.
							if (buffer[1] == 1) {
								DebugLog.logDebug("vol data:" + DebugLog.bytesToHex(buffer));
								remoteView.handleStatus(buffer);
								

							} else if (buffer[1] == 2) {
								if (remoteView.getMode() == 4) {
									handleModeData(buffer);
								}

							} else if (buffer[1] == 3) {
								handleEffectData(buffer);
							} else if (buffer[1] == 4) {
								if (remoteView.getMode() == 2) {
									applySettingData(buffer);
								}

							} else if (buffer[1] == 5) {
								if (remoteView.getMode() == 2) {
									handleId3Info(buffer);
								}
							} else if (buffer[1] == 6) {
								remoteView.getMode();
							} else if (buffer[1] == 7) {
								if (remoteView.getMode() == 2) {
									handleExtraData(buffer);
								}
							}
						}
					} else {
						// A supported-device reply ends the handshake and marks the device ready.
						// An OK frame ends it and hands over to MainActivity, which finishes this
						// screen. Any other reply leaves the handshake retrying.
						if (AtProtocol.isSupportedDevice(dataPack)) {
							LocationStore.getInstance().setShowLocationSupport(false);
							setDeviceReady(true);

							DebugLog.logInfo("is surpport device..");
							handler.removeMessages(9);

						} else if (AtProtocol.isOkFrame(datas)) {
							
							handler.removeMessages(9);
							openMainActivity();
						}
					}
					break;
				case 9: {
					// alternate the two handshake frames until the device answers
					byte[] d_pack = null;
					// Even counts send headerFrame, odd counts frameCodeStatus; a new connection starts
					// at 0, so headerFrame goes first.
					if (connectRetryCount % 2 == 1) {
						d_pack = AtProtocol.frameCodeStatus;
						DebugLog.logInfo("write connect..." + DebugLog.bytesToHex(d_pack));
						remoteView.sendCommand(d_pack);
					} else {
						d_pack = AtProtocol.headerFrame;
						DebugLog.logInfo("write connect..." + DebugLog.bytesToHex(d_pack));
						remoteView.sendCommand(d_pack);
					}

					// Ten sends in all, at 0.5 s after connect and then every 2.5 s, the last at
					// about 23 s.
					connectRetryCount++;

					if (connectRetryCount < 10) {
						sendEmptyMessageDelayed(9, 2500);
					}
				}
					break;
				case 10:
					connectDevice();
					break;
				case 11:
				    // Repeats while running: it reschedules itself with the current timeout and
				    // then shortens it by 50 ms down to 200, e.g. 400 gives 350, 300, 250, 200,
				    // then stays at 200.
				    sendEmptyMessageDelayed(11, remoteView.getTimeout());
				    if (remoteView.getTimeout() > 200)
				    {
				        remoteView.setTimeout (remoteView.getTimeout() - 50);
				    }


					remoteView.seekForward();
					break;
				case 12:
				         // The same accelerating repeat as message 11, seeking backward.
				         sendEmptyMessageDelayed(12, remoteView.getTimeout());
				         if (remoteView.getTimeout() > 200)
				         {
				             remoteView.setTimeout (remoteView.getTimeout() - 50);
				         }

					remoteView.seekBackward();
					break;
				case 13: {
					// step the volume towards the target and send it

					int absV = 0;

					if (remoteView.getVolume() != remoteView.getSubMode())
					{
						remoteView.setLastVolTime(SystemClock.elapsedRealtime());
						// The step is a fifth of the gap to getSubMode(), at least 1. E.g. volume
						// 0 toward 12 goes to 2, then 4, then rises by 1 because a gap of 8
						// divides to 1.
						absV = Math.abs(remoteView.getVolume() - remoteView.getSubMode()) / 5;
						if (absV == 0)
                        {
						    absV = 1;
                        }
                        if (remoteView.getVolume() > remoteView.getSubMode())
                        {
                            remoteView.setVolume (remoteView.getVolume() - absV);
                        }else{
                            remoteView.setVolume(remoteView.getVolume() + absV);
                        }
					}

					// Writes into the AtProtocol.volumeFrame array itself; the cast keeps only
					// the low 8 bits of the volume.
					byte[] d_pack = AtProtocol.volumeFrame;
					d_pack[3] = (byte) remoteView.getVolume();
					remoteView.setPosition(remoteView.getVolume());
					remoteView.sendCommand(d_pack);
					DebugLog.logInfo("no changeTime:" + stableCount + " currentVol:" + remoteView.getVolume() + " targetVol:" + remoteView.getSubMode() + "VOL ABS:" + absV);
					// While the volume is still moving the counter resets and the next step
					// follows after getAnimDelay(). Once the volume is at the target, the same
					// frame is resent until stableCount reaches 5.
					if (remoteView.getVolume() != remoteView.getSubMode())
					{
						stableCount = 0;
					}
					else
					{
						stableCount++;
						if (stableCount < 5)
						{
							sendEmptyMessageDelayed(13, remoteView.getAnimDelay());
						}
						
						break;
					}
					sendEmptyMessageDelayed(13, remoteView.getAnimDelay());
				}
					break;

				case 14:
					bindHandler();
					break;

				}
			}

		};
		
		
		
		remoteView.setHandler(handler);
		
	}

	/**
	 * 需要动态权限查询的
	 */
	private boolean hasBluetoothPermissions() {
	    // Below API 31 (Android 12) this is true without checking; from then on both
	    // BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted.
	    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || 
	           (PermissionChecker.checkPermissionOp(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
	            PermissionChecker.checkPermissionOp(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Permission获取成功的回调
	 */
	private void onPermissionGranted(String permission) {
	    AppLog.info("onPermissionGranted:" + permission);
	    switch (permission) {
	        case Manifest.permission.ACCESS_FINE_LOCATION:
	            break;
	        default:
	            break;
	    }
	}


	/**
	 * Returns a complete frame or null. 'A' frames and 'B' frames whose type is not 5 pass through
	 * whole. Type 5 is collected across calls into data[2] + 3 bytes, the count read unsigned
	 * (count 10 gives 13, count 200 gives 203); while
	 * collecting, every chunk is appended whatever its first byte, and bytes past the end are
	 * dropped. Other leading bytes, 'B' frames of 3 bytes or fewer and any exception give null.
	 */
	private byte[] unpackData(byte[] data) {
		DebugLog.logInfo("packbuf ispacking:" + packing + " buff:" + DebugLog.bytesToHex(data));

		// An empty array throws at data[0] and is caught, so the result is null.
		try {
			if (!packing) {
				if (data[0] == 'A')
					return data;
				if (data[0] == 'B' && data.length > 3) {
					if (data[1] != 5) {
						return data;
					}
					// The count byte is read unsigned, so count is the number of bytes after the
					// first three.
					packLength = (data[2] & 0xFF) + 3;
					packBuffer = new byte[packLength];
					packOffset = 0;
					packing = true;

					// A first chunk that already holds the whole frame returns at once; otherwise
					// packing stays true and the next call continues at packOffset.
					for (int i = 0; i < data.length; i++) {
						packBuffer[packOffset] = data[i];
						packOffset++;
						if (packOffset == packLength) {
							packing = false;
							return packBuffer;
						}
					}

				} else {

				}
			} else {

				for (int i = 0; i < data.length; i++) {
					packBuffer[packOffset] = data[i];
					packOffset++;
					if (packOffset == packLength) {
						packing = false;
						return packBuffer;
					}
				}
			}

		} catch (Exception e) {

		}

		return null;
	}

	private void applySettingData(byte[] buffer) {
		remoteView.stateTextFor(buffer);
		DebugLog.logInfo("setBluetootch:");
	}
	
	
	/**
	 * Sets the shared static flag and the panel's playing state together; case 100 uses the flag
	 * to choose between handshake and data handling.
	 */
	private void setDeviceReady(boolean ready)
	{
		isReady = ready;
		remoteView.setPlaying(ready);
		if (ready)
		{
			updateView();
		}
	}

	private void handleModeData(byte[] buffer) {

		remoteView.handleRadioInfo(buffer);

	}

	private void handleEffectData(byte[] data) {

		remoteView.handleUsbInfo(data);
		updateView();


	}

	



	private void updateStatusVisibility()
	{
			// Called from onResume and on configuration changes, so hintView must already be found
			// in onCreate.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				hintView.setVisibility(View.GONE);
			}else{
				hintView.setVisibility(View.VISIBLE);
			}
	}

	private void showToast(int res)// 显示Toast
	{
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	
		updateStatusVisibility();
	}
	

	private void openMainActivity()
	{
		
		// Clearing BT mode makes a later WelcomActivity launch open ModeActivity instead of this
		// screen. The MAC extra is added only when a device is set, and finish() runs even when
		// starting the activity throws.
		LocationStore.getInstance().setBtMode(false);
		try
		{
			
			Intent intent = new Intent(this, MainActivity.class);
			
			if (bleDevice != null)
			{
			   intent.putExtra("mac", bleDevice.getAddress());
			}
			
			startActivity(intent);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		finish();
	}
	
	
	private void connectDevice()
	{
		// startingBt is set on both paths and cleared only in onActivityResult. The delayed picker
		// request (message 10) is cancelled first so the picker does not open twice.
		startingBt = true;
		handler.removeMessages(10);
		if (hasBluetoothPermissions()) {
			startActivityForResult(new Intent(this, 
					com.fensaro.rotate.rotate.BTClientActivity.class), 1);
		} else {
			requestBluetoothPermissions();
		}

	}

	private void handleId3Info(byte[] bytes)
	{
		// Needs more than 5 bytes and a field byte of 1, 2 or 3; the text is everything from index
		// 4 on, decoded as UTF-8.
		if (bytes.length > 5 && (bytes[3] ==1||bytes[3] == 2||bytes[3]==3 ))
		{
			// 取出传过来的数据，并解码转换成字符串Strings，并显示
			byte[] textBytes = Arrays.copyOfRange(bytes, 4, bytes.length);
			try
			{
				String info = new String(textBytes, "UTF-8");
				DebugLog.logInfo(bytes[3]+"get id3 info:" + info);
				if (bytes[3] == 1)
				{
					remoteView.setAlbumTitle(info);
				}else if (bytes[3] == 2)
				{
					remoteView.setArtistName(info);
				}else {
					remoteView.setTrackTitle(info);
				}
				

			} catch (UnsupportedEncodingException e)
			{

				e.printStackTrace();
			}

		}
	}

	private void handleExtraData(byte[] data)
	{
		remoteView.writeBytes(data);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		DebugLog.logDebug("onActivityResult :" + requestCode + " resultCode:" + resultCode + " data:" + data);

		// Any result from the picker, whatever its code, clears startingBt, so a later disconnect
		// in the background finishes the activity again.
		startingBt = false;

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// remoteView must exist before initHandler hands it the handler and before the state-3
		// call below uses it.
		this.remoteView = new RemoteControlPanel(this);

		setContentView(this.remoteView.getView());

		isInitialized = true;

		int widthPixel = this.getResources().getDisplayMetrics().widthPixels;

		// A missing adapter only shows a toast; setup continues.
		if (BluetoothManager.getInstance().getAdapter() == null) {

			remoteView.setPlaying(false);
			Toast.makeText(this, getString(R.string.Bluetooth_is_not_available), Toast.LENGTH_LONG).show();

		}

		BluetoothManager.getInstance().addListener(bleCallback);

		((MApplication) getApplication()).registerActivity(this);


		isOnTop = true;

		initHandler();

		// With no connected client and no car location shown, the picker opens after 1.5 s; a
		// link that is already up (ModeActivity hands over a remote unit) is taken like a new one.
		if (BluetoothManager.getInstance().getConnectClient() == null) {
			if (!remoteView.isLocationViewShown()) {

				Toast.makeText(this, R.string.select_device, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(10, 1500);
			}
		} else {
			bleCallback.onStateChanged(BluetoothManager.getInstance().getConnectClient(), 3);
		}
	
		
		// Looked up after setContentView; updateStatusVisibility in onResume needs it.
		hintView = (TextView) findViewById(R.id.textView2);
		DebugLog.logDebug("onCreate");

	}

	@Override
	protected void onDestroy() {

		DebugLog.logDebug("remote onDestroy");

		// Disconnecting here and clearing the static ready flag makes the next instance start from
		// the handshake; the handler's pending messages (picker, seek, volume, handshake) are
		// dropped with the screen.
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (bleDevice != null) {
			bleDevice.disconnect();
			bleDevice = null;
		}
		
	
		isReady = false;
		BluetoothManager.getInstance().removeListener(bleCallback);
		((MApplication) getApplication()).unregisterActivity(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		DebugLog.logDebug("==onKey down:" + event);

		// Back first returns the panel to its main view. On the main view in main mode it sends
		// the user to the home screen and returns false. Other cases get the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{

			if (!remoteView.isMainShown())
			{
				remoteView.setMainShown(true);
				return false;
			}

			if (remoteView.isMainMode())
			{
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}



	@Override
	public void onPause() {

		super.onPause();
		isOnTop = false;
		DebugLog.logDebug("rem onPause");
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    // Only request code 111 is handled; each result is logged or passed to
	    // onPermissionGranted.
	    if (requestCode == 111 && grantResults.length > 0) {
	        for (int i = 0; i < grantResults.length; i++) {
	            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
	                onPermissionGranted(permissions[i]);
	            } else {
	                AppLog.warn("permission denny:" + permissions[i]);
	            }
	        }
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnTop = true;
		DebugLog.logDebug("rem onResume");
		this.updateStatusVisibility();
		remoteView.resume();
		
	}

}
