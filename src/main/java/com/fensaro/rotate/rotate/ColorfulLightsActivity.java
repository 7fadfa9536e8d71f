/*
 * Lets the user set the color of a device's lights with a circular color picker, three 0–255
 * sliders and seven preset buttons, and sends each change to the device as a small byte frame. The
 * picker, the sliders and the presets all write the same shared light state from DeviceManager,
 * and each then updates the other two. updatePresetSelection maps a pure color back to its preset
 * band and button. refreshState rebuilds the whole screen from that state; it runs at start and
 * whenever a frame of type 8 is decoded. Colors go out through the shared color frame, and presets
 * and the automatic switch go out through the shared mode frame.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.eq.DeviceManager;
import app.hlp.DeviceStatus;
import app.media.FrameListener;
import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.ColorPickerView;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate.view.VolumeFloatController;
import bluetooth.util.DebugLog;
import log.AppLog;

public class ColorfulLightsActivity extends AppCompatActivity implements FrameListener, View.OnClickListener, VerticalSeekBar.SeekBarListener, View.OnLongClickListener {

    public LinearLayout colorPickerLayout;
    public VerticalSeekBar redSeekBar;
    public VerticalSeekBar greenSeekBar;
    public VerticalSeekBar blueSeekBar;
    public TextView redValueText;
    public TextView greenValueText;
    public TextView blueValueText;
    public ImageView lightColorButton0;
    public ImageView lightColorButton1;
    public ImageView lightColorButton2;
    public ImageView lightColorButton3;
    public ImageView lightColorButton4;
    public ImageView lightColorButton5;
    public ImageView lightColorButton6;
    /**
     * Radius in pixels, derived from the screen size in initViews. It keeps its old value (0 at
     * first) when the orientation is neither landscape nor portrait.
     */
    int pickerRadius;
    public TextView lightShowText1;
    public TextView lightShowText2;
    public ImageView automaticSwitchImage;
    public ConstraintLayout backgroundLayout;
    /**
     * Floating volume helper. It is created once in onCreate and reused after configuration
     * changes, so initViews may run only after it is set.
     */
    private VolumeFloatController viewHelper;
    public ImageView colorVolumeButton;
    private ColorPickerView colorPickerView;
    /**
     * Color stops handed to the picker. The list starts and ends with red.
     */
    private  final int[] pickerColors = new int[]{Color.RED,Color.MAGENTA, Color.BLUE,Color.CYAN,Color.GREEN, Color.YELLOW, Color.RED};
    /**
     * Shared light state. In this activity, treble, bass and balance hold red, green and blue
     * (0–255), level 1 means automatic mode, band is the preset index 0–6, and mode 0 shows the
     * two light show labels.
     */
    private DeviceStatus lightState;

    /**
     * Picker callbacks. While the finger moves, each color is copied into the sliders, labels and
     * state and sent on the rate-limited path. On release the last color is sent again through the
     * delayed queue, so it still goes out when the last enqueue-if-room call found no room.
     */
    private ColorPickerView.ColorListener pickerListener  = new ColorPickerView.ColorListener() {
        @Override
        public void onColorComponents(int alpha, int red, int green, int blue) {

            // Alpha is ignored; only red, green and blue reach the sliders and the state.
            redSeekBar.setProgress(red);
            greenSeekBar.setProgress(green);
            blueSeekBar.setProgress(blue);
            redValueText.setText("" + red);
            greenValueText.setText("" + green);
            blueValueText.setText("" + blue);
            lightState.setTreble(red);
            lightState.setBass(green);
            lightState.setBalance(blue);
            sendColor(true);
            // Runs after the state is written, so a pure color such as (0,255,0) selects its
            // preset button.
            updatePresetSelection();

        }
        @Override
        public void onTouchReleased() {
            sendColor(false);
        }
        @Override
        public void onColorChanged(int color) {

        }
    };

    /**
     * Level 1 (automatic) clears the preset highlight and locks the picker and sliders. Any other
     * level unlocks them.
     */
    private void updateAutomaticSwitch() {
        AppLog.debug("setAutomatic_switch_image" + lightState.getLevel());
        if (lightState.getLevel() == 1) {
            automaticSwitchImage.setSelected(true);
            clearLightSelection();
            colorPickerView.setEnabled(false);
            redSeekBar.setEnabled(false);
            greenSeekBar.setEnabled(false);
            blueSeekBar.setEnabled(false);
        } else {
            automaticSwitchImage.setSelected(false);
            colorPickerView.setEnabled(true);
            redSeekBar.setEnabled(true);
            greenSeekBar.setEnabled(true);
            blueSeekBar.setEnabled(true);
        }

        // Runs last, so a device without adjustable color keeps the picker disabled even after the
        // unlock branch enabled it.
        if (!DeviceManager.getInstance().isColorAdjustable())  colorPickerView.setEnabled(false);
    }
    private void clearLightSelection() {
        AppLog.debug("unSelColor");
        lightColorButton0.setSelected(false);
        lightColorButton1.setSelected(false);
        lightColorButton2.setSelected(false);
        lightColorButton3.setSelected(false);
        lightColorButton4.setSelected(false);
        lightColorButton5.setSelected(false);
        lightColorButton6.setSelected(false);
    }
    /**
     * Shows the mute icon only when the shared device volume is exactly 0.
     */
    private void updateVolumeIcon() {
        if (DeviceManager.getInstance().getState().getVolume() == 0) {
            colorVolumeButton.setImageResource(R.drawable.radio_bottom_stereoscopic_mute);
        } else {
            colorVolumeButton.setImageResource(R.drawable.radio_bottom_stereoscopic);
        }
    }
    /**
     * Rebuilds the screen from the shared state. In mode 0 the stored band wins, because
     * applyLightMode overwrites the stored RGB with that preset's color. In any other mode the
     * stored RGB is shown as it is.
     */
    public void refreshState() {

        if (lightState.getMode() == 0) {
            lightShowText2.setVisibility(View.VISIBLE);
            lightShowText1.setVisibility(View.VISIBLE);
        } else {
            lightShowText2.setVisibility(View.GONE);
            lightShowText1.setVisibility(View.GONE);
        }
        updateAutomaticSwitch();
        if (lightState.getMode() == 0) {
           AppLog.debug("getAdjustmentMode 0");
            applyLightMode(lightState.getBand());
        } else {

            redValueText.setText("" + lightState.getTreble());
            greenValueText.setText("" + lightState.getBass());
            blueValueText.setText("" + lightState.getBalance());
            redSeekBar.setProgress(lightState.getTreble());
            greenSeekBar.setProgress(lightState.getBass());
            blueSeekBar.setProgress(lightState.getBalance());
            colorPickerView.setColor(Color.argb(255, lightState.getTreble(), lightState.getBass(), lightState.getBalance()));
        }
        // Works out the highlighted preset again from the final RGB, so a stored pure color still
        // lights its button when mode is not 0.
        updatePresetSelection();
    }
    /**
     * Stores the band, writes its fixed color into the state and, only when level is 0, highlights
     * the matching button. Bands map to buttons out of order: 0 (255,0,0)→button 0, 1 (0,255,0)→4,
     * 2 (0,0,255)→2, 3 (255,255,0)→5, 4 (255,0,255)→1, 5 (0,255,255)→3, 6 (255,255,255)→6. A band
     * outside 0–6 keeps the current RGB and leaves no button selected.
     */
    public void applyLightMode(int mode) {
        lightState.setBand(mode);
        // Clears first, so only this band's button can end up selected.
        clearLightSelection();
        DebugLog.print("JumpRegulation:" + mode);
        switch (mode) {
            case 0:
                lightState.setTreble(255);
                lightState.setBass(0);
                lightState.setBalance(0);
                if (lightState.getLevel() == 0) {
                    lightColorButton0.setSelected(true);
                }
                break;
            case 1:
                lightState.setTreble(0);
                lightState.setBass(255);
                lightState.setBalance(0);
                if (lightState.getLevel() == 0) {
                    lightColorButton4.setSelected(true);
                }
                break;
            case 2:
                lightState.setTreble(0);
                lightState.setBass(0);
                lightState.setBalance(255);
                if (lightState.getLevel() == 0) {
                    lightColorButton2.setSelected(true);
                }
                break;
            case 3:
                lightState.setTreble(255);
                lightState.setBass(255);
                lightState.setBalance(0);
                if (lightState.getLevel() == 0) {
                    lightColorButton5.setSelected(true);
                }
                break;

            case 4:
                lightState.setTreble(255);
                lightState.setBass(0);
                lightState.setBalance(255);
                if (lightState.getLevel() == 0) {
                    lightColorButton1.setSelected(true);
                }
                break;
            case 5:
                lightState.setTreble(0);
                lightState.setBass(255);
                lightState.setBalance(255);
                if (lightState.getLevel() == 0) {
                    lightColorButton3.setSelected(true);
                }
                break;
            case 6:
                lightState.setTreble(255);
                lightState.setBass(255);
                lightState.setBalance(255);
                if (lightState.getLevel() == 0) {
                    lightColorButton6.setSelected(true);
                }
                break;

        }
        // Labels, sliders and picker are all set from the state, so they agree even when the band
        // was out of range.
        redValueText.setText("" + lightState.getTreble());
        greenValueText.setText("" + lightState.getBass());
        blueValueText.setText("" + lightState.getBalance());
        redSeekBar.setProgress(lightState.getTreble());
        greenSeekBar.setProgress(lightState.getBass());
        blueSeekBar.setProgress(lightState.getBalance());
        colorPickerView.setColor(Color.argb(255, lightState.getTreble(), lightState.getBass(), lightState.getBalance()));
    }
    /**
     * Reverses applyLightMode. Only when every channel is exactly 0 or 255 and level is 0 does it
     * set the band and select the button for that color. Example: (255,0,255) gives preset 1|4=5,
     * so band 4 and button 1. Any other mix, such as (255,128,0), leaves all buttons cleared and
     * the band unchanged. All zeros gives preset 0, which matches no case.
     */
    public void updatePresetSelection() {
        final boolean r = lightState.getTreble() == 255;
        final boolean g = lightState.getBass() == 255;
        final boolean b = lightState.getBalance() == 255;
        // bit 0: red full, bit 1: green full, bit 2: blue full
        int preset = r ? 0x01 : 0;
        preset |= (g ? 0x01 : 0) << 1;
        preset |= (b ? 0x01 : 0) << 2;
        // Cleared before the checks, so an in-between color leaves no old highlight.
        clearLightSelection();
        if (r || lightState.getTreble() == 0) {
            if (g || lightState.getBass() == 0) {
                if (b || lightState.getBalance() == 0) {
                    if (lightState.getLevel() == 0) {
                        switch (preset) {
                            case 1:
                                lightState.setBand(0);
                                lightColorButton0.setSelected(true);
                                return;
                            case 2:
                                lightState.setBand(1);
                                lightColorButton4.setSelected(true);
                                return;
                            case 3:
                                lightState.setBand(3);
                                lightColorButton5.setSelected(true);
                                return;
                            case 4:
                                lightState.setBand(2);
                                lightColorButton2.setSelected(true);
                                return;
                            case 5:
                                lightState.setBand(4);
                                lightColorButton1.setSelected(true);
                                return;
                            case 6:
                                lightState.setBand(5);
                                lightColorButton3.setSelected(true);
                                return;
                            case 7:
                                lightState.setBand(6);
                                lightColorButton6.setSelected(true);
                                return;
                        }
                    }
                }
            }
        }
    }
    /**
     * Writes RGB into bytes 3-5 of the shared light color frame, which is changed in place on every
     * call. The int-to-byte cast keeps the low 8 bits, so 255 becomes -1 as a signed byte. Pass
     * true during drags to use the enqueue-if-room path, false for a final value that goes through
     * the delayed queue.
     */
    public void sendColor(boolean autoLimitRate) {
        // Bytes other than 3–5 keep whatever the shared frame already holds.
        byte[] frame = MediaPlaybackManager.lightColorFrame;
        frame[3] = (byte) lightState.getTreble();
        frame[4] = (byte) lightState.getBass();
        frame[5] = (byte) lightState.getBalance();
        if (autoLimitRate) {
            MediaPlaybackManager.enqueueIfRoom(frame);
        } else {
            MediaPlaybackManager.enqueueDelayed(frame);
        }
    }
    /**
     * Last slider value handled, and its slider.
     */
    public int lastProgress = 0;
    private VerticalSeekBar lastSeekBar;
    /**
     * Binds every view in the current layout, sizes and creates a new color picker, wires the
     * listeners and ends with refreshState. It runs again after each configuration change, so it
     * must not rely on views from an older layout. lightState and viewHelper must be set before it
     * runs.
     */
    public void initViews() {
        viewHelper.initFab();
        viewHelper.disableAutoShow();
        colorVolumeButton = (ImageView) findViewById(R.id.color_buttom_volume);
        automaticSwitchImage = (ImageView) findViewById(R.id.automatic_switch_image);
        colorVolumeButton.setOnClickListener(this);
        colorVolumeButton.setOnLongClickListener(this);
        automaticSwitchImage.setOnClickListener(this);

        colorPickerLayout = (LinearLayout) findViewById(R.id.light_color_pickerview_layout);

        backgroundLayout = (ConstraintLayout) findViewById(R.id.background_by);
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels;  // 屏幕宽度（像素）
        int heightPixels = metric.heightPixels;  // 屏幕高度（像素）

        // Landscape: the radius is half of 25/66 of the width, capped by half the height left
        // after a 20dp strip. Example at 1920×1080 and density 3: the strip is 60px, so
        // min(1920*25/66/2=363, (1080-60)/2=510) = 363.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            int navigationHeight = (int) Math.ceil(getResources().getDisplayMetrics().density * 20);
            pickerRadius = Math.min(widthPixels * 25 / 66 / 2, (heightPixels - navigationHeight) / 2);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            pickerRadius = Math.min(heightPixels * 2 / 7, widthPixels * 10 / 14 / 2);
        }
        // Portrait uses min(height*2/7, width*10/14/2); for 1080×1920 that is min(548, 385) = 385.
        // The radius is scaled by 158/175 with integer math, so 363 becomes 327. Both values are
        // static, are set before the picker is created, and are shared by every ColorPickerView.
        ColorPickerView.radius = pickerRadius * 158 / 175;
        ColorPickerView.radiusY = pickerRadius * 158 / 175;

        // A new picker is built on every call and added to the newly inflated layout. Its listener
        // is the shared pickerListener.
        colorPickerView = new ColorPickerView(this, pickerListener, 5555, pickerColors);

        colorPickerLayout.addView(colorPickerView);

        redSeekBar = (VerticalSeekBar) findViewById(R.id.eq2_R_seekbar);
        greenSeekBar = (VerticalSeekBar) findViewById(R.id.eq2_G_seekbar);
        blueSeekBar = (VerticalSeekBar) findViewById(R.id.eq2_B_seekbar);
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);
        // Without adjustable color, the slider block is hidden and the picker is disabled.
        // updateAutomaticSwitch repeats the picker lock on every refresh.
        if (!DeviceManager.getInstance().isColorAdjustable()) {
            findViewById(R.id.fl_seek).setVisibility(View.GONE);
            colorPickerView.setEnabled(false);
        }
        redValueText = (TextView) findViewById(R.id.eq2_R_show);
        greenValueText = (TextView) findViewById(R.id.eq2_G_show);
        blueValueText = (TextView) findViewById(R.id.eq2_B_show);
        lightColorButton0 = (ImageView) findViewById(R.id.light_color_0);
        lightColorButton0.setOnClickListener(this);
        lightColorButton1 = (ImageView) findViewById(R.id.light_color_1);
        lightColorButton1.setOnClickListener(this);
        lightColorButton2 = (ImageView) findViewById(R.id.light_color_2);
        lightColorButton2.setOnClickListener(this);
        lightColorButton3 = (ImageView) findViewById(R.id.light_color_3);
        lightColorButton3.setOnClickListener(this);
        lightColorButton4 = (ImageView) findViewById(R.id.light_color_4);
        lightColorButton4.setOnClickListener(this);
        lightColorButton5 = (ImageView) findViewById(R.id.light_color_5);
        lightColorButton5.setOnClickListener(this);
        lightColorButton6 = (ImageView) findViewById(R.id.light_color_6);
        lightColorButton6.setOnClickListener(this);

        lightShowText1 = (TextView) findViewById(R.id.light_show_1);
        lightShowText1.setOnClickListener(this);
        lightShowText2 = (TextView) findViewById(R.id.light_show_2);
        lightShowText2.setOnClickListener(this);
        // Needs the sliders, labels, buttons and picker bound above, so it must stay after all
        // lookups.
        refreshState();
        viewHelper.initFab();
    }

    @Override
    public void onDecoded(byte[] data, int dataType) {
        switch (dataType) {
            case 8:
                refreshState();
                break;
            case 5:
                updateVolumeIcon();
                break;

        }
    }

    @Override
    public void onStartTracking(VerticalSeekBar seekBar) {

    }

    @Override
    public void onStopTracking(VerticalSeekBar seekBar) {
        // Sends the final slider color through the delayed queue once the drag ends.
        sendColor(false);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {

        // Changes not flagged as user-made return here, before any state or frame is touched.
        if (!fromUser) {
            return;
        }
        // Skips a repeat of the same value on the same slider. The same value on another slider
        // still counts, for example red at 120 and then green moved to 120.
        if (lastProgress != progress || lastSeekBar != seekBar) {
            lastProgress = progress;
            lastSeekBar = seekBar;
        } else {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.eq2_R_seekbar:

                redValueText.setText("" + progress);
                lightState.setTreble(progress);
                break;
            case R.id.eq2_G_seekbar:
                greenValueText.setText("" + progress);
                lightState.setBass(progress);
                break;
            case R.id.eq2_B_seekbar:
                blueValueText.setText("" + progress);
                lightState.setBalance(progress);
                break;
        }
        // The state is already updated, so the preset highlight, the rate-limited send and the
        // picker all read the new value.
        updatePresetSelection();
        sendColor(true);
        colorPickerView.setColor(Color.argb(255, lightState.getTreble(), lightState.getBass(), lightState.getBalance()));
    }
    public void onBackPressedClick(View v) {
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_buttom_volume:
                if(!ModeActivity.volumeShown){
                    if (DeviceManager.getState().getVolume() == 0) {
                        MediaPlaybackManager.sendMode(2);
                    }
                    ModeActivity.volumeShown=true;
                    viewHelper.setVolumeVisible(true);
                }else{
                    viewHelper.setVolumeVisible(false);
                }

                break;
            case R.id.light_color_0:
                applyLightMode(0);
                // Preset taps reuse the shared mode frame: byte 2 is 0 and byte 3 is the band just
                // applied, sent through the delayed queue.
                byte[] frame = MediaPlaybackManager.lightModeFrame;
                frame[2] = (byte) 0;
                frame[3] = (byte) 0;
                MediaPlaybackManager.enqueueDelayed(frame);
                break;

            case R.id.light_color_1:
                applyLightMode(4);
                frame = MediaPlaybackManager.lightModeFrame;
                frame[2] = (byte) 0;
                frame[3] = (byte) 4;
                MediaPlaybackManager.enqueueDelayed(frame);
                break;

            case R.id.light_color_2:
                applyLightMode(2);
                frame = MediaPlaybackManager.lightModeFrame;
                frame[2] = (byte) 0;
                frame[3] = (byte) 2;
                MediaPlaybackManager.enqueueDelayed(frame);
                break;

            case R.id.light_color_3:
                applyLightMode(5);
                frame = MediaPlaybackManager.lightModeFrame;
                frame[2] = (byte) 0;
                frame[3] = (byte) 5;
                MediaPlaybackManager.enqueueDelayed(frame);
                break;

            case R.id.light_color_4:
                applyLightMode(1);
                frame = MediaPlaybackManager.lightModeFrame;
                frame[2] = (byte) 0;
                frame[3] = (byte) 1;
                MediaPlaybackManager.enqueueDelayed(frame);
                break;

            case R.id.light_color_5:
                applyLightMode(3);
                frame = MediaPlaybackManager.lightModeFrame;
                frame[2] = (byte) 0;
                frame[3] = (byte) 3;
                MediaPlaybackManager.enqueueDelayed(frame);
                break;

            case R.id.light_color_6:
                applyLightMode(6);
                frame = MediaPlaybackManager.lightModeFrame;
                frame[2] = (byte) 0;
                frame[3] = (byte) 6;
                MediaPlaybackManager.enqueueDelayed(frame);
                break;

            case R.id.automatic_switch_image:
                // Toggles level between 0 and 1; any other value becomes 0. The UI lock is updated
                // before the frame is sent; byte 2 is 2 and byte 3 is the new level.
                if (lightState.getLevel() == 0) {
                    lightState.setLevel(1);
                } else {
                    lightState.setLevel(0);
                }
                updateAutomaticSwitch();
                frame = MediaPlaybackManager.lightModeFrame;
                frame[2] = (byte) 2;
                frame[3] = (byte) lightState.getLevel();
                MediaPlaybackManager.enqueueDelayed(frame);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.activity_colorful_lights);
        initViews();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_colorful_lights);
        MediaPlaybackManager.finishActivities(this, false);

        lightState = (DeviceManager.getInstance().getState()).getLightState();
        viewHelper = new VolumeFloatController(this);
        initViews();
    }



    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.color_buttom_volume:

                MediaPlaybackManager.sendMode(2);
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        ModeActivity.setFrameListener(this);
        viewHelper.layoutFab();
        updateVolumeIcon();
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
