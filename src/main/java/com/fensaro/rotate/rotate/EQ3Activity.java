/*
 * Shows and edits a connected device's tone settings on two tabs. One tab holds six preset
 * buttons, up to four vertical band sliders, a loudness switch and a cut-off spinner; the other
 * holds a square balance/fade pad with a draggable thumb. All values live in the EqSettings object
 * from DeviceManager.getSettings() and its BalanceData; user edits write into them and then call
 * sendEqSettings, while a preset click also queues a frame through MediaPlaybackManager. Decoded
 * frames of type 3 trigger refreshView to redraw from the stored values. initViews must run before
 * any listener or refreshView, because it binds every view and fills presetViews and bands.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.eq.DeviceManager;
import app.eq.EqSettings;
import app.hlp.BalanceData;
import app.media.FrameListener;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the click, slider, spinner, global-layout and frame listener, so every
 * callback below shares the same view fields and settings objects.
 */
public class EQ3Activity extends AppCompatActivity implements FrameListener, View.OnClickListener, VerticalSeekBar.OnSeekBarChangeVerticalListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemSelectedListener {
    public LinearLayout eqLayout;
    public LinearLayout chipLayout;
    public LinearLayout coordinateArea;
    public LinearLayout soundEffectLayout;
    public LinearLayout balanceLayout;
    public LinearLayout loudLayout;
    public LinearLayout bassLayout;
    public LinearLayout trebleLayout;
    public LinearLayout midLayout;
    public LinearLayout bottomModeLayout;
    public ConstraintLayout rootLayout;
    public TextView soundEffectText, balanceText, resetText;

    public TextView standardText, popularText, classicalText, rockText, jazzText, clubText;
    public VerticalSeekBar seekBar150, seekBar250, seekBar500, seekBar1k;
    public TextView label150, label250, label500, label1k;
    /**
     * Static, so the chosen tab outlives this instance; initViews passes it to selectBottomTab to
     * restore the tab after the activity is recreated.
     */
    public static int selectedTabId = R.id.eq_buttom_sound_effect;

    public ImageView loudSwitchImage;
    private EqSettings eqSettings;
    private BalanceData balanceData;

    public ImageView leftImage, rightImage, topImage, bottomImage, thumbImage;
    public Spinner cutOffSpinner;
    /**
     * The order must match the order presetViews is filled in initViews, because highlightPreset
     * uses one index i for presetIds, presetViews, selectPreset and the frame.
     */
    private static final int[] presetIds = new int[]{
            R.id.eq3_standard,
            R.id.eq3_popular,
            R.id.eq3_classical,
            R.id.eq3_rock,
            R.id.eq3_Jazz,
            R.id.eq3_club
    };
    /**
     * Raw list of the six preset TextViews, cleared and refilled on every initViews so indices
     * stay aligned with presetIds.
     */
    public java.util.List presetViews = new ArrayList();
    /**
     * Spinner positions 0 to 2 are stored directly as the cut-off index in EqSettings, so
     * reordering these labels changes what each index means.
     */
    String[] cutOffLabels = new String[]{"80Hz", "120Hz", "160Hz"};
    /**
     * Side length in pixels of the square balance pad; it stays 0 until the runnable posted by
     * syncCoordinateSize reads eqLayout's height, and layoutThumb clamps against it.
     */
    public float viewSize = 0;

    /**
     * Ties one band slider to its view id, numeric label and container, so the band index used by
     * EqSettings reaches all four through bands.get(i).
     */
    class BandControl {
        private int seekBarId;
        private VerticalSeekBar seekBar;
        private TextView label;
        private LinearLayout container;

        public LinearLayout getContainer() {
            return container;
        }

        public int getSeekBarId() {
            return seekBarId;
        }

        public VerticalSeekBar getSeekBar() {
            return seekBar;
        }

        public TextView getLabel() {
            return label;
        }

        public BandControl(int id, VerticalSeekBar verticalSeekBar, TextView textView, LinearLayout layout) {
            seekBarId = id;
            seekBar = verticalSeekBar;
            label = textView;
            container = layout;
        }
    }

    /**
     * Holds BandControl entries in the order 150, 250, 500, 1k; that position is the band index
     * passed to getBand, setBand and getBandMaxValues.
     */
    public java.util.List bands = new ArrayList();
    /**
     * Together with lastSeekBar, remembers the last user value handled by onProgressChanged so
     * repeated callbacks with the same bar and value are not sent again.
     */
    public int lastProgress = 0;
    private VerticalSeekBar lastSeekBar;
    public LinearLayout frequencyLayout, loudSwitchLayout;


    /**
     * Walks all six preset ids: the match gets the pressed background and is stored with
     * selectPreset(i), every other button gets the normal background. For example, eq3_rock gives
     * i = 3. An id that matches none resets all buttons and stores nothing.
     */
    private void highlightPreset(int selectedId, boolean sendToDevice) {
        for (int i = 0; i < presetIds.length; i++) {
            if (selectedId == presetIds[i]) {
                eqSettings.selectPreset(i);
                ((TextView) presetViews.get(i)).setBackgroundResource(R.mipmap.eq3_btn_blue_pre);
                if (sendToDevice) {
                    // eqPresetFrame is shared and changed in place; byte 3 carries the preset
                    // index, which matches the position in presetIds and presetViews.
                    byte[] frame = MediaPlaybackManager.eqPresetFrame;
                    frame[3] = (byte) i;
                    MediaPlaybackManager.enqueueDelayed(frame);
                }
            } else {
                ((TextView) presetViews.get(i)).setBackgroundResource(R.drawable.eq3_reset);
            }
        }
    }

    /**
     * Band 0 (the 150 slider) is hidden unless the device type is 2 or 3. Every other band, and
     * band 0 on those types, goes through updateBandSeekBar, which can still hide it when its max
     * is 238.
     */
    private void updateBandVisibility() {
        for (int i = 0; i < bands.size(); i++) {
            if (i != 0 || DeviceManager.getDeviceType() == 2 || DeviceManager.getDeviceType() == 3) {
                updateBandSeekBar(i);
            } else {
                ((BandControl) bands.get(i)).getContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds eqBounds from the current frequency values before anything is positioned, because a
     * new frame may change them. Integer division halves each range: freqLow 15 gives xRange 7, so
     * x spans -7 to 7, and top is +yRange so y grows upward.
     */
    public void refreshView() {
        int xRange = balanceData.getFreqLow() / 2;
        int yRange = balanceData.getFreqHigh() / 2;

        eqBounds = new RectF(-xRange, yRange, xRange, -yRange);

        int presetIndex = eqSettings.getEqMode();
        // getEqMode must be between 0 and 5, or indexing presetIds throws.
        highlightPreset(presetIds[presetIndex], false);
        updateModeVisibility();
        updateBandVisibility();
        centerThumbAt(balanceData.getBalance(), balanceData.getFad());
    }

    /**
     * Callers pass true while a slider or the thumb is moving and false on release, clicks and
     * spinner changes.
     */
    public void sendEqSettings(boolean immediate) {
        eqSettings.sendToneSettings(immediate);
    }

    /**
     * Converts a thumb-centre pixel to balance/fade units. The source rectangle is inset by half
     * the thumb, so the centre's reachable range covers all of eqBounds. With viewSize 300 and a
     * 40x40 thumb it is (20,20,280,280); x 150 with eqBounds x -7..7 gives -7 + 14*130/260 = 0.
     */
    PointF screenToEqPoint(float sx, float sy) {
        RectF viewBounds = new RectF(
                thumbImage.getWidth() / 2,
                thumbImage.getHeight() / 2,
                viewSize - thumbImage.getWidth() / 2,
                viewSize - thumbImage.getHeight() / 2);

        return mapPoint(viewBounds, eqBounds, (int) sx, (int) sy);
    }

    // Maps a point from src to dst, clamped to src; src's y axis points up (top > bottom).
    PointF mapPointInverseY(RectF src, RectF dst, float x, float y) {
        if (src == null || dst == null) {
            return null;
        }
        PointF pt = new PointF(0, 0);
        if (x < src.left) {
            x = src.left;
        }
        if (x > src.right) {
            x = src.right;
        }
        if (y > src.top) {
            y = src.top;
        }
        if (y < src.bottom) {
            y = src.bottom;
        }
        // Linear interpolation on each axis: the fraction of the way across src is applied across
        // dst, so a dst with top greater than bottom flips the axis with no special case.
        pt.x = dst.left + (dst.right - dst.left) * (x - src.left) / (src.right - src.left);
        pt.y = dst.top + (dst.bottom - dst.top) * (y - src.top) / (src.bottom - src.top);
        return pt;
    }


    // Maps a point from src to dst, clamped to src; src's y axis points down.
    PointF mapPoint(RectF src, RectF dst, float x, float y) {
        if (src == null || dst == null) {
            return null;
        }
        PointF pt = new PointF(0, 0);
        if (x < src.left) {
            x = src.left;
        }
        if (x > src.right) {
            x = src.right;
        }
        if (y < src.top) {
            y = src.top;
        }
        if (y > src.bottom) {
            y = src.bottom;
        }
        pt.x = dst.left + (dst.right - dst.left) * (x - src.left) / (src.right - src.left);
        pt.y = dst.top + (dst.bottom - dst.top) * (y - src.top) / (src.bottom - src.top);
        return pt;
    }

    /**
     * Null until initViews or refreshView runs; both mapping methods then return null, and every
     * caller checks for that.
     */
    RectF eqBounds;

    /**
     * Inverse of screenToEqPoint: returns the pixel where the thumb centre belongs for a
     * balance/fade pair, using the same half-thumb inset.
     */
    PointF eqToViewPoint(float ex, float ey) {
        RectF viewBounds = new RectF(
                thumbImage.getWidth() / 2,
                thumbImage.getHeight() / 2,
                viewSize - thumbImage.getWidth() / 2,
                viewSize - thumbImage.getHeight() / 2);

        return mapPointInverseY(eqBounds, viewBounds, ex, ey);
    }

    /**
     * Called from onCreate and again after setContentView in onConfigurationChanged, so it rebinds
     * every view and resets viewSize to 0 to force the pad to be measured again.
     */
    public void initViews() {
        viewSize = 0;

        // Without clearing, a second call would append six more presets and four more bands, and
        // index i would no longer match presetIds or the EqSettings band index.
        presetViews.clear();
        bands.clear();

        int xRange = balanceData.getFreqLow() / 2;
        int yRange = balanceData.getFreqHigh() / 2;
        eqBounds = new RectF(-xRange, yRange, xRange, -yRange);

        rootLayout = (ConstraintLayout) findViewById(R.id.eq_layou);
        MediaPlaybackManager.applyBackground(rootLayout, getResources().getConfiguration().orientation);

        soundEffectText = (TextView) findViewById(R.id.eq_buttom_sound_effect);
        balanceText = (TextView) findViewById(R.id.eq_buttom_balance);
        resetText = (TextView) findViewById(R.id.eq_buttom_reset);
        soundEffectText.setOnClickListener(this);
        balanceText.setOnClickListener(this);
        resetText.setOnClickListener(this);

        leftImage = (ImageView) findViewById(R.id.eq3_left_imageview);
        rightImage = (ImageView) findViewById(R.id.eq3_right_imageview);
        topImage = (ImageView) findViewById(R.id.eq3_top_imageview);
        bottomImage = (ImageView) findViewById(R.id.eq3_bottom_imageview);
        thumbImage = (ImageView) findViewById(R.id.eq3_thumb);
        thumbImage.setOnTouchListener(thumbTouchListener);
        eqLayout = (LinearLayout) findViewById(R.id.eq3);
        coordinateArea = (LinearLayout) findViewById(R.id.eq3_coordinate_area);
        soundEffectLayout = (LinearLayout) findViewById(R.id.eq3_sound_effect_layout);
        balanceLayout = (LinearLayout) findViewById(R.id.eq3_balance_layout);
        chipLayout = (LinearLayout) findViewById(R.id.chip2483);

        loudSwitchImage = (ImageView) findViewById(R.id.eq3_loud_show);
        loudSwitchImage.setOnClickListener(this);

        cutOffSpinner = (Spinner) findViewById(R.id.cut_off_frequency_show);

        ArrayAdapter cutOffAdapter = new ArrayAdapter(this, R.layout.adapter_mytopactionbar_spinner, cutOffLabels);
        cutOffSpinner.setAdapter(cutOffAdapter);
        cutOffSpinner.setOnItemSelectedListener(this);

        // Measuring is posted to run after layout, because heights are still 0 while the layout is
        // being inflated.
        syncCoordinateSize();
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        topImage.setOnClickListener(this);
        bottomImage.setOnClickListener(this);

        // Runs before the preset and band views are bound; selectBottomTab touches only the tab
        // texts, the two tab layouts and the thumb.
        selectBottomTab(selectedTabId);

        standardText = (TextView) findViewById(R.id.eq3_standard);
        classicalText = (TextView) findViewById(R.id.eq3_classical);
        jazzText = (TextView) findViewById(R.id.eq3_Jazz);
        popularText = (TextView) findViewById(R.id.eq3_popular);
        clubText = (TextView) findViewById(R.id.eq3_club);
        rockText = (TextView) findViewById(R.id.eq3_rock);

        standardText.setOnClickListener(this);
        classicalText.setOnClickListener(this);
        jazzText.setOnClickListener(this);
        popularText.setOnClickListener(this);
        clubText.setOnClickListener(this);
        rockText.setOnClickListener(this);

        presetViews.add(standardText);
        presetViews.add(popularText);
        presetViews.add(classicalText);
        presetViews.add(rockText);
        presetViews.add(jazzText);
        presetViews.add(clubText);

        label150 = (TextView) findViewById(R.id.eq3_seekbar_150_show);
        label250 = (TextView) findViewById(R.id.eq3_seekbar_250_show);
        label500 = (TextView) findViewById(R.id.eq3_seekbar_500_show);
        label1k = (TextView) findViewById(R.id.eq3_seekbar_1k_show);

        seekBar150 = (VerticalSeekBar) findViewById(R.id.eq3_seekbar_150);
        seekBar250 = (VerticalSeekBar) findViewById(R.id.eq3_seekbar_250);
        seekBar500 = (VerticalSeekBar) findViewById(R.id.eq3_seekbar_500);
        seekBar1k = (VerticalSeekBar) findViewById(R.id.eq3_seekbar_1k);

        seekBar150.setOnSeekBarChangeListener(this);
        seekBar250.setOnSeekBarChangeListener(this);
        seekBar500.setOnSeekBarChangeListener(this);
        seekBar1k.setOnSeekBarChangeListener(this);

        loudLayout = (LinearLayout) findViewById(R.id.eq3_loud);
        bassLayout = (LinearLayout) findViewById(R.id.eq3_bass);
        trebleLayout = (LinearLayout) findViewById(R.id.eq3_treble);
        midLayout = (LinearLayout) findViewById(R.id.eq3_mid);
        bottomModeLayout = (LinearLayout) findViewById(R.id.eq3_bottom_mode);

        // Each slider is paired with the container that is hidden or shown for its band; the label
        // and container go with the same index.
        bands.add(new BandControl(R.id.eq3_seekbar_150, seekBar150, label150, loudLayout));
        bands.add(new BandControl(R.id.eq3_seekbar_250, seekBar250, label250, bassLayout));
        bands.add(new BandControl(R.id.eq3_seekbar_500, seekBar500, label500, trebleLayout));
        bands.add(new BandControl(R.id.eq3_seekbar_1k, seekBar1k, label1k, midLayout));

        frequencyLayout = (LinearLayout) findViewById(R.id.eq3_frequency);
        loudSwitchLayout = (LinearLayout) findViewById(R.id.eq3_loud_switch);

        // highlightPreset needs presetViews filled and updateBandVisibility needs bands filled, so
        // these calls must stay after both lists are built.
        int presetIndex = eqSettings.getEqMode();
        highlightPreset(presetIds[presetIndex], false);
        updateBandVisibility();
        updateModeVisibility();
    }

    /**
     * The frequency section is shown only for device types 2 and 3, the same test that decides
     * whether band 0 appears. A preset-support value of 238 hides the bottom mode row.
     */
    public void updateModeVisibility() {
        if (DeviceManager.getDeviceType() == 2 || DeviceManager.getDeviceType() == 3) {
            frequencyLayout.setVisibility(View.VISIBLE);
        } else {
            frequencyLayout.setVisibility(View.GONE);
        }

        updateSwitchState();

        if (eqSettings.getPresetSupport() == 238) {
            bottomModeLayout.setVisibility(View.GONE);
        } else {
            bottomModeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateSwitchState() {
        // setSelection can fire onItemSelected, which returns early when the position already
        // equals the stored index, so syncing from settings does not send again.
        cutOffSpinner.setSelection(eqSettings.getCutOffIndex());
        // 238 hides the loudness switch and any other value shows it; the switch image below is
        // still updated.
        if (eqSettings.getLoudness() == 238) {
            loudSwitchLayout.setVisibility(View.GONE);
        } else {
            loudSwitchLayout.setVisibility(View.VISIBLE);
        }

        // Only 1 shows the on image; 0, 238 or any other value shows off.
        if (eqSettings.getLoudness() == 1) {
            loudSwitchImage.setImageResource(R.mipmap.switch_on);
        } else {
            loudSwitchImage.setImageResource(R.mipmap.switch_off);
        }
    }

    /**
     * For any id except reset, first clears both tabs to their normal look and hides both panels,
     * then the switch highlights the chosen one. Reset sends mode 0x24 and leaves the current tab,
     * its look and selectedTabId unchanged. The balance panel is set INVISIBLE rather than GONE,
     * so it keeps its place in the layout while hidden.
     */
    public void selectBottomTab(int tabId) {
        if (tabId != R.id.eq_buttom_reset) {
            selectedTabId = tabId;
            balanceText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            soundEffectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            balanceText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.INVISIBLE);
        }

        switch (tabId) {
            case R.id.eq_buttom_balance:
                balanceText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                balanceText.setTextColor(getResources().getColor(R.color.colorPrimary));
                balanceLayout.setVisibility(View.VISIBLE);

                // Measures the pad only if no size has been read yet; later size changes reach
                // syncCoordinateSize through onGlobalLayout.
                if (viewSize == 0) {
                    syncCoordinateSize();
                }

                // Posted so the thumb is placed after the newly visible panel has been laid out
                // and the thumb has a real width and height.
                thumbImage.post(new Runnable() {
                    @Override
                    public void run() {
                        centerThumbAt(balanceData.getBalance(), balanceData.getFad());
                    }
                });
                break;
            case R.id.eq_buttom_reset:
                MediaPlaybackManager.sendMode(0x24);
                break;
            case R.id.eq_buttom_sound_effect:
                soundEffectText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_sound_pre, 0, 0);
                soundEffectText.setTextColor(getResources().getColor(R.color.colorPrimary));
                soundEffectLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Moves the thumb one balance unit per arrow press. Mapping (1,1) and (2,2) gives the pixels
     * per unit: with eqBounds ±7 and view bounds 20..280, delta.x is about 18.57 and delta.y about
     * -18.57, because y grows upward in balance units. Adding the negative delta.y for the top
     * arrow moves the thumb up.
     */
    public void moveThumbByDirection(int viewId) {
        PointF origin = eqToViewPoint(1, 1);
        PointF oneUnit = eqToViewPoint(2, 2);
        if (origin == null || oneUnit == null) {
            return;
        }

        PointF delta = new PointF(oneUnit.x - origin.x, oneUnit.y - origin.y);

        switch (viewId) {
            case R.id.eq3_left_imageview:
                layoutThumb(thumbImage.getLeft() - delta.x, thumbImage.getTop());
                break;
            case R.id.eq3_right_imageview:
                layoutThumb(thumbImage.getLeft() + delta.x, thumbImage.getTop());
                break;
            case R.id.eq3_top_imageview:
                layoutThumb(thumbImage.getLeft(), thumbImage.getTop() + delta.y);
                break;
            case R.id.eq3_bottom_imageview:
                layoutThumb(thumbImage.getLeft(), thumbImage.getTop() - delta.y);
                break;
        }

        // layout() updates getLeft and getTop at once, so this reads the thumb's new, already
        // clamped position and sends it without the immediate flag.
        updateBalanceFromThumb(thumbImage.getLeft() + thumbImage.getWidth() / 2,
                thumbImage.getTop() + thumbImage.getHeight() / 2);
    }

    /**
     * A band max of 238 hides the band. Otherwise setMax is called only when the max differs, and
     * a band value of 238 leaves the slider and label as they are. The label shows the value minus
     * half the max: max 14 and value 10 show "3". setProgress here is not from the user, so
     * onProgressChanged does not send it back.
     */
    public void updateBandSeekBar(int index) {
        if (eqSettings.getBandMaxValues()[index] != 238) {
            ((BandControl) bands.get(index)).getContainer().setVisibility(View.VISIBLE);

            if (((BandControl) bands.get(index)).getSeekBar().getMax() != eqSettings.getBandMaxValues()[index]) {
                ((BandControl) bands.get(index)).getSeekBar().setMax(eqSettings.getBandMaxValues()[index]);
            }

            int value = eqSettings.getBand(index);
            if (value != 238) {
                ((BandControl) bands.get(index)).getSeekBar().setProgress(value);
                ((BandControl) bands.get(index)).getLabel().setText("" + (value - eqSettings.getBandMaxValues()[index] / 2));
            }
        } else {
            ((BandControl) bands.get(index)).getContainer().setVisibility(View.GONE);
        }
    }

    /**
     * Drags the thumb by laying it out directly. Touch coordinates are relative to the thumb, so
     * the offset stored on ACTION_DOWN keeps the finger on the same grip point as the view moves.
     * lastX and lastY hold the last rounded balance point that was sent.
     */
    View.OnTouchListener thumbTouchListener = new View.OnTouchListener() {
        private float downX = 0;
        private float downY = 0;
        float lastX = 0;
        float lastY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float dx = motionEvent.getX() - downX;
                    float dy = motionEvent.getY() - downY;
                    layoutThumb(view.getLeft() + dx, view.getTop() + dy);

                    // The thumb centre is measured after the clamped layout, so a drag past the
                    // edge still reports the edge value.
                    PointF point = screenToEqPoint(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                    // Only send when the rounded position actually changes
                    if (lastX != new BigDecimal(point.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()
                            || lastY != new BigDecimal(point.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) {
                        lastX = new BigDecimal(point.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        lastY = new BigDecimal(point.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        // setLeftTop rounds as the change test above does, so 2.7 is sent as 3.
                        balanceData.setLeftTop(point.x, point.y);
                        sendEqSettings(true);
                    }
                    return true;
                // Waits 250 ms on the thread that delivers touch events, then sends a final
                // non-immediate update from where the thumb came to rest.
                case MotionEvent.ACTION_UP:
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    updateBalanceFromThumb(thumbImage.getLeft() + thumbImage.getWidth() / 2, thumbImage.getTop() + thumbImage.getHeight() / 2);
                    return true;
                case MotionEvent.ACTION_DOWN:
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                    return true;
            }
            // Any other action, such as ACTION_CANCEL, is not consumed and sends nothing.
            return false;
        }
    };

    /**
     * Clamps the top-left corner so the whole thumb stays inside the square 0..viewSize. With
     * viewSize 300 and width 40, fx is kept in 0..260, so 275 becomes 260. Coordinates are
     * truncated to int when laid out.
     */
    void layoutThumb(float fx, float fy) {
        if (thumbImage == null) {
            return;
        }

        if (fx < 0) {
            fx = 0;
        }
        if (fx > viewSize - thumbImage.getWidth()) {
            fx = viewSize - thumbImage.getWidth();
        }

        if (fy < 0) {
            fy = 0;
        }
        if (fy > viewSize - thumbImage.getHeight()) {
            fy = viewSize - thumbImage.getHeight();
        }

        thumbImage.layout((int) fx, (int) fy, (int) fx + thumbImage.getWidth(), (int) fy + thumbImage.getHeight());
    }

    /**
     * Sends without the immediate flag; used after an arrow press and when a drag ends.
     */
    void updateBalanceFromThumb(int screenX, int screenY) {
        PointF point = screenToEqPoint(screenX, screenY);
        if (point != null) {
            balanceData.setLeftTop(point.x, point.y);
            sendEqSettings(false);
        }
    }

    /**
     * x is the balance and y the fade value. The mapped point is the thumb centre, so half the
     * thumb size is subtracted to get its top-left corner.
     */
    void centerThumbAt(float x, float y) {
        PointF point = eqToViewPoint(x, y);
        if (point != null) {
            layoutThumb(point.x - thumbImage.getWidth() / 2, point.y - thumbImage.getHeight() / 2);
        }
    }

    /**
     * The posted runnable makes coordinateArea a square as wide as eqLayout is tall. It changes
     * the layout params only when the height differs, so the layout pass that setLayoutParams
     * starts, which calls onGlobalLayout again, does not repeat the change.
     */
    public void syncCoordinateSize() {
        eqLayout.post(new Runnable() {
            @Override
            public void run() {
                if (viewSize != eqLayout.getHeight()) {
                    viewSize = eqLayout.getHeight();
                    ViewGroup.LayoutParams params = coordinateArea.getLayoutParams();
                    params.height = (int) viewSize;
                    params.width = (int) viewSize;
                    coordinateArea.setLayoutParams(params);
                }
            }
        });

        // Runs at once with the current viewSize, before the posted measurement; later calls from
        // onGlobalLayout place the thumb again with the measured size.
        centerThumbAt(balanceData.getBalance(), balanceData.getFad());
    }

    @Override
    public void onDecoded(byte[] data, int frameType) {
        if (frameType == 3) {
            refreshView();
        }
    }

    @Override
    public void onStartTracking(VerticalSeekBar verticalSeekBar) {
    }

    @Override
    public void onStopTracking(VerticalSeekBar verticalSeekBar) {
        sendEqSettings(false);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        // lastProgress is compared per bar, so a second bar moved to the first one's value is sent.
        if (fromUser && (lastProgress != progress || lastSeekBar != verticalSeekBar)) {
            lastProgress = progress;
            lastSeekBar = verticalSeekBar;
            switch (verticalSeekBar.getId()) {
                case R.id.eq3_seekbar_150:
                case R.id.eq3_seekbar_1k:
                case R.id.eq3_seekbar_250:
                case R.id.eq3_seekbar_500:
                    for (int i = 0; i < bands.size(); i++) {
                        if (verticalSeekBar.getId() == ((BandControl) bands.get(i)).getSeekBarId()) {
                            ((BandControl) bands.get(i)).getLabel().setText("" + (progress - eqSettings.getBandMaxValues()[i] / 2));
                            eqSettings.setBand(i, progress);
                            sendEqSettings(true);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eq3_Jazz:
            case R.id.eq3_classical:
            case R.id.eq3_club:
            case R.id.eq3_popular:
            case R.id.eq3_rock:
            case R.id.eq3_standard:
                highlightPreset(view.getId(), true);
                updateBandVisibility();
                break;
            case R.id.eq3_bottom_imageview:
            case R.id.eq3_left_imageview:
            case R.id.eq3_right_imageview:
            case R.id.eq3_top_imageview:
                moveThumbByDirection(view.getId());
                break;
            case R.id.eq3_loud_show:
                if (eqSettings.getLoudness() == 0) {
                    loudSwitchImage.setImageResource(R.mipmap.switch_on);
                    eqSettings.setLoudness(1);
                } else {
                    loudSwitchImage.setImageResource(R.mipmap.switch_off);
                    eqSettings.setLoudness(0);
                }

                sendEqSettings(false);
                break;
            case R.id.eq_buttom_balance:
            case R.id.eq_buttom_reset:
            case R.id.eq_buttom_sound_effect:
                selectBottomTab(view.getId());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setContentView(R.layout.activity_eq3);
        initViews();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_eq3);
        MediaPlaybackManager.finishActivities(this, false);

        eqSettings = DeviceManager.getSettings();
        balanceData = eqSettings.getFieldSettings();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        if (balanceLayout.getVisibility() == View.VISIBLE) {
            syncCoordinateSize();
        }
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        if (position == eqSettings.getCutOffIndex()) {
            return;
        }

        eqSettings.setCutOffIndex(position);
        sendEqSettings(false);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaPlaybackManager.applyBackground(rootLayout, getResources().getConfiguration().orientation);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ModeActivity.setFrameListener(this);
        refreshView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!ModeActivity.isAppInForeground(this)) {
            MediaPlaybackManager.stopChatView();
        }
    }
}
