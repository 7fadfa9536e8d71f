/*
 * Runs the hub screen for a Bluetooth head unit: it shows the unit's sources as a grid, or as a
 * fixed button panel on 5301 units, and routes the unit's data to the rest of the app. The
 * connection listener clears parser state on connect and starts a handshake retry loop through the
 * handler. Received bytes arrive as handler message 100 and are held back until an OK or OS reply
 * marks the device ready. After that, feedBytes frames them and handlePacket dispatches each
 * packet by its two-character tag. Choosing a source either opens its screen at once, or first
 * sends a source frame and waits for a ZS/ZB report, which schedules message 11 to open it. Static
 * fields such as deviceReady, frameListener and decodeCallback are shared with other screens, and
 * MediaPlaybackManager.enabledItems is re-armed in onResume and cleared per source in
 * jumpToSource, so a launched source screen is not launched again until the next onResume.
 */
package com.fensaro.rotate.rotate;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.sz.fensaro.ewaylink.RemoteActivity;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.BtConnectionListener;
import app.bluetooth.BtDevice;
import app.bluetooth.BluetoothManager;

import app.media.DecodeCallback;
import app.media.FrameListener;
import app.media.ImageGridAdapter;
import app.media.TagDecoder;

import app.carcontrol.AtProtocol;
import app.carcontrol.LocationStore;

import app.eq.DeviceManager;

import app.hlp.BluetoothData;

import app.permission.PermissionChecker;

import list.EqItem;

import protocol.FrequencyMap;

import log.AppLog;
import bluetooth.util.DebugLog;
import app.compat.ActivityCompat;
import com.fensaro.rotate.rotate.location.LocationHelper;

public class ModeActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * When true, source clicks open the screen directly instead of sending a source frame and
     * waiting, and the lock check in onItemClick, the ready check in openEq and the source-0 check
     * for colorful lights are all bypassed.
     */
    public static boolean forceSwitch;
    /**
     * Set once decodeCallback.onStart has been called for the current run of type-5 packets; a
     * ZS/ZB packet clears it and calls onEnd, so onStart fires once per run.
     */
    public static boolean decodeStarted;
    /** Whether a source screen shows its floating volume panel. */
    public static boolean volumeShown;
    /**
     * Static, so it outlives a recreated activity. It stays false until the unit answers the
     * handshake with an OK or OS frame, and is reset on each new connection, on connection loss
     * and in onDestroy; while it is false, message 100 data is not framed.
     */
    private static boolean deviceReady;
    /**
     * Counts handshake writes made by message 9 on the current connection; it goes back to 0 when
     * the connection reaches state 3.
     */
    private static int connectAttempts;
    /**
     * Receives each dispatched packet longer than four bytes together with its data type; setting
     * it through setFrameListener also starts MediaPlaybackManager.
     */
    public static FrameListener frameListener ;
    /**
     * Gets onStart, onBuffer and onEnd around runs of type-5 packets; it may be null, and every
     * call site checks for that.
     */
    public static DecodeCallback decodeCallback ;
    /**
     * Grid items, rebuilt in place by loadModeItems before notifyDataSetChanged; onItemClick and
     * onItemLongClick read them by position.
     */
    private List modeItems = new ArrayList();
    private GridView modeGrid;
    private ImageGridAdapter gridAdapter;
    private String connectedDeviceName = null;
    private BtDevice connectedDevice = null;
    /**
     * Cleared in onPause; while it is false, connection-failure and loss events show no toast and
     * open no picker.
     */
    private boolean resumed = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Parallel with modeLabels: entry i of both describes the same grid source, and loadModeItems
     * shows it only when enabledApps[i] is 1. The array position is not the source mode number
     * used by jumpToSource; for example, radio sits at index 0 but is mode 1.
     */
    int[] modeIcons = new int[]{R.drawable.mode_radio, R.drawable.mode_disc, R.drawable.mode_aux,
            R.drawable.mode_bluetooth, R.drawable.mode_usb, R.drawable.mode_sd, R.drawable.mode_tv,
            R.drawable.mode_ipad, R.drawable.mode_dab, R.drawable.mode_mobileconnection,
            R.drawable.mode_localmedia, R.drawable.mode_cloudmedia, R.drawable.mode_colorful,R.drawable.mode_aux2,
            R.drawable.mic_run, R.drawable.mode_tz,R.drawable.mode_gx};
    /**
     * Must keep the same length and order as modeIcons, because onItemClick identifies the tapped
     * source by these string resource ids.
     */
    int[] modeLabels = new int[]{R.string.mode_radio, R.string.mode_disc, R.string.mode_aux,
            R.string.mode_bluetooth, R.string.mode_usb, R.string.mode_sd, R.string.mode_tv,
            R.string.mode_ipod, R.string.mode_dab, R.string.mode_mobile_internet,
            R.string.mode_local, R.string.mode_cloud, R.string.mode_Colorful_lights,R.string.mode_aux2,R.string.mode_mic,
            R.string.mode_tz, R.string.mode_gx};
    private LinearLayout gridLayout = null;
    private LinearLayout carLayout = null;
    private LinearLayout view5301Layout;
    private VerticalSeekBar highVolumeSeek;
    private VerticalSeekBar lowVolumeSeek;
    private ImageView settingButton = null;
    private VerticalSeekBar.SeekBarListener volumeSeekListener;
    private VerticalSeekBar volumeSeekBar = null;
    private TextView highVolumeText;
    private TextView lowVolumeText;
    private TextView volumeText = null;
    /**
     * Slider values by slot: 0 main, 1 low, 2 high. These slots differ from volumeIndex, which
     * uses 0, 2 and 3 for the same sliders.
     */
    private int[] volumes = new int[]{0, 0, 0};
    /**
     * Records which slider changed last, and so which frame sendVolume builds: 0 main, 2 low, 3
     * high; the value itself goes into byte 2 of the status frame.
     */
    private int volumeIndex = 0;
    private Button naviButton = null;
    private Button powerButton;
    private LocationHelper locationHelper;
    private Button btModeButton;
    private Button aux2Button;
    private Button auxButton;
    private Button eqButton5301;
    private View.OnClickListener clickListener;
    private LinearLayout eqButtonLayout;
    private Button  setButton5301;
    private Button tzButton;
    private Button gxButton;
    private LinearLayout tzGxLayout;
    public LinearLayout backgroundLayout;
    private LinearLayout mediaControlLayout;
    private ImageButton prevButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    /**
     * Taken from the settings in initViews and again on each ZS packet; updatePlayStatus reads the
     * playback status from it.
     */
    private BluetoothData btData;
    /**
     * Frame being assembled: index 0 holds the length byte and indexes 1 to expectedLength hold
     * the payload, so its size is expectedLength + 1.
     */
    private byte[] packetBuffer;
    private byte lastByte;

    /**
     * Parser state of feedBytes: 0 waits for 0xFF, 1 for 0xAA, 2 for the length byte, and 3
     * collects payload. A new connection or a loss resets it to 0, so a half-read frame is
     * dropped.
     */
    private int parseState = 0;
    /**
     * Collects the header bytes at indexes 0 to 2 as feedBytes passes through them.
     */
    private byte[] headerBuffer = new byte[]{0, 0, 0, 0};
    /**
     * Next write position in packetBuffer; it starts at 1, just after the length byte.
     */
    private int readIndex = 0;
    /**
     * Payload length from the frame's length byte, read unsigned as 0 to 255; it is reset to 0
     * with parseState.
     */
    public int expectedLength = 0;
    /**
     * Delay before message 11 after a ZS/ZB packet: 1500 ms for the first one after the device
     * becomes ready, then 50 ms for the rest, until the next ready transition sets it back.
     */
    private int retryDelay = 1500;

    /**
     * Bluetooth connection events; only onStateChanged acts, on states 3, 4, 0 and 5, and any
     * other value does nothing.
     */
    private BtConnectionListener connectListener = new BtConnectionListener() {
        @Override
        public void onListening(BtDevice btDevice) {

        }

        @Override
        public void onConnectionLost(BtDevice btDevice) {

        }

        @Override
        public void onStateChanged(BtDevice btDevice, int state) {
            DebugLog.info("Remote onConnectStateChange:" + btDevice.toString());
            switch (state) {
                // State 3, the same value isConnectedToDevice tests. This branch takes over the
                // device, attaches this activity's handler, clears all parser and decoder state
                // and schedules the first handshake write after 1 s. The removeMessages call
                // before it keeps a single retry chain if the state repeats.
                case 3:
                    MediaPlaybackManager.setConnection(btDevice);
                    connectedDevice = btDevice;
                    connectedDevice.setHandler(handler);
                    connectAttempts = 0;
                    deviceReady = false;
                    TagDecoder.getInstance().clearLists();
                    expectedLength = 0;
                    parseState = 0;
                    DeviceManager.getSettings().setSourceMode(0);
                    handler.removeMessages(9);
                    handler.sendEmptyMessageDelayed(9, 1000);
                    // An empty device name makes the device request its info.
                    if (btDevice.getName().equals("")) {
                        btDevice.requestInfo();
                    }
                    Toast.makeText(ModeActivity.this, getString(R.string.Connected_to), Toast.LENGTH_SHORT).show();
                    break;
                // The failure toast and the device picker appear only while this activity has not
                // been paused.
                case 4:
                    if(!resumed)return;
                    showToast(R.string.Unable_to_connect_device);
                    openSettings();
                    break;
                // BTClientActivity.isRunning keeps a second picker from opening. It is set here
                // before the location-view check, so it is set even when the picker then stays
                // closed.
                case 0:
                    DeviceManager.getSettings().setSourceMode(0);
                    if (BTClientActivity.isRunning) {
                        return;
                    }
                    MediaPlaybackManager.finishActivities(null, true);
                    BTClientActivity.isRunning = true;
                    DebugLog.warn("show location view:"+locationHelper.isLocationViewShown());
                    if(locationHelper.isLocationViewShown()){
                        return;
                    }
                    openSettings();
                    break;
                // On loss of the link, this branch drops the device, clears parser and decoder
                // state and pauses local playback. Before the toast, it hands frameListener a
                // fixed five-byte frame as data type 5. The toast and picker follow only while
                // this activity has not been paused.
                case 5:
                    btDevice.disconnect();
                    connectedDevice = null;
                    deviceReady = false;
                    TagDecoder.getInstance().clearLists();
                    expectedLength = 0;
                    parseState = 0;
                    if (MediaPlaybackManager.mediaPlayer.isPlaying()) {
                        MediaPlaybackManager.pausePlayback();
                    }
                    DeviceManager.getSettings().setSourceMode(0);
                    if(frameListener!=null){
                        byte[] data = new byte[]{(byte) 0x03, (byte) 0x01, (byte) 0x0b, (byte) 0x00, (byte) 0x00};
                        frameListener.onDecoded(data,5);
                    }
                    MediaPlaybackManager.setConnection(null);
                    if(!resumed)return;
                    showToast(R.string.Device_connection_was_lost);
                    if(locationHelper.isLocationViewShown()){
                        return;
                    }
                    openSettings();
                    break;
            }
        }
    };

    /**
     * Main-thread handler for device data and timed actions: 100 carries received bytes, 4 and 5
     * show toasts, 9 is the handshake retry, 10 opens the device picker, and 8 and 11 open the
     * current source screen.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Messages whose arg1 is -1 are dropped before obj is read as bytes.
                    if (msg.arg1 == -1) {
                        return;
                    }
                    byte[] data = (byte[]) msg.obj;
                    AppLog.info(deviceReady+"    MESSAGE_DATA_READY  >>>>>  " + MediaPlaybackManager.toHexString(data, data.length));
                    // Before the handshake completes, each chunk is judged whole, without framing.
                    // A remote-command string hands over to RemoteActivity, and anything other
                    // than an OK or OS frame is dropped. An OK or OS frame marks the device ready,
                    // stops the retries and is then fed to the parser itself.
                    if (!deviceReady) {
                        if (AtProtocol.isRemoteCommand(new String(data))) {
                            LocationStore.getInstance().setShowLocationSupport(false);
                            DebugLog.info("is surpport device..");
                            removeMessages(9);
                            openRemote();
                            return;
                        } else if (!AtProtocol.isOkFrame(data) && !AtProtocol.isOsFrame(data)) {
                            return;
                        } else {
                            LocationStore.getInstance().setShowLocationSupport(false);
                            deviceReady = true;
                            retryDelay = 1500;
                            removeMessages(9);
                            updateMainView();
                        }
                    }
                    feedBytes(data, data.length);
                    break;
                case 4:
                    // Queues the acknowledgement frame and keeps the device name from the message
                    // bundle.
                    MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.ackFrame);
                    connectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(), getString(R.string.Connected_to), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    DebugLog.info("write connect...");
                    if (!deviceReady) {
                        // Attempts alternate between two frames, headerFrame on even counts and
                        // frameCodeStatus on odd, every 2.5 s, with at most 10 writes. The chain stops
                        // once deviceReady is set and is not restarted after the tenth failure.
                        if (connectAttempts % 2 == 1) {
                            final byte[] frame = AtProtocol.frameCodeStatus;
                            DebugLog.info("write connect..." + DebugLog.toHex(frame));
                            MediaPlaybackManager.writeDirect(frame);
                        } else {
                            final byte[] frame = AtProtocol.headerFrame;
                            DebugLog.info("write connect..." + DebugLog.toHex(frame));
                            MediaPlaybackManager.writeDirect(frame);
                        }
                        connectAttempts++;
                        if (connectAttempts < 10) {
                            sendEmptyMessageDelayed(9, 2500);
                            break;
                        } else break;
                    }
                    break;
                case 10:
                    openSettings();
                    break;
                case 8:
                case 11:
                    // Opens the screen for the current source only when MediaPlaybackManager's
                    // activity stack is empty. 5301 units also refresh their buttons, and source
                    // mode 0 resets the location view and panel instead.
                    AppLog.debug("TemporarilySaveData.getInstance().getCurrentSourceMode():"+DeviceManager.getSettings().getSourceMode()+"Utils.Mode_Activty.size():"+MediaPlaybackManager.activityStack.size());
                    if(MediaPlaybackManager.activityStack.size()==0)
                        jumpToSource(DeviceManager.getSettings().getSourceMode(), false);
                    if(DeviceManager.isUnit5301())updateModeButtons();
                    if(DeviceManager.getSettings().getSourceMode()==0){
                        resetLocation();
                    }
                    break;
            }
        }
    };

    /**
     * Asks for the Bluetooth CONNECT and SCAN permissions. Ones already granted go straight to
     * onPermissionGranted, and the answer for the rest arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN};
        List<String> missingPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Only missing permissions are requested, with code 111.
            if (PermissionChecker.checkPermissionOp(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                missingPermissions.add(permission);
                AppLog.debug("permisstion:" + permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            final String[] temp = new String[missingPermissions.size()];
            missingPermissions.toArray(temp);
            ActivityCompat.requestPermissions(this, temp, 111);
        }
    }

    /**
     * Binds the 5301 button panel. One click listener serves all source, settings, EQ and media
     * buttons, and one slider listener serves all three volume sliders, telling them apart by view
     * id.
     */
    private void initViews5301() {
        AppLog.debug("==init 5301 view===");
        tzGxLayout = (LinearLayout) findViewById(R.id.lay_tz_gx);
        mediaControlLayout = (LinearLayout) findViewById(R.id.lay_media_control);
        highVolumeSeek = (VerticalSeekBar) findViewById(R.id.volume_progressbar_h);
        lowVolumeSeek = (VerticalSeekBar) findViewById(R.id.volume_progressbar_l);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volume_progressbar);
        volumeText = (TextView) findViewById(R.id.volume_show);
        highVolumeText = (TextView) findViewById(R.id.volume_show_h);
        lowVolumeText = (TextView) findViewById(R.id.volume_show_l);
        btModeButton = (Button) findViewById(R.id.btn_mode_bt);
        aux2Button = (Button) findViewById(R.id.btn_mode_aux2);
        auxButton = (Button) findViewById(R.id.btn_mode_aux);
        tzButton = (Button) findViewById(R.id.btn_mode_tz);
        gxButton = (Button) findViewById(R.id.btn_mode_gx);
        eqButtonLayout = (LinearLayout) findViewById(R.id.lay_btn_eq);
        setButton5301 = (Button) findViewById(R.id.btn_5301_set);
        eqButton5301 = (Button) findViewById(R.id.btn_5301_eq);
        prevButton = (ImageButton) findViewById(R.id.music_buttom_per);
        playButton = (ImageButton) findViewById(R.id.music_buttom_play);
        nextButton = (ImageButton) findViewById(R.id.music_buttom_next);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source buttons follow the grid's rule: if the unit is already on that source, or
                // forceSwitch is set, the source is selected at once; otherwise a source frame is
                // sent and the switch waits for the unit's report.
                int mode = 0;
                switch (v.getId()) {
                    case R.id.btn_mode_bt:
                        // The Bluetooth source needs a Bluetooth link reported by the unit;
                        // without one, only a toast is shown.
                        if (!DeviceManager.getBluetoothData().isBtConnected()) {
                            Toast.makeText(ModeActivity.this, getResources().getString(R.string.connect_blt), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mode = 4;
                        if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                            switchSource(mode,false);
                        }else{
                            switchSource(mode,true);
                        }
                        break;
                    case R.id.btn_mode_aux:
                        mode = 3;
                        if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                            switchSource(mode,false);
                        }else{
                            switchSource(mode,true);
                        }
                        break;
                    case R.id.btn_mode_tz:
                        mode = 15;
                        if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                            switchSource(mode,false);
                        }else{
                            switchSource(mode,true);
                        }
                        break;
                    case R.id.btn_mode_aux2:
                        mode = 13;
                        if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                            switchSource(mode,false);
                        }else{
                            switchSource(mode,true);
                        }
                        break;
                    case R.id.btn_mode_gx:
                        mode = 16;
                        if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                            switchSource(mode,false);
                        }else{
                            switchSource(mode,true);
                        }
                        break;
                    case R.id.btn_5301_set:
                        openSettings();
                        break;
                    case R.id.btn_5301_eq:
                        openEq();
                        break;
                    // Media keys send fixed mode commands: 10 for next, 8 for previous and 9 for
                    // play.
                    case R.id.music_buttom_next:
                        MediaPlaybackManager.sendMode(10);
                        break;
                    case R.id.music_buttom_per:
                        MediaPlaybackManager.sendMode(8);
                        break;
                    case R.id.music_buttom_play:
                        MediaPlaybackManager.sendMode(9);
                        break;
                }
            }
        };
        btModeButton.setOnClickListener(clickListener);
        aux2Button.setOnClickListener(clickListener);
        setButton5301.setOnClickListener(clickListener);
        eqButton5301.setOnClickListener(clickListener);
        auxButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        gxButton.setOnClickListener(clickListener);
        tzButton.setOnClickListener(clickListener);

        volumeSeekListener = new VerticalSeekBar.SeekBarListener() {
            @Override
            public void onStartTracking(VerticalSeekBar verticalSeekBar) {

            }

            // On release, the final value is stored and sent with enqueueDelayed, even when it did
            // not change during the drag.
            @Override
            public void onStopTracking(VerticalSeekBar verticalSeekBar) {
                if (verticalSeekBar.getId() == R.id.volume_progressbar_l) {
                    volumeIndex = 2;
                    lowVolumeText.setText("" + volumes[1]);
                    DeviceManager.getBluetoothData();
                    DeviceManager.getSettings().setLowVolume(volumes[1]);
                } else if (verticalSeekBar.getId() == R.id.volume_progressbar) {
                    volumeIndex = 0;
                    volumeText.setText("" + volumes[0]);
                    DeviceManager.getBluetoothData();
                    DeviceManager.getSettings().setMainVolume(volumes[0]);
                } else {
                    volumeIndex = 3;
                    highVolumeText.setText("" + volumes[2]);
                    DeviceManager.getBluetoothData();
                    DeviceManager.getSettings().setHighVolume(volumes[2]);
                }
                sendVolume(false);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                // Only changes reported with fromUser true send anything. An unchanged value
                // returns early, so repeated events send no frame, and a changed value goes out
                // with enqueueIfRoom. For example, dragging the low slider from 10 to 12 sets
                // volumes[1] to 12 and volumeIndex to 2, then sends a frame with bytes 2 and 12.
                if (fromUser) {
                    if (verticalSeekBar.getId() == R.id.volume_progressbar_l) {
                        volumeIndex = 2;
                        if (volumes[1] == progress)
                            return;
                        volumes[1] = progress;
                        lowVolumeText.setText("" + progress);
                        DeviceManager.getBluetoothData();
                        DeviceManager.getSettings().setLowVolume(progress);
                    } else if (verticalSeekBar.getId() == R.id.volume_progressbar) {
                        volumeIndex = 0;
                        if (volumes[0] == progress)
                            return;
                        volumes[0] = progress;
                        volumeText.setText("" + progress);
                        DeviceManager.getBluetoothData();
                        DeviceManager.getSettings().setMainVolume(progress);
                    } else {
                        volumeIndex = 3;
                        if (volumes[2] == progress)
                            return;
                        volumes[2] = progress;
                        highVolumeText.setText("" + progress);
                        DeviceManager.getBluetoothData();
                        DeviceManager.getSettings().setHighVolume(progress);
                    }
                    sendVolume(true);
                }
            }
        };
        // The sliders are filled from the stored settings before the listener is attached.
        refreshVolumeSeekBars();
        highVolumeSeek.setOnSeekBarChangeListener(volumeSeekListener);
        lowVolumeSeek.setOnSeekBarChangeListener(volumeSeekListener);
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
    }

    /**
     * Binds the car-location panel and creates a new LocationHelper on each call, including the
     * call after a configuration change.
     */
    private void initSideViews() {
        carLayout = (LinearLayout) findViewById(R.id.lay_mycar);
        naviButton = (Button) findViewById(R.id.bt_navi);
        settingButton = (ImageView) findViewById(R.id.btn_setting2);
        locationHelper = new LocationHelper(this);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationHelper.openNavi();
            }
        });
    }

    /**
     * Returns true if a running process with this package name has foreground importance; a null
     * process list counts as background. Callers use it to start or release the chat view and to
     * gate the decode callbacks.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when Bluetooth can be used without asking: always below API 31, and on 31+ only
     * when both CONNECT and SCAN are granted.
     */
    private boolean hasBluetoothPermission() {
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        } else {
            if (PermissionChecker.checkPermissionOp(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkPermissionOp(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is matched, and its case does nothing; every permission is only
     * logged.
     */
    private void onPermissionGranted(String permission) {
        AppLog.info("onPermissionGranted:" + permission);
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                break;
        }
    }

    /**
     * Dispatches one framed packet. Its type tag is the two bytes after the length, read as
     * characters, and FrequencyMap maps it to a data type. Every packet goes to
     * MediaPlaybackManager.sendToDevice first, and while ready, packets of three bytes or fewer
     * are ignored.
     */
    private void handlePacket(byte[] data) {
        String typeTag;
        if (deviceReady) {
            if(data!=null&& data.length>2) {
                typeTag = new String(data, 1, 2);
                int dataType = FrequencyMap.getDataType(typeTag);
                AppLog.debug("bufStr："+typeTag+" dataType:"+dataType+" :"+MediaPlaybackManager.toHexString(data,data.length));
                MediaPlaybackManager.sendToDevice(dataType, data);
                // ZS and ZB rebuild the grid, and close open source screens while the current
                // source is still enabled. In the foreground they end any decode run and schedule
                // message 11 to open the current source. Only ZS also reloads btData and the
                // visible panel.
                if (typeTag.equals("ZS") || typeTag.equals("ZB")) {
                    loadModeItems();
                    gridAdapter.notifyDataSetChanged();
                    if (MediaPlaybackManager.enabledItems[DeviceManager.getSettings().getSourceMode()]) {
                        MediaPlaybackManager.finishActivities(null, true);
                    }
                    if (isAppInForeground(this)) {
                        if(decodeCallback!=null){
                            decodeStarted = false;
                            decodeCallback.onEnd();
                        }
                        handler.removeMessages(11);
                        handler.sendEmptyMessageDelayed(11, retryDelay);
                        if (retryDelay == 1500) {
                            retryDelay = 50;
                        }
                    }
                    if (typeTag.equals("ZS")) {
                        btData = DeviceManager.getSettings().getBtData();
                        updateMainView();
                    }
                } else if (dataType == 5) {
                    if(!decodeStarted){
                        if (isAppInForeground(this)&&DeviceManager.getSettings().getSubVolume()!=0) {
                            decodeStarted = true;
                            if(decodeCallback!=null)decodeCallback.onStart();
                        }
                    }
                    if(decodeCallback!=null)decodeCallback.onBuffer(data,dataType);
                    MediaPlaybackManager.updateVolumeIcon();
                } else if (dataType == 11) {
                    DeviceManager.getBluetoothData().updateFromPacket(data);
                    updatePowerVisibility();
                } else if (dataType == 6 && DeviceManager.isUnit5301()) {
                    // Reads byte 4 of the packet, where index 0 is the length; a status of 2, 3 or
                    // 10 reloads the volume sliders.
                    if (data.length > 6) {
                        int status = data[4];
                        if (status == 2 || status == 3 || status == 10) {
                            refreshVolumeSeekBars();
                        }
                    }
                } else if (dataType == 10 && DeviceManager.isUnit5301()) {
                    updatePlayStatus();
                }
                // The listener sees every dispatched packet over four bytes, ZS and ZB included,
                // after the type-specific handling above.
                if(frameListener!=null&&data.length>4){
                    frameListener.onDecoded(data,dataType);
                }
            }
        } else {
            if (data != null && MediaPlaybackManager.handleIncoming(data)) {
                retryDelay=1500;
                deviceReady = true;
                updateMainView();
            }
        }
    }

    /**
     * Resets the location view, then recomputes which panel is shown.
     */
    private void resetLocation() {
        locationHelper.reset();
        updateMainView();
    }

    /**
     * Fills one of two frames held by MediaPlaybackManager in place and queues it: checkExistence
     * true uses enqueueIfRoom while dragging, and false uses enqueueDelayed on release. For the
     * main slider, bytes 2 and 3 take the main and sub volume; for low or high, byte 2 takes
     * volumeIndex and byte 3 the level.
     */
    private void sendVolume(boolean checkExistence) {
        byte[] frame;
        if (volumeIndex == 0) {
            frame = MediaPlaybackManager.volumeFrame;
            DeviceManager.getBluetoothData();
            // The cast keeps the low 8 bits, so a main volume of 200 goes out as 0xC8.
            frame[2] = (byte) DeviceManager.getSettings().getMainVolume();
            DeviceManager.getBluetoothData();
            frame[3] = (byte) DeviceManager.getSettings().getSubVolume();
            if(checkExistence) {
                MediaPlaybackManager.enqueueIfRoom(frame);
            }else{
                MediaPlaybackManager.enqueueDelayed(frame);
            }
            return;
        }
        frame = MediaPlaybackManager.statusFrameF;
        frame[2] = (byte) volumeIndex;
        DeviceManager.getBluetoothData();
        if (volumeIndex == 2) {

            frame[3] = (byte) DeviceManager.getSettings().getLowVolume();
        } else {
            frame[3] = (byte) DeviceManager.getSettings().getHighVolume();
        }
        if(checkExistence){
            MediaPlaybackManager.enqueueIfRoom(frame);
        }else{
            MediaPlaybackManager.enqueueDelayed(frame);
        }
    }

    /**
     * Installs the packet listener and starts MediaPlaybackManager; passing null stops
     * handlePacket from delivering packets to it.
     */
    public static void setFrameListener(FrameListener listener) {
        frameListener = listener;
        MediaPlaybackManager.start();
    }
    public static void setDecodeCallback(DecodeCallback callback){
        decodeCallback = callback;
    }
    /**
     * Picks the visible panel. The source UI shows when a device is connected on a non-zero
     * source, or when the location view is not showing; otherwise the car panel shows. For
     * example, a device connected on source 0 while the location view shows gives the car panel.
     * Foreground state decides whether the chat view starts or is released.
     */
    private void updateMainView(){
        DebugLog.warn("show main:"+isConnectedToDevice()+" locationHelper.showLocationView():"+locationHelper.isLocationViewShown());
        if((isConnectedToDevice() && DeviceManager.getSettings().getSourceMode()!=0)||!locationHelper.isLocationViewShown()) {
            carLayout.setVisibility(View.GONE);
            if (isAppInForeground(this)) {
                MediaPlaybackManager.onActivityStart(ModeActivity.this);
            }else{
                MediaPlaybackManager.releaseChatView();
            }
            if(!DeviceManager.isUnit5301()){
                if(view5301Layout!=null)view5301Layout.setVisibility(View.GONE);
                AppLog.debug(" 5301 gone...");
                gridLayout.setVisibility(View.VISIBLE);
                return;
            }
            view5301Layout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);
        }else {
            MediaPlaybackManager.releaseChatView();
            gridLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.VISIBLE);
            if(!DeviceManager.isUnit5301())return;
            view5301Layout.setVisibility(View.GONE);
        }
    }

    /**
     * The power button follows BluetoothData.isPowerAvailable.
     */
    private void updatePowerVisibility(){
        AppLog.debug("===show power:"+DeviceManager.getBluetoothData().isPowerAvailable());
        if (DeviceManager.getBluetoothData().isPowerAvailable()) {
            AppLog.debug("====show power===");
            powerButton.setVisibility(View.VISIBLE);
        } else {
            AppLog.debug("====hide power===");
            powerButton.setVisibility(View.GONE);
        }
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the device picker only with Bluetooth permission; otherwise it asks for permission,
     * and the picker does not open by itself after the grant.
     */
    private void openSettings() {
        if (hasBluetoothPermission()) {
            Intent intent = new Intent(ModeActivity.this, BTClientActivity.class);
            startActivity(intent);
        } else {
            requestPermissions();
        }
    }

    /**
     * Opens the EQ screen that matches the chip type, testing chip families in a fixed order.
     * Nothing opens when no family matches, or before the device is ready without forceSwitch.
     */
    private void openEq() {
        if (!deviceReady&&!forceSwitch)return;
        Intent intent = null;
        AppLog.info("chipType:"+DeviceManager.getChipType());
        if (DeviceManager.isEq3ChipA()||DeviceManager.isEq3ChipB()||DeviceManager.isEq3ChipC()||DeviceManager.isEq3ChipD()) {
            intent = new Intent(ModeActivity.this, EQ3Activity.class);
        } else if (DeviceManager.isEq2Chip()) {
            intent = new Intent(ModeActivity.this, EQ2Activity.class);
        } else if (DeviceManager.isAp3768A()||DeviceManager.isAp3768B()||DeviceManager.isAp3768C()) {
            intent = new Intent(ModeActivity.this, AP3768EQActivity.class);
        } else if (DeviceManager.isEqPlainChip()){
            intent = new Intent(ModeActivity.this, EQActivity.class);
        }
        if(intent != null)
        startActivity(intent);
    }
    /**
     * Marks Bluetooth mode in LocationStore, starts RemoteActivity and finishes this activity; the
     * isFinishing check stops a second launch when more remote-command data arrives.
     */
    private void openRemote(){
        // the unit's report after its handshake line brings more "AT+" lines; the hub hands over once
        if (isFinishing()) return;
        LocationStore.getInstance().setBtMode(true);
        Intent intent = new Intent(ModeActivity.this, RemoteActivity.class);
        startActivity(intent);
        finish();
    }

    private void openSwcKeyLearn() {
        Intent intent = new Intent(this, SwcKeyLearnActivity.class);
        startActivity(intent);
    }

    /**
     * Highlights the 5301 button of the current source and shows the media controls only for
     * source 4; INVISIBLE keeps their space in the layout.
     */
    private void updateModeButtons(){
        int mode = DeviceManager.getSettings().getSourceMode();
        btModeButton.setSelected(mode == 4);
        aux2Button.setSelected(mode == 13);
        auxButton.setSelected(mode == 3);
        tzButton.setSelected(mode == 15);
        gxButton.setSelected(mode == 16);
        AppLog.debug("current mode:"+mode);
        if(mode == 4){
            mediaControlLayout.setVisibility(View.VISIBLE);
        }else{
            mediaControlLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Entry point for source buttons and grid items; jumpToSource explains what checkExisting
     * selects.
     */
    private void switchSource(int mode,boolean checkExisting) {
        if (!MediaPlaybackManager.enabledItems[mode])
            MediaPlaybackManager.enabledItems[mode] = false;
        jumpToSource(mode, checkExisting);
    }

    /**
     * Copies the maximum and current value of all three volumes from the stored settings to the
     * sliders and labels; nothing is sent to the unit.
     */
    private void refreshVolumeSeekBars() {
        volumeSeekBar.setMax(DeviceManager.getBluetoothData().getSettings().getMainVolumeMax());
        volumeSeekBar.setProgress(DeviceManager.getBluetoothData().getSettings().getMainVolume());
        highVolumeSeek.setMax(DeviceManager.getBluetoothData().getSettings().getHighVolumeMax());
        highVolumeSeek.setProgress(DeviceManager.getBluetoothData().getSettings().getHighVolume());
        lowVolumeSeek.setMax(DeviceManager.getBluetoothData().getSettings().getLowVolumeMax());
        lowVolumeSeek.setProgress(DeviceManager.getBluetoothData().getSettings().getLowVolume());
        lowVolumeText.setText(DeviceManager.getBluetoothData().getSettings().getLowVolume() + "");
        highVolumeText.setText(DeviceManager.getBluetoothData().getSettings().getHighVolume() + "");
        volumeText.setText(DeviceManager.getBluetoothData().getSettings().getMainVolume() + "");
    }

    /**
     * Shows the pause image when the status is 1 and the play image otherwise.
     */
    private void updatePlayStatus(){
        AppLog.debug("updatePlayStatus:"+btData.getPlaybackStatus());
        playButton.setBackgroundResource(btData.getPlaybackStatus() == 1?R.drawable.music_pause:R.drawable.music_play);
    }

    // Frames are 0xFF 0xAA <length> followed by the payload; the length byte is kept at index 0 of the packet.
    public void feedBytes(byte[] buffer, int size) {
        AppLog.debug("byte len:" + size + ":" + DebugLog.toHex(buffer));
        // Parser state lives in fields, so a frame split over several Bluetooth chunks is
        // completed by later calls.
        for (int i = 0; i < size; i++) {
            // lastByte is a signed byte, so 0xFF compares as -1 and 0xAA as -86 below.
            lastByte = buffer[i];
            switch (parseState) {
                // A byte other than 0xFF keeps the parser waiting. After 0xFF, a byte other than
                // 0xAA returns to state 0 without being tested as a new 0xFF.
                case 0:
                    if (lastByte == -1) {
                        headerBuffer[parseState++] = lastByte;
                        break;
                    }
                    parseState = 0;
                    break;
                case 1:
                    if (lastByte == -86) {
                        headerBuffer[parseState++] = lastByte;
                        break;
                    }
                    parseState = 0;
                    break;
                // The length is read unsigned: 0x85 gives 133 and a 134-byte buffer. A length of 0
                // ends the frame without dispatching anything.
                case 2:
                    headerBuffer[parseState++] = lastByte;
                    expectedLength = lastByte & 255;
                    if (expectedLength > 0) {
                        packetBuffer = new byte[(expectedLength + 1)];
                        packetBuffer[0] = lastByte;
                        readIndex = 1;
                        break;
                    }
                    parseState = 0;
                    break;
                // Trace for length 3: payload bytes go to indexes 1 and 2, and the third arrives
                // when readIndex equals 3. It is stored at index 3 and the whole buffer goes to
                // handlePacket.
                case 3:
                    if (readIndex != expectedLength) {
                        try {
                            packetBuffer[readIndex] = lastByte;
                            readIndex++;
                            break;
                        } catch (Exception e) {
                            DebugLog.warn("readIndex:" + readIndex + " len:" + packetBuffer.length + " data_len:" + expectedLength);
                            e.printStackTrace();
                            break;
                        }
                    }
                    packetBuffer[readIndex] = lastByte;
                    handlePacket(packetBuffer);
                    parseState = 0;
                    break;
                default:
            }

        }
    }

    /**
     * Rebuilds the grid items from enabledApps in modeIcons order, then appends EQ (its label
     * chosen by whether the unit has its own EQ), SWC when present, and settings last. It also
     * syncs the 5301 panel's AUX, TZ/GX and EQ visibility, and drops a connected device that
     * BluetoothData reports as unsupported.
     */
    public void loadModeItems() {
        modeItems.clear();
        for (int i = 0; i < modeIcons.length; i++) {
            AppLog.debug("add app:" + i + ":" + DeviceManager.getSettings().getEnabledApps()[i]);
            if (DeviceManager.getSettings().getEnabledApps()[i] == 1) {
                modeItems.add(new EqItem(modeLabels[i], modeIcons[i], 0));
            }
        }
        if(DeviceManager.isHasOriginEq()){
            modeItems.add(new EqItem(R.string.mode_eq, R.drawable.mode_eq, 0));
        }else{
            modeItems.add(new EqItem(R.string.mode_eq_eq, R.drawable.mode_eq, 0));
        }
        if (DeviceManager.getSettings().hasSwc()) {
            modeItems.add(new EqItem(R.string.mode_swc, R.drawable.swc_n, 0));
        }
        modeItems.add(new EqItem(R.string.mode_settring, R.drawable.mode_settring, 0));
        if(DeviceManager.isUnit5301()) {
            // Entry 2 is the AUX source in modeLabels.
            if (DeviceManager.getSettings().getEnabledApps()[2] == 1) {
                auxButton.setVisibility(View.VISIBLE);
            } else {
                auxButton.setVisibility(View.GONE);
            }
            if (DeviceManager.getBluetoothData().isTzGxEnabled()) {
                tzGxLayout.setVisibility(View.VISIBLE);
            } else {
                tzGxLayout.setVisibility(View.GONE);
            }
            if(DeviceManager.isEqHidden()){
                eqButtonLayout.setVisibility(View.GONE);
            }else{
                eqButtonLayout.setVisibility(View.VISIBLE);
            }
        }
        // After the toast, the current link is dropped through BluetoothManager.
        if (isConnectedToDevice() && !DeviceManager.getBluetoothData().isDeviceSupported()) {
            Toast.makeText(this, R.string.toast_device_unsupport, Toast.LENGTH_SHORT).show();
            BluetoothManager.getInstance().disconnectCurrent();
        }
    }

    /**
     * Binds the main layout, builds the grid and its adapter and sizes the columns by orientation.
     * The 5301 panel and side panel are bound before loadModeItems runs, because it touches
     * auxButton, tzGxLayout and eqButtonLayout on 5301 units.
     */
    public void initViews() {
        btData = DeviceManager.getSettings().getBtData();
        powerButton = (Button) findViewById(R.id.bt_power);
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlaybackManager.sendMode(0);
            }
        });
        backgroundLayout = (LinearLayout)findViewById(R.id.mode_bcakground);
        MediaPlaybackManager.applyBackground(backgroundLayout, this.getResources().getConfiguration().orientation);
        gridLayout = (LinearLayout) findViewById(R.id.mode_grisview_layout);
        modeGrid = (GridView) findViewById(R.id.mode_grisview);
        gridAdapter = new ImageGridAdapter(this, modeItems, null);
        modeGrid.setAdapter(gridAdapter);
        modeGrid.setOnItemClickListener(this);
        modeGrid.setOnItemLongClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Column width fits five columns in landscape and three in portrait, each 5 px narrower; a
        // 1080 px wide portrait screen gives 355 px.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.modeGrid.setColumnWidth(this.screenWidth / 5 - 5);
            this.modeGrid.post(new Runnable() {
                @Override
                public void run() {
                    modeGrid.getLayoutParams();
                }
            });
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.modeGrid.setColumnWidth(this.screenWidth / 3 - 5);
            this.modeGrid.post(new Runnable() {
                @Override
                public void run() {
                    modeGrid.getLayoutParams();
                }
            });
        }
        MediaPlaybackManager.setAppContext(this);
        view5301Layout = (LinearLayout) findViewById(R.id.view_5301);
        initViews5301();
        initSideViews();
        loadModeItems();
    }

    /**
     * Re-inflates the layout and repeats initViews, replacing every view field, the adapter and
     * the LocationHelper, then recomputes the visible panel and the power button.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_main);
        initViews();
        updateMainView();
        updatePowerVisibility();
    }

    /**
     * State 3 is the same value the listener's connect branch handles.
     */
    public boolean isConnectedToDevice() {
        return connectedDevice != null && connectedDevice.getState() == 3;
    }

    /**
     * With expectCallback true, writes the source into byte 2 of the source frame, queues it and
     * only closes screens; the screen opens later through message 11 after the unit reports. With
     * false, it opens the screen now. A cleared enabledItems entry makes either form return right
     * after the queuing step.
     */
    public void jumpToSource(int source, boolean expectCallback) {
        Intent intent = null;
        AppLog.debug("JumpCurrentSource:" + source);
        if (expectCallback) {
            byte[] resetData = MediaPlaybackManager.sourceFrame;
            resetData[2] = (byte) source;
            MediaPlaybackManager.enqueueDelayed(resetData);
        }
        AppLog.info(expectCallback + " Action_finish " + source+" "+MediaPlaybackManager.enabledItems[source]);
        if (!MediaPlaybackManager.enabledItems[source])
            return;
        MediaPlaybackManager.finishActivities(null, true);
        // Local playback keeps running only when switching to source 4.
        if (source != 4 && MediaPlaybackManager.mediaPlayer.isPlaying()) {
            MediaPlaybackManager.pausePlayback();
        }
        // When opening now, the entry is cleared first, and a pending message 11 is dropped so a
        // delayed open does not launch a second screen.
        if (!expectCallback) {
            MediaPlaybackManager.enabledItems[source] = false;
            AppLog.debug(" action====");
            handler.removeMessages(11);
            switch (source) {
                case 1:
                    intent = new Intent(this, RadioActivity.class);
                    break;
                case 2:
                    intent = new Intent();
                    intent.putExtra("MODE", getString(R.string.mode_disc));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                case 3:
                    // On 5301 units, AUX, Bluetooth, AUX2, TZ and GX have no screen: the mode is
                    // stored, the entry is re-armed and the panel buttons are updated.
                    if(DeviceManager.isUnit5301()){
                        MediaPlaybackManager.enabledItems[source] = true;
                        DeviceManager.getSettings().setSourceMode(source);
                        updateModeButtons();
                        return;
                    }
                    intent = new Intent(this, AUXActivity.class);
                    intent.putExtra("MODE", getString(R.string.mode_aux));
                    intent.putExtra("imgId", R.mipmap.avin_ic);
                    break;
                case 4:
                    if(DeviceManager.isUnit5301()){
                        MediaPlaybackManager.enabledItems[source] = true;
                        DeviceManager.getSettings().setSourceMode(source);
                        updateModeButtons();
                        return;
                    }
                    intent = new Intent(this, MusicActivity.class);
                    break;
                case 5:
                    intent = new Intent();
                    intent.putExtra("MODE", getString(R.string.mode_usb));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                case 6:
                    intent = new Intent();
                    intent.putExtra("MODE", getString(R.string.mode_sd));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                case 9:
                    intent = new Intent(this, DabActivity.class);
                    break;
                case 11:
                    intent = new Intent();
                    intent.putExtra("MODE", getString(R.string.mode_local));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                case 12:
                    intent = new Intent();
                    intent.putExtra("MODE", getString(R.string.mode_cloud));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                case 13:
                    if(DeviceManager.isUnit5301()){
                        MediaPlaybackManager.enabledItems[source] = true;
                        DeviceManager.getSettings().setSourceMode(source);
                        updateModeButtons();
                        return;
                    }
                    intent = new Intent(this, AUXActivity.class);
                    intent.putExtra("MODE", getString(R.string.mode_aux2));
                    intent.putExtra("imgId", R.mipmap.input_car);
                    break;
                case 14:
                    intent = new Intent(this, AUXActivity.class);
                    intent.putExtra("MODE", getString(R.string.mode_mic));
                    intent.putExtra("imgId", R.mipmap.input_mic);
                    break;
                case 16:
                case 15:
                    if(DeviceManager.isUnit5301()){
                        MediaPlaybackManager.enabledItems[source] = true;
                        DeviceManager.getSettings().setSourceMode(source);
                        updateModeButtons();
                        return;
                    }
                    intent = new Intent(this, AUXActivity.class);
                    int imgId;
                    if(source == 16){
                        intent.putExtra("MODE", getString(R.string.mode_gx));
                        imgId = R.mipmap.input_gx;
                    }else{
                        intent.putExtra("MODE", getString(R.string.mode_tz));
                        imgId = R.mipmap.input_tz;
                    }
                    intent.putExtra("imgId", imgId);
                    startActivityForResult(intent,1);
                    return;
            }
            // Sources with no case, such as 7, 8 and 10, leave intent null; their enabledItems
            // entry is still cleared.
            if (intent == null)
                return;
            startActivityForResult(intent,1);

        }
    }

    /**
     * The layout is inflated before initViews binds views, and BluetoothManager.init comes before
     * every getInstance call. A mac extra is saved as the last device. With no connect client and
     * no location view, the picker opens after 100 ms through message 10.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.warn("onCreate:");
        setContentView(R.layout.activity_main);
        MediaPlaybackManager.initPreferences(this);
        initViews();
        MediaPlaybackManager.onActivityStart(this);
        BluetoothManager.init(this);
        String mac = getIntent().getStringExtra("mac");
        if (mac != null) {
            BluetoothManager.getInstance().saveLastMac(mac);
        }
        if (BluetoothManager.getInstance().getAdapter() == null) {
            Toast.makeText(this, getString(R.string.Bluetooth_is_not_available), Toast.LENGTH_LONG).show();
        }
        BluetoothManager.getInstance().addListener(connectListener);
        ((MApplication) getApplication()).registerActivity(this);
        resumed = true;
        if (BluetoothManager.getInstance().getConnectClient() == null) {
            if (!locationHelper.isLocationViewShown()) {
                Toast.makeText(this, R.string.select_device, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(10, 100);
            }
        }
    }

    /**
     * Detaches the handler from the device and the listener from BluetoothManager. It also clears
     * the static ready flag, so a new instance starts with a fresh handshake.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectedDevice != null) {
            connectedDevice.clearHandler(handler);
            connectedDevice = null;
        }
        MediaPlaybackManager.releaseChatView();
        deviceReady = false;
        TagDecoder.getInstance().clearLists();
        BluetoothManager.getInstance().removeListener(connectListener);
        ((MApplication) getApplication()).unregisterActivity(this);
        MediaPlaybackManager.setConnection(null);
    }

    /**
     * Resolves the tapped item by its label resource, not by position. On source 0, every item
     * except settings is blocked while the unit is locked, unless forceSwitch is set. Each source
     * then follows one rule: if it is already current or forced, it opens at once; otherwise a
     * source frame is sent and opening waits for the unit's report.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int mode;
        AppLog.info("onItem click:" + id + " :" + DeviceManager.getSettings().getSourceMode() + " :" + getString(((EqItem) modeItems.get(position)).getTextRes()));
        if (DeviceManager.getSettings().getSourceMode() == 0 && ((EqItem) modeItems.get(position)).getTextRes() != R.string.mode_settring) {
            if (DeviceManager.isLocked()&&!forceSwitch) {
                return;
            }
        }
        switch (((EqItem) modeItems.get(position)).getTextRes()) {
            case R.string.mode_disc:
                mode = 2;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_usb:
                mode = 5;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_sd:
                mode = 6;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_local:
                mode = 11;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_cloud:
                mode = 12;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_radio:
                if(DeviceManager.getSettings().getSourceMode() == 1||forceSwitch){
                    switchSource(1,false);
                }else{
                    switchSource(1,true);
                }
                return;
            case  R.string.mode_dab:
                mode = 9;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_mobile_internet:
                mode = 10;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_tv:
                mode = 7;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_ipod:
                if(DeviceManager.getSettings().getSourceMode() == 8||forceSwitch){
                    switchSource(8,false);
                }else{
                    switchSource(8,true);
                }
                return;
            case R.string.mode_aux:
                mode = 3;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_aux2:
                mode = 13;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_gx:
                mode = 16;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_mic:
                // The mic source needs a connected microphone; without one, only a toast is shown.
                if (!DeviceManager.getBluetoothData().isMicConnected()) {
                    Toast.makeText(this, getResources().getString(R.string.connect_mic), Toast.LENGTH_SHORT).show();
                    return;
                }
                mode = 14;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_bluetooth:
                if (!DeviceManager.getBluetoothData().isBtConnected()) {
                    Toast.makeText(this, getResources().getString(R.string.connect_blt), Toast.LENGTH_SHORT).show();
                    return;
                }
                mode = 4;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_settring:
                openSettings();
                return;
            // Colorful lights is not a source: it opens directly, but not while on source 0 unless
            // forced.
            case R.string.mode_Colorful_lights:
                if (DeviceManager.getSettings().getSourceMode() == 0 &&!forceSwitch) {
                    return;
                }
                startActivityForResult(new Intent(this, ColorfulLightsActivity.class),1);
                return;
            case R.string.mode_tz:
                mode = 15;
                if(DeviceManager.getSettings().getSourceMode() == mode||forceSwitch){
                    switchSource(mode,false);
                }else{
                    switchSource(mode,true);
                }
                return;
            case R.string.mode_eq:
            case R.string.mode_eq_eq:
                openEq();
                return;
            case R.string.mode_swc:
                openSwcKeyLearn();
                return;
            default:

        }
    }

    /**
     * Long-pressing settings opens the background chooser and consumes the event; other items
     * return false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (((EqItem) this.modeItems.get(position)).getTextRes()) {
            case R.string.mode_settring:
                startActivity(new Intent(this, BackgroundActivity.class));
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen with FLAG_ACTIVITY_NEW_TASK instead of finishing
        // this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels a pending delayed open (message 8) while paused; message 11 is not cancelled here.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        handler.removeMessages(8);
    }

    /**
     * Only request code 111, the one requestPermissions uses, is handled; each granted permission
     * goes to onPermissionGranted.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i]);
                } else {
                    AppLog.debug("permission denny:" + permissions[i]);
                }
            }
        }
    }

    /**
     * Re-arms every enabledItems entry, so any source can be opened again. When the device is
     * ready, it closes open source screens and schedules message 8 to open the current source
     * after 10 s if the stack is still empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.warn("onResume");
        locationHelper.start();
        MediaPlaybackManager.applyBackground(backgroundLayout, this.getResources().getConfiguration().orientation);
        updateMainView();
        for (int i = 0;i<MediaPlaybackManager.enabledItems.length;i++){
            MediaPlaybackManager.enabledItems[i]=true;
        }
        AppLog.info("---------- init action ---------------");
        if (deviceReady) {
            MediaPlaybackManager.finishActivities(null, true);
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 10000);
        }
        updatePowerVisibility();
    }

    /**
     * MediaPlaybackManager.start runs on every start, not just on the first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.warn("onStart");
        MediaPlaybackManager.start();
    }

    /**
     * Stops the chat view only when no process of this app still has foreground importance.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(!isAppInForeground(this)){
            MediaPlaybackManager.stopChatView();
        }
    }

    /**
     * Non-static inner receiver: MEDIA_SCANNER_FINISHED reloads songs through
     * MediaPlaybackManager, and the started action does nothing.
     */
    public class ScanMeidaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("android.intent.action.MEDIA_SCANNER_STARTED".equals(action)) {
                return;
            } else if ("android.intent.action.MEDIA_SCANNER_FINISHED".equals(action)) {
                MediaPlaybackManager.loadSongs(context);
            }
        }
    }


    // ChatView: a popup of the hub that a tap on the floating button closes
    public static boolean popupShown;
    public static Popup popup;

    public interface Popup {
        void close();
    }
}
