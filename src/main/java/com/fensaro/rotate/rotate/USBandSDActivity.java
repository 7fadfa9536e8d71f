/*
 * Shows the player for one media source (SD, USB, disc, local or cloud), chosen by the MODE string
 * in the launch intent and kept in the static field mode. Type 1 status frames reach onDecoded
 * after onResume registers the activity with ModeActivity. When both the frame's source code and
 * DeviceManager's current mode agree with mode, updatePlayerView redraws the times, track count,
 * play and repeat icons, and on some devices the ID3 text from TagDecoder. Button taps become
 * command numbers passed to MediaPlaybackManager.sendMode, and a typed track number is sent as a
 * five-byte jump packet. The list button opens USBandSDListActivity with the same MODE.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VolumeFloatController;

import app.media.FrameListener;
import app.media.TagDecoder;

import app.hlp.DabInfo;

import app.eq.DeviceManager;
import app.eq.EqSettings;

import log.AppLog;

public class USBandSDActivity extends Activity implements FrameListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {

    /**
     * Static, so any other instance shares it. onCreate and onResume both overwrite it from the
     * intent.
     */
    public static String mode = "";
    public RelativeLayout backgroundLayout;
    public TextView progressShield;
    public ImageView volumeButton;
    public ImageView cycleModeButton, nextButton, playButton, prevButton;
    public ImageView albumImage;
    public TextView trackText, singerText, albumText,songNameText,songTitleText;
    public TextView currentTimeText, totalTimeText, modeFileText;
    public SeekBar seekBar;
    public int pendingSeek = 0;
    public boolean pendingUpdate = false;
    public ImageView listButton;
    private ImageView backImage;

// track jump command, bytes 3 and 4 carry the track number
private static byte[] packet = new byte[]{
        (byte) 0x5A,
        (byte) 0x41,
        (byte) 0x02,
        0,
        0
};
    private VolumeFloatController volumeControl;
    private EditText trackInput;
    private DabInfo player;
    private LinearLayout id3Layout;

    /**
     * Numbers above the track count wrap by repeated subtraction, so 23 with 10 tracks becomes 13
     * and then 3. The result is written high byte first, so track 300 gives bytes 0x01 and 0x2C.
     * Empty text, zero tracks, or a result of zero or less sends nothing. Text that does not parse
     * as an int ends in the catch and is dropped.
     */
    private void seekToTrack(String value){
        if (value.length() > 0) {
            if (player.getTrackCount() > 0) {
                try {
                    int index = Integer.valueOf(value);
                    while (index > player.getTrackCount()) {
                        index -= player.getTrackCount();
                    }
                    if (index > 0) {
                        packet[3] = (byte) (index >> 8 & 0xff);
                        packet[4] = (byte) (index & 0xff);
                        Toast.makeText(this, getString(R.string.goto_track) + index, Toast.LENGTH_SHORT).show();
                        MediaPlaybackManager.enqueueDelayed(packet);
                    }
                } catch (Exception e) {
                    //NOP
                }
            }
        }
    }

    /**
     * The ID3 block and its updates are used only on devices that hide the music list or accept
     * typed track numbers.
     */
    private boolean isSpecialMode(){
        return DeviceManager.hidesMusicList() || DeviceManager.supportsTrackInput();
    }

    /**
     * A DeviceManager volume of 0 shows the mute icon. This runs on every resume and on every type
     * 5 frame.
     */
    private void updateVolumeIcon() {
        DeviceManager.ensureInstance();
        if (DeviceManager.getInstance().getVolume() == 0) {
            volumeButton.setImageResource(R.drawable.radio_bottom_stereoscopic_mute);
        } else {
            volumeButton.setImageResource(R.drawable.radio_bottom_stereoscopic);
        }
    }

    /**
     * Redraws the player from DabInfo. In this screen getProgress is shown as the repeat mode.
     */
    public void updatePlayerView() {

        // The label starts from mode and is replaced by the source name for source kinds 1 to 5,
        // while other kinds keep mode. The album image below still follows mode, not the source
        // kind.
        String modeString = mode;
        switch (player.getSourceKind()) {
            case 1:
                modeString = getString(R.string.mode_sd);
                break;
            case 2:
                modeString = getString(R.string.mode_usb);
                break;
            case 3:
                modeString = getString(R.string.mode_disc);
                break;
            case 4:
                modeString = getString(R.string.mode_local);
                break;
            case 5:
                modeString = getString(R.string.mode_cloud);
                break;
            default:
                break;
        }
        trackText.setText(player.getCurrentTrack() + "/" + player.getTrackCount());
        modeFileText.setText(modeString + "");
        if (mode.equals(getString(R.string.mode_sd))) {
            albumImage.setImageResource(R.mipmap.music_sd);
        } else if (mode.equals(getString(R.string.mode_usb))) {
            albumImage.setImageResource(R.mipmap.music_usb);
        } else {
            albumImage.setImageResource(R.mipmap.music_avatar);
        }
        // The seek bar works in whole seconds. Hours appear only when the total is over 3600
        // seconds, and the elapsed time uses the same format so both read alike.
        seekBar.setMax(player.getTotalSeconds());
        currentTimeText.setText("" + formatTime(player.getElapsedSeconds(), player.getTotalSeconds() > 3600));
        totalTimeText.setText("" + formatTime(player.getTotalSeconds(), player.getTotalSeconds() > 3600));
        seekBar.setProgress(player.getElapsedSeconds());
        AppLog.debug("setPlay status:" + player.getPlayStatus());
        if (player.getPlayStatus() == 1) { //暂停图标显示
            playButton.setImageResource(R.drawable.music_pause);
        } else { //播放图标显示
            playButton.setImageResource(R.drawable.music_play);
        }
        updateCycleIcon(player.getProgress());
        // ID3 text is drawn once per found tag: the flag is cleared afterwards, so later frames
        // leave the text alone until onResume or a configuration change sets it again. Drawing
        // also waits until more than one second has played.
        if (isSpecialMode() && TagDecoder.getInstance().isTagFound() && player.getElapsedSeconds() > 1) { //显示ID3信息
            songNameText.setText(TagDecoder.getInstance().getTitle());
            songTitleText.setText(TagDecoder.getInstance().getArtist());
            albumText.setText(TagDecoder.getInstance().getComment());
            singerText.setText(TagDecoder.getInstance().getAlbum());
            TagDecoder.getInstance().setTagFound(false);
        }
    }

    /**
     * Maps mode to a device mode number (SD 6, USB 5, cloud 12, local 11, disc 2) and compares it
     * with DeviceManager's current mode. A mode string matching none of them gives 0, which
     * matches only a current mode of 0.
     */
    public boolean isModeMatched() {
        int theMode = 0;
        if (mode.equals(getString(R.string.mode_sd))) {    //SD
            theMode = 6;
        } else if (mode.equals(getString(R.string.mode_usb))) {
            theMode = 5;
        } else if (mode.equals(getString(R.string.mode_cloud))) {    //云卡
            theMode = 12;
        } else if (mode.equals(getString(R.string.mode_local))) {    //本地卡
            theMode = 11;
        } else if (mode.equals(getString(R.string.mode_disc))) {
            theMode = 2;
        }
        return theMode == DeviceManager.getInstance().getCurrentMode();
    }

    /**
     * Finds and wires every view of the current layout, so it must run again after each
     * setContentView. volumeControl must already exist, because its floating button is set up
     * first.
     */
    public void initViews() {
        volumeControl.initFab();
        volumeControl.disableAutoShow();
        backImage = findViewById(R.id.back_image);
        progressShield = findViewById(R.id.Progress_shield);
        // Setting a listener makes the shield clickable. onClick has no case for it, so its taps
        // end in the default branch.
        progressShield.setOnClickListener(this);
        backgroundLayout = findViewById(R.id.background_by);
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        albumImage = findViewById(R.id.music_album_image);
        seekBar = findViewById(R.id.music_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = findViewById(R.id.music_current_time);
        totalTimeText = findViewById(R.id.music_total_time);
        trackText = findViewById(R.id.music_track_display);
        singerText = findViewById(R.id.music_singer);
        albumText = findViewById(R.id.music_album);
        songNameText = findViewById(R.id.music_song_name);
        songTitleText = findViewById(R.id.music_song_title);
        volumeButton = findViewById(R.id.music_buttom_volume);
        cycleModeButton = findViewById(R.id.music_buttom_cycle_mode);
        prevButton = findViewById(R.id.music_buttom_per);
        playButton = findViewById(R.id.music_buttom_play);
        nextButton = findViewById(R.id.music_buttom_next);
        trackInput = findViewById(R.id.editTextNumber);
        listButton = findViewById(R.id.music_buttom_list);
        id3Layout = findViewById(R.id.layout_id3);
        // The track box is shown only where typed numbers are accepted. Otherwise its visibility
        // stays as the layout sets it.
        if (DeviceManager.supportsTrackInput()){
            trackInput.setVisibility(View.VISIBLE);
            trackInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    AppLog.debug(actionId+" done:"+v.getText());
                    if (actionId == EditorInfo.IME_ACTION_DONE){
                        seekToTrack(v.getText().toString());
                    }
                    // Returning false lets the default handling of the done action go on after the
                    // jump is sent.
                    return false;
                }
            });
        }
        if (DeviceManager.hidesMusicList()){
            listButton.setVisibility(View.INVISIBLE);
        }else{
            listButton.setVisibility(View.VISIBLE);
        }
        if (isSpecialMode()){
            id3Layout.setVisibility(View.VISIBLE);
        }else{
            id3Layout.setVisibility(View.INVISIBLE);
        }

        volumeButton.setOnClickListener(this);
        volumeButton.setOnLongClickListener(this);
        cycleModeButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        modeFileText = findViewById(R.id.music_mode_file);
        // The list button ends up GONE whenever EqSettings.musicListFlag is not 1, whatever the
        // earlier check chose.
        if (EqSettings.musicListFlag != 1){
            listButton.setVisibility(View.GONE);
        }
        if (mode.equals(getString(R.string.mode_sd))) {
            albumImage.setImageResource(R.mipmap.music_sd);
        } else if (mode.equals(getString(R.string.mode_usb))) {
            albumImage.setImageResource(R.mipmap.music_usb);
        } else {
            albumImage.setImageResource(R.mipmap.music_avatar);
        }
    }

    @Override
    public void onDecoded(byte[] pkt, int type) {
        // Byte 3 of a type 1 frame gives the source (1 SD, 2 USB, 3 disc, 4 local, 5 cloud). The
        // view is redrawn only when that source and the device's current mode both agree with
        // mode, so status for other sources is ignored.
        if (type == 1) {
            if ((MediaPlaybackManager.toUnsigned(pkt[3]) == 1 && mode.equals(getString(R.string.mode_sd)))
                    || (MediaPlaybackManager.toUnsigned(pkt[3]) == 2 && mode.equals(getString(R.string.mode_usb)))
                    || (MediaPlaybackManager.toUnsigned(pkt[3]) == 5 && mode.equals(getString(R.string.mode_cloud)))
                    || (MediaPlaybackManager.toUnsigned(pkt[3]) == 4 && mode.equals(getString(R.string.mode_local)))
                    || (MediaPlaybackManager.toUnsigned(pkt[3]) == 3 && mode.equals(getString(R.string.mode_disc)))) {
                if (isModeMatched()) {
                    updatePlayerView();
                }
            }
        } else if (type == 5){ //mute
            updateVolumeIcon();
        }
    }

    /**
     * Values outside 0..4 leave the current icon unchanged.
     */
    public void updateCycleIcon(int progress) {
        switch (progress) {
            case 0:
                cycleModeButton.setImageResource(R.drawable.music_cycle);
                break;
            case 1:
                cycleModeButton.setImageResource(R.drawable.music_cycle_single);
                break;
            case 2:
                cycleModeButton.setImageResource(R.drawable.music_cycle_folder);
                break;
            case 3:
                cycleModeButton.setImageResource(R.drawable.music_notrandom);
                break;
            case 4:
                cycleModeButton.setImageResource(R.drawable.music_random);
                break;
            default:
                break;
        }
    }

    /**
     * Minutes are reduced below 60 before the format is chosen, so without showHour the hours are
     * dropped. For example, 3725 gives 01:02:05 with hours and 02:05 without, and 125 gives 02:05.
     */
    public String formatTime(int time, boolean showHour) { //时间显示函数
        int hour = 0;
        int minute = 0;
        int second = 0;
        second = time % 60;
        minute = time / 60;
        hour = minute / 60;
        minute %= 60;
        if (showHour) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    @Override
    public void onClick(View v) {
        AppLog.debug("onClick:" + v);
        // Every case that breaks sets a command number. Each path that leaves cmd at -1 returns
        // before sendMode.
        int cmd = -1;
        switch (v.getId()) {
            case R.id.music_buttom_volume:
                boolean showed = true;
                // A tap while the volume panel is marked shown hides it and leaves volumeShown as
                // it is. Otherwise it sends mode 2 first if the volume is 0, marks the panel
                // shown, and then shows it.
                if (ModeActivity.volumeShown) {
                    showed = false;
                }else {
                    if (DeviceManager.getInstance().getVolume() == 0){
                        MediaPlaybackManager.sendMode(2);
                    }
                    ModeActivity.volumeShown = true;
                }
                volumeControl.setVolumeVisible(showed);
                return;
            case R.id.music_buttom_cycle_mode:
                cmd = 24;
                break;
            case R.id.music_buttom_next:
                cmd = 10;
                break;
            case R.id.music_buttom_play:
                cmd = 9;
                break;
            case R.id.music_buttom_per:
                cmd = 8;
                break;
            case R.id.music_buttom_list:
                Intent intent = new Intent();
                intent.putExtra("MODE", mode);
                intent.setClass(this, USBandSDListActivity.class);
                // The list screen reads the MODE extra to choose which entry list to show.
                startActivityForResult(intent, 1);
                return;
            case R.id.back_image:
                finish();
                return;
            default:
                return;
        }
        MediaPlaybackManager.sendMode(cmd);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is set again for the new orientation, so initViews must rebind every field. A
        // non-empty title re-arms the found flag so the next updatePlayerView restores the ID3
        // text.
        setContentView(R.layout.activity_usbandsd);
        if (TagDecoder.getInstance().getTitle().length() > 0){
            TagDecoder.getInstance().setTagFound(true);
        }
        AppLog.warn("==onConfigurationChanged:" + TagDecoder.getInstance().getTitle());
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usbandsd);
        MediaPlaybackManager.finishActivities(this, false);
        AppLog.debug("onCreate..");
        // volumeControl and mode are set before initViews, which uses both.
        volumeControl = new VolumeFloatController(this);
        player = DeviceManager.getInstance().getPlayerInfo();
        mode = getIntent().getStringExtra("MODE");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The re-enabled indices are the same numbers that isModeMatched uses for the five
        // sources.
        MediaPlaybackManager.enabledItems[5] = true;
        MediaPlaybackManager.enabledItems[6] = true;
        MediaPlaybackManager.enabledItems[12] = true;
        MediaPlaybackManager.enabledItems[2] = true;
        MediaPlaybackManager.enabledItems[11] = true;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.music_buttom_volume:
                MediaPlaybackManager.sendMode(2);
                break;
        }
        // Returning true consumes the long press, so the click handler does not also run for it.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("onResume..:"+TagDecoder.getInstance().getTitle());
        // The background is reapplied for the current orientation on each resume.
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        ModeActivity.setFrameListener(this);
        mode = getIntent().getStringExtra("MODE");
        // The label shows mode before any frame arrives. The full redraw runs only if the device
        // is already in this source's mode, and a stored title re-arms the ID3 flag for it.
        modeFileText.setText(mode);
        if (isModeMatched()){
            if (TagDecoder.getInstance().getTitle().length() > 0){
                AppLog.debug("onResume.. set title ready");
                TagDecoder.getInstance().setTagFound(true);
            }
            updatePlayerView();
        }
        // The volume icon is refreshed whether or not the mode matches.
        updateVolumeIcon();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {//滚动条
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopChatView runs only when ModeActivity.isAppInForeground reports false.
        if (!ModeActivity.isAppInForeground(this)) {
            MediaPlaybackManager.stopChatView();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {//滚动条
    }
}
