/*
 * Shows a three-band tone screen with ten presets, an equal-loudness switch and a square balance
 * pad, and keeps these widgets and an EqSettings object in step in both directions. initViews
 * binds the views and restores the tab and preset held in the static fields; it runs in onCreate
 * and again after each re-inflation on a configuration change. User input writes into eqSettings
 * through setBand, setPreset, setLoudness and setLeftTop, while onDecoded copies eqSettings back
 * into the widgets. The pad maps values in bounds onto thumb centres inside a square of side
 * areaSize through mapPoint, and until areaSize is measured that square has zero size.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.eq.DeviceManager;
import app.eq.EqSettings;
import app.media.FrameListener;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * EQ 2 模式.
 */
public class EQ2Activity extends AppCompatActivity
        implements FrameListener, View.OnClickListener, VerticalSeekBar.OnSeekBarChangeVerticalListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Order matters: index i is the preset number passed to setPreset and the one returned by
     * getEqMode, and it must match the order in which initViews adds views to presetViews.
     */
    private static final int[] presetIds = {
            R.id.eq2_standard          ,R.id.eq2_user      ,R.id.eq2_gentle,
            R.id.eq2_classical     ,    R.id.eq2_Jazz  ,    R.id.eq2_popular,
            R.id.eq2_club        ,      R.id.eq2_rock   ,    R.id.eq2_on_site,
            R.id.eq2_disco};

    /**
     * Static so the chosen tab and preset outlive re-inflation and new instances of the activity,
     * and initViews reapplies both; selectEffectTab does not store the reset button's id here.
     */
    public static int selectedEffectId = R.id.eq_buttom_sound_effect;
    public static int selectedPresetId = R.id.eq2_standard;


    public LinearLayout panelLayout;
    public LinearLayout coordinateAreaLayout;
    public LinearLayout soundEffectLayout;
    public LinearLayout balanceLayout;
    public TextView soundEffectButton;
    public TextView balanceButton;
    public TextView resetButton;

    //音效
    public VerticalSeekBar trebleSeekBar;
    public VerticalSeekBar midrangeSeekBar;
    public VerticalSeekBar bassSeekBar;
    public TextView trebleValueText;
    public TextView midrangeValueText;
    public TextView bassValueText;

    public TextView standardPresetText;
    public TextView userPresetText;
    public TextView gentlePresetText;
    public TextView classicalPresetText;
    public TextView jazzPresetText;
    public TextView popularPresetText;
    public TextView clubPresetText;
    public TextView rockPresetText;
    public TextView onSitePresetText;
    public TextView discoPresetText;
    /**
     * Preset labels in presetIds order, so get(i) is the view for preset i; it is an untyped list,
     * which is why each use casts to TextView.
     */
    public List presetViews=new ArrayList();

    public ImageView equalLoudnessImage;

    //坐标
    public ConstraintLayout rootLayout;
    /**
     * Side length in pixels of the square balance pad, copied from panelLayout's height by
     * updateThumbPosition; 0 means not measured yet, which the balance tab checks.
     */
    public float areaSize = 0;
    /**
     * Value range of the pad, -10 to 10 on both axes; x carries getBalance values and y carries
     * getFad values.
     */
    RectF bounds;
    public ImageView thumbImage;

    public ImageView leftArrow;
    public ImageView rightArrow;
    public ImageView topArrow;
    public ImageView bottomArrow;
    private EqSettings eqSettings;

    /**
     * Android calls this instead of recreating the activity only for changes the manifest declares
     * as handled; the layout is inflated again so resources for the new configuration apply, and
     * every view reference is then rebound.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_eq2);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq2);
        MediaPlaybackManager.finishActivities(this,false);
        initViews();
    }

    /**
     * Resets the per-layout state (preset list, areaSize, bounds) before it looks up views,
     * because it also runs after re-inflation. eqSettings is fetched first since
     * updateThumbPosition and selectPreset read it, and presetViews must be filled before
     * selectPreset indexes into it.
     */
    public void initViews(){
        DeviceManager.init();
        eqSettings = DeviceManager.getSettings();
        // Without this, a second call would append ten more views and get(i) would return labels
        // from the discarded layout.
        presetViews.clear();
        // Forces the posted runnable in updateThumbPosition to size the new coordinate area, even
        // when the panel height has not changed.
        areaSize = 0;
        bounds = new RectF(-10f, -10f, 10f, 10f);
        rootLayout=findViewById(R.id.eq_layou);
        MediaPlaybackManager.applyBackground(rootLayout, getResources().getConfiguration().orientation);

        panelLayout = findViewById(R.id.eq2);
        coordinateAreaLayout = findViewById(R.id.eq2_coordinate_area);
        soundEffectLayout = findViewById(R.id.eq2_sound_effect_layout);
        balanceLayout = findViewById(R.id.eq2_balance_layout);
        soundEffectButton = findViewById(R.id.eq_buttom_sound_effect);
        balanceButton = findViewById(R.id.eq_buttom_balance);
        resetButton = findViewById(R.id.eq_buttom_reset);
        soundEffectButton.setOnClickListener(this);
        balanceButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        thumbImage = (ImageView) findViewById(R.id.eq2_thumb);
        thumbImage.setOnTouchListener(thumbTouchListener);
        leftArrow = (ImageView) findViewById(R.id.eq2_left_imageview);
        rightArrow = (ImageView) findViewById(R.id.eq2_right_imageview);
        topArrow = (ImageView) findViewById(R.id.eq2_top_imageview);
        bottomArrow = (ImageView) findViewById(R.id.eq2_bottom_imageview);
        // Runs before the panel has been measured; the size is copied later by the posted
        // runnable.
        updateThumbPosition();
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        topArrow.setOnClickListener(this);
        bottomArrow.setOnClickListener(this);

        // Runs before the seek bars are looked up; selectEffectTab only touches the tab buttons,
        // the two panels and the thumb.
        selectEffectTab(selectedEffectId);

        trebleSeekBar = (VerticalSeekBar) findViewById(R.id.eq2_treble_seekbar);
        midrangeSeekBar = (VerticalSeekBar) findViewById(R.id.eq2_midrange_seekbar);
        bassSeekBar = (VerticalSeekBar) findViewById(R.id.eq2_bass_seekbar);
        trebleSeekBar.setOnSeekBarChangeListener(this);
        midrangeSeekBar.setOnSeekBarChangeListener(this);
        bassSeekBar.setOnSeekBarChangeListener(this);

        trebleValueText = (TextView) findViewById(R.id.eq2_treble_show);
        midrangeValueText = (TextView) findViewById(R.id.eq2_midrange_show);
        bassValueText = (TextView) findViewById(R.id.eq2_bass_show);

        standardPresetText = (TextView) findViewById(R.id.eq2_standard);
        userPresetText = (TextView) findViewById(R.id.eq2_user);
        gentlePresetText = (TextView) findViewById(R.id.eq2_gentle);
        classicalPresetText = (TextView) findViewById(R.id.eq2_classical);
        jazzPresetText = (TextView) findViewById(R.id.eq2_Jazz);
        popularPresetText = (TextView) findViewById(R.id.eq2_popular);
        clubPresetText = (TextView) findViewById(R.id.eq2_club);
        rockPresetText = (TextView) findViewById(R.id.eq2_rock);
        onSitePresetText = (TextView) findViewById(R.id.eq2_on_site);
        discoPresetText = (TextView) findViewById(R.id.eq2_disco);
        standardPresetText.setOnClickListener(this);
        userPresetText.setOnClickListener(this);
        gentlePresetText.setOnClickListener(this);
        classicalPresetText.setOnClickListener(this);
        jazzPresetText.setOnClickListener(this);
        popularPresetText.setOnClickListener(this);
        clubPresetText.setOnClickListener(this);
        rockPresetText.setOnClickListener(this);
        onSitePresetText.setOnClickListener(this);
        discoPresetText.setOnClickListener(this);

        presetViews.add(standardPresetText);
        presetViews.add(userPresetText);
        presetViews.add(gentlePresetText);
        presetViews.add(classicalPresetText);
        presetViews.add(jazzPresetText);
        presetViews.add(popularPresetText);
        presetViews.add(clubPresetText);
        presetViews.add(rockPresetText);
        presetViews.add(onSitePresetText);
        presetViews.add(discoPresetText);

        equalLoudnessImage = (ImageView) findViewById(R.id.eq2_equal_loudness);
        equalLoudnessImage.setOnClickListener(this);

        // Applies the stored preset to eqSettings again as well as highlighting it, which also
        // refreshes the sliders through updateValueLabels.
        selectPreset(selectedPresetId);
    }

    /**
     * Copies bands 0, 1 and 2 from eqSettings into both the labels and the bars, in the same
     * treble, midrange, bass order that onProgressChanged writes them.
     */
    public void updateValueLabels() {
        trebleValueText.setText("" + eqSettings.getBand(0));
        midrangeValueText.setText("" + eqSettings.getBand(1));
        bassValueText.setText("" + eqSettings.getBand(2));
        trebleSeekBar.setProgress(eqSettings.getBand(0));
        midrangeSeekBar.setProgress(eqSettings.getBand(1));
        bassSeekBar.setProgress(eqSettings.getBand(2));
    }

    /**
     * Stores resId, then walks presetIds: the matching index i goes to eqSettings.setPreset and
     * its label gets the highlight, while every other label gets the plain background. Example:
     * the jazz id sits at index 4, so setPreset(4) is called. An id that is not in presetIds
     * highlights nothing and leaves eqSettings unchanged.
     */
    public void selectPreset(int resId) {
        selectedPresetId=resId;
        for (int i = 0; i < presetIds.length; i++) {
            if (resId == presetIds[i]) {
                eqSettings.setPreset(i);
                updateValueLabels();
                ((TextView) presetViews.get(i)).setBackgroundResource(R.mipmap.btn_blue_pre);
            } else {
                ((TextView) presetViews.get(i)).setBackgroundResource(R.drawable.eq2_reset);
            }
        }
    }

    /**
     * Any id other than the reset button first returns both tabs to the plain icon and colour and
     * hides both panels; the switch then highlights and shows the chosen one. The reset id skips
     * that block, so the current tab and panel stay as they are and only sendMode is called.
     */
    public void selectEffectTab(int resId) {
        if (resId != R.id.eq_buttom_reset) {
            selectedEffectId=resId;
            balanceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            soundEffectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            balanceButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectLayout.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the hidden balance panel taking part in layout.
            balanceLayout.setVisibility(View.INVISIBLE);
        }

        switch (resId) {
            case R.id.eq_buttom_sound_effect:
                soundEffectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_sound_pre, 0, 0);
                soundEffectButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                soundEffectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.eq_buttom_balance:
                balanceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                balanceButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                balanceLayout.setVisibility(View.VISIBLE);
                // An unmeasured pad gets sized first.
                if (areaSize == 0) {
                    updateThumbPosition();
                }
                // Posted so the thumb is placed after the pending layout work, when its width,
                // height and areaSize are current; placing it at once could work with zero sizes.
                thumbImage.post(new Runnable() {
                    @Override
                    public void run() {
                        moveThumbToValue(eqSettings.getFieldSettings().getBalance(), eqSettings.getFieldSettings().getFad());
                    }
                });
                break;
            case R.id.eq_buttom_reset:
                MediaPlaybackManager.sendMode(36);
                break;
        }
    }

    /**
     * Moves the thumb one value unit per arrow tap, taking the pixel length of a unit as the
     * screen distance between values (1,1) and (2,2). Example: areaSize 400 with a 40 px thumb
     * gives centres 20..380 for -10..10, so 1 maps to 218, 2 maps to 236, and one step is 18 px.
     * The shifts are applied to the thumb's top-left corner.
     */
    public void moveThumbByStep(int id) {
        PointF pStart1 = valueToScreen(1f, 1f);
        PointF pEnd1 = valueToScreen(2f, 2f);
        if (pStart1 != null && pEnd1 != null) {
            PointF diff = new PointF(pEnd1.x - pStart1.x, pEnd1.y - pStart1.y);
            switch (id) {
                case R.id.eq2_left_imageview:
                    moveThumbTo(thumbImage.getLeft() - diff.x, thumbImage.getTop());
                    break;
                case R.id.eq2_right_imageview:
                    moveThumbTo(thumbImage.getLeft() + diff.x, thumbImage.getTop());
                    break;
                case R.id.eq2_top_imageview:
                    moveThumbTo(thumbImage.getLeft(), thumbImage.getTop() - diff.y);
                    break;
                case R.id.eq2_bottom_imageview:
                    moveThumbTo(thumbImage.getLeft(), thumbImage.getTop() + diff.y);
                    break;
            }
            // The thumb is read back after moveThumbTo has clamped it, so the balance gets the
            // clamped centre rather than the requested one.
            updateBalanceFromThumb(
                    thumbImage.getLeft() + thumbImage.getWidth() / 2,
                    thumbImage.getTop() + thumbImage.getHeight() / 2);
        }
    }

    /**
     * Clamps the requested top-left corner so the whole thumb stays inside the 0..areaSize square,
     * then places it with layout(), truncating to whole pixels. Example: with areaSize 400 and
     * width 40, x 390 becomes 360 and x -5 becomes 0.
     */
    void moveThumbTo(float x, float y) {
        if(thumbImage!=null) {
            if (x < 0) x = 0;
            if (x > areaSize - thumbImage.getWidth())
                x = areaSize - thumbImage.getWidth();
            if (y < 0) y = 0;
            if (y > areaSize - thumbImage.getHeight())
                y = areaSize - thumbImage.getHeight();
            thumbImage.layout((int) x, (int) y, (int) x + thumbImage.getWidth(), (int) y + thumbImage.getHeight());
        }
    }

    /**
     * Turns a thumb centre in pad pixels into values and stores them with setLeftTop; mapPoint
     * clamps the centre into range first.
     */
    void updateBalanceFromThumb(int x, int y) {
        PointF p = screenToValue(x, y);
        if (p != null) eqSettings.getFieldSettings().setLeftTop(p.x, p.y);
    }

    /**
     * Inverse of updateBalanceFromThumb: turns values into a centre point, then subtracts half the
     * thumb size to get the top-left corner that moveThumbTo expects.
     */
    void moveThumbToValue(float x, float y) {
        PointF p = valueToScreen(x, y);
        if (p != null) moveThumbTo(p.x - thumbImage.getWidth() / 2, p.y - thumbImage.getHeight() / 2);
    }

    /**
     * The posted runnable reads panelLayout's height after layout and, when it differs from
     * areaSize, makes coordinateAreaLayout a square of that side and stores it. The thumb is moved
     * right away using the current areaSize, so a new size reaches the thumb only on a later call,
     * for example from onGlobalLayout or the balance tab.
     */
    public void updateThumbPosition() {
        panelLayout.post(new Runnable() {
            @Override
            public void run() {
                if (areaSize != panelLayout.getHeight()) {
                    areaSize = panelLayout.getHeight();
                    ViewGroup.LayoutParams layoutParams = coordinateAreaLayout.getLayoutParams();
                    layoutParams.height = (int) areaSize;
                    layoutParams.width = (int) areaSize;
                    coordinateAreaLayout.setLayoutParams(layoutParams);
                }
            }
        });
        moveThumbToValue(eqSettings.getFieldSettings().getBalance(), eqSettings.getFieldSettings().getFad());
    }

    /**
     * Clamps (x, y) into inputRect, then maps it linearly onto outputRect so that edges map to
     * edges. Example: input -10..10 and output 20..380 turn x 5 into 20 + 360 * 15 / 20 = 290, and
     * x 15 is clamped to 10 and gives 380. Returns null only when a rectangle is null.
     */
    PointF mapPoint(RectF inputRect, RectF outputRect, float x, float y) {
        if (inputRect == null || outputRect == null) return null;
        PointF result = new PointF(0, 0);
        float ixl = inputRect.left;
        if (x < ixl) x = ixl;
        float ixh = inputRect.right;
        if (x > ixh) x = ixh;
        float iyl = inputRect.top;
        if (y < iyl) y = iyl;
        float iyh = inputRect.bottom;
        if (y > iyh) y = iyh;
        result.x = outputRect.left + (outputRect.right - outputRect.left) * (x - ixl) / (ixh - ixl);
        result.y = outputRect.top + (outputRect.bottom - outputRect.top) * (y - iyl) / (iyh - iyl);
        return result;
    }

    /**
     * The screen rectangle is the range of possible thumb centres, inset by half the thumb on each
     * side; the halves use integer division, so a 41 px thumb insets 20 px.
     */
    PointF screenToValue(float sx, float sy) {
        return mapPoint(
                new RectF(thumbImage.getWidth() / 2, thumbImage.getHeight() / 2,
                        areaSize - thumbImage.getWidth() / 2, areaSize - thumbImage.getHeight() / 2),
                bounds,
                sx,
                sy);
    }

    /**
     * Same centre rectangle as screenToValue with input and output swapped, so within range the
     * two invert each other, apart from the pixel truncation in moveThumbTo.
     */
    PointF valueToScreen(float vx, float vy) {
        return mapPoint(
                bounds,
                new RectF(thumbImage.getWidth() / 2, thumbImage.getHeight() / 2,
                        areaSize - thumbImage.getWidth() / 2, areaSize - thumbImage.getHeight() / 2),
                vx,
                vy);
    }

    /**
     * Drags the thumb. Event coordinates are relative to the thumb itself, so startX and startY
     * hold the grab point inside it, and each move shifts the thumb by the finger's offset from
     * that point. While moving, values are sent only when a rounded value changes; on release the
     * final clamped centre is sent once more.
     */
    View.OnTouchListener thumbTouchListener = new View.OnTouchListener() {
        float startX = 0, startY = 0;
        float lastX = 0;
        float lastY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - startX;
                    float dy = event.getY() - startY;
                    moveThumbTo(v.getLeft() + dx, v.getTop() + dy);
                    // Read after moveThumbTo, so the value comes from the clamped position.
                    PointF value = screenToValue(v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
                    // lastX and lastY hold half-up rounded values, so the balance is set only
                    // when a rounded value moves to another integer; setLeftTop rounds the same
                    // way, so 2.6 is compared and sent as 3.
                    if (lastX != new BigDecimal(value.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue() ||
                            lastY != new BigDecimal(value.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) {
                        lastX = new BigDecimal(value.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        lastY = new BigDecimal(value.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        eqSettings.getFieldSettings().setLeftTop(value.x, value.y);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    updateBalanceFromThumb(
                            thumbImage.getLeft() + thumbImage.getWidth() / 2,
                            thumbImage.getTop() + thumbImage.getHeight() / 2);
                    return true;
            }
            // Other actions, such as ACTION_CANCEL, are not consumed.
            return false;
        }
    };

    /** The unit's tone report (type 3) moves the sliders, their labels, the preset, loudness and balance. */
    @Override
    public void onDecoded(byte[] data, int frameType) {
        // getEqMode must lie in 0..9, the range of presetIds, or the lookup throws. Unlike
        // selectPreset, this path only shows eqSettings in the widgets and calls none of its
        // setters.
        if (frameType == 3) {
            selectedPresetId = presetIds[eqSettings.getEqMode()];
            for (int i = 0; i < presetIds.length; i++) {
                ((TextView) presetViews.get(i)).setBackgroundResource(i == eqSettings.getEqMode() ? R.mipmap.btn_blue_pre : R.drawable.eq2_reset);
            }
            updateValueLabels();
            // Only a loudness of exactly 1 shows as on.
            equalLoudnessImage.setImageResource(eqSettings.getLoudness() == 1 ? R.mipmap.equal_loudness_on : R.mipmap.equal_loudness_off);
            updateThumbPosition();
        }
    }

    @Override
    public void onStartTracking(VerticalSeekBar seekBar) {

    }

    @Override
    public void onStopTracking(VerticalSeekBar seekBar) {

    }


    /**
     * Each user change updates the matching label and band at once, without waiting for
     * onStopTracking.
     */
    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        // fromUser: 判断是不是用户拖动而不是程序自动设置的进度
        if (!fromUser) return;
        switch (seekBar.getId()) {
            case R.id.eq2_treble_seekbar:
                trebleValueText.setText("" + progress);
                eqSettings.setBand(0, progress); // TREBLE
                break;
            case R.id.eq2_midrange_seekbar:
                midrangeValueText.setText("" + progress);
                eqSettings.setBand(1, progress); // MIDRANGE
                break;
            case R.id.eq2_bass_seekbar:
                bassValueText.setText("" + progress);
                eqSettings.setBand(2, progress); // BASS
                break;
        }
    }

    /**
     * Routes by view id: the tab buttons go to selectEffectTab, the ten preset labels to
     * selectPreset, the arrows to moveThumbByStep, and the loudness image toggles the switch in
     * place.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eq_buttom_sound_effect:
            case R.id.eq_buttom_balance:
            case R.id.eq_buttom_reset:
                selectEffectTab(view.getId());
                break;
            case R.id.eq2_standard:
            case R.id.eq2_user:
            case R.id.eq2_gentle:
            case R.id.eq2_classical:
            case R.id.eq2_Jazz:
            case R.id.eq2_popular:
            case R.id.eq2_club:
            case R.id.eq2_rock:
            case R.id.eq2_on_site:
            case R.id.eq2_disco:
                selectPreset(view.getId());
                break;
            case R.id.eq2_left_imageview:
            case R.id.eq2_right_imageview:
            case R.id.eq2_top_imageview:
            case R.id.eq2_bottom_imageview:
                moveThumbByStep(view.getId());
                break;
            case R.id.eq2_equal_loudness:
                // Any stored value other than 1 counts as off, so a tap turns it on; only a stored
                // 1 is switched to 0.
                boolean enableLoudness = eqSettings.getLoudness() != 1;
                eqSettings.setLoudness(enableLoudness ? 1 : 0);
                equalLoudnessImage.setImageResource(enableLoudness ? R.mipmap.equal_loudness_on : R.mipmap.equal_loudness_off);
                break;
        }
    }

    /**
     * Active only between onResume and onPause. It places the thumb again after layout changes
     * while the balance panel is shown, which also picks up a new panel height.
     */
    @Override
    public void onGlobalLayout() {
        if (balanceLayout.getVisibility() == View.VISIBLE) {
            updateThumbPosition();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the add in onResume, so each resume leaves exactly one registration.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        MediaPlaybackManager.applyBackground(rootLayout, getResources().getConfiguration().orientation);
        updateThumbPosition();
        // Registers this activity for onDecoded callbacks on every resume.
        ModeActivity.setFrameListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!ModeActivity.isAppInForeground(this)){
            MediaPlaybackManager.stopChatView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
