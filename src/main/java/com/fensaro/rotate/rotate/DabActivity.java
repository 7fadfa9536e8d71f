/*
 * Shows a radio screen with six preset buttons, previous, play and next controls, and a status
 * line. Each tap becomes a numeric mode sent through MediaPlaybackManager.sendMode. The status
 * comes from the DAB status in DeviceManager's shared state. updateStatus redraws it at start and
 * whenever a frame of type 12 is decoded. onCreate must create the volume helper before initViews,
 * which uses it.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.eq.DeviceManager;
import app.media.FrameListener;
import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VolumeFloatController;
import bluetooth.util.DebugLog;
import log.AppLog;

public class DabActivity extends Activity implements FrameListener, View.OnClickListener {
    public RelativeLayout backgroundLayout;
    private VolumeFloatController viewHelper;
    private TextView auxModeNameText;
    /**
     * Filled in initViews in the same order as radioFrequencyButtonIds. Both have six slots, and
     * loops index this array by the length of the id array.
     */
    private Button[] frequencyButtons = new Button[6];
    private TextView musicNameText;
    private ImageButton musicPrevButton;
    private ImageButton musicPlayButton;
    private ImageButton musicNextButton;
    private static final int[] radioFrequencyButtonIds = new int[]{R.id.radio_frequency_bottom_1,
            R.id.radio_frequency_bottom_2, R.id.radio_frequency_bottom_3, R.id.radio_frequency_bottom_4,
            R.id.radio_frequency_bottom_5, R.id.radio_frequency_bottom_6};

    /**
     * While progress is neither -1 nor 100, the label shows it as a percentage (42 gives "42%");
     * otherwise it shows the station name. The preset is 1-based: preset 3 selects button index 2
     * and clears the rest, and 0 or anything above 6 selects none.
     */
    private void updateStatus() {
        if (DeviceManager.getState().getDabStatus().getProgress() != -1 && DeviceManager.getState().getDabStatus().getProgress() != 100) {
            musicNameText.setText("" + DeviceManager.getState().getDabStatus().getProgress() + "%");
        } else {
            musicNameText.setText(DeviceManager.getState().getDabStatus().getName());
        }
        int preset = DeviceManager.getState().getDabStatus().getPreset();
        AppLog.debug("" + preset + " updateStatus:" + DeviceManager.getState().getDabStatus().getName());
        for (int i = 0; i < radioFrequencyButtonIds.length; i++) {
            frequencyButtons[i].setSelected(((preset - 1) == i) ? true : false);
        }
    }

    public void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_by);
        auxModeNameText = (TextView) findViewById(R.id.tv_aux_mode_name);

        // Listeners are set on every call because a configuration change inflates new buttons.
        for (int i = 0; i < radioFrequencyButtonIds.length; i++) {
            frequencyButtons[i] = (Button) findViewById(radioFrequencyButtonIds[i]);
            frequencyButtons[i].setOnClickListener(this);
        }
        musicNameText = (TextView) findViewById(R.id.music_name);

        musicPrevButton = (ImageButton) findViewById(R.id.music_buttom_per);
        musicPlayButton = (ImageButton) findViewById(R.id.music_buttom_play);
        musicNextButton = (ImageButton) findViewById(R.id.music_buttom_next);
        musicPrevButton.setOnClickListener(this);
        musicPlayButton.setOnClickListener(this);
        musicNextButton.setOnClickListener(this);
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        viewHelper.initFab();
        updateStatus();
    }

    @Override
    public void onDecoded(byte[] data, int dataType) {
        AppLog.debug(" on data type:" + dataType);
        switch (dataType) {
            case 12:
                updateStatus();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int mode = 0;
        switch (v.getId()) {
            case R.id.radio_frequency_bottom_1:
                mode = 15;
                break;

            case R.id.radio_frequency_bottom_2:
                mode = 16;
                break;

            case R.id.radio_frequency_bottom_3:
                mode = 17;
                break;

            case R.id.radio_frequency_bottom_4:
                mode = 18;
                break;

            case R.id.radio_frequency_bottom_5:
                mode = 19;
                break;
            case R.id.radio_frequency_bottom_6:
                mode = 20;
                break;
            case R.id.music_buttom_next:
                mode = 10;
                break;
            case R.id.music_buttom_per:
                mode = 8;
                break;
            case R.id.music_buttom_play:
                mode = 12;
                break;
            default:
            	return;

        }
        MediaPlaybackManager.sendMode(mode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.trace("onConfigurationChanged:");
        setContentView(R.layout.activity_dab);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dab);
        MediaPlaybackManager.finishActivities(this, false);
        viewHelper = new VolumeFloatController(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets entries 3 and 13 of the shared enabledItems array back to true when this screen is
        // destroyed.
        MediaPlaybackManager.enabledItems[3] = true;
        MediaPlaybackManager.enabledItems[13] = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("noResume:");
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        // Registers as the frame listener again, so type 12 frames reach onDecoded while this
        // screen is shown.
        ModeActivity.setFrameListener(this);
        viewHelper.layoutFab();
        getIntent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the chat view only when ModeActivity reports that the app is not in the
        // foreground.
        if (!ModeActivity.isAppInForeground(this))
            MediaPlaybackManager.stopChatView();
    }

}
