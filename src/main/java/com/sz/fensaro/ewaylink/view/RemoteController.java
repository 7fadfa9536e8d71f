/*
 * Decodes status, radio, USB and play-state frames from a Bluetooth device into screen updates,
 * and sends command frames back through a BtDevice. Subclasses do the drawing through the abstract
 * setters and show methods. The base class inflates the layout on first getView, binds the panels
 * and switches between the main, selection and car panels. The shared StateRegistry singleton
 * keeps the last values seen, so only changed fields reach the subclass. The static
 * AtProtocol.toneFrame is both overwritten by handleStatus and stepped by animateEqualizer.
 * setLayoutId must come before the first getView, which must come before anything that calls
 * refreshVisibility, and setHandler must come before requestSelect or requestResult.
 */
package com.sz.fensaro.ewaylink.view;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.location.LocationHelper;
import com.fensaro.rotate.rotate.swat.R;

import app.bluetooth.BtDevice;
import app.carcontrol.AtProtocol;
import app.carcontrol.StateRegistry;
import bluetooth.util.DebugLog;
import log.AppLog;

/**
 * 载入控制器
 */
public abstract class RemoteController {

    /**
     * Receives message 14 from requestSelect and message 10 from requestResult, so it must be set
     * through setHandler before either is called.
     */
    protected Handler handler;

    /**
     * The value -1 means no source has been chosen yet; handleUsbInfo derives a mode from the
     * frame only while it is -1, using 5 for sd, 6 for usb and 7 for disc.
     */
    protected int mode = -1;
    /**
     * While this is null, sendCommand drops every frame and isMainMode returns false.
     */
    protected BtDevice commandWriter = null;
    private String songName = null;
    private String albumName = null;
    private int layoutId;

    // 当前的界面状态
    protected boolean mainShown = true;
    /**
     * Holds the values of the previous status frame; handleStatus compares each incoming byte
     * against it and then overwrites all of them.
     */
    protected StateRegistry deviceState = null;
    /**
     * Stays -1 until a status frame is accepted or setVolume is called.
     */
    protected int volume = -1;
    private View rootView;
    protected int subMode = -1;
    /**
     * Counts equalizer steps in a row that changed nothing; animateEqualizer stops rescheduling
     * itself once this reaches 3.
     */
    protected int eqStableCount = 0;
    /**
     * Delay in milliseconds between equalizer animation steps.
     */
    protected int animDelay = 50;
    protected int timeout = 300;
    private LinearLayout mainLayout = null; // 主界面
    private LinearLayout selLayout = null;
    private LinearLayout carLayout = null;
    protected Activity activity;
    private LocationHelper locationHelper;
    /**
     * Timestamps from SystemClock.elapsedRealtime; handleStatus compares against these to ignore
     * device values for a short while after a local command, volume change or equalizer step.
     */
    protected long lastCmdTime;
    protected long lastVolTime;
    protected long lastEqTime;
    protected LinearLayout infoLayout;

    protected TextView songText, albumText, artistText;


    private String getStringById(int id) {
        return activity.getString(id);
    }

    public int getMode() {
        return mode;
    }

    public int getSubMode() {
        return subMode;
    }

    public int getTimeout() {
        return timeout;
    }


    /**
     * Joins four bytes big-endian into an int, first shifting each negative signed byte into
     * 0..255. For example 0, 0, 1, -1 gives 1*256 + 255 = 511. A high byte above 127 overflows
     * into a negative result.
     */
    protected int bytesToInt(int highByte, int highMidByte, int lowMidByte, int lowByte) {
        if (lowByte < 0)
            lowByte = 256 + lowByte;
        if (highMidByte < 0)
            highMidByte = 256 + highMidByte;
        if (highByte < 0)
            highByte = 256 + highByte;
        if (lowMidByte < 0)
            lowMidByte = 256 + lowMidByte;
        return lowByte + lowMidByte * (int) Math.pow(2, 8)
                + highMidByte * (int) Math.pow(2, 16)
                + highByte * (int) Math.pow(2, 24);
    }

    /**
     * Called from getView after rootView is assigned, so the findView calls here return the
     * inflated view instead of inflating again.
     */
    protected void initLayout() {
        mainLayout = (LinearLayout) findView(R.id.layout_main);

        selLayout = (LinearLayout) findView(R.id.sel_layout);
        carLayout = (LinearLayout) findView(R.id.lay_mycar);
        bindInfoViews();
    }

    private void bindInfoViews() {
        infoLayout = (LinearLayout) findView(R.id.layout_id3);
        albumText = (TextView) findView(R.id.tvalbum);
        songText = (TextView) findView(R.id.tvsong);
        artistText= (TextView) findView(R.id.tvartist);
        // A TextView runs a marquee only while selected, so this matters only if the layout gives
        // it marquee ellipsizing.
        songText.setSelected(true);
        // INVISIBLE hides the panel but still reserves its space in the layout.
        infoLayout.setVisibility(View.INVISIBLE);
    }



    /**
     * Main mode means the writer reports state 3.
     */
    public boolean isMainMode() {
        if (commandWriter != null) {
            return commandWriter.getState() == 3;
        }
        return false;
    }

    /**
     * Stops the location helper and forces the main panels back; this needs the layout to be bound
     * already.
     */
    public void pause() {
        locationHelper.reset();
        setMainShown(true);

    }

    public boolean isMainShown() {
        return mainShown;
    }

    /**
     * Byte 3 selects the connect, pause or play text; any other value, or a frame shorter than 4
     * bytes, returns null.
     */
    public String stateTextFor(byte[] frame) {
        if (frame.length < 4) {
            return null;
        }
        byte flag = frame[3];

        String state = null;
        if (flag == 0) {
            state = getStringById(R.string.bt_disp_state_connect);
        } else if (flag == 1) {
            state = getStringById(R.string.bt_disp_state_pause);
        } else if (flag == 2) {
            state = getStringById(R.string.bt_disp_state_play);
        }
        return state;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    // 刷新收音机界面
    public void handleRadioInfo(byte[] frame) {
        // Needs bytes 3 to 5: byte 3 is the band and bytes 4 and 5 are the high and low bytes of
        // the frequency.
        if (frame.length < 6) {
            return;
        }
        // The divisor is 100 for the FM bands and 1 for AM; for an unknown band the method returns
        // before this value is used.
        int num = 100;
        String bandName = null;
        byte band = frame[3];
        if (band == 0) {
            bandName = "FM1";
        } else if (band == 1) {
            bandName = "FM2";
        } else if (band == 2) {
            bandName = "FM3";
        } else if (band == 3) {
            bandName = "AM1";
            num = 1;
        } else if (band == 4) {
            bandName = "AM2";
            num = 1;
        } else {
            num = 1;
        }

        // Bytes are signed, so the negative checks below add 256 to recover 0..255.
        float freqh = frame[4];
        float freql = frame[5];
        if (freqh < 0) {
            freqh += 256;
        }
        if (freql < 0) {
            freql += 256;
        }
        DebugLog.debug("setRadioInfo:" + frame[3] + " rasio:" + bandName);
        // 未知波段
        if (bandName == null) {
            return;
        }

        String frequencyText;
        String unit;

        // 制定频率
        if (bandName.startsWith("FM")) {
            // Example: bytes 34 and 30 give 34*256 + 30 = 8734, and 8734 / 100 = 87.34 MHz.
            float freq = (freqh * 256.0f + freql) / num;
            unit = "MHz";
            frequencyText = "" + freq;
        } else {
            // AM keeps the whole number, so bytes 3 and 232 give 3*256 + 232 = 1000 KHz.
            float freq = (freqh * 256.0f + freql) / num;
            int freqInt = (int) freq;
            frequencyText = freqInt + "";
            unit = "KHz";
        }
        showRadioInfo(bandName, frequencyText, unit);
    }

    public abstract void showRadioInfo(String bandName, String frequencyText, String unit);

    public void requestSelect() {
        // Posts message 14 only when none is already queued, so repeated calls do not stack up
        // requests.
        if (!handler.hasMessages(14)) {
            handler.removeMessages(14);
            handler.sendEmptyMessage(14);
            DebugLog.debug("set sel send msg");
        }
    }

    public void setLastCmdTime(long lastCmdTime) {
        this.lastCmdTime = lastCmdTime;
    }

    // 当前设置状态
    public void handleStatus(byte[] frame) {
        // Fields are read from bytes 3 to 13, so shorter frames are ignored.
        if (frame.length < 14) {
            return;
        }
        if (deviceState == null) {
            deviceState = StateRegistry.getInstance();
        }

        // A zero in byte 3 means FM mode.
        setFmMode(frame[3] == 0);

        if (deviceState.getCommandStep() != (frame[4])) {
            setSoundMode(frame[4]);
        }

        if (deviceState.getVolumeLevel() != (frame[6])) {
            long thisTime = SystemClock.elapsedRealtime();
            // Device volume is ignored if a command went out within 150 ms or the volume was set
            // locally within 2000 ms. The registry is still updated below, so the skipped value is
            // not applied even if the next frame repeats it.
            if (thisTime - lastCmdTime > 150 && thisTime - lastVolTime > 2000) {
                this.volume = frame[6];
                DebugLog.info("currentVol:" + volume);
                // A volume of 0 is shown as mute.
                setMute(this.volume == 0);
                setVolumeLevel(frame[6]);
            }
        }

        // 平衡调节(前后)
        if (deviceState.getBalanceLevel() != (frame[5])) {
            DebugLog.debug("set bal fad max:" + frame[5]);
            setFaderLevel(frame[5]);
        }
        // 低音增强
        if (deviceState.getGainLevel() != (frame[13])) {
            DebugLog.debug("set Maud_BAS max:" + frame[13]);
            setBassGain(frame[13]);
        }
        // 均衡调节后2秒内不同步设备值
        if (SystemClock.elapsedRealtime() - lastEqTime > 2000) {

            if (deviceState.getBassLevel() != (frame[9])) {
                setBalance(frame[9]);
                AtProtocol.toneFrame[4] = frame[9];
            }
            if (deviceState.getTrebleLevel() != (frame[8])) {
                setTrebleGain(frame[8]);
                AtProtocol.toneFrame[3] = frame[8];
            }

            if (deviceState.getSubLevel() != (frame[11])) {
                setMidGain(frame[11]);
                AtProtocol.toneFrame[6] = frame[11];
            }

            if (deviceState.getLoudnessLevel() != (frame[10])) {
                setLoudness(frame[10]);
                AtProtocol.toneFrame[5] = frame[10];
            }
        }

        // Any preset byte above 0 turns repeat on.
        if (deviceState.getEqPreset() != (frame[12])) {
            setRepeat(frame[12] > 0);
        }

        // Every registry field is written on every frame, including the fade byte at index 7,
        // which has no callback here.
        deviceState.setLastCommand(frame[3]);
        deviceState.setCommandStep(frame[4]);
        deviceState.setVolumeLevel(frame[6]);
        deviceState.setBalanceLevel(frame[5]);
        deviceState.setFadeLevel(frame[7]);
        deviceState.setBassLevel(frame[9]);
        deviceState.setTrebleLevel(frame[8]);
        deviceState.setLoudnessLevel(frame[10]);
        deviceState.setSubLevel(frame[11]);
        deviceState.setEqPreset(frame[12]);
        deviceState.setGainLevel(frame[13]);
    }

    public void handleUsbInfo(byte[] frame) {
        if (frame.length < 4) {
            return;
        }
        byte flag = frame[3];
        String name = "";
        // A flag of 1, 2 or 3 names the source; any other value leaves the name empty.
        if (flag == 1) {
            name = "sd";
        } else if (flag == 2) {
            name = "usb";
        } else if (flag == 3) {
            name = "disc";
        }

        // 模式: sd 5, usb 6, disc 7
        if (mode == -1) {
            if (1 == flag) {
                changeMode(5);
            } else if (2 == flag) {
                changeMode(6);
            } else if (3 == flag) {
                changeMode(7);
            }

            // setSourceMode runs only when changeMode actually stored a mode.
            if (mode != -1) {
                setSourceMode(mode);
            }
        }

        int frameLength = frame.length;
        // 检测cmd是否符合协议
        if (mode != 6 && mode != 5
                && mode != 7) {
            return;
        }
        // The layout is 4 header bytes, then 16 bytes of four big-endian ints: total tracks,
        // current track, total time and present time.
        if (frameLength < 20) {
            return;
        }
        int infoStart = 4; // 曲目信息起始位置
        int fileTypeIndex = infoStart + 16; // "文件类型"
        {
            // 总曲目
            int mTotal_file_num = bytesToInt(frame[infoStart], frame[infoStart + 1],
                    frame[infoStart + 2], frame[infoStart + 3]);
            // 当前曲目
            int mCurrent_file_num = bytesToInt(frame[infoStart + 4], frame[infoStart + 5],
                    frame[infoStart + 6], frame[infoStart + 7]);
            // 总播放时间
            int mTotalTime = bytesToInt(frame[infoStart + 8], frame[infoStart + 9],
                    frame[infoStart + 10], frame[infoStart + 11]);
            // 当前播放时间
            int mPresentTime = bytesToInt(frame[infoStart + 12], frame[infoStart + 13],
                    frame[infoStart + 14], frame[infoStart + 15]);
            DebugLog.log("RemoterView", "setUSBshow: Master_repertoire:" + mTotal_file_num
                    + " Current_repertoire:" + mCurrent_file_num + " total_time:" + mTotalTime
                    + " present_time:" + mPresentTime);

            // 0x01（音频） 0x02（视频）0x03（图片），其它暂时未定义
            String fileType = name;

            // Byte 20 appends the media kind to the source name when present, giving for example
            // "usb Audio".
            if (frameLength > infoStart + 16) {

                if (frame[fileTypeIndex] == 1) {
                    fileType = name + " Audio"; // 音频
                } else if (frame[fileTypeIndex] == 2) {
                    fileType = name + " Vedio"; // 视频
                } else if (frame[fileTypeIndex] == 3) {
                    fileType = name + " Pic"; // 图片
                }

            }
            if (frameLength > fileTypeIndex + 1 && frame[2] != 0) {
                byte mcVersion = frame[fileTypeIndex + 1];
            }
            // Arguments go in this order: current track, total tracks, present time, total time.
            showUsbInfo(fileType, mCurrent_file_num, mTotal_file_num, mPresentTime, mTotalTime);
        }
    }

    public abstract void showUsbInfo(String text, int startLen, int totalLen, int startTime, int totalTime);


    public void setLastVolTime(long lastVolTime) {
        this.lastVolTime = lastVolTime;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 下一曲
     */
    public void seekForward() {
        // The track index only goes up while it is below the registry's command step. The frame is
        // sent either way, and lastCmdTime holds off device volume updates for 150 ms.
        if (getTrackIndex() < deviceState
                .getCommandStep()) {
            setPosition(getTrackIndex() + 1);
            setTrackNumber(getTrackIndex() + 1);
        }
        sendCommand(AtProtocol.frameCode10);
        setLastCmdTime(SystemClock.elapsedRealtime());
    }

    /**
     * 更改当前模式为mod
     *
     * @param mode 要改为的模式
     * @return true 切换成功
     * 失败 false
     */
    public boolean changeMode(int mode) {

        DebugLog.info(this.mode + " changeCurrentMod:" + mode);
        // Returns false and does nothing if the mode is unchanged; the panels are refreshed only
        // while the main screen is shown.
        if (this.mode != mode) {
            this.mode = mode;
            if (mainShown)
                refreshVisibility();
            return true;
        }
        return false;
    }

    public void setCommandWriter(BtDevice device) {
        this.commandWriter = device;
        // isMainMode depends on the writer, so the panels are refreshed right away; the layout
        // must already be bound.
        refreshVisibility();
    }

    /**
     * 逐步改变阶梯状态
     *
     * @param handler 消息回调
     */
    public void animateEqualizer(Handler handler) {
        // Each band in toneFrame moves a third of the way to its target per step, at least 1,
        // so it eases in; for example 0 toward 9 goes 3, 5, 7, 8, 9. The array is changed in place
        // and sent every step.
        byte cmds[] = AtProtocol.toneFrame;
        boolean change = false;
        int delta = 0;
        // Index 3 moves toward the bass target, 4 toward mid, 5 toward treble and 6 toward
        // loudness; the compound assignments narrow the result back to byte.
        if (cmds[3] != getTargetBass()) {
            delta = Math.abs(cmds[3] - getTargetBass()) / 3;
            if (delta == 0)
                delta = 1;
            change = true;
            if (cmds[3] > getTargetBass()) {
                cmds[3] -= delta;
            } else
                cmds[3] += delta;
        }
        if (cmds[4] != getTargetMid()) {
            delta = Math.abs(cmds[4] - getTargetMid()) / 3;
            if (delta == 0)
                delta = 1;
            change = true;
            if (cmds[4] > getTargetMid()) {
                cmds[4] -= delta;
            } else
                cmds[4] += delta;
        }

        if (cmds[5] != getTargetTreble()) {
            delta = Math.abs(cmds[5] - getTargetTreble()) / 3;
            if (delta == 0)
                delta = 1;
            change = true;
            if (cmds[5] > getTargetTreble()) {
                cmds[5] -= delta;
            } else
                cmds[5] += delta;
        }

        if (cmds[6] != getTargetLoudness()) {
            delta = Math.abs(cmds[6] - getTargetLoudness()) / 3;
            if (delta == 0)
                delta = 1;
            change = true;
            if (cmds[6] > getTargetLoudness()) {
                cmds[6] -= delta;
            } else
                cmds[6] += delta;
        }
        DebugLog.debug("change eq:" + change + "_" + cmds[3] + "_" + cmds[4] + "_" + cmds[5] + "_"
                + cmds[6]);
        // The frame is sent on every call, even when nothing changed, so after the values settle
        // it is sent three more times before the loop stops.
        sendCommand(cmds);

        if (change) {
            // Marks the equalizer as locally changed, so handleStatus skips equalizer sync for 2
            // seconds, and resets the count of unchanged steps.
            lastEqTime = SystemClock.elapsedRealtime();
            handler.sendEmptyMessageDelayed(14, animDelay);
            eqStableCount = 0;
        } else {
            eqStableCount++;
            // 如果3次未变化则停止
            if (eqStableCount < 3) {
                handler.sendEmptyMessageDelayed(14, animDelay);
            }

        }
    }

    public abstract int getTargetBass();

    public abstract int getTargetMid();

    public abstract int getTargetTreble();

    public abstract int getTargetLoudness();

    public abstract void setSoundMode(int mode);

    public abstract void setMute(boolean isMute);


    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public abstract void setVolumeLevel(int vol);

    public abstract void setBassGain(int num);

    public abstract void setTrebleGain(int num);

    public abstract void setLoudness(int num);

    public abstract void setMidGain(int num);

    public abstract void setBalance(int num);

    public abstract void setFaderLevel(int num);

    public abstract void setFmMode(boolean isFm);

    public abstract void setRepeat(boolean isRepeat);

    /**
     * 外部改变模式，切换界面
     *
     * @param mode 模式
     */
    public abstract void setSourceMode(int mode);

    public abstract void setPosition(int pos);

    public abstract void setTrackNumber(int number);

    /**
     * Only the activity, the registry and the location helper are set up here; the view is not
     * inflated until getView.
     */
    public RemoteController(Activity activity) {
        this.activity = activity;
        deviceState = StateRegistry.getInstance();
        locationHelper = new LocationHelper(activity);

    }

    /**
     * 根据id在视图中查找相应的View
     */
    protected View findView(int id) {
        // The first call inflates the layout through getView.
        return getView().findViewById(id);
    }

    public View getView() {
        if (rootView == null) {
            // layoutId must already be set through setLayoutId, and initLayout then binds the
            // panels exactly once.
            rootView = LayoutInflater.from(activity).inflate(layoutId, null);
            initLayout();
        }

        return rootView;
    }

    public boolean isLocationViewShown() {
        return locationHelper.isLocationViewShown();
    }

    public void refreshVisibility() {
        if (mainShown) {
            DebugLog.debug("show main:" + isMainMode() + " " + !locationHelper.isLocationViewShown()
                    + " currentMode:" + getMode());
            // The main panel shows if the device is in main mode with a mode other than 12, or if
            // the location view is hidden; otherwise the car panel shows. With no writer, the main
            // panel shows only when the location view is hidden.
            if ((isMainMode() && getMode() != 12)
                    || !locationHelper.isLocationViewShown()) {
                mainLayout.setVisibility(View.VISIBLE);
                carLayout.setVisibility(View.GONE);

            } else {
                mainLayout.setVisibility(View.GONE);
                carLayout.setVisibility(View.VISIBLE);

            }
            selLayout.setVisibility(View.GONE);

        } else {
            mainLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.GONE);

            // The selection panel is visible only when the main screen is not shown.
            selLayout.setVisibility(View.VISIBLE);

        }

    }

    public int getVolume() {
        return volume;
    }

    public void setMainShown(boolean mainShown) {
        this.mainShown = mainShown;
        this.refreshVisibility();
    }

    public int getAnimDelay() {
        return animDelay;
    }

    public void openNavi() {
        locationHelper.openNavi();
    }

    public void resume() {
        // The helper is started before the panels are refreshed, because refreshVisibility reads
        // its isLocationViewShown.
        locationHelper.start();
        refreshVisibility();
    }

    public StateRegistry getDeviceState() {
        return deviceState;
    }

    public abstract void writeBytes(byte[] cmds);

    protected void requestResult() {
        DebugLog.debug("==start act for result==");

        // Replaces any queued message 10 with a single fresh one.
        handler.removeMessages(10);
        handler.sendEmptyMessage(10);
    }

    public abstract int getTrackIndex();

    /**
     * 上一曲
     */
    public void seekBackward() {
        // Steps back no lower than 0 and, unlike seekForward, does not call setPosition.
        if (getTrackIndex() > 0) {
            setTrackNumber(getTrackIndex() - 1);
        }
        sendCommand(AtProtocol.frameCode9);
        setLastCmdTime(SystemClock.elapsedRealtime());
    }

    public void sendCommand(byte[] cmds) {
        if (commandWriter != null) {
            // Every outgoing frame is logged in hex before it is written.
            AppLog.info("wriate cmds:" + DebugLog.toHexString(cmds));
            commandWriter.write(cmds);
        }
    }

    /**
     * Turns seconds into mm:ss: 125 gives 2 minutes, "02:", then 125 - 120 = 5, giving "02:05".
     * Minutes above 99 print in full, so 6000 gives "100:00".
     */
    protected String formatTime(int progress) {
        String string;
        int minutes = progress / 60;
        if (minutes < 10) {
            string = "0" + minutes;
        } else {
            string = minutes + "";
        }
        string = string + ":";
        minutes = progress - minutes * 60;
        if (minutes < 10) {
            string += "0" + minutes;
        } else {
            string += minutes;
        }
        return string;
    }

    public abstract void setArtistName(String artistName);

    public abstract void setAlbumTitle(String albumTitle);

    public abstract void setTrackTitle(String trackTitle);

    /**
     * 刷新当前播放状态
     *
     * @param isPlaying 是否播放
     */
    public abstract void setPlaying(boolean isPlaying);
}
