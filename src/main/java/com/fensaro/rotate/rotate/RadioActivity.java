/*
 * Shows the state of a shared radio tuner and turns taps, long presses and seek-bar drags into
 * command frames for the device. On creation it loads the layout, builds the volume controller,
 * takes the tuner from DeviceManager and then calls initViews, which needs both to exist already.
 * While resumed it is registered with ModeActivity as the frame listener, so decoded frames
 * refresh only the parts of the screen they concern. Outgoing commands go through
 * MediaPlaybackManager, either as a single mode byte or by writing into its shared rdsFrame and
 * radioFrequencyFrame arrays before queueing them.
 */
package com.fensaro.rotate.rotate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VolumeFloatController;

import java.util.ArrayList;
import java.util.List;

import app.eq.DeviceManager;
import app.hlp.RadioTuner;
import app.media.FrameListener;
import log.AppLog;
import bluetooth.util.DebugLog;

/**
 * Acts as its own click, long-click, seek-bar and frame listener, so every control found in
 * initViews reports back into the handlers below.
 */
public class RadioActivity extends AppCompatActivity implements FrameListener, View.OnClickListener,SeekBar.OnSeekBarChangeListener,View.OnLongClickListener{
    /****************中间FM****************/
    public TextView stereoscopicButton;
    public TextView preButton;
    public TextView nextButton;
    public TextView stButton;
    public TextView frequencyButton;

    /****************频率滑动条****************/
    public SeekBar seekBar;

    /****************中间频率****************/
    public TextView currentUnit;        //当前频率单位
    public TextView currentFrequency;   //当前频率
    public TextView frequencyUnit1;     //第一个频率单位
    public TextView frequencyUnit2;     //第二个频率单位
    public TextView frequencyUnit3;     //第三个频率单位
    public TextView frequencyUnit4;     //第四个频率单位
    public TextView frequencyUnit5;     //第五个频率单位
    public TextView frequencyUnit6;     //第六个频率单位
    public TextView frequencyShow1;     //第一个频率显示
    public TextView frequencyShow2;     //第二个频率显示
    public TextView frequencyShow3;     //第三个频率显示
    public TextView frequencyShow4;     //第四个频率显示
    public TextView frequencyShow5;     //第五个频率显示
    public TextView frequencyShow6;     //第六个频率显示
    public TextView currentBand;        //当前频段（预设）
    public TextView frequencyItem1;     //最小频率
    public TextView frequencyItem2;     //中间频率
    public TextView frequencyItem3;     //最大频率
    /****************频率显示集合****************/

    public List frequencyShowViews = new ArrayList();
    /**
     * Tapping it finishes the activity without sending any command.
     */
    private ImageView backImage;



    /**
     * Last progress taken from a user drag; onStopTrackingTouch sends the frequency for this
     * value, not the bar's live position.
     */
    public int progress=0;

    
    /**
     * Tuner state shared through DeviceManager; every refresh reads it again rather than caching
     * values here.
     */
    private RadioTuner radio;
    /**
     * Created in onCreate before initViews, because initViews calls initFab and disableAutoShow on
     * it straight away.
     */
    private VolumeFloatController controller;


    /**
     * Its background depends on orientation, so it is applied both in initViews and again in
     * onResume.
     */
    private RelativeLayout radioLayout;



    /**
     * A tap sends 0x0C and a long press sends 0x25.
     */
    public TextView searchButton;

    /**
     * Highlighted when the tuner's signal level is 1; a tap flips that value.
     */
    public TextView rdsAf;      //AF
    /**
     * Highlighted when the tuner's dial position is 1; a tap flips that value.
     */
    public TextView rdsTa;      //TA       交通广播
    /**
     * Highlighted when the tuner's mode is non-zero; a tap opens the PTY list instead of toggling
     * anything.
     */
    public TextView rdsPty;     //PTY         节目类型
    /********************RDS******************/
    public LinearLayout rdsLayout;
    /**
     * Six containers for the preset slots; a tap sends 0x0F to 0x14 and a long press sends 0x1E to
     * 0x23, one code per slot in order.
     */
    public LinearLayout frequencyBottom1;
    public LinearLayout frequencyBottom2;
    public LinearLayout frequencyBottom3;
    public LinearLayout frequencyBottom4;
    public LinearLayout frequencyBottom5;
    public LinearLayout frequencyBottom6;
    public ImageView centerPre;
    public ImageView centerNext;

    /**
     * Kept in the same order as frequencyShowViews, so index i in both lists means the same preset
     * slot.
     */
    public List frequencyBottomViews = new ArrayList();



    /**
     * Runs on type 5 frames, in onResume and after a configuration change; a volume of exactly 0
     * picks the mute drawable.
     */
    private void updateStereoIcon() {
        DeviceManager.getConfig();
        if(DeviceManager.getInstance().getVolume()==0){
            stereoscopicButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.radio_bottom_stereoscopic_mute,0,0);
        }else{
            stereoscopicButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.radio_bottom_stereoscopic,0,0);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the bottom row does not shift when
     * switching between FM and AM.
     */
    private void updateStVisibility() {

        stButton.setVisibility(radio.isFm() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets all three RDS highlights, whereas initViews sets only AF and TA, so PTY gets its look
     * once onResume calls this.
     */
    private void updateRdsStates() {
     setRdsBackground(R.id.radio_rds_af, radio.getSignalLevel() == 1);
     setRdsBackground(R.id.radio_rds_ta, radio.getDialPos() == 1);
        setRdsBackground(R.id.radio_rds_pty, radio.getMode() != 0);
    }
    /**
     * 更新显示
     */
    public void updateDisplay() {
        // With presets, the tuner index chooses the current band; for example name "FM" and number
        // 2 show "FM-2".
        if(radio.getPresets().size()!=0){
            int i=radio.getIndex();
            currentBand.setText(radio.getPresets().get(i).getName()+"-"+radio.getPresets().get(i).getNumber());
            // The RDS row is changed here only when RDS mode is 1: it is hidden for an AM band and
            // shown otherwise. With any other mode its visibility is left as initViews set it.
            if(DeviceManager.getConfig().getRdsMode()==1){
                //RDS开启
                if (("AM").equals(""+radio.getPresets().get(i).getName())){
                    rdsLayout.setVisibility(View.INVISIBLE);
                }else{
                    rdsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // The seek bar and preset row are refreshed even when there are no presets.
        updateSeekBar();
        updateFrequencyShows();//底部频率信息显示

    }

    /**
     * 初始化控件
     */
    public void initViews() {
        // Runs from onCreate and again after each setContentView in onConfigurationChanged, so
        // every lookup and listener here must be repeatable.
        controller.initFab();
        controller.disableAutoShow();
        backImage = (ImageView)findViewById(R.id.back_image);
        radioLayout = (RelativeLayout)findViewById(R.id.radio_layout);
        MediaPlaybackManager.initPreferences(this);
        MediaPlaybackManager.applyBackground(radioLayout, getResources().getConfiguration().orientation);
        // Both lists are emptied first; otherwise a second run would append six more views and the
        // index-based loops would reach the views of the old layout.
        frequencyBottomViews.clear();
        frequencyShowViews.clear();
        rdsLayout = (LinearLayout) findViewById(R.id.radio_rds);

        // RDS mode 0 hides the RDS row; any other value shows it.
        if(DeviceManager.getConfig().getRdsMode()==0){
            rdsLayout.setVisibility(View.INVISIBLE);
        }else{
            rdsLayout.setVisibility(View.VISIBLE);
        }
        centerPre=(ImageView)findViewById(R.id.radio_center_pre);
        centerNext=(ImageView)findViewById(R.id.radio_center_next);
        stereoscopicButton = (TextView)findViewById(R.id.radio_buttom_stereoscopic);
        searchButton = (TextView)findViewById(R.id.radio_buttom_search);
        preButton = (TextView)findViewById(R.id.radio_buttom_pre);
        nextButton = (TextView)findViewById(R.id.radio_buttom_next);
        stButton = (TextView)findViewById(R.id.radio_buttom_st);
        frequencyButton = (TextView)findViewById(R.id.radio_buttom_frequency);
        centerPre.setOnClickListener(this);
        centerNext.setOnClickListener(this);
        stereoscopicButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchButton.setOnLongClickListener(this);
        nextButton.setOnClickListener(this);
        stButton.setOnClickListener(this);
        frequencyButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        nextButton.setOnLongClickListener(this);
        preButton.setOnLongClickListener(this);
        centerPre.setOnLongClickListener(this);
        centerNext.setOnLongClickListener(this);
        stereoscopicButton.setOnLongClickListener(this);
        rdsAf = (TextView)findViewById(R.id.radio_rds_af);
        rdsTa=(TextView)findViewById(R.id.radio_rds_ta);
        rdsPty = (TextView)findViewById(R.id.radio_rds_pty);
        rdsAf.setOnClickListener(this);
        rdsTa.setOnClickListener(this);
        rdsPty.setOnClickListener(this);
        frequencyBottom1=(LinearLayout)findViewById(R.id.radio_frequency_bottom_1);
        frequencyBottom2=(LinearLayout)findViewById(R.id.radio_frequency_bottom_2);
        frequencyBottom3=(LinearLayout)findViewById(R.id.radio_frequency_bottom_3);
        frequencyBottom4=(LinearLayout)findViewById(R.id.radio_frequency_bottom_4);
        frequencyBottom5=(LinearLayout)findViewById(R.id.radio_frequency_bottom_5);
        frequencyBottom6=(LinearLayout)findViewById(R.id.radio_frequency_bottom_6);
        frequencyBottom1.setOnClickListener(this);
        frequencyBottom2.setOnClickListener(this);
        frequencyBottom3.setOnClickListener(this);
        frequencyBottom4.setOnClickListener(this);
        frequencyBottom5.setOnClickListener(this);
        frequencyBottom6.setOnClickListener(this);
        frequencyBottom1.setOnLongClickListener(this);
        frequencyBottom2.setOnLongClickListener(this);
        frequencyBottom3.setOnLongClickListener(this);
        frequencyBottom4.setOnLongClickListener(this);
        frequencyBottom5.setOnLongClickListener(this);
        frequencyBottom6.setOnLongClickListener(this);
        // Added in slot order so that list index i matches preset value and status index i.
        frequencyBottomViews.add(frequencyBottom1);
        frequencyBottomViews.add(frequencyBottom2);
        frequencyBottomViews.add(frequencyBottom3);
        frequencyBottomViews.add(frequencyBottom4);
        frequencyBottomViews.add(frequencyBottom5);
        frequencyBottomViews.add(frequencyBottom6);
        currentUnit= (TextView)findViewById(R.id.radio_current_unit);

        frequencyUnit1= (TextView)findViewById(R.id.radio_frequency_unit_1);
        frequencyUnit2= (TextView)findViewById(R.id.radio_frequency_unit_2);
        frequencyUnit3= (TextView)findViewById(R.id.radio_frequency_unit_3);
        frequencyUnit4= (TextView)findViewById(R.id.radio_frequency_unit_4);
        frequencyUnit5= (TextView)findViewById(R.id.radio_frequency_unit_5);
        frequencyUnit6= (TextView)findViewById(R.id.radio_frequency_unit_6);
        currentFrequency= (TextView)findViewById(R.id.radio_current_frequency);
        frequencyShow1= (TextView)findViewById(R.id.radio_frequency_show_1);
        frequencyShow2= (TextView)findViewById(R.id.radio_frequency_show_2);
        frequencyShow3= (TextView)findViewById(R.id.radio_frequency_show_3);
        frequencyShow4= (TextView)findViewById(R.id.radio_frequency_show_4);
        frequencyShow5= (TextView)findViewById(R.id.radio_frequency_show_5);
        frequencyShow6= (TextView)findViewById(R.id.radio_frequency_show_6);
        frequencyShowViews.add(frequencyShow1);
        frequencyShowViews.add(frequencyShow2);
        frequencyShowViews.add(frequencyShow3);
        frequencyShowViews.add(frequencyShow4);
        frequencyShowViews.add(frequencyShow5);
        frequencyShowViews.add(frequencyShow6);
        currentBand= (TextView)findViewById(R.id.radio_current_band);
        frequencyItem1= (TextView)findViewById(R.id.tv_frequency_item1);
        frequencyItem2 = (TextView)findViewById(R.id.tv_frequency_item2);
        frequencyItem3 = (TextView)findViewById(R.id.tv_frequency_item3);
        seekBar=(SeekBar)findViewById(R.id.radio_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Must come after all lookups, since it touches the seek bar, the range labels and both
        // slot lists.
        updateDisplay();
        //rds状态
        setRdsBackground(R.id.radio_rds_af, radio.getSignalLevel() == 1);
        setRdsBackground(R.id.radio_rds_ta, radio.getDialPos() == 1);

        //当前频率
        updateFrequency(radio.getFreq());

        // Text sizes come from screen height in pixels divided by density and are passed to
        // setTextSize, which reads them as sp.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dh=dm.heightPixels;
        float density=dm.density;

        float bottomTs;
        // Landscape example with height 600 and density 2: 600*25/75 = 200, divided by 2 is 100,
        // times 3/5 gives 60 for the frequency and 15 for its unit; the slot text is 600*13/75 =
        // 104, /2 = 52, *7/14 = 26.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            float currentFrequencyTs=((dh*25/75)/density)*3/5;
            float currentUnitTs=currentFrequencyTs/4;
            currentFrequency.setTextSize(currentFrequencyTs);
            currentUnit.setTextSize(currentUnitTs);
            bottomTs=(((dh*13/75)/density)*7f/14);
            for(int i=0;i<frequencyShowViews.size();i++){
                ((TextView)frequencyShowViews.get(i)).setTextSize((int)bottomTs);
            }
        }else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // Portrait uses integer steps. With height 1280 and density 2: 1280*200/918 = 278,
            // *3/5 = 166, so the frequency text is (166*35/55 = 105)/2*7/9 ≈ 40.8. Slot text is
            // 1280*230/918 = 320, *100/305 = 104, then /2*5/10 = 26.
            int currentFrequencyTs=dh*200/918*3/5;
            currentFrequency.setTextSize((currentFrequencyTs*35/55)/density*7f/9);
            currentUnit.setTextSize((currentFrequencyTs*10/55)/density*7f/9);
            bottomTs=dh*230/918*100/305;
            bottomTs=(bottomTs/density)*5f/10;
            for(int i=0;i<frequencyShowViews.size();i++){
                ((TextView)frequencyShowViews.get(i)).setTextSize((int)bottomTs);
            }
        }else{
            // Any orientation other than landscape or portrait leaves every text size as the
            // layout defines it.
            return;
        }
        // The cast comes before the division, so this is integer division: a slot size of 26 gives
        // unit labels of 8.
        float unitTs=(int)bottomTs/3;
        frequencyUnit1.setTextSize(unitTs);
        frequencyUnit2.setTextSize(unitTs);
        frequencyUnit3.setTextSize(unitTs);
        frequencyUnit4.setTextSize(unitTs);
        frequencyUnit5.setTextSize(unitTs);
        frequencyUnit6.setTextSize(unitTs);
    }


    /**
     * 更新频率显示
     *
     * @param frequency 频率
     */
    public void updateFrequency(int frequency) {
        // Called from initViews and for subtype 2 frames; the unit label follows the band, MHz for
        // FM and KHz otherwise.
        boolean isFm = radio.isFm();
        currentFrequency
                .setText(MediaPlaybackManager.formatFrequency(frequency, isFm) + "");
        setUnitText(isFm ? "MHz" : "KHz");
        // A programmatic setProgress reaches onProgressChanged with fromUser false, which is
        // ignored there, so this does not send a frequency frame back.
        seekBar.setProgress(radio.progressOf(frequency));
    }



    /**
     * Only the three RDS ids are handled; any other id leaves every background unchanged.
     */
    public void setRdsBackground(int id, boolean highlighted) {
        switch (id) {
            case R.id.radio_rds_af:
                if (highlighted) {
                    rdsAf.setBackgroundResource(R.mipmap.radio_rds_ic_bj_pre);
                } else {
                    rdsAf.setBackgroundResource(R.drawable.radio_rds_bottom);
                }
                break;
            case R.id.radio_rds_ta:
                if (highlighted) {
                    rdsTa.setBackgroundResource(R.mipmap.radio_rds_ic_bj_pre);
                } else {
                    rdsTa.setBackgroundResource(R.drawable.radio_rds_bottom);
                }
                break;
            case R.id.radio_rds_pty:
                if (highlighted) {
                    rdsPty.setBackgroundResource(R.mipmap.radio_rds_ic_bj_pre);
                } else {
                    rdsPty.setBackgroundResource(R.drawable.radio_rds_bottom);
                }
                break;
        }
    }


    /**
     * 更新滑动条
     */
    public void updateSeekBar() {
        // The range labels and max are rewritten only when the span changes. The middle label is
        // the integer mean of the limits: for example min 8750 and max 10800 give 9775.
        if (radio.getFreqSpan() != seekBar.getMax()) {
            seekBar.setMax(radio.getFreqSpan());
            AppLog.debug("set seek bar data:" + seekBar.getMax());
            frequencyItem1.setText(MediaPlaybackManager.formatFrequency(radio.getMinFreq(), radio.isFm())+"");
            frequencyItem2.setText(MediaPlaybackManager.formatFrequency((radio.getMinFreq()+radio.getMaxFreq())/2, radio.isFm())+"");
            frequencyItem3.setText(MediaPlaybackManager.formatFrequency(radio.getMaxFreq(), radio.isFm())+"");
        } else {
            AppLog.debug("ignore set..");
        }
        // Progress is set on every call, whether or not the range changed.
        seekBar.setProgress(radio.getFreqProgress());
        updateStVisibility();
    }

    /**
     * Applies one unit string to the current-frequency unit and all six slot units, so all of them
     * always show the same band.
     */
    public void setUnitText(String unit) {
        currentUnit.setText(unit);
        frequencyUnit1.setText(unit);
        frequencyUnit2.setText(unit);
        frequencyUnit3.setText(unit);
        frequencyUnit4.setText(unit);
        frequencyUnit5.setText(unit);
        frequencyUnit6.setText(unit);
    }




    /**
     * 显示底部频率
     */
    public void updateFrequencyShows() {
        // Without presets, each slot shows getPresetFreq(i) and slot backgrounds keep whatever
        // they had; with presets, the current preset's values and statuses arrays are read at
        // indices 0 to 5.
        for(int i=0;i<frequencyShowViews.size();i++){
            if(radio.getPresets().size()==0){

                ((TextView)frequencyShowViews.get(i)).setText("" + MediaPlaybackManager.formatFrequency(radio.getPresetFreq(i), radio.isFm()));
            }else{
                // Status 1 gives the slot the radio_button_d background; any other value gives the
                // plain slot background.
                if(radio.getPresets().get(radio.getIndex()).getStatuses()[i]==1){
                    ((LinearLayout)frequencyBottomViews.get(i)).setBackgroundResource(R.drawable.radio_button_d);
                }else{
                    ((LinearLayout)frequencyBottomViews.get(i)).setBackgroundResource(R.drawable.radio_frequency_bottom);
                }
                ((TextView)frequencyShowViews.get(i)).setText("" + MediaPlaybackManager.formatFrequency(radio.getPresets().get(radio.getIndex()).getValues()[i], radio.isFm()));
            }
        }

    }


    @Override
    public void onDecoded(byte[] frame, int type) {
        // Frames of type 4 carry a subtype in byte 3: 1 refreshes the whole display, 2 only the
        // frequency, 3 the RDS flags, and any other value the ST state. Type 5 frames only touch
        // the volume icon.
        if (type == 4) {
            // A type 4 frame must hold at least four bytes; byte 3 is read unsigned, so values
            // above 127 still compare correctly.
            if (MediaPlaybackManager.toUnsigned(frame[3])== 1){
                updateDisplay();
            } else if (MediaPlaybackManager.toUnsigned(frame[3]) == 2) {
                updateFrequency(radio.getFreq());
            } else if (MediaPlaybackManager.toUnsigned(frame[3]) == 3) {
                updateRdsStates();
            }else{
                stButton.setSelected(radio.getRadioMode() == 0);
            }
        } else if (type == 5) {
            updateStereoIcon();
        }
    }
    /**
     * Each case that ends in break only chooses a mode byte, which is sent once at the end. The
     * cases that return handle the tap locally, and an unknown view sends nothing.
     */
    @Override
    public void onClick(View v) {
        byte mode = 0x00;
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                return;
            case R.id.radio_center_pre:
                mode = 0x08;
                break;
            case R.id.radio_center_next:
                mode = 0x0A;
                break;
            case R.id.radio_buttom_stereoscopic:
                // While the shared flag is set, a tap only hides the volume panel. Otherwise the
                // tap sets the flag and shows the panel, first sending mode 2 when the volume is
                // 0, the same code a long press on this button sends.
                if(ModeActivity.volumeShown){
                    controller.setVolumeVisible(false);
                    return;
                }
                 if (DeviceManager.getInstance().getVolume() == 0) {
                     MediaPlaybackManager.sendMode(2);
                 }
                ModeActivity.volumeShown = true;
                controller.setVolumeVisible(true);
                return;
            case R.id.radio_buttom_search:
                mode = 0x0C;
                break;
            case R.id.radio_buttom_pre:
                mode = 0x1C;
                break;
            case R.id.radio_buttom_next:
                mode = 0x1B;
                break;
            case R.id.radio_buttom_st:
                mode = 0x0D;
                break;
            case R.id.radio_buttom_frequency:
                mode = 0x0B;
                break;
            case R.id.radio_frequency_bottom_1:
                mode = 0x0F;
                break;
            case R.id.radio_frequency_bottom_2:
                mode = 0x10;
                break;
            case R.id.radio_frequency_bottom_3:
                mode = 0x11;
                break;
            case R.id.radio_frequency_bottom_4:
                mode = 0x12;
                break;
            case R.id.radio_frequency_bottom_5:
                mode = 0x13;
                break;
            case R.id.radio_frequency_bottom_6:
                mode = 0x14;
                break;
            case R.id.radio_rds_af:
                // Writes all three RDS values into bytes 3 to 5 of the shared frame, so each AF or
                // TA toggle sends the full RDS state and not only the flag that changed.
                radio.setSignalLevel(radio.getSignalLevel() == 1 ? 0 : 1);
                MediaPlaybackManager.rdsFrame[3] = (byte) radio.getDialPos();
                MediaPlaybackManager.rdsFrame[4] = (byte) radio.getSignalLevel();
                MediaPlaybackManager.rdsFrame[5] = (byte) radio.getMode();
                setRdsBackground(R.id.radio_rds_af, radio.getSignalLevel() == 1);
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.rdsFrame);
                return;
            case R.id.radio_rds_ta:
                radio.setDialPos(radio.getDialPos() == 1 ? 0 : 1);
                MediaPlaybackManager.rdsFrame[3] = (byte) radio.getDialPos();
                MediaPlaybackManager.rdsFrame[4] = (byte) radio.getSignalLevel();
                MediaPlaybackManager.rdsFrame[5] = (byte) radio.getMode();
                setRdsBackground(R.id.radio_rds_ta, radio.getDialPos() == 1);
                MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.rdsFrame);
                return;
            case R.id.radio_rds_pty:
                Intent intent = new Intent();
                intent.setClass(this, PtyListActivity.class);
                // When this activity comes back to the front, onResume calls updateRdsStates,
                // which redraws the PTY highlight from the tuner's mode.
                startActivityForResult(intent, 17185);
                return;
            default:
                return;
        }
        MediaPlaybackManager.sendMode(mode);
    }

    /**
     * Returns true in every case, which consumes the long press so onClick does not also run. Long
     * presses on views without a case here, such as the pre and next buttons, do nothing at all.
     */
    @Override
    public boolean onLongClick(View v) {
        byte mode = 0x00;
        switch (v.getId()) {
            case R.id.radio_frequency_bottom_1:
                mode = 0x1E;
                break;
            case R.id.radio_frequency_bottom_2:
                mode = 0x1F;
                break;
            case R.id.radio_frequency_bottom_3:
                mode = 0x20;
                break;
            case R.id.radio_frequency_bottom_4:
                mode = 0x21;
                break;
            case R.id.radio_frequency_bottom_5:
                mode = 0x22;
                break;
            case R.id.radio_frequency_bottom_6:
                mode = 0x23;
                break;
            case R.id.radio_buttom_search:
                mode = 0x25;
                break;
            case R.id.radio_buttom_stereoscopic:
                mode = 0x02;
                break;
            default:
                return true;
        }
        MediaPlaybackManager.sendMode(mode);
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs instead of a restart only for the changes the manifest declares to be handled here.
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again so the orientation layout applies; this replaces every
        // view, so all fields are found again in initViews, and the states onResume shows are
        // shown again on the new views.
        setContentView(R.layout.activity_radio);
        initViews();
        stButton.setSelected(radio.getRadioMode() == 0);
        updateStVisibility();
        updateStereoIcon();
        updateRdsStates();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        // Runs before the controller and tuner are set up, so it cannot depend on this activity's
        // views.
        MediaPlaybackManager.finishActivities(this, false);
        controller = new VolumeFloatController(this);
        // Fetched before initViews, because initViews reads the tuner's presets, frequency and RDS
        // values.
        radio = DeviceManager.getInstance().getRadio();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets a flag shared through MediaPlaybackManager when this activity is destroyed.
        MediaPlaybackManager.enabledItems[1] = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Drag updates only: when the value has changed it is stored and sent; a repeat of the
        // same value is sent again only at either end of the bar, so holding at 0 or max re-sends
        // the frequency.
        if (fromUser){
            if(this.progress==progress){
                if(progress==0||progress==seekBar.getMax()){
                    this.progress=progress;
                    currentFrequency.setText(MediaPlaybackManager.formatFrequency(radio.setFreqByProgress(progress), radio
                            .isFm())
                            + "");
                    // The frequency is split into a high byte and a low byte, for example 10110
                    // gives 39 and 126 (39*256+126).
                    MediaPlaybackManager.radioFrequencyFrame[3] = (byte) (radio.setFreqByProgress(progress) / 256);
                    MediaPlaybackManager.radioFrequencyFrame[4] = (byte) (radio.setFreqByProgress(progress) % 256);
                    AppLog.info("send:"+radio.setFreqByProgress(progress)+" "+DebugLog.toHex(MediaPlaybackManager.radioFrequencyFrame));
                    // While dragging, frames go through enqueueIfRoom. The final value is sent
                    // again through enqueueDelayed when the touch ends.
                    MediaPlaybackManager.enqueueIfRoom(MediaPlaybackManager.radioFrequencyFrame);
                }
        }else{
            this.progress=progress;
            currentFrequency.setText(MediaPlaybackManager.formatFrequency(radio.setFreqByProgress(progress), radio
                            .isFm())
                            + "");
                    MediaPlaybackManager.radioFrequencyFrame[3] = (byte) (radio.setFreqByProgress(progress) / 256);
                    MediaPlaybackManager.radioFrequencyFrame[4] = (byte) (radio.setFreqByProgress(progress) % 256);
                    AppLog.info("send:"+radio.setFreqByProgress(progress)+" "+DebugLog.toHex(MediaPlaybackManager.radioFrequencyFrame));
                    MediaPlaybackManager.enqueueIfRoom(MediaPlaybackManager.radioFrequencyFrame);
        }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the frequency for the last progress stored by a drag change, so a tap that never
        // moved the bar resends the previous value.
        currentFrequency.setText(MediaPlaybackManager.formatFrequency(radio.setFreqByProgress(progress), radio
                .isFm())
                + "");
        MediaPlaybackManager.radioFrequencyFrame[3] = (byte) (radio.setFreqByProgress(progress) / 256);
        MediaPlaybackManager.radioFrequencyFrame[4] = (byte) (radio.setFreqByProgress(progress) % 256);
        AppLog.info("stop send:"+radio.setFreqByProgress(progress)+" "+DebugLog.toHex(MediaPlaybackManager.radioFrequencyFrame));
        MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.radioFrequencyFrame);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The background is reapplied on each resume, so it follows the current orientation.
        MediaPlaybackManager.applyBackground(radioLayout, getResources().getConfiguration().orientation);
        // Registers this activity with ModeActivity on every resume, so decoded frames update this
        // screen.
        ModeActivity.setFrameListener(this);
        stButton.setSelected(radio.getRadioMode() == 0);
        updateStVisibility();
        updateStereoIcon();
        updateRdsStates();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // stopChatView is called only when ModeActivity reports that the app is no longer in the
        // foreground; switching between the app's own screens leaves it alone.
        if (!ModeActivity.isAppInForeground(this)) {
            MediaPlaybackManager.stopChatView();
        }
    }


}
