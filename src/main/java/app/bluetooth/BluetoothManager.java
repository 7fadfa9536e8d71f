/*
 * Central Bluetooth controller kept as one shared instance: init creates it, and start registers
 * the broadcast receivers and opens the store of the last connected address. It keeps two lists of
 * BtDevice wrappers, scanned and bonded, and moves a wrapper from one to the other as bond and
 * connection events arrive, reporting each change to a single scan callback. Connection states
 * reported through connectListener update the static connectState, are passed on to registered
 * listeners, and drive a reconnect loop run by the handler. Most paths branch on LE support: LE
 * scans go through BleScanner, otherwise classic discovery, bonding and serial listening are used.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import bluetooth.util.DebugLog;
import bluetooth.util.LastDeviceStore;

public class BluetoothManager {

	private BluetoothAdapter adapter;

	private static BluetoothManager instance;

	private static BleScanner leScanner;	//ble扫描工具

	private Context context;
	private BtScanListener callback;
	private LastDeviceStore lastDeviceStore;

	/**
	 * In LE mode entries are kept sorted by descending rssi by insertScannedClient; in classic
	 * mode they are appended in discovery order by addScannedDevice.
	 */
	private ArrayList scannedDevices = new ArrayList();
	/**
	 * Starts as emptyCallback and setCallback ignores null, so callback can be called without a
	 * null check anywhere in this class.
	 */
	private ArrayList boundedDevices = new ArrayList();
	private boolean receiverRegistered = false;
	/**
	 * Holds BtConnectionListener objects; reads and writes are made while holding this manager's
	 * monitor, the same lock taken by addListener and removeListener.
	 */
	private ArrayList listeners = new ArrayList();
	private BtScanListener emptyCallback = new BtScanListener() {
		@Override
		public void onBoundedDeviceAdded(BtDevice client) {
		}

		@Override
		public void onScannedDeviceRemoved(BtDevice bluetoothClient) {
		}

		@Override
		public void onBoundedDeviceRemoved(BtDevice bluetoothClient) {
		}

		@Override
		public void onBonded(String mac) {
		}

		@Override
		public void onBluetoothOn() {
		}

		@Override
		public void onScanModeChanged() {
		}

		@Override
		public void onScanFinished() {
		}

		@Override
		public void onDeviceFound(BtDevice client) {
		}

		@Override
		public void onScanStarted() {
		}

		@Override
		public void onBluetoothOff() {
		}
	};

	/**
	 * Only read on the LE scan path, where it gates connecting automatically to the last address
	 * when that device is seen.
	 */
	public static boolean autoConnect = true;
	private BtDevice connectClient;
	/**
	 * Static, so it is shared by every instance; it is written only by connectListener and read by
	 * connect, reconnect and isConnected.
	 */
	private static int connectState;	//连接状态

	/**
	 * Set when an automatic connect is under way so a second one is not started; it is reset on
	 * STATE_ON, on a failed connect, in reconnect and in destroy.
	 */
	private boolean autoConnecting = false;
	private static boolean bleSupported;	//是否支持蓝牙4.0
	private boolean manualStop = false;		// 标志手动reconnect 关闭蓝牙

	/**
	 * Message 0 stops a scan and is posted with a 30 s delay by startLeScan; message 1 runs
	 * reconnect and is posted at once after a lost or failed connection, then again every 15 s
	 * from reconnect itself.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					BluetoothManager.this.stopScan();
					break;

				case 1:
					BluetoothManager.this.reconnect();
					break;
			}
		}
	};

	private boolean destroyed = false;

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLog.debug("receive action:" + action);

			// The Bluetooth state is read from the adapter rather than from the intent extras, so
			// the switch sees the adapter's current state.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				DebugLog.debug("get bt state:" + adapter.getState());
				int state = adapter.getState();

				switch (state) {
					// Bonded devices are loaded before autoConnectLast because autoConnect only
					// finds the last address in that list; autoConnecting is cleared first so
					// autoConnectLast is not skipped. This is also where a scan resumes after
					// startDiscovery had to turn the adapter on.
					case BluetoothAdapter.STATE_ON:
						clearScannedDevices();
						callback.onBluetoothOn();
						setManualStop(false);
						autoConnecting = false;
						loadBoundedDevices();
						autoConnectLast();
						startDiscovery();
						break;

					// Each wrapper is disconnected as it is cleared; a scanned device that is
					// still connecting survives clearScannedDevices.
					case BluetoothAdapter.STATE_OFF:
						clearScannedDevices();
						clearBoundedDevices();
						callback.onBluetoothOff();
						break;
				}
			} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
				callback.onScanModeChanged();
				return;
			}
		}
	};

	/**
	 * Registered only in classic mode; it receives discovery results and bond changes, which LE
	 * mode gets from BleScanner and connectListener.
	 */
	private final BroadcastReceiver deviceReceiver = new BroadcastReceiver (){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice bluetoothDevice;

			DebugLog.debug("receive action:" + action);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				DebugLog.debug("bluetooth device found:" + bluetoothDevice.getName());
				// Results that arrive after the adapter has been switched off are dropped, so the
				// list cleared on STATE_OFF stays empty.
				if (!adapter.isEnabled()) {
					return;
				}
				addScannedDevice(bluetoothDevice);
			} else {
				 if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					 callback.onScanFinished();
				 }else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					 bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					 DebugLog.debug("getBondState:" + bluetoothDevice.getBondState());
					 switch (bluetoothDevice.getBondState()) {
						 // Losing the bond moves the device's wrapper from the bonded list back to
						 // the scanned list.
						 case BluetoothDevice.BOND_NONE:
							 onDeviceDisconnected(bluetoothDevice);
							 return;

						 case BluetoothDevice.BOND_BONDING:
							 return;
						 // A new bond ends discovery and, when nothing is connected yet, tries to
						 // connect at once, so a connect call in classic mode leads to createBond,
						 // then this event, then autoConnect.
						 case BluetoothDevice.BOND_BONDED:
							 addBounded(bluetoothDevice);
							 callback.onBonded(bluetoothDevice.getAddress());
							 adapter.cancelDiscovery();
							 if (connectClient == null) {
								 autoConnect(bluetoothDevice.getAddress());
							 }
							 break;
					 }
				 }
			}
		}
	};

	private BtConnectionListener connectListener = new BtConnectionListener() {
		@Override
		public void onListening(BtDevice client) {
			DebugLog.debug("EwManager onBleConnect:" + client);
			setManualStop(false);
			// A device that starts listening is moved into the bonded list before the LE
			// connection is opened.
			addBounded(client.getDevice());
			client.connectBle();
			connectState = BtDevice.STATE_CONN;
		}

		@Override
		public void onConnectionLost(BtDevice client) {
			DebugLog.debug("EwManager onBleDisconnect:" + client);
			onDeviceDisconnected(client.getDevice());
			connectState = BtDevice.STATE_NONE;
		}

		@Override
		public void onStateChanged(BtDevice client, int state) {
			DebugLog.debug("connectStateChange:" + client.toString());
			switch (state){
				case BtDevice.STATE_NONE:
				case BtDevice.STATE_CONNECT_LOST:
					// The current client is dropped here, and the check after the listener loop
					// then schedules a reconnect.
					connectClient = null;
					connectState = BtDevice.STATE_NONE;
					break;

				case BtDevice.STATE_CONN:
					connectState = BtDevice.STATE_CONN;
					setManualStop(false);
					connectClient = client;
					//保存最后一次连接的设备地址
					if (lastDeviceStore != null) {
						lastDeviceStore.saveLastMac(connectClient.getAddress());
					}
					if (bleSupported) {
						connectClient.enableNotifications();
					}
					// A connection has been made, so any pending reconnect message is cancelled
					// and the reconnect loop stops.
					handler.removeMessages(1);

					break;

				case BtDevice.STATE_CONNECTING:
					connectState = BtDevice.STATE_CONNECTING;

					break;

				case BtDevice.STATE_CONNECT_FAIL:
					connectState = BtDevice.STATE_CONNECT_FAIL;
					autoConnecting = false;
					setManualStop(false);
					break;
			}
			// Listeners are told about every state, including the states the switch above ignores.
			synchronized (BluetoothManager.this){
				for (int i = 0; i < listeners.size(); i++) {
					((BtConnectionListener)listeners.get(i)).onStateChanged(client, state);
				}
			}

			// Any earlier reconnect message is removed before a new one is sent, so at most one
			// reconnect is pending.
			if (connectState == BtDevice.STATE_NONE || connectState == BtDevice.STATE_CONNECT_FAIL) {
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
				return;
			}

		}
	};

	/**
	 * Bonded devices are loaded only when an adapter exists and is already on; otherwise the
	 * STATE_ON broadcast loads them later.
	 */
	private BluetoothManager(Context context){
		this.context = context;

		adapter = BluetoothAdapter.getDefaultAdapter();
		callback = emptyCallback;
		if (adapter != null && adapter.isEnabled()) {
			loadBoundedDevices();
		}
	}

	//添加扫描到的新设备
	private void addScannedDevice(BluetoothDevice bluetoothDevice) {
		if(!isScanned(bluetoothDevice)){
			BtDevice client = new BtDevice(bluetoothDevice, connectListener);
			scannedDevices.add(client);
			callback.onDeviceFound(client);
		}
	}

	private void addScannedClient(BtDevice client) {
		if (!isScanned(client.getDevice())) {
			scannedDevices.add(client);
			callback.onDeviceFound(client);
		}
	}

	private void clearScannedDevices(){
		int index = 0;
		// The index advances only past kept entries, because a removal shifts the next entry into
		// the same slot. Example: [A connecting, B, C] keeps A, removes B, then removes C as it
		// moves to index 1, leaving [A].
		for(;index < scannedDevices.size(); ) {
			if(((BtDevice)this.scannedDevices.get(index)).getState() == BtDevice.STATE_CONNECTING){
				index++;
				DebugLog.debug("is connectting index:" + index);
			}else{
				DebugLog.debug("stop index:" + index);
				((BtDevice)this.scannedDevices.get(index)).disconnect();
				scannedDevices.remove(index);
			}
		}
	}

	private void clearBoundedDevices(){
		for ( int i = 0 ; i < boundedDevices.size(); ++i){
			((BtDevice)this.boundedDevices.get(i)).disconnect();
		}
		boundedDevices.clear();
	}

	/**
	 * Matches by exact address string and returns the first match, or null when the address is not
	 * in the list.
	 */
	private BtDevice findBoundedClient(String mac){
		for (int i = 0; i < boundedDevices.size(); ++i){
			if(((BtDevice)this.boundedDevices.get(i)).getAddress().equals(mac)){
				return (BtDevice)this.boundedDevices.get(i);
			}
		}
		return null;
	}

	public static BluetoothManager getInstance(){
		return instance;
	}

	private boolean isBounded(BluetoothDevice device){
		for (int i = 0; i < boundedDevices.size(); ++i){
			if(((BtDevice)boundedDevices.get(i)).isSameDevice(device))
				return true;
		}
		return false;
	}

	private boolean isScanned(BluetoothDevice device){
		for (int i = 0 ; i < scannedDevices.size(); ++i){
			if(((BtDevice)this.scannedDevices.get(i)).isSameDevice(device))
				return true;
		}
		return false;
	}

	/**
	 * Later calls are ignored once an instance exists. The LE feature flag is read before the
	 * constructor runs because the constructor's loadBoundedDevices depends on it.
	 */
	public static void init(Context context) {
		if (instance == null) {
			// 判断是否支持蓝牙4.0
			bleSupported = context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			instance = new BluetoothManager(context);
			if (bleSupported) {
				leScanner = BleScanner.getInstance();
			}
		}
	}

	private void startLeScan(){
		// 停止仍在进行的扫描
		if (leScanner.getState() == BleScanner.STATE_BLE_SCANNING) {
			leScanner.stopScan();
		}

		if (leScanner.isReady()) {
			BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi,
									 byte[] scanRecord) {

					// Devices with no name and repeats already in the list are skipped, so each
					// device is added once per scan.
					if (device == null || !adapter.isEnabled() || isScanned(device) || device.getName() == null) {
						return;
					}
					BtDevice client = new BtDevice(device, connectListener, scanRecord, rssi, System.currentTimeMillis());
					insertScannedClient(client);
					DebugLog.debug("connectClient:" + connectClient + " haveAutoConnect:" + autoConnecting + " isSupportBle:" + isBleSupported() + "AUTOConnect:" + autoConnect + " mSpUtil:" + lastDeviceStore);
					//无连接设备&&不在自动连接状态&&支持ble&&开启自动连接&&设备存在
					if (connectClient != null || autoConnecting || !bleSupported || !autoConnect || lastDeviceStore == null) {
						return;
					} else {
						DebugLog.debug("last ConnctMac:" + lastDeviceStore.getLastMac() + " new device:" + client);
						// Only the device whose address equals the stored last address is
						// connected to; the scan is stopped before the connection is opened.
						if (lastDeviceStore.getLastMac().equals(client.getAddress())) {
							autoConnecting = true;
							DebugLog.debug("start auto connect :" + client);
							stopScan();
							client.connectBle();

						}
					}
				}
			};

			leScanner.setScanCallback(leScanCallback);
		}
		leScanner.startScan(null);

		// 30秒后停止扫描
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 30000);
	}

	private void loadBoundedDevices(){

		boundedDevices.clear();
		// In LE mode the list is only cleared; bonded entries are then added one at a time through
		// connectListener and the bond broadcast.
		if (!bleSupported) {
			Set<BluetoothDevice> set = adapter.getBondedDevices();
			Iterator iterator = set.iterator();

			DebugLog.info("init boundedDevice:");
			while (iterator.hasNext()) {
				addBounded((BluetoothDevice)iterator.next());
			}
		}
	}

	private void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
		int index = 0;
		// Only the first matching entry is moved, and the loop then stops. In LE mode it goes back
		// into the scanned list by signal strength; in classic mode it is appended unless already
		// there.
		for(; index < boundedDevices.size();) {
			if(!((BtDevice)boundedDevices.get(index)).isSameDevice(bluetoothDevice)){
				index++;
			}else{
				callback.onBoundedDeviceRemoved((BtDevice)boundedDevices.get(index));
				if (bleSupported){
					insertScannedClient((BtDevice)boundedDevices.get(index));
				}else {
					addScannedClient((BtDevice)boundedDevices.get(index));
				}
				boundedDevices.remove(index);

				break;
			}
		}

	}

	/**
	 * Removes the match from the scanned list and returns that same wrapper, so its state and
	 * listener carry over into the bonded list.
	 */
	private BtDevice takeScannedClient(BluetoothDevice device){
		for(int i = 0; i < scannedDevices.size(); ++i) {
			if(((BtDevice)scannedDevices.get(i)).isSameDevice(device)){
				callback.onScannedDeviceRemoved((BtDevice)scannedDevices.get(i));
				BtDevice client = (BtDevice)scannedDevices.get(i);
				scannedDevices.remove(i);
				return client;
			}
		}
		return null;
	}

	/**
	 * Returns true only when a bonded wrapper for the address was found and a connect or listen
	 * was started. If a client is already connected it returns false, and in LE mode it calls
	 * connectBle on that client again.
	 */
	private boolean autoConnect(String mac){

		DebugLog.debug("start auto connect ,connect client:" + getConnectClient() + "haveAutoConnect:" + autoConnecting);
		if (getConnectClient() != null){
			if (isBleSupported()){
				getConnectClient().connectBle();
			}
			return false;
		}

		BtDevice client = findBoundedClient(mac);
		DebugLog.debug("get boundedDevice:" + client + "mac:" + mac);
		if(client != null){
			if(bleSupported){
				client.connectBle();
			} else{
				client.listen(ConnectType.serialPortUuid);
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs from handler message 1. It does nothing while the adapter is off or after a manual
	 * stop, and it needs lastDeviceStore, which start creates.
	 */
	private void reconnect(){
		DebugLog.debug("=== start reconnect:" + manualStop + " mState:" + connectState + " isDiscovering():" + isDiscovering() + lastDeviceStore.getLastMac());

		if (!adapter.isEnabled()) {
			return;
		}

		if (!manualStop) {
			if((connectState == BtDevice.STATE_NONE || connectState == BtDevice.STATE_CONNECT_FAIL) && lastDeviceStore.getLastMac() != null){
				autoConnecting = false;
				// Classic mode first tries the bonded device directly and ends the loop if that
				// starts; otherwise a scan is started so the LE scan callback, or a later bond
				// event, can find the device.
				if (!bleSupported){
					if (autoConnect(lastDeviceStore.getLastMac())){
						return;
					}
				}
				if (!isDiscovering()) {
					startDiscovery();
				}
			}

			// Reschedules itself every 15 s while an address is remembered; a STATE_CONN report
			// removes this message and ends the loop.
			if (lastDeviceStore.getLastMac() != null) {
				handler.sendEmptyMessageDelayed(1, 15000);
			}
		}
	}

	/**
	 * The result of autoConnect is kept in autoConnecting, so the flag is set only when a connect
	 * or listen actually started.
	 */
	private void autoConnectLast(){

		if(lastDeviceStore != null){
			String mac = lastDeviceStore.getLastMac();
			DebugLog.debug("last conect mac is:" + mac);
			if (mac != null && !autoConnecting) {
				autoConnecting = autoConnect(mac);
			}
		}
	}

	private void unregisterReceivers(){
		if (receiverRegistered) {
			context.unregisterReceiver(stateReceiver);
			// deviceReceiver is unregistered only in classic mode because start registered it only
			// in that mode.
			if (!bleSupported) {
				context.unregisterReceiver(deviceReceiver);
			}
			receiverRegistered = false;
		}
	}

	//插入搜索到的设备
	private void insertScannedClient(BtDevice client) {

		// Inserts before the first entry with a strictly lower rssi, so ties go after existing
		// entries. Example: rssi -50 into [-40, -60] goes to index 1, giving [-40, -50, -60].
		int rssi = client.getRssi();
		boolean inserted = false;
		//rssi比大，说明信号更强
		for (int i = 0;i < scannedDevices.size();i ++) {
			if (rssi > ((BtDevice)scannedDevices.get(i)).getRssi()) {
				DebugLog.debug("add devic to "+i + " rssi:"+rssi+">"+((BtDevice)scannedDevices.get(i)).getRssi());
				scannedDevices.add(i, client);
				inserted = true;
				break;
			}

		}
		if(!inserted){
			DebugLog.debug("add to last:"+rssi);
			scannedDevices.add(client);
		}
		callback.onDeviceFound(client);
	}

	private void addBounded(BluetoothDevice device) {
		// An address already in the bonded list is ignored, so repeated bond events cause no
		// duplicate.
		if(!isBounded(device)){
			BtDevice client = takeScannedClient(device);
			if(client == null){
				client = new BtDevice(device, connectListener);
			}
			boundedDevices.add(client);
			DebugLog.info(boundedDevices.size() + " add bounded device:" +device.toString());
			callback.onBoundedDeviceAdded(client);
		}
	}

	public void stopScan() {
		if (adapter == null) {
			return;
		}
		// LE mode reports scan end to the callback here; classic mode reports it when the
		// ACTION_DISCOVERY_FINISHED broadcast arrives.
		if (bleSupported) {
			leScanner.stopScan();
			callback.onScanFinished();
		} else {
			adapter.cancelDiscovery();
		}

	}

	public boolean connect(String mac) {
		if (adapter == null) {
			return false;
		}

		stopScan();
		if (bleSupported) {
			BtDevice client = null;
			for (int i = 0; i < scannedDevices.size(); ++i) {
				if (((BtDevice) scannedDevices.get(i)).getAddress().equals(mac)) {
					client = (BtDevice) scannedDevices.get(i);
					break;
				}
			}
			DebugLog.debug("current States==:" + connectState);
			// A new LE connect is refused while any connection attempt is in progress, since
			// connectState is shared by all devices.
			if (client != null && connectState != BtDevice.STATE_CONNECTING) {
				setManualStop(false);
				client.connectBle();

				return true;
			}

			return false;
		} else {
			try {
				// createBond is called by reflection; the result comes back as an
				// ACTION_BOND_STATE_CHANGED broadcast, and true here means only that the call was
				// made.
				BluetoothDevice.class.getMethod("createBond").invoke(adapter.getRemoteDevice(mac));

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return false;
	}

	public void disconnectCurrent() {
		if (connectClient != null && connectClient.getState() == BtDevice.STATE_CONN) {
			// Manual stop is set before the disconnect, so the reconnect triggered by the
			// following STATE_NONE returns without doing anything.
			setManualStop(true);
			connectClient.disconnect();
		}
	}

	public void disableBluetooth() {
		// Set before the adapter goes off so that turning it off also blocks reconnecting until it
		// is turned on again.
		setManualStop(true);
		if (adapter != null) {
			adapter.disable();
		}
	}

	public void enableBluetooth() {
		setManualStop(false);
		if (adapter != null) {
			adapter.enable();
		}
	}

	public BtDevice getConnectClient() {

		return connectClient;
	}

	public Context getContext() {

		return context;
	}

	/**
	 * Returns the internal list itself, so callers see later changes and share it with this class.
	 */
	public ArrayList getScannedDevices() {

		return scannedDevices;
	}

	public ArrayList getBoundedDevices() {

		return boundedDevices;
	}

	public BluetoothAdapter getAdapter() {

		return adapter;
	}


	public boolean isConnected() {

		return connectState == BtDevice.STATE_CONN;
	}

	public boolean isBluetoothEnabled() {
		if (adapter == null)
			return false;

		return adapter.isEnabled();
	}

	public boolean isDestroyed() {

		return destroyed;
	}

	public boolean isDiscovering(){
		if(bleSupported){
			return leScanner.getState() == BleScanner.STATE_BLE_SCANNING ? true: false;
		}else {
			return adapter.isDiscovering();
		}

	}

	public boolean isBleSupported() {
		return bleSupported;
	}

	public boolean isManualStop() {

		return manualStop;
	}



	public boolean hasAdapter() {

		return adapter != null;
	}

	/**
	 * Receivers are unregistered first so no broadcast changes the lists while they are torn down.
	 * Listeners are cleared before the disconnect, so a state change that follows reaches none of
	 * them.
	 */
	public void destroy() {

		destroyed = true;
		autoConnecting = false;
		DebugLog.info("onDestroy...");
		unregisterReceivers();
		setManualStop(true);
		listeners.clear();
		if (connectClient != null)
			connectClient.disconnect();

		handler.removeMessages(1);

		stopScan();
		clearScannedDevices();
		clearBoundedDevices();
	}

	public void start() {

		destroyed = false;
		// The flag makes repeated start calls register each receiver only once.
		if (!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter bondFilter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			bondFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			context.registerReceiver(stateReceiver, bondFilter);

			if (!bleSupported) {
				IntentFilter deviceFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

				deviceFilter.addAction(BluetoothDevice.ACTION_FOUND);
				deviceFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				context.registerReceiver(deviceReceiver, deviceFilter);
			}

		}

		// The store is created here, so start must run before setManualStop(true), saveLastMac,
		// reconnect or destroy, since each of these uses it.
		if(lastDeviceStore == null){
			lastDeviceStore = new LastDeviceStore(context);
		}
		setManualStop(false);
		autoConnectLast();
	}

	/**
	 * Duplicates are found by identity, not equals, so the same listener object is added only
	 * once.
	 */
	public synchronized void addListener(BtConnectionListener listener) {
		boolean exist = false;
		for (int i = 0; i < listeners.size(); ++i) {
			if (listeners.get(i) == listener) {
				exist = true;
				DebugLog.debug("find a register Listener");
				break;
			}
		}

		if (!exist) {

			listeners.add(listener);
		}
	}

	public void removeBond(String mac) {
		if (adapter == null) {
			return;
		}
		stopScan();
		if (!bleSupported){
			try {
				BluetoothDevice.class.getMethod("removeBond").invoke(adapter.getRemoteDevice(mac));
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
			return;
		}

		// In LE mode only a bonded wrapper is disconnected; nothing is done for an address that is
		// not in the bonded list.
		BtDevice client = findBoundedClient(mac);
		if (client != null) {
			// as the picker's Disconnect button: no reconnect to this unit afterwards
			setManualStop(true);
			client.disconnect();
		}
	}

	public void saveLastMac(String mac) {
		// Prints a stack trace tagged with the address to show who called, then stores the
		// address.
		Exception ex = new Exception("lastMac:"+mac);
		ex.printStackTrace();
		lastDeviceStore.saveLastMac(mac);
	}

	public void setCallback(BtScanListener listener) {

		// A null listener keeps the current callback, so callback is never null.
		if (listener != null) {

			callback = listener;

		}
	}

	public void setManualStop(boolean manual) {
		DebugLog.info("setManualStop:"+manual);
		manualStop = manual;
		// Overwrites the stored last address, which stops both reconnect and the LE auto-connect
		// matching it.
		if (manual) {

			lastDeviceStore.saveLastMac("");
		}
	}

	public boolean startConnect(String mac) {
		DebugLog.info("start connect:"+mac);
		// Clears manual stop first so the reconnect loop can run again if this connection is later
		// lost.
		setManualStop(false);

		return autoConnect(mac);
	}

	public void startDiscovery() {
		// When the adapter is not on it is only asked to turn on; the scan itself starts when
		// STATE_ON arrives at stateReceiver.
		if (adapter.getState() != BluetoothAdapter.STATE_ON) {
			adapter.enable();

			return;
		}

		DebugLog.debug(" start discovery isDiscovering:" + adapter.isDiscovering());
		// Old results are dropped before a new scan, keeping only devices that are still
		// connecting.
		clearScannedDevices();

		if (bleSupported) {
			startLeScan();
		} else {
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
			adapter.startDiscovery();
		}

		callback.onScanStarted();
	}

	public synchronized void removeListener(BtConnectionListener listener) {

		// Removes only the first entry that is the same object and does nothing when none matches.
		for (int i = 0; i < listeners.size(); ++i) {
			if (listeners.get(i) == listener) {
				listeners.remove(i);
				DebugLog.debug("connect Listener removed");
				break;
			}
		}
	}
}
