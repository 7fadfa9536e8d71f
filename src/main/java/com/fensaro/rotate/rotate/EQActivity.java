/*
 * Edits sound settings on three tabbed panels and turns each change into a byte frame queued
 * through MediaPlaybackManager. The sound-effect panel picks a preset mode and a filter type and Q
 * for the current band, and lets bands be dragged on an EQView chart. The DSP panel holds four
 * tone sliders and an on/off switch, and the balance panel holds gain, time and an enable box for
 * four speaker corners. Each handler writes EqSettings first, then a send method copies those
 * values into a shared frame and queues it. onDecoded and the lifecycle callbacks read EqSettings
 * back to redraw, and bindViews must run after every setContentView.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.eq.DeviceManager;
import app.eq.EqSettings;
import view.chart.BandParams;
import view.chart.EqPointListener;
import app.media.FrameListener;
import app.media.ImageItem;

import com.fensaro.eqview.EQView;
import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.ScrollViewCustom;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EQActivity extends AppCompatActivity implements View.OnClickListener,FrameListener, CompoundButton.OnCheckedChangeListener, VerticalSeekBar.OnSeekBarChangeVerticalListener, ViewTreeObserver.OnGlobalLayoutListener, EqPointListener {
    /**
     * Shared by every seek bar. onProgressChanged stores the latest user value here and
     * onStopTracking sends it again, so a drag sends each new value at once and the final one once
     * more through the delayed queue.
     */
    public int lastProgress = 0;
    /**
     * Taken from DeviceManager in onCreate before bindViews runs, because bindViews ends by
     * reading band, tone and switch values from it.
     */
    private EqSettings eqSettings;
    public TextView resetButton;
    public TextView balanceTabButton;
    public TextView dspTabButton;
    public TextView soundEffectTabButton;
    public LinearLayout soundEffectLayout;
    public LinearLayout dspLayout;
    public LinearLayout balanceLayout;
    public ImageView modeSoftView;
    public ImageView modeUserView;
    public ImageView modeRockView;
    public ImageView modeOriginalView;
    public ImageView modePopularView;
    public ImageView modeOnSiteView;
    public ImageView modeDanceView;
    public ImageView modeClassicalView;

    public ImageView eqHighpassView;
    public ImageView eqBandpassView;
    public ImageView eqLowpassView;
    public ImageView eqHighShelfView;
    public ImageView eqLowShelfView;
    public ImageView eqBalanceView;
    public TextView soundShielding1;
    public TextView soundShielding2;
    public TextView dspShieldView;
    public ImageView switch3dView;

    public ScrollViewCustom effectScrollView;
    public ImageView nextView;
    public ImageView prevView;
    public ConstraintLayout rootLayout;

    public VerticalSeekBar dspLevelSeekBar;
    public VerticalSeekBar dspProportionSeekBar;
    public VerticalSeekBar dspStartSeekBar;
    public VerticalSeekBar dspReleaseSeekBar;

    public VerticalSeekBar topLeftGainSeekBar;
    public VerticalSeekBar topLeftTimeSeekBar;
    public VerticalSeekBar bottomLeftGainSeekBar;
    public VerticalSeekBar bottomLeftTimeSeekBar;
    public VerticalSeekBar topRightGainSeekBar;
    public VerticalSeekBar topRightTimeSeekBar;
    public VerticalSeekBar bottomRightGainSeekBar;
    public VerticalSeekBar bottomRightTimeSeekBar;
    public EQView eqView;

    public VerticalSeekBar qSeekBar;
    public TextView qValueText;
    public TextView dspLevelText;
    public TextView dspProportionText;
    public TextView dspStartText;
    public TextView dspReleaseText;
    public TextView topLeftGainText;
    public TextView topLeftTimeText;
    public TextView bottomLeftGainText;
    public TextView bottomLeftTimeText;
    public TextView topRightGainText;
    public TextView topRightTimeText;
    public TextView bottomRightGainText;
    public TextView bottomRightTimeText;

    public ImageView dspSwitchView;
    public CheckBox enableCheckBox1;
    public CheckBox enableCheckBox2;
    public CheckBox enableCheckBox3;
    public CheckBox enableCheckBox4;


    /**
     * Static, so the open tab outlives onConfigurationChanged and a recreated activity; bindViews
     * restores it through selectTab. It never holds the reset id, because selectTab skips storing
     * that one.
     */
    public static int selectedTabId = R.id.eq_buttom_sound_effect;

    /**
     * Pairs each mode view id with its view so highlightMode can select only the matching one.
     * bindViews clears it before refilling, so rebinding after a configuration change leaves no
     * views from the old layout in the list.
     */
    public List<ImageItem> modeItems = new ArrayList<>();
    /**
     * Same pairing for the filter-type buttons, used by highlightFilterType. It is cleared and
     * refilled on each bindViews for the same reason as modeItems.
     */
    public List<ImageItem> filterTypeItems = new ArrayList<>();


    /**
     * Static band index that the Q slider, the filter-type buttons and onPointEditStart act on.
     * onPointChanged moves it to the touched band when the change is not committed, and it keeps
     * its value across rebinding.
     */
    public static int currentBandIndex = 0;
    /**
     * Indexed by filter type number: 0 maps to the bottom-scaffolding view, 1 to balance, 2 to
     * high-scaffolding, 3 to lowpass, 4 to bandpass and 5 to qualcomm. These are the same numbers
     * onClick passes to selectFilterType for those views.
     */
    private static final int[] filterTypeViewIds = {
            R.id.eq_sound_effect_eq_bottom_scaffolding,
            R.id.eq_sound_effect_eq_balance,
            R.id.eq_sound_effect_eq_high_scaffolding,
            R.id.eq_sound_effect_eq_lowpass,
            R.id.eq_sound_effect_eq_bandpass,
            R.id.eq_sound_effect_eq_qualcomm
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);
        MediaPlaybackManager.finishActivities(this,false);
        eqSettings = DeviceManager.getSettings();
        bindViews();
    }

    /**
     * Copies band points 0 through 13 from the settings into the chart, and only after all
     * fourteen are set does refresh redraw it, once.
     */
    private void pushBandsToView() {
        for (int i = 0; i < 14; i++) {
            eqView.setBandParams(i,eqSettings.getBandPoint(i));
        }
        eqView.refresh();
    }
    /**
     * Stores the type for currentBandIndex, marks its button and tells the chart, but sends
     * nothing, so each onClick filter case follows it with sendBandData. Through
     * filterTypeToViewId it also records the type in EqSettings.currentFilterType.
     */
    private void selectFilterType(int filterType) {
        eqSettings.setBandType(currentBandIndex, filterType);
        highlightFilterType(filterTypeToViewId(filterType));
        eqView.setEqFilterTyp(filterType);
    }

    /**
     * The mode is loaded into the settings first; the filter type, Q slider and chart points that
     * follow are all read back from what setMode left.
     */
    private void applyMode(int mode) {
        eqSettings.setMode(mode);
        EqSettings.currentMode = mode;
        // selectFilterType writes the type it was given back into the settings for the current
        // band, so this step also reselects that band's filter button and the chart's filter type.
        selectFilterType(eqSettings.getFilterType(currentBandIndex));
        qSeekBar.setProgress(eqSettings.getQFactor(currentBandIndex));
        qValueText.setText(eqSettings.getQFactor(currentBandIndex)+"");
        // Runs last so the chart shows the band points setMode just loaded.
        pushBandsToView();
    }
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Packs the static speakerSettings table into speakerFrame. Rows are top left 0, top right 1,
     * bottom left 2 and bottom right 3; columns are gain, time and the enable flag. The frame
     * array is passed as it is, without the clone that sendBandData makes for its delayed send.
     */
    public void sendModeData(boolean now) {
        for (int row = 0; row < EqSettings.speakerSettings.length; row++) {
            for (int col = 0; col < EqSettings.speakerSettings[row].length; col++) {
                // With three entries per row, row r column c lands at byte 3r+c+3. So row 1 column
                // 2, the top-right enable flag, goes to byte 8, and row 3 fills bytes 12 to 14.
                int c = 3*row + col + 3;
                int value = EqSettings.speakerSettings[row][col];
                MediaPlaybackManager.speakerFrame[c] = (byte)value;
            }
        }
        // now is true only from onProgressChanged, that is while a slider is moving; stop-tracking
        // and checkbox changes take the delayed path.
        if(now){
            MediaPlaybackManager.enqueueIfRoom(MediaPlaybackManager.speakerFrame);
        }else{
            MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.speakerFrame);
        }

    }
    /**
     * Bytes 3 to 6 carry the four tone values in the order of the level, proportion, start and
     * release sliders, and byte 7 carries the DSP switch. Each value is cast to byte, so anything
     * above 255 keeps only its low eight bits.
     */
    public void sendDspData(boolean now) {
        MediaPlaybackManager.dspFrame[3] = (byte)eqSettings.getToneControls()[0];
        MediaPlaybackManager.dspFrame[4] = (byte)eqSettings.getToneControls()[1];
        MediaPlaybackManager.dspFrame[5] = (byte)eqSettings.getToneControls()[2];
        MediaPlaybackManager.dspFrame[6] = (byte)eqSettings.getToneControls()[3];
        MediaPlaybackManager.dspFrame[7] = (byte)eqSettings.getDspSwitch();
        if(now){
            MediaPlaybackManager.enqueueIfRoom(MediaPlaybackManager.dspFrame);
        }else{
            MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.dspFrame);
        }

    }
    /**
     * When useGivenBand is false the band argument is ignored and currentBandIndex is sent
     * instead; only a true value sends the given band.
     */
    public void sendBandData(boolean useGivenBand,int band,boolean now){
        int bandNum = band;
        if(!useGivenBand)bandNum = currentBandIndex;

        // This writes into the shared eqBandFrame array itself; the delayed send below queues a
        // copy, so a stroke's band frames queued one after another keep their own bytes.
        byte[] bandSendData = MediaPlaybackManager.eqBandFrame;
        // Bytes 3 to 8 hold the band number, the frequency as a high and a low byte, gain, filter
        // type and Q, each read from the settings for bandNum.
        bandSendData[3] = (byte) bandNum;
        //高八位
        bandSendData[4] = (byte) (int) (eqSettings.getFrequency(bandNum)/256.0F);
        //低8位
        bandSendData[5] = (byte) (int) (eqSettings.getFrequency(bandNum)%256.0F);
        //gain
        bandSendData[6] = (byte) eqSettings.getGain(bandNum);
        //type
        bandSendData[7] = (byte) eqSettings.getFilterType(bandNum);
        //q
        bandSendData[8] = (byte) eqSettings.getQFactor(bandNum);

        // While dragging, each step queues the shared array itself through enqueueIfRoom.
        if(now){
            MediaPlaybackManager.enqueueIfRoom(bandSendData);
        }else{
            MediaPlaybackManager.enqueueDelayed(bandSendData.clone());
        }

    }

    /**
     * Routes a seek-bar value by view id: it stores the value in the settings slot that slider
     * owns, updates the slider's label, then sends the frame that carries it. Ids not listed are
     * ignored.
     */
    public void onSeekValueChanged(int id, int progress, boolean now) {
        switch (id) {
            case R.id.eq_dsp_level_progressbar:
                eqSettings.getToneControls()[0] = progress;
                // Labels are offset from the raw progress: level 80 shows 0dB and 60 shows -20dB,
                // and proportion 0 shows 1. The value stored and sent is always the raw progress.
                dspLevelText.setText(progress - 80 + "dB");
                sendDspData(now);
                break;
            case R.id.eq_dsp_proportion_progressbar:
                eqSettings.getToneControls()[1] = progress;
                dspProportionText.setText(progress + 1+ "");
                sendDspData(now);
                break;
            case R.id.eq_dsp_start_time_progressbar:
                eqSettings.getToneControls()[2] = progress;
                dspStartText.setText(progress + "ms");
                sendDspData(now);
                break;
            case R.id.eq_dsp_release_time_progressbar:
                eqSettings.getToneControls()[3] = progress;
                dspReleaseText.setText(progress + "ms");
                sendDspData(now);
                break;
            case R.id.eq_top_left_progressbar1:
                EqSettings.speakerSettings[0][0] = progress;
                // Speaker gain labels subtract 10, so progress 10 shows 0dB and 0 shows -10dB. The
                // row index written here matches the one refreshEqControls reads for the same
                // corner.
                topLeftGainText.setText(progress - 10 + "dB");
                sendModeData(now);
                break;
            case R.id.eq_top_left_progressbar2:
                EqSettings.speakerSettings[0][1] = progress;
                topLeftTimeText.setText(progress + "ms");
                sendModeData(now);
                break;
            case R.id.eq_bottom_left_progressbar1:
                EqSettings.speakerSettings[2][0] = progress;
                bottomLeftGainText.setText(progress - 10 + "dB");
                sendModeData(now);
                break;
            case R.id.eq_bottom_left_progressbar2:
                EqSettings.speakerSettings[2][1] = progress;
                bottomLeftTimeText.setText(progress + "ms");
                sendModeData(now);
                break;
            case R.id.eq_top_right_progressbar1:
                EqSettings.speakerSettings[1][0] = progress;
                topRightGainText.setText(progress - 10 + "dB");
                sendModeData(now);
                break;
            case R.id.eq_top_right_progressbar2:
                EqSettings.speakerSettings[1][1] = progress;
                topRightTimeText.setText(progress + "ms");
                sendModeData(now);
                break;
            case R.id.eq_bottom_right_progressbar1:
                EqSettings.speakerSettings[3][0] = progress;
                bottomRightGainText.setText(progress - 10 + "dB");
                sendModeData(now);
                break;
            case R.id.eq_bottom_right_progressbar2:
                EqSettings.speakerSettings[3][1] = progress;
                bottomRightTimeText.setText(progress + "ms");
                sendModeData(now);
                break;
            case R.id.eq_sound_effect_q_progressbar:
                // Q is applied to the chart, the settings for currentBandIndex only and the band
                // frame, so the other bands keep their own Q.
                eqView.setQFactor(progress);
                qValueText.setText(progress+"");
                eqSettings.setBandQuality(currentBandIndex,progress);
                sendBandData(false, currentBandIndex,now);
                break;
        }
    }


    /**
     * Mode numbers here match the values clicks write into eqPresetFrame[3]. Any number not listed,
     * including 1, maps to the soft button.
     */
    public int modeToViewId(int modeIndex) {
        switch (modeIndex) {
            case 0:
                return R.id.eq_sound_effect_mode_user;
            case 3:
                return R.id.eq_sound_effect_mode_dance_music;
            case 5:
                return R.id.eq_sound_effect_mode_popular;
            case 4:
                return R.id.eq_sound_effect_mode_on_site;
            case 2:
                return R.id.eq_sound_effect_mode_classical;
            default:
                return R.id.eq_sound_effect_mode_soft;
        }
    }


    /**
     * Returns the button id for a filter type. As a side effect it stores the type in
     * EqSettings.currentFilterType, even when the type is out of range. Out-of-range types return
     * 0, which matches no item, so highlightFilterType then deselects every filter button.
     */
    public int filterTypeToViewId(int filterType) {
        EqSettings.currentFilterType = filterType;
        if (filterType < 0 || filterType >= filterTypeViewIds.length) return 0;
        return filterTypeViewIds[filterType];
    }
    /**
     * Looks up the views in the current layout, attaches this activity as their listener and ends
     * by drawing the saved state. onCreate and onConfigurationChanged both call it right after
     * setContentView, since findViewById only sees the layout that was just inflated.
     */
    public void bindViews() {
        resetButton = (TextView) findViewById(R.id.eq_buttom_reset);
        balanceTabButton = (TextView) findViewById(R.id.eq_buttom_balance);
        dspTabButton = (TextView) findViewById(R.id.eq_buttom_dsp);
        soundEffectTabButton = (TextView) findViewById(R.id.eq_buttom_sound_effect);
        this.resetButton.setOnClickListener(this);
        this.balanceTabButton.setOnClickListener(this);
        this.dspTabButton.setOnClickListener(this);
        this.soundEffectTabButton.setOnClickListener(this);

        soundEffectLayout = (LinearLayout) findViewById(R.id.eq_sound_effect_layout);
        dspLayout = (LinearLayout) findViewById(R.id.eq_dsp_layout);
        balanceLayout = (LinearLayout) findViewById(R.id.eq_balance_layout);

        modeSoftView = (ImageView) findViewById(R.id.eq_sound_effect_mode_soft);
        modeUserView = (ImageView) findViewById(R.id.eq_sound_effect_mode_user);
        modeRockView = (ImageView) findViewById(R.id.eq_sound_effect_mode_rock);
        modeOriginalView = (ImageView) findViewById(R.id.eq_sound_effect_mode_original_sound);
        modePopularView = (ImageView) findViewById(R.id.eq_sound_effect_mode_popular);
        modeOnSiteView = (ImageView) findViewById(R.id.eq_sound_effect_mode_on_site);
        modeDanceView = (ImageView) findViewById(R.id.eq_sound_effect_mode_dance_music);
        modeClassicalView = (ImageView) findViewById(R.id.eq_sound_effect_mode_classical);

        modeSoftView.setOnClickListener(this);
        modeUserView.setOnClickListener(this);
        modeRockView.setOnClickListener(this);
        modeOriginalView.setOnClickListener(this);
        modePopularView.setOnClickListener(this);
        modeOnSiteView.setOnClickListener(this);
        modeDanceView.setOnClickListener(this);
        modeClassicalView.setOnClickListener(this);
        modeItems.clear();
        modeItems.add(new ImageItem(R.id.eq_sound_effect_mode_soft, modeSoftView));
        modeItems.add(new ImageItem(R.id.eq_sound_effect_mode_user, modeUserView));
        modeItems.add(new ImageItem(R.id.eq_sound_effect_mode_rock, modeRockView));
        modeItems.add(new ImageItem(R.id.eq_sound_effect_mode_original_sound, modeOriginalView));
        modeItems.add(new ImageItem(R.id.eq_sound_effect_mode_popular, modePopularView));
        modeItems.add(new ImageItem(R.id.eq_sound_effect_mode_on_site, modeOnSiteView));
        modeItems.add(new ImageItem(R.id.eq_sound_effect_mode_dance_music, modeDanceView));
        modeItems.add(new ImageItem(R.id.eq_sound_effect_mode_classical, modeClassicalView));

        // The qualcomm id is filter type 5 in filterTypeViewIds.
        eqHighpassView = (ImageView) findViewById(R.id.eq_sound_effect_eq_qualcomm);
        eqBandpassView = (ImageView) findViewById(R.id.eq_sound_effect_eq_bandpass);
        eqLowpassView = (ImageView) findViewById(R.id.eq_sound_effect_eq_lowpass);
        eqHighShelfView = (ImageView) findViewById(R.id.eq_sound_effect_eq_high_scaffolding);
        eqLowShelfView = (ImageView) findViewById(R.id.eq_sound_effect_eq_bottom_scaffolding);
        switch3dView = (ImageView) findViewById(R.id.eq_dsp_press_switch_3d);
        switch3dView.setOnClickListener(this);
        eqBalanceView = (ImageView) findViewById(R.id.eq_sound_effect_eq_balance);
        eqHighpassView.setOnClickListener(this);
        eqBandpassView.setOnClickListener(this);
        eqLowpassView.setOnClickListener(this);
        eqHighShelfView.setOnClickListener(this);
        eqLowShelfView.setOnClickListener(this);
        eqBalanceView.setOnClickListener(this);
        filterTypeItems.clear();
        filterTypeItems.add(new ImageItem(R.id.eq_sound_effect_eq_qualcomm, eqHighpassView));
        filterTypeItems.add(new ImageItem(R.id.eq_sound_effect_eq_bandpass, eqBandpassView));
        filterTypeItems.add(new ImageItem(R.id.eq_sound_effect_eq_lowpass, eqLowpassView));
        filterTypeItems.add(new ImageItem(R.id.eq_sound_effect_eq_high_scaffolding, eqHighShelfView));
        filterTypeItems.add(new ImageItem(R.id.eq_sound_effect_eq_bottom_scaffolding, eqLowShelfView));
        filterTypeItems.add(new ImageItem(R.id.eq_sound_effect_eq_balance, eqBalanceView));
        dspSwitchView = (ImageView) findViewById(R.id.eq_dsp_press_switch);
        dspSwitchView.setOnClickListener(this);

        enableCheckBox1 = (CheckBox) this.findViewById(R.id.eq_checbox_1);
        enableCheckBox2 = (CheckBox) this.findViewById(R.id.eq_checbox_2);
        enableCheckBox3 = (CheckBox) this.findViewById(R.id.eq_checbox_3);
        enableCheckBox4 = (CheckBox) this.findViewById(R.id.eq_checbox_4);

        enableCheckBox1.setOnCheckedChangeListener(this);
        enableCheckBox2.setOnCheckedChangeListener(this);
        enableCheckBox3.setOnCheckedChangeListener(this);
        enableCheckBox4.setOnCheckedChangeListener(this);

        qValueText = (TextView) findViewById(R.id.eq_sound_effect_q_show);
        dspLevelText = (TextView) findViewById(R.id.eq_dsp_level_show);
        dspProportionText = (TextView) findViewById(R.id.eq_dsp_proportion_show);
        dspStartText = (TextView) findViewById(R.id.eq_dsp_start_time_show);
        dspReleaseText = (TextView) findViewById(R.id.eq_dsp_release_time_show);

        topLeftGainText = (TextView) findViewById(R.id.eq_top_left_1);
        topLeftTimeText = (TextView) findViewById(R.id.eq_top_left_2);
        bottomLeftGainText = (TextView) findViewById(R.id.eq_bottom_left_1);
        bottomLeftTimeText = (TextView) findViewById(R.id.eq_bottom_left_2);
        topRightGainText = (TextView) findViewById(R.id.eq_top_right_1);
        topRightTimeText = (TextView) findViewById(R.id.eq_top_right_2);
        bottomRightGainText = (TextView) findViewById(R.id.eq_bottom_right_1);
        bottomRightTimeText = (TextView) findViewById(R.id.eq_bottom_right_2);

        eqView = (EQView) findViewById(R.id.eq_sound_effect_charview);
        eqView.setOnPointClickListener(this);

        rootLayout = findViewById(R.id.eq_layou);

        dspLevelSeekBar = (VerticalSeekBar) findViewById(R.id.eq_dsp_level_progressbar);
        dspProportionSeekBar = (VerticalSeekBar) findViewById(R.id.eq_dsp_proportion_progressbar);
        dspStartSeekBar = (VerticalSeekBar) findViewById(R.id.eq_dsp_start_time_progressbar);
        dspReleaseSeekBar = (VerticalSeekBar) findViewById(R.id.eq_dsp_release_time_progressbar);

        dspLevelSeekBar.setOnSeekBarChangeListener(this);
        dspProportionSeekBar.setOnSeekBarChangeListener(this);
        dspStartSeekBar.setOnSeekBarChangeListener(this);
        dspReleaseSeekBar.setOnSeekBarChangeListener(this);

        topLeftGainSeekBar = (VerticalSeekBar) findViewById(R.id.eq_top_left_progressbar1);
        topLeftTimeSeekBar = (VerticalSeekBar) findViewById(R.id.eq_top_left_progressbar2);
        bottomLeftGainSeekBar = (VerticalSeekBar) findViewById(R.id.eq_bottom_left_progressbar1);
        bottomLeftTimeSeekBar = (VerticalSeekBar) findViewById(R.id.eq_bottom_left_progressbar2);
        topRightGainSeekBar = (VerticalSeekBar) findViewById(R.id.eq_top_right_progressbar1);
        topRightTimeSeekBar = (VerticalSeekBar) findViewById(R.id.eq_top_right_progressbar2);
        bottomRightGainSeekBar = (VerticalSeekBar) findViewById(R.id.eq_bottom_right_progressbar1);
        bottomRightTimeSeekBar = (VerticalSeekBar) findViewById(R.id.eq_bottom_right_progressbar2);

        topLeftGainSeekBar.setOnSeekBarChangeListener(this);
        topLeftTimeSeekBar.setOnSeekBarChangeListener(this);
        bottomLeftGainSeekBar.setOnSeekBarChangeListener(this);
        bottomLeftTimeSeekBar.setOnSeekBarChangeListener(this);
        topRightGainSeekBar.setOnSeekBarChangeListener(this);
        topRightTimeSeekBar.setOnSeekBarChangeListener(this);
        bottomRightGainSeekBar.setOnSeekBarChangeListener(this);
        bottomRightTimeSeekBar.setOnSeekBarChangeListener(this);

        qSeekBar = (VerticalSeekBar) findViewById(R.id.eq_sound_effect_q_progressbar);
        qSeekBar.setOnSeekBarChangeListener(this);
        dspShieldView = (TextView) findViewById(R.id.dsp_shield);
        // Alpha 80 of 255 makes the overlay translucent. Giving it a click listener makes it
        // clickable, so taps on it are taken by the overlay rather than the controls beneath;
        // onClick has no case for its id. refreshDspControls shows this overlay when the DSP
        // switch is 0.
        dspShieldView.getBackground().setAlpha(80);
        dspShieldView.setOnClickListener(this);
        soundShielding1 = (TextView) findViewById(R.id.sound_shielding_1);
        soundShielding1.getBackground().setAlpha(80);
        soundShielding1.setOnClickListener(this);
        // The next and previous arrows and the scroll view are looked up only in landscape, and
        // soundShielding2 only in portrait. That is why updateShielding touches soundShielding2
        // only under the portrait branch, and why the arrow clicks can only arrive in landscape.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nextView = (ImageView) findViewById(R.id.eq_sound_effect_next);
            prevView = (ImageView) findViewById(R.id.eq_sound_effect_pre);
            prevView.setOnClickListener(this);
            nextView.setOnClickListener(this);
            effectScrollView = (ScrollViewCustom) findViewById(R.id.eq_sound_effect_scrollciew);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            soundShielding2 = (TextView) findViewById(R.id.sound_shielding_2);
            soundShielding2.getBackground().setAlpha(80);
            soundShielding2.setOnClickListener(this);
        }
        MediaPlaybackManager.applyBackground(this.rootLayout, this.getResources().getConfiguration().orientation);
        // Restores state in order: tab, mode highlight and filter highlight, then applyMode.
        // applyMode needs qSeekBar, qValueText and eqView already bound, so it must stay after the
        // lookups.
        selectTab(selectedTabId);
        highlightMode(modeToViewId(EqSettings.currentMode));
        highlightFilterType(filterTypeToViewId(eqSettings.getFilterType(currentBandIndex)));
        applyMode(EqSettings.currentMode);
        refreshDspControls();
        refreshEqControls();
    }

    /**
     * Any tab other than reset first gives all three tab buttons their plain icon and color and
     * hides all three panels; the switch then marks and shows the chosen one. Reset leaves the
     * current tab showing and only queues eqResetFrame.
     */
    public void selectTab(int tabId) {
        if(tabId!=R.id.eq_buttom_reset){
            selectedTabId = tabId;
            this.balanceTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            this.dspTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_dsp, 0, 0);
            this.soundEffectTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            this.balanceTabButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            this.dspTabButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            this.soundEffectTabButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            this.soundEffectLayout.setVisibility(View.GONE);
            this.dspLayout.setVisibility(View.GONE);
            this.balanceLayout.setVisibility(View.GONE);
        }

        switch (tabId) {
            case R.id.eq_buttom_sound_effect:
                this.soundEffectTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_sound_pre, 0, 0);
                this.soundEffectTabButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                this.soundEffectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.eq_buttom_dsp:
                this.dspTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_dsp_pre, 0, 0);
                this.dspTabButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                this.dspLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.eq_buttom_balance:
                this.balanceTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                this.balanceTabButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                this.balanceLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.eq_buttom_reset:
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.eqResetFrame);
                break;
        }
    }

    public void highlightMode(int viewId) {
        // Shielding is updated from the mode id before the mode items are marked. An id not in
        // modeItems deselects every mode.
        updateShielding(viewId);
        for (int i = 0; i < modeItems.size(); i++) {
            this.modeItems.get(i).getImage().setSelected(viewId == modeItems.get(i).getIndex());
        }
    }

    public void highlightFilterType(int viewId) {
        for (int i = 0; i < filterTypeItems.size(); i++) {
            this.filterTypeItems.get(i).getImage().setSelected(viewId == filterTypeItems.get(i).getIndex());
        }
    }

    /**
     * The overlays over the sound-effect controls are hidden only for the user mode. Landscape has
     * one overlay and portrait two, and other orientation values change nothing.
     */
    public void updateShielding(int viewId) {
        boolean isUserMode = viewId == R.id.eq_sound_effect_mode_user;
        if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){

            if (isUserMode) {
                soundShielding1.setVisibility(View.GONE);
            } else {
                soundShielding1.setVisibility(View.VISIBLE);
            }
        }else if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
            if (isUserMode) {
                soundShielding2.setVisibility(View.GONE);
                soundShielding1.setVisibility(View.GONE);
            } else {
                soundShielding1.setVisibility(View.VISIBLE);
                soundShielding2.setVisibility(View.VISIBLE);

            }
        }


    }
    /**
     * Redraws the balance panel from speakerSettings, with gain labels offset by 10 as in
     * onSeekValueChanged. A setChecked that actually changes a box's state calls onCheckedChanged,
     * which queues a speaker frame.
     */
    public void refreshEqControls(){
        topLeftGainText.setText((EqSettings.speakerSettings[0][0]-10)+"dB");
        topLeftGainSeekBar.setProgress(EqSettings.speakerSettings[0][0]);
        topLeftTimeText.setText((EqSettings.speakerSettings[0][1])+"ms");
        topLeftTimeSeekBar.setProgress(EqSettings.speakerSettings[0][1]);
        enableCheckBox1.setChecked(EqSettings.speakerSettings[0][2] == 1);

        topRightGainText.setText((EqSettings.speakerSettings[1][0]-10)+"dB");
        topRightGainSeekBar.setProgress(EqSettings.speakerSettings[1][0]);
        topRightTimeText.setText((EqSettings.speakerSettings[1][1])+"ms");
        topRightTimeSeekBar.setProgress(EqSettings.speakerSettings[1][1]);
        enableCheckBox2.setChecked(EqSettings.speakerSettings[1][2] == 1);

        bottomLeftGainText.setText((EqSettings.speakerSettings[2][0]-10)+"dB");
        bottomLeftGainSeekBar.setProgress(EqSettings.speakerSettings[2][0]);
        bottomLeftTimeText.setText((EqSettings.speakerSettings[2][1])+"ms");
        bottomLeftTimeSeekBar.setProgress(EqSettings.speakerSettings[2][1]);
        enableCheckBox3.setChecked(EqSettings.speakerSettings[2][2] == 1);

        bottomRightGainText.setText((EqSettings.speakerSettings[3][0]-10)+"dB");
        bottomRightGainSeekBar.setProgress(EqSettings.speakerSettings[3][0]);
        bottomRightTimeText.setText((EqSettings.speakerSettings[3][1])+"ms");
        bottomRightTimeSeekBar.setProgress(EqSettings.speakerSettings[3][1]);
        enableCheckBox4.setChecked(EqSettings.speakerSettings[3][2] == 1);
    }
    /**
     * Only switch values 0 and 1 change the icon and overlay; any other value leaves them as they
     * were. Labels use the same offsets as onSeekValueChanged.
     */
    public void refreshDspControls() {
        if (eqSettings.getDspSwitch() == 0) {
            dspSwitchView.setImageResource(R.mipmap.dsp_off);
            dspShieldView.setVisibility(View.VISIBLE);
        } else if (eqSettings.getDspSwitch() == 1) {
            dspSwitchView.setImageResource(R.mipmap.dsp_open);
            dspShieldView.setVisibility(View.GONE);
        }
        dspLevelText.setText(eqSettings.getToneControls()[0] - 80 + "dB");
        dspLevelSeekBar.setProgress(eqSettings.getToneControls()[0]);
        dspProportionText.setText(eqSettings.getToneControls()[1] + 1 + "");
        dspProportionSeekBar.setProgress(eqSettings.getToneControls()[1]);
        dspStartText.setText(eqSettings.getToneControls()[2] + "ms");
        dspStartSeekBar.setProgress(eqSettings.getToneControls()[2]);
        dspReleaseText.setText(eqSettings.getToneControls()[3] + "ms");
        dspReleaseSeekBar.setProgress(eqSettings.getToneControls()[3]);
    }

    @Override
    public void onPointChanged(boolean committed,int band, BandParams bp){
        // The chart's gain is shifted by 12 before it is stored, so -3.5 becomes 8.5 and is kept
        // as 8 after the int cast.
        eqSettings.setBandGain(band,(int)(bp.gain+12.0F));
        eqSettings.setBandFrequency(band,bp.frequency);
        // When committed is true the current band stays as it was, and sendBandData is then told
        // to send the band passed in rather than the current one.
        if(!committed)currentBandIndex = band;
        // bp.type is only highlighted and recorded in EqSettings.currentFilterType; it is not
        // written to the band's stored type.
        highlightFilterType(filterTypeToViewId(bp.type));
        qSeekBar.setProgress(bp.q);
        qValueText.setText(bp.q+"");
        // Sent through the delayed path with committed as useGivenBand. In both cases the touched
        // band goes out, because an uncommitted change has just made it the current band.
        sendBandData(committed,band,false);
    }

    @Override
    public void onDecoded(byte[] data,int type) {
        // Only type 6 frames are handled, and byte 4, read unsigned, picks what to redraw from the
        // settings. Values 4 and above 5 redraw nothing.
        if(type == 6){
            switch (MediaPlaybackManager.toUnsigned(data[4])){
                case 0:
                    highlightMode(modeToViewId(EqSettings.currentMode));
                    // falls through: mode 0 also reapplies the mode
                case 1:
                    applyMode(EqSettings.currentMode);
                    break;
                case 2:
                    refreshDspControls();
                    break;
                case 3:
                    refreshEqControls();
                    break;
                case 5:
                    // As in onResume, only 3D switch values 0 and 1 change the icon.
                    if(eqSettings.get3dSwitch() == 0){
                        switch3dView.setImageResource(R.mipmap.dsp_off);
                    }else if(eqSettings.get3dSwitch()==1){
                        switch3dView.setImageResource(R.mipmap.dsp_open);
                    }
                    break;
            }



        }

    }

    @Override
    public void onStartTracking(VerticalSeekBar seekBar) {

    }

    /**
     * Gain uses the same +12 shift as onPointChanged.
     */
    @Override
    public void onPointEditStart(BandParams bp) {
        // On each drag step the gain and frequency are stored for the current band and sent right
        // away through enqueueIfRoom.
        eqSettings.setBandGain(currentBandIndex,(int)(bp.gain+12.0F));
        eqSettings.setBandFrequency(currentBandIndex,bp.frequency);
        sendBandData(false, currentBandIndex,true);
    }

    @Override
    public void onStopTracking(VerticalSeekBar seekBar) {
        // Sends lastProgress, the last value onProgressChanged recorded, rather than reading this
        // bar's progress, and sends it through the delayed path.
        this.onSeekValueChanged(seekBar.getId(), this.lastProgress,false);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        // Changes not reported as fromUser are not sent. A value equal to the last one is skipped,
        // so repeated callbacks at one position queue nothing more.
        if (fromUser && this.lastProgress!=progress) {
            this.lastProgress = progress;
            onSeekValueChanged(seekBar.getId(), this.lastProgress,true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        switch (compoundButton.getId()) {
            case R.id.eq_checbox_1:
                EqSettings.speakerSettings[0][2] = isCheck ? 1 : 0;
                sendModeData(false);
                break;
            case R.id.eq_checbox_2:
                EqSettings.speakerSettings[1][2] = isCheck ? 1 : 0;
                sendModeData(false);
                break;
            case R.id.eq_checbox_3:
                EqSettings.speakerSettings[2][2] = isCheck ? 1 : 0;
                sendModeData(false);
                break;
            case R.id.eq_checbox_4:
                EqSettings.speakerSettings[3][2] = isCheck ? 1 : 0;
                sendModeData(false);
                break;
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eq_buttom_balance:
            case R.id.eq_buttom_dsp:
            case R.id.eq_buttom_reset:
            case R.id.eq_buttom_sound_effect:
                selectTab(view.getId());
                break;
            case R.id.eq_dsp_press_switch:
                // The icon and overlay are flipped from the old switch value: 1 turns them off,
                // and any other value turns them on. setToneOption then receives 0 when the switch
                // was 1 and 1 otherwise, and sendDspData copies getDspSwitch into dspFrame byte 7.
                if (eqSettings.getDspSwitch() == 1) {
                    dspSwitchView.setImageResource(R.mipmap.dsp_off);
                    dspShieldView.setVisibility(View.VISIBLE);
                } else {
                    dspSwitchView.setImageResource(R.mipmap.dsp_open);
                    dspShieldView.setVisibility(View.GONE);
                }
                eqSettings.setToneOption(eqSettings.getDspSwitch() == 1?0:1);
                sendDspData(false);
                break;
            case R.id.eq_dsp_press_switch_3d:
                if (eqSettings.get3dSwitch() == 1) {
                    switch3dView.setImageResource(R.mipmap.dsp_off);
                } else {
                    switch3dView.setImageResource(R.mipmap.dsp_open);
                }
                eqSettings.set3dSwitch(eqSettings.get3dSwitch() == 1?0:1);
                // Byte 2 is rewritten on every click, and byte 3 takes the 3D value just set,
                // before the frame is queued.
                MediaPlaybackManager.switch3dFrame[2] = 0x05;
                MediaPlaybackManager.switch3dFrame[3] = (byte)eqSettings.get3dSwitch();
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.switch3dFrame);
                break;
            case R.id.eq_sound_effect_mode_user:
                // Each mode button writes its mode number into eqPresetFrame byte 3 and queues it,
                // highlights itself, then loads the same mode locally with applyMode. The numbers
                // match modeToViewId, so soft is 1 and user is 0.
                MediaPlaybackManager.eqPresetFrame[3]=0;
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.eqPresetFrame);
                highlightMode(view.getId());
                applyMode(0);
                break;
            case R.id.eq_sound_effect_mode_classical:
                MediaPlaybackManager.eqPresetFrame[3]=2;
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.eqPresetFrame);
                highlightMode(view.getId());
                applyMode(2);
                break;
            case R.id.eq_sound_effect_mode_soft:
                MediaPlaybackManager.eqPresetFrame[3]=1;
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.eqPresetFrame);
                highlightMode(view.getId());
                applyMode(1);
                break;
            case R.id.eq_sound_effect_mode_dance_music:
                MediaPlaybackManager.eqPresetFrame[3]=3;
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.eqPresetFrame);
                highlightMode(view.getId());
                applyMode(3);
                break;
            case R.id.eq_sound_effect_mode_on_site:
                MediaPlaybackManager.eqPresetFrame[3]=4;
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.eqPresetFrame);
                highlightMode(view.getId());
                applyMode(4);
                break;
            case R.id.eq_sound_effect_mode_popular:
                MediaPlaybackManager.eqPresetFrame[3]=5;
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.eqPresetFrame);
                highlightMode(view.getId());
                applyMode(5);
                break;
            case R.id.eq_sound_effect_eq_qualcomm:
                // Each filter button passes the index of its id in filterTypeViewIds to
                // selectFilterType, then queues the current band's frame through the delayed path.
                selectFilterType(5);
                sendBandData(false, currentBandIndex,false);
                break;

            case R.id.eq_sound_effect_eq_balance:
                selectFilterType(1);
                sendBandData(false, currentBandIndex,false);
                break;
            case R.id.eq_sound_effect_eq_high_scaffolding:
                selectFilterType(2);
                sendBandData(false, currentBandIndex,false);
                break;
            case R.id.eq_sound_effect_eq_bandpass:
                selectFilterType(4);
                sendBandData(false, currentBandIndex,false);
                break;
            case R.id.eq_sound_effect_eq_bottom_scaffolding:
                selectFilterType(0);
                sendBandData(false, currentBandIndex,false);
                break;
            case R.id.eq_sound_effect_eq_lowpass:
                selectFilterType(3);
                sendBandData(false, currentBandIndex,false);
                break;
            case R.id.eq_sound_effect_next:
                // Next jumps to x 1000 and previous back to 0, keeping the vertical scroll.
                this.effectScrollView.scrollTo(1000, effectScrollView.getScrollY());
                break;
            case R.id.eq_sound_effect_pre:
                this.effectScrollView.scrollTo(0, effectScrollView.getScrollY());
                break;

        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_eq);
        bindViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The listener added in onResume is removed here, so it is never added twice.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with ModeActivity so decoded frames reach onDecoded, and adds
        // the layout listener that onPause removes. It then redraws the DSP panel, the balance
        // panel and the 3D icon from the settings.
        MediaPlaybackManager.applyBackground(this.rootLayout, this.getResources().getConfiguration().orientation);
        ModeActivity.setFrameListener(this);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        refreshDspControls();
        refreshEqControls();
        if(eqSettings.get3dSwitch() == 0){
            switch3dView.setImageResource(R.mipmap.dsp_off);
        }else if(eqSettings.get3dSwitch()==1){
            switch3dView.setImageResource(R.mipmap.dsp_open);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop call is skipped while ModeActivity.isAppInForeground returns true.
        if (!ModeActivity.isAppInForeground(this)) {
            MediaPlaybackManager.stopChatView();
        }
    }

    @Override
    public void onGlobalLayout() {
        applyMode(EqSettings.currentMode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The mode is reapplied whenever focus is gained or lost, not only on gaining it.
        applyMode(EqSettings.currentMode);
    }
}
