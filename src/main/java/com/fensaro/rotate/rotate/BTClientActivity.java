/*
 * Lets the user scan for, pair, unpair and connect Bluetooth devices, and shows the app and MCU
 * versions. onCreate wires two DeviceAdapter lists, bonded and scanned, to BluetoothManager and
 * registers a scan callback and a connection listener. It then finishes at once if Bluetooth is
 * missing or off, and otherwise starts discovery. Scan events come back through uiHandler, which
 * reloads the matching list. Connection state changes show toasts, and state 3 returns RESULT_OK
 * and closes the screen. On resume, if BLE is supported, location permission and location being on
 * are checked before discovery starts.
 */
package com.fensaro.rotate.rotate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.BTListView;
import com.fensaro.rotate.rotate.view.ChatView;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.BluetoothManager;
import app.bluetooth.BtConnectionListener;
import app.bluetooth.BtDevice;
import app.bluetooth.BtScanListener;
import app.carcontrol.LocationStore;
import app.eq.DeviceManager;
import list.DeviceAdapter;
import log.AppLog;
import app.permission.PermissionChecker;
import app.compat.ActivityCompat;

/**
 * 
 * 类名称：BTClientActivity 类描述：蓝牙搜索界面
 * 
 */
public class BTClientActivity extends Activity {

	/**
	 * Static flag: true from onCreate until onDestroy.
	 */
	public static boolean isRunning = false;

	private DeviceAdapter newDevicesAdapter;
	private DeviceAdapter pairedDevicesAdapter;
	private BTListView pairedDevicesList;

	private BTListView newDevicesList;
	private ProgressBar scanProgress;
	private ImageView locationSwitch;
	private ImageView scanBackImage;
	private LinearLayout locationRow;
	private TextView newDevicesTitle;
	private TextView appVersionText;
	private TextView mcu0VersionText;
	private TextView mcu1VersionText;
	private ImageView backButton;
	private TextView discoverableText;
	private ImageView enableSwitch;
	private boolean locationAsked;

	private android.widget.AdapterView.OnItemClickListener pairedClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stop scanning before connecting
			BluetoothManager.getInstance().stopScan();
			// The position is checked against the bonded list, because that list can shrink
			// between display and tap; taps past its end do nothing.
			if (position < BluetoothManager.getInstance().getBoundedDevices().size()) {
				BtDevice device = (BtDevice) BluetoothManager.getInstance().getBoundedDevices().get(position);
				String address = device.getAddress();
				BluetoothManager.getInstance().startConnect(address);
			}
		}
	};
	private AdapterView.OnItemLongClickListener pairedLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A valid row opens a confirmation dialog whose positive button removes the bond.
			// Returning true consumes the long press, while false for a stale row lets normal
			// handling continue.
			if (position < BluetoothManager.getInstance().getBoundedDevices().size()) {
				final String address = ((BtDevice) BluetoothManager.getInstance().getBoundedDevices().get(position)).getAddress();
				new AlertDialog.Builder(BTClientActivity.this).setMessage(R.string.unpair_title)
						.setPositiveButton(R.string.button_positive_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BluetoothManager.getInstance().removeBond(address);
							}
						}).setNegativeButton(R.string.button_negative_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				return true;
			}
			return false;
		}
	};

	private android.widget.AdapterView.OnItemClickListener newClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < BluetoothManager.getInstance().getScannedDevices().size()) {
				String address = ((BtDevice) BluetoothManager.getInstance().getScannedDevices().get(position)).getAddress();
				// A false return from connect is reported with the busy toast, and nothing else
				// happens.
				if (!BluetoothManager.getInstance().connect(address)) {
					Toast.makeText(BTClientActivity.this, R.string.toast_info_busy, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	TextView scanButton;
	int scanState = 0;
	int pairState = 0;
	/**
	 * Created without a Looper, so it is bound to the thread that builds the activity, and
	 * listener callbacks post here so that list reloads run on that thread. A what value of 1
	 * reloads the scanned list, and any other value reloads the bonded list.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				newDevicesAdapter.setDevices(BluetoothManager.getInstance().getScannedDevices());
			} else {
				pairedDevicesAdapter.setDevices(BluetoothManager.getInstance().getBoundedDevices());
			}
		}
	};
	private BtScanListener bluetoothListener = new BtScanListener() {
		@Override
		public void onDeviceFound(BtDevice newDevice) {
			AppLog.log("onBluetoothNewDeviceAdd");
			uiHandler.sendEmptyMessage(1);
		}

		@Override
		public void onScanFinished() {
			// Scan start and finish only switch the button text and progress bar through
			// setScanning.
			setScanning(false);
		}

		@Override
		public void onBonded(String connectAddr) {
		}

		@Override
		public void onBluetoothOn() {
			// Turning Bluetooth off also empties both lists through updateBluetoothState.
			updateBluetoothState();
		}

		@Override
		public void onScanModeChanged() {
		}

		@Override
		public void onBoundedDeviceAdded(BtDevice boundedDevice) {
			AppLog.log("onBluetoothPairDeviceAdd");
			uiHandler.sendEmptyMessage(0);
		}

		@Override
		public void onScanStarted() {
			setScanning(true);
		}

		@Override
		public void onBluetoothOff() {
			updateBluetoothState();
		}

		@Override
		public void onBoundedDeviceRemoved(BtDevice boundedDevice) {
			AppLog.log("onBluetoothPairDeviceRemove");
			uiHandler.sendEmptyMessage(0);
		}

		@Override
		public void onScannedDeviceRemoved(BtDevice device) {
			AppLog.log("onBluetoothNewDeviceRemove");
			uiHandler.sendEmptyMessage(1);
		}
	};

	private BtConnectionListener bleListener = new BtConnectionListener() {

		@Override
		public void onListening(BtDevice device) {
		}

		@Override
		public void onConnectionLost(BtDevice device) {
			AppLog.log("onBleDisconnect:" + device);
			// Version rows are hidden as soon as the link goes, both here and for state 5 below.
			findViewById(R.id.lay_version0).setVisibility(View.GONE);
			findViewById(R.id.lay_version1).setVisibility(View.GONE);
		}

		@Override
		public void onStateChanged(BtDevice device, int state) {
			AppLog.print("onConnectStateChange:" + state);
			// Both adapters redraw before the state is examined, so rows reflect every change,
			// including states with no toast.
			pairedDevicesAdapter.notifyDataSetChanged();
			newDevicesAdapter.notifyDataSetChanged();
			// 3: connected, 4: connect failed, 5: connection lost, 7: device not supported
			switch (state) {

			case 5:
				AppLog.log("STATE_CONNECT_LOST:" + device);
				findViewById(R.id.lay_version0).setVisibility(View.GONE);
				findViewById(R.id.lay_version1).setVisibility(View.GONE);
				showToast(R.string.Device_connection_was_lost);
				break;
			case 7:
				showToast(R.string.toast_device_unsupport);
				break;
			case 4:
				showToast(R.string.Unable_to_connect_device);
				break;
			case 3:
				// Replaces the RESULT_CANCELED set in onCreate, so the caller learns that a device
				// connected.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private boolean checkBluetoothReady() {
		// Returns false in two cases. With no adapter, a toast is shown. With Bluetooth off, the
		// system enable request starts with code 0. onCreate then finishes the screen, and
		// onActivityResult acts on code 1 only.
		if (!BluetoothManager.getInstance().hasAdapter()) {
			Toast.makeText(getApplicationContext(), getString(R.string.Bluetooth_is_not_available), Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
			Intent requestBtOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(requestBtOn, 0);
			return false;
		}

		return true;
	}

	private boolean isLocationEnabled() {
		try {
			// A LOCATION_MODE that is not off means location is on. If it is off or the setting is
			// missing, the answer falls back to whether the GPS or network provider is enabled.
			int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
			if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
				return true;
			}
		} catch (Settings.SettingNotFoundException err) {
			err.printStackTrace();
		}

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private void requestLocationPermission() {
		String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
		List<String> permissionsToRequest = new ArrayList<>();
		// An already granted permission is handled right away; otherwise it is requested with code
		// 2, which onRequestPermissionsResult matches, once per screen, so a denial does not bring
		// the request back on each resume.
		int result = PermissionChecker.checkPermissionOp(this, permissions[0]);
		if (result == PackageManager.PERMISSION_GRANTED) {
			handlePermission(permissions[0]);
		} else {
			permissionsToRequest.add(permissions[0]);
		}

		if (!permissionsToRequest.isEmpty() && !locationAsked) {
			locationAsked = true;
			ActivityCompat.requestPermissions(this,
					permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
					2);
		}
	}

	private String getAppVersion() {
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// Gives "V" plus versionName, so versionName 2.1 gives "V2.1"; if the package lookup
			// fails, the version label stays blank.
			version = "V" + packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void refreshAdapters() {
		newDevicesAdapter.setDevices(BluetoothManager.getInstance().getScannedDevices());
		pairedDevicesAdapter.setDevices(BluetoothManager.getInstance().getBoundedDevices());
	}

	private void updateBluetoothState() {
		if (BluetoothManager.getInstance().isBluetoothEnabled()) {
			enableSwitch.setImageResource(R.mipmap.switch_on);
		} else {
			enableSwitch.setImageResource(R.mipmap.switch_off);
			// With Bluetooth off, both lists are emptied, not just redrawn.
			pairedDevicesAdapter.clearDevices();
			newDevicesAdapter.clearDevices();
		}
	}

	private void updateLocationSwitch() {
		if (LocationStore.getInstance().isShowLocation()) {
			locationSwitch.setImageResource(R.mipmap.switch_on);
		} else {
			locationSwitch.setImageResource(R.mipmap.switch_off);
		}
	}

	private void handlePermission(String permission) {
		switch (permission) {
		case Manifest.permission.ACCESS_FINE_LOCATION:
			// If location is off, a dialog that cannot be cancelled sends the user to the location
			// settings (request code 1); otherwise discovery starts unless it is running.
			if (!isLocationEnabled()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.notifyTitle)
						.setMessage(R.string.gpsNotifyMsg)
						.setNegativeButton(R.string.button_negative_text,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}
						)
						.setPositiveButton(R.string.setting,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 转到手机设置界面，用户设置GPS
										Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivityForResult(intent, 1); // 设置完成后返回到原来的界面
									}
								}
						)
						.setCancelable(false)
						.show();
			} else if (!BluetoothManager.getInstance().isDiscovering()) {
				BluetoothManager.getInstance().startDiscovery();
			}
			break;
		default:
			break;
		}
	}

	private void setScanning(boolean scanning) {
		if (scanning) {
			// Progress bar visibility doubles as the scan state: the scan button's click handler
			// reads it to choose between stopping and starting discovery.
			scanButton.setText(R.string.button_stopscan_text);
			scanProgress.setVisibility(View.VISIBLE);
		} else {
			scanButton.setText(R.string.button_scan_text);
			scanProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/*
	 * find ui resource
	 */
	void initViews() {
		newDevicesTitle = (TextView) findViewById(R.id.title_new_devices);
		scanProgress = (ProgressBar) findViewById(R.id.progressBar1);
		locationSwitch = (ImageView) findViewById(R.id.btn_device_state);
		locationRow = (LinearLayout) findViewById(R.id.rela3);
		updateLocationSwitch();
		// The row holding the location switch appears only where LocationStore supports the
		// feature; the switch toggles the stored setting and redraws itself.
		locationRow.setVisibility(LocationStore.getInstance().isShowLocationSupported() ?
				View.VISIBLE : View.GONE);
		locationSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LocationStore.getInstance().toggleShowLocation();
				updateLocationSwitch();
			}
		});
		backButton = (ImageView) findViewById(R.id.blue_return_btn);
		enableSwitch = (ImageView) findViewById(R.id.btn_blue_enable_state);
		enableSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (BluetoothManager.getInstance().isBluetoothEnabled()) {
					BluetoothManager.getInstance().disableBluetooth();
				} else {
					BluetoothManager.getInstance().enableBluetooth();
				}
			}
		});
		discoverableText = (TextView) findViewById(R.id.discoverable_text);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Both lists and the switch are filled from the manager's current state, so the screen is
		// correct before any callback arrives.
		updateBluetoothState();
		refreshAdapters();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the return from the location settings screen opened by handlePermission;
		// discovery starts only if location has since been turned on.
		if (requestCode == 1) {
			if (isLocationEnabled()) {
				BluetoothManager.getInstance().startDiscovery();
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is not re-inflated on rotation here; only the shared chat view, when present,
		// is told its new orientation.
		ChatView chatView = MediaPlaybackManager.chatView;
		if (chatView != null) {
			chatView.setPortrait(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Called when the activity is first created. This is the place to call
	 * setContentView() and do other static set up (like calling
	 * findViewbyId()).
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
	 *            null.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		// Set up the activity UI
		setContentView(R.layout.blue_setting_scan);
		MediaPlaybackManager.finishActivities(this,false);

		// Default result; only a connection reaching state 3 replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);

		isRunning = true;

		scanButton = (TextView) findViewById(R.id.btn_scan);
		scanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scanProgress.getVisibility() == View.VISIBLE) {
					BluetoothManager.getInstance().stopScan();
				} else {
					BluetoothManager.getInstance().startDiscovery();
				}
			}
		});
		newDevicesAdapter = new DeviceAdapter(this);
		pairedDevicesAdapter = new DeviceAdapter(this);
		// Only the bonded list gets connect and disconnect buttons. adapterListener is a field
		// initialiser, so it is already set when onCreate runs, although it is declared at the end
		// of the class.
		pairedDevicesAdapter.setListener(adapterListener);
		pairedDevicesAdapter.showConnectButtons();

		newDevicesList = (BTListView) findViewById(R.id.new_devices);
		scanBackImage = (ImageView) findViewById(R.id.back_image);
		scanBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}

		});
		newDevicesList.setAdapter(newDevicesAdapter);
		TextView emptyText = new TextView(this);
		emptyText.setText(R.string.none_found);
		newDevicesList.setEmptyView(emptyText);
		newDevicesList.setOnItemClickListener(newClickListener);

		pairedDevicesList = (BTListView) findViewById(R.id.paired_devices);
		pairedDevicesList.setAdapter(pairedDevicesAdapter);
		pairedDevicesList.setOnItemClickListener(pairedClickListener);
		pairedDevicesList.setOnItemLongClickListener(pairedLongClickListener);
		pairedDevicesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		pairedDevicesList.setItemsCanFocus(false);
		initViews();
		// Listeners are registered before the readiness check, so an early finish still reaches
		// onDestroy, which unregisters them.
		BluetoothManager.getInstance().setCallback(bluetoothListener);
		BluetoothManager.getInstance().addListener(bleListener);
		((MApplication) getApplication()).registerActivity(this);
		// If Bluetooth is not ready, the screen closes and the version fields below are never
		// filled.
		if (!checkBluetoothReady()) {
			finish();
			return;
		} else {
			if (!BluetoothManager.getInstance().isDiscovering()) {
				BluetoothManager.getInstance().startDiscovery();
			}
		}

		// MCU versions are shown only when an MCU version string has been received and a device is
		// connected; otherwise the rows keep their layout visibility.
		if (!DeviceManager.getInstance().getMcu0Version().equals("") && BluetoothManager.getInstance().isConnected()) {
			findViewById(R.id.lay_version0).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_version1).setVisibility(View.VISIBLE);
			mcu0VersionText = (TextView) findViewById(R.id.tv_mcu0_version);
			mcu0VersionText.setText(DeviceManager.getInstance().getMcu0Version());
			mcu1VersionText = (TextView) findViewById(R.id.tv_mcu1_version);
			mcu1VersionText.setText(DeviceManager.getInstance().getMcu1Version());
		}
		appVersionText = (TextView) findViewById(R.id.tv_app_version);
		appVersionText.setText(getAppVersion());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		// Clearing the callback and removing the listener stops BluetoothManager from calling into
		// this destroyed screen's views.
		BluetoothManager.getInstance().setCallback(null);
		BluetoothManager.getInstance().removeListener(bleListener);
		((MApplication) getApplication()).unregisterActivity(this);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
												 String[] permissions,
												 int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,
				permissions,
				grantResults);
		// Only request code 2 from requestLocationPermission is handled, and each granted
		// permission is passed to handlePermission by its index.
		if (requestCode == 2 && grantResults.length > 0) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					handlePermission(permissions[i]);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatView chatView = MediaPlaybackManager.chatView;
		if (chatView != null) {
			chatView.setPortrait(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		}
		// The button and progress bar are resynced with the manager, since discovery may have
		// started or stopped while the screen was hidden.
		setScanning(BluetoothManager.getInstance().isDiscovering());
		// Location permission, and with it discovery from handlePermission, is only requested when
		// BLE is supported.
		if (BluetoothManager.getInstance().isBleSupported()) {
			requestLocationPermission();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (scanButton != null) {
			// The scanned-device list is emptied on each start, so it is refilled only by new scan
			// results.
			newDevicesAdapter.clearDevices();
		}
		MediaPlaybackManager.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The chat view stops only when no screen of the app remains in front.
		if (!ModeActivity.isAppInForeground(this)) {
			MediaPlaybackManager.stopChatView();
		}
	}

	private DeviceAdapter.DeviceActionListener adapterListener = new DeviceAdapter.DeviceActionListener() {

		@Override
		public void onConnectClick(BtDevice device) {
			BluetoothManager.getInstance().startConnect(device.getAddress());
		}

		@Override
		public void onDisconnectClick(BtDevice device) {
			// The manual-stop flag is set before the disconnect call, so it is already in place
			// when the manager sees the link drop.
			BluetoothManager.getInstance().setManualStop(true);
			device.disconnect();
		}

	};
}
