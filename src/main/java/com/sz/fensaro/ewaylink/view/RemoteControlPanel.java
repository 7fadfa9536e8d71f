/*
 * Drives a car-audio remote screen: it binds the layout's buttons, seek bars and text views, turns
 * user input into commands and handler messages, and paints status values that reach it through
 * the overridden setters. Clicks go through clickListener, which handles quit, navigation and
 * settings first and then acts only while commandWriter reports state 3. In that state, source and
 * transport buttons call sendCommand with an AtProtocol frame code, while reset and the arrow
 * buttons move the vertical tone bars and end in requestSelect. User moves of the seek bars post
 * messages 13 and 14 to the inherited handler, and touchListener schedules messages 11 and 12 for
 * held volume buttons. The getTarget getters read back the same bars that the setters fill.
 */
package com.sz.fensaro.ewaylink.view;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

import app.carcontrol.AtProtocol;
import app.carcontrol.StateRegistry;
import bluetooth.util.DebugLog;
import view.GraduationView;

/**
 * Uses handler, commandWriter, activity, the info text views and the send and format helpers
 * inherited from RemoteController; this class adds the view bindings and the mapping between those
 * members and the widgets.
 */
public class RemoteControlPanel extends RemoteController {
    private ImageView btnBand = null;

    private ImageView btnEq = null;

    private ImageView btnQuit = null;
    private ImageView btnMode = null;

    private ImageView btnMute = null;

    private ImageView btnPower = null;
    private Button btnPowerBt = null;
    private ImageView btnSel = null;
    private ImageView btnSetting = null;
    private ImageView btnSetting2 = null;
    private ImageView ivAdd = null;
    private ImageView ivNext = null;

    private ImageView ivPlay = null;
    private ImageView ivPre = null;
    private ImageView ivSubtract = null;
    private ImageView selExit = null;
    private Button selOk = null;
    private Button btnReset = null;
    private ImageView basNext = null;
    private ImageView basPre = null;
    private ImageView treNext = null;
    private ImageView trePre = null;
    private ImageView balNext = null;
    private ImageView balPre = null;
    private ImageView fadNext = null;
    private ImageView fadPre = null;
    private VerticalSeekBar basSeekBar = null;
    private VerticalSeekBar treSeekBar = null;
    private VerticalSeekBar balSeekBar = null;
    private VerticalSeekBar fadSeekBar = null;
    /**
     * Written by both setTrackNumber and setVolumeLevel, given its max by setSoundMode and read
     * back by getTrackIndex; a user drag copies its progress into subMode.
     */
    private SeekBar mainTimeSeekBar = null;
    private ImageView imageLoud = null;
    private TextView titleText1 = null;
    private TextView titleText2 = null;
    private ImageView fadGraduation = null;
    private ImageView balGraduation = null;
    private ImageView basGraduation = null;
    private ImageView treGraduation = null;
    private ImageView basGraduationImage = null;
    private ImageView treGraduationImage = null;
    private ImageView fadGraduationImage = null;
    /**
     * Gets play state, volume and max volume from setPlaying, setPosition, setVolumeLevel and
     * setSoundMode, and is switched off when the source mode becomes 12 or 3.
     */
    private MusicDanceView spectrumView = null;
    private Button btnNavi;
    ImageView titleImage;
    private ImageView roundBackground;

    /**
     * Makes the scale bitmap for a given maximum; one instance serves all four graduation views.
     */
    private GraduationView graduationBitmaps;
    /**
     * Shared singleton whose tone mode, fader mode and maxima decide whether the arrow buttons and
     * the loudness button do anything.
     */
    private final StateRegistry soundSettings = StateRegistry.getInstance();

    /**
     * Only the layout id is chosen here; the view fields are assigned by bindViews through
     * initLayout, so they stay null until then.
     */
    public RemoteControlPanel(Activity activity) {
        super(activity);
        setLayoutId(R.layout.activity_remote);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        bindViews();
        // Created once, so a repeated initLayout rebinds the views but reuses the same
        // GraduationView.
        if (graduationBitmaps == null) {
            graduationBitmaps = new GraduationView(activity);
        }
    }

    /**
     * Each lookup is cast to the widget type the layout must provide. The seven controls that also
     * get touchListener (mode, band, add, next, play, pre, subtract) are exactly the ids onTouch
     * reacts to, and power, mode, band, eq and mute also get the long-click listener.
     */
    private void bindViews() {
        btnPower = (ImageView) findView(R.id.btn_power);
        btnPowerBt = (Button) findView(R.id.bt_power);
        btnPowerBt.setOnClickListener(clickListener);
        btnPower.setOnClickListener(clickListener);
        btnPower.setOnLongClickListener(longClickListener);
        btnMode = (ImageView) findView(R.id.btn_mode);
        btnMode.setOnClickListener(clickListener);
        btnMode.setOnTouchListener(touchListener);
        btnMode.setOnLongClickListener(longClickListener);
        btnSel = (ImageView) findView(R.id.btn_sel);
        btnSel.setOnClickListener(clickListener);
        btnBand = (ImageView) findView(R.id.btn_band);
        btnBand.setOnClickListener(clickListener);
        btnBand.setOnTouchListener(touchListener);
        btnBand.setOnLongClickListener(longClickListener);
        btnEq = (ImageView) findView(R.id.btn_eq);
        btnEq.setOnClickListener(clickListener);
        btnEq.setOnLongClickListener(longClickListener);
        btnMute = (ImageView) findView(R.id.btn_mute);
        btnMute.setOnClickListener(clickListener);
        btnMute.setOnLongClickListener(longClickListener);
        btnSetting = (ImageView) findView(R.id.btn_setting);
        btnSetting.setOnClickListener(clickListener);
        btnSetting2 = (ImageView) findView(R.id.btn_setting2);
        btnSetting2.setOnClickListener(clickListener);
        btnNavi = (Button) findView(R.id.bt_navi);
        btnNavi.setOnClickListener(clickListener);
        btnQuit = (ImageView) findView(R.id.btn_quit);
        btnQuit.setOnClickListener(clickListener);
        imageLoud = (ImageView) findView(R.id.image_loud);
        imageLoud.setOnClickListener(clickListener);

        ivAdd = (ImageView) findView(R.id.iv_add);
        ivAdd.setOnClickListener(clickListener);
        ivAdd.setOnTouchListener(touchListener);
        ivNext = (ImageView) findView(R.id.iv_next);
        ivNext.setOnClickListener(clickListener);
        ivNext.setOnTouchListener(touchListener);
        ivPlay = (ImageView) findView(R.id.iv_play);
        ivPlay.setOnClickListener(clickListener);
        ivPlay.setOnTouchListener(touchListener);
        ivPre = (ImageView) findView(R.id.iv_pre);
        ivPre.setOnClickListener(clickListener);
        ivPre.setOnTouchListener(touchListener);
        ivSubtract = (ImageView) findView(R.id.iv_subtract);
        ivSubtract.setOnClickListener(clickListener);
        ivSubtract.setOnTouchListener(touchListener);
        roundBackground = (ImageView) findView(R.id.round_background);
        selExit = (ImageView) findView(R.id.sel_exit);
        selExit.setOnClickListener(clickListener);
        selOk = (Button) findView(R.id.sel_ok);
        selOk.setOnClickListener(clickListener);
        btnReset = (Button) findView(R.id.sel_reset);
        btnReset.setOnClickListener(clickListener);
        basNext = (ImageView) findView(R.id.bas_next);
        basNext.setOnClickListener(clickListener);
        basPre = (ImageView) findView(R.id.bas_pre);
        basPre.setOnClickListener(clickListener);
        treNext = (ImageView) findView(R.id.tre_next);
        treNext.setOnClickListener(clickListener);
        trePre = (ImageView) findView(R.id.tre_pre);
        trePre.setOnClickListener(clickListener);
        balNext = (ImageView) findView(R.id.bal_next);
        balNext.setOnClickListener(clickListener);
        balPre = (ImageView) findView(R.id.bal_pre);
        balPre.setOnClickListener(clickListener);

        fadNext = (ImageView) findView(R.id.fad_next);
        fadNext.setOnClickListener(clickListener);
        fadPre = (ImageView) findView(R.id.fad_pre);
        fadPre.setOnClickListener(clickListener);
        basSeekBar = (VerticalSeekBar) findView(R.id.bas_progressbar);
        treSeekBar = (VerticalSeekBar) findView(R.id.tre_progressbar);
        balSeekBar = (VerticalSeekBar) findView(R.id.bal_progressbar);
        fadSeekBar = (VerticalSeekBar) findView(R.id.fad_progressbar);
        // All four vertical bars share one listener, so a change on any of them posts the same
        // message 14.
        basSeekBar.setOnSeekBarChangeListener(verticalSeekBarListener);
        treSeekBar.setOnSeekBarChangeListener(verticalSeekBarListener);
        balSeekBar.setOnSeekBarChangeListener(verticalSeekBarListener);
        fadSeekBar.setOnSeekBarChangeListener(verticalSeekBarListener);
        mainTimeSeekBar = (SeekBar) findView(R.id.main_time_seekbar);
        mainTimeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        titleText1 = (TextView) findView(R.id.text_title_show_1);
        titleText2 = (TextView) findView(R.id.text_title_show_2);
        fadGraduation = (ImageView) findView(R.id.fad_graduation);
        balGraduation = (ImageView) findView(R.id.bal_graduation);
        basGraduation = (ImageView) findView(R.id.bas_graduation);
        treGraduation = (ImageView) findView(R.id.tre_graduation);

        basGraduationImage = (ImageView) findView(R.id.bas_graduation_image);
        treGraduationImage = (ImageView) findView(R.id.tre_graduation_image);
        fadGraduationImage = (ImageView) findView(R.id.fad_graduation_image);
        spectrumView = (MusicDanceView) findView(R.id.frequency_spectrum);
        titleImage = (ImageView) findView(R.id.btn_title);
    }

    /**
     * Handles the horizontal bar. It stores the user's position in subMode and asks the handler,
     * through message 13, to act on it.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls from setTrackNumber and setVolumeLevel arrive with
            // fromUser false and are ignored here, so pushing status into the bar never echoes a
            // message 13.
            if (fromUser) {
                if (commandWriter != null) {
                    subMode = progress;
                    // At most one message 13 is queued at a time. During a fast drag later
                    // positions only overwrite subMode until the queued message is handled.
                    if (!handler.hasMessages(13)) {
                        handler.removeMessages(13);
                        handler.sendEmptyMessage(13);
                    }
                    // Raised to 150 while the finger drags and set back to 100 when tracking
                    // stops.
                    animDelay = 150;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            animDelay = 100;
        }
    };
    /**
     * Listener for the four tone bars. Unlike the horizontal bar's listener, it does not check
     * fromUser.
     */
    private VerticalSeekBar.SeekBarListener verticalSeekBarListener = new VerticalSeekBar.SeekBarListener() {

        @Override
        public void onStartTracking(VerticalSeekBar verticalSeekBar) {
        }

        @Override
        public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
            DebugLog.debug("onSeekBarChange:" + progress);
            // Coalesces like message 13: while a 14 is still queued, further progress changes add
            // no new message.
            if (!handler.hasMessages(14)) {
                handler.removeMessages(14);
                handler.sendEmptyMessage(14);
            }
        }

        @Override
        public void onStopTracking(VerticalSeekBar verticalSeekBar) {
            DebugLog.debug("onstopSeekBarChange:");
        }
    };


    /**
     * Returning false leaves the long press unconsumed, so Android still delivers the normal click
     * when the button is released.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    /**
     * Routes every click: quit, navi and the two settings buttons are handled before the state
     * check, and everything else needs commandWriter in state 3. Cases that end in break fall
     * through to requestSelect at the bottom, and cases that return skip it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DebugLog.info("on click :" + view.getId());

            // Quit and the settings buttons do not return here. After their own step they still
            // reach the state check and end in the switch's default return.
            if (!(view.getId() == R.id.btn_setting || view.getId() == R.id.btn_setting2)) {
                if (view.getId() == R.id.btn_quit) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    // Sends the user to the home screen instead of finishing the activity.
                    activity.startActivity(intent);

                } else if (view.getId() == R.id.bt_navi) {
                    // Navi returns before the connection check, so it opens the navigation even
                    // while disconnected.
                    openNavi();
                    return;
                }

            } else {
                // Runs whether or not commandWriter exists, since it comes before the state check.
                requestResult();
            }
            // A missing writer or any state other than 3 turns every button below into a no-op,
            // tone arrows included.
            if (commandWriter == null || commandWriter.getState() != 3) {
                return;
            }

            switch (view.getId()) {
                // Switches to the selection view without sending anything.
                case R.id.btn_sel:
                    setMainShown(false);
                    return;
                case R.id.sel_ok:
                    // apply the selection, then leave the selection view
                    requestSelect();
                case R.id.sel_exit:
                    setMainShown(true);
                    return;
                case R.id.sel_reset:
                    // Centres each bar by integer division: a max of 14 gives 7, and a max of 15
                    // also gives 7. The break then sends the new values through requestSelect.
                    basSeekBar.setProgress(basSeekBar.getMax() / 2);
                    treSeekBar.setProgress(treSeekBar.getMax() / 2);
                    balSeekBar.setProgress(balSeekBar.getMax() / 2);
                    fadSeekBar.setProgress(fadSeekBar.getMax() / 2);
                    break;
                case R.id.bas_pre:
                    // Bass and treble arrows move only in tone mode 0. In any other mode the break
                    // still runs requestSelect, with unchanged values.
                    if (soundSettings.getToneMode() == 0 && basSeekBar.getProgress() > 0) {
                        basSeekBar.setProgress(basSeekBar.getProgress() - 1);
                    }
                    break;
                case R.id.bas_next:
                    // The upper bound is soundSettings.getToneMax(), not the bar's own max from
                    // setBassGain. With a tone max of 14 and progress 14, the arrow does nothing.
                    if (soundSettings.getToneMode() == 0 && basSeekBar.getProgress() < soundSettings.getToneMax()) {
                        basSeekBar.setProgress(basSeekBar.getProgress() + 1);
                    }
                    break;
                case R.id.tre_pre:
                    if (soundSettings.getToneMode() == 0 && treSeekBar.getProgress() > 0) {
                        treSeekBar.setProgress(treSeekBar.getProgress() - 1);
                    }
                    break;
                case R.id.tre_next:
                    if (soundSettings.getToneMode() == 0 && treSeekBar.getProgress() < soundSettings.getToneMax()) {
                        treSeekBar.setProgress(treSeekBar.getProgress() + 1);
                    }
                    break;
                case R.id.bal_pre:
                    // Balance arrows have no mode gate and use getBalanceMax as their upper bound.
                    if (balSeekBar.getProgress() > 0) {
                        balSeekBar.setProgress(balSeekBar.getProgress() - 1);
                    }
                    break;
                case R.id.bal_next:
                    if (balSeekBar.getProgress() < soundSettings.getBalanceMax()) {
                        balSeekBar.setProgress(balSeekBar.getProgress() + 1);
                    }
                    break;
                case R.id.fad_pre:
                    // Unlike the bass and treble arrows, the fader arrows return when the fader
                    // mode is not 1, so requestSelect is not called at all.
                    if (soundSettings.getFaderMode() == 1) {
                        if (fadSeekBar.getProgress() > 0) {
                            fadSeekBar.setProgress(fadSeekBar.getProgress() - 1);
                        }
                    } else {
                        return;
                    }
                    break;
                case R.id.fad_next:
                    if (soundSettings.getFaderMode() == 1) {
                        if (fadSeekBar.getProgress() < soundSettings.getBalanceMax()) {
                            fadSeekBar.setProgress(fadSeekBar.getProgress() + 1);
                        }
                    } else {
                        return;
                    }
                    break;
                // The on-screen power image and the power button send the same frame.
                case R.id.btn_power:
                case R.id.bt_power:
                    sendCommand(AtProtocol.frameCodePower);
                    return;
                case R.id.btn_mode:
                    sendCommand(AtProtocol.frameCodeMode);
                    return;
                case R.id.btn_band:
                    sendCommand(AtProtocol.frameCodeBand);
                    return;
                case R.id.btn_eq:
                    sendCommand(AtProtocol.frameCodeEq);
                    return;
                case R.id.btn_mute:
                    sendCommand(AtProtocol.frameCodeMute);
                    return;
                case R.id.iv_next:
                    sendCommand(AtProtocol.frameCodeNext);
                    return;
                case R.id.iv_pre:
                    sendCommand(AtProtocol.frameCodePrevious);
                    return;
                case R.id.iv_play:
                    sendCommand(AtProtocol.frameCodePlay);
                    return;
                // Add and subtract use the inherited seek helpers instead of a frame code. Holding
                // them also triggers the delayed messages set up in touchListener.
                case R.id.iv_add:
                    seekForward();
                    return;
                case R.id.iv_subtract:
                    seekBackward();
                    return;
                case R.id.image_loud:
                    // Loudness is sent only in fader mode 1. Every other mode ignores the tap.
                    if (soundSettings.getFaderMode() == 1) {
                        sendCommand(AtProtocol.frameCodeLoudness);
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
            // Reached only by reset and the eight arrow cases, after any bar change, so the device
            // gets the bars' current values.
            requestSelect();
        }
    };

    /**
     * Gives press feedback and volume auto-repeat. It returns false so the views still run their
     * own click and long-click handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // A cancelled press ends as a release does, its highlight and any pending 11 or 12
                // message removed.
                case MotionEvent.ACTION_DOWN:
                    // Each transport button lights its own ring image. Add and subtract leave the
                    // ring alone and instead arm a delayed volume message.
                    switch (v.getId()) {
                        case R.id.iv_next:
                            roundBackground.setImageResource(R.drawable.background3);
                            break;
                        case R.id.iv_play:
                            roundBackground.setImageResource(R.drawable.background5);
                            break;
                        case R.id.iv_pre:
                            roundBackground.setImageResource(R.drawable.background2);
                            break;
                        case R.id.btn_band:
                            roundBackground.setImageResource(R.drawable.background1);
                            break;
                        case R.id.btn_mode:
                            roundBackground.setImageResource(R.drawable.background4);
                            break;
                        case R.id.iv_add:
                            DebugLog.info("vol add down");
                            handler.removeMessages(11);
                            // A press released within 500 ms removes message 11 before it is
                            // delivered, so only the click's seekForward runs. A longer hold lets
                            // the handler see message 11.
                            handler.sendEmptyMessageDelayed(11, 500L);
                            timeout = 300;
                            break;
                        case R.id.iv_subtract:
                            DebugLog.info("vol sub down");
                            handler.removeMessages(12);
                            handler.sendEmptyMessageDelayed(12, 500L);
                            timeout = 300;
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Every release resets the ring to background0, even for buttons that never
                    // changed it.
                    roundBackground.setImageResource(R.drawable.background0);
                    switch (v.getId()) {
                        case R.id.iv_add:
                        case R.id.iv_subtract:
                            DebugLog.info("vol sub ADD UP");
                            // Both volume messages are cleared whichever of the two buttons was
                            // released.
                            handler.removeMessages(12);
                            handler.removeMessages(11);
                            break;
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Null becomes an empty string so the view is cleared rather than given null. The track title
     * goes to albumText.
     */
    @Override
    public void setTrackTitle(String value) {
        if (value == null) {
            value = "";
        }
        albumText.setText(value);
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setArtistName(String value) {
        if (value == null) {
            value = "";
        }
        artistText.setText(value);
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The album title goes to songText, and selecting that view lets a marquee ellipsize scroll if
     * the layout sets one.
     */
    @Override
    public void setAlbumTitle(String value) {
        if (value == null) {
            value = "";
        }
        songText.setText(value);
        infoLayout.setVisibility(View.VISIBLE);
        songText.setSelected(true);
    }

    /**
     * The bass gain sets the range of both the bass and treble bars, and redraws both scales for
     * that range.
     */
    @Override
    public void setBassGain(int bassGain) {
        basSeekBar.setMax(bassGain);
        treSeekBar.setMax(bassGain);
        basGraduation.setImageBitmap(graduationBitmaps.getGraduationBitmap(bassGain));
        treGraduation.setImageBitmap(graduationBitmaps.getGraduationBitmap(bassGain));
    }

    /**
     * Loudness is shown on the treble bar, which getTargetTreble reads back.
     */
    @Override
    public void setLoudness(int loudness) {
        treSeekBar.setProgress(loudness);
    }

    @Override
    public void setBalance(int balance) {
        balSeekBar.setProgress(balance);
    }

    /**
     * The fader level sets the range of both the fader and balance bars and their two scales.
     */
    @Override
    public void setFaderLevel(int faderLevel) {
        fadSeekBar.setMax(faderLevel);
        balSeekBar.setMax(faderLevel);
        balGraduation.setImageBitmap(graduationBitmaps.getGraduationBitmap(faderLevel));
        fadGraduation.setImageBitmap(graduationBitmaps.getGraduationBitmap(faderLevel));
    }

    /**
     * The treble gain is shown on the bass bar, which getTargetBass reads back.
     */
    @Override
    public void setTrebleGain(int trebleGain) {
        basSeekBar.setProgress(trebleGain);
    }

    /**
     * The mid gain is shown on the fader bar, which getTargetLoudness reads back.
     */
    @Override
    public void setMidGain(int midGain) {
        fadSeekBar.setProgress(midGain);
    }

    @Override
    public void setMute(boolean mute) {
        if (mute) {
            btnMute.setImageResource(R.drawable.mute_btm_source);
        } else {
            btnMute.setImageResource(R.drawable.unmute_btm_source);
        }
    }

    /**
     * Shows the superclass's text for the message in titleText1 when there is one.
     */
    @Override
    public String stateTextFor(byte[] message) {
        String localValue = super.stateTextFor(message);
        if (localValue != null) {
            titleText1.setVisibility(View.VISIBLE);
            titleText1.setText(localValue);
        }
        // Returns null in every case, so callers never get text back from this override; the text
        // appears only in titleText1.
        return null;
    }

    /**
     * The unit is not shown. A source label "FM1" and frequency "87.5" display as "FM1  87.5", and
     * the second title line is hidden.
     */
    @Override
    public void showRadioInfo(String radioSourceLabel, String frequencyText, String unit) {
        titleText1.setVisibility(View.VISIBLE);
        titleText1.setText(radioSourceLabel + "  " + frequencyText);
        titleText2.setVisibility(View.GONE);
    }

    /**
     * In FM the fader bar is replaced by its static scale image and the loudness icon by
     * loud_null. The fader arrows are gated by fader mode, not by this flag.
     */
    @Override
    public void setFmMode(boolean isFm) {
        if (isFm) {
            imageLoud.setImageResource(R.drawable.loud_null);
            fadGraduationImage.setVisibility(View.VISIBLE);
            fadSeekBar.setVisibility(View.GONE);
        } else {
            imageLoud.setImageResource(R.drawable.loud_image_source);
            fadGraduationImage.setVisibility(View.GONE);
            fadSeekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPlaying(boolean isPlay) {
        spectrumView.setSpectrumSwitch(isPlay);
    }

    /**
     * The position is passed to the spectrum as a volume value.
     */
    @Override
    public void setPosition(int progress) {
        spectrumView.setVolume(progress);
    }

    /**
     * Shows both title lines: the song name on the first, and the track counter and times on the
     * second.
     */
    @Override
    public void showUsbInfo(String songName, int trackIndex, int trackAmount, int currentTime, int total_duration) {
        titleText2.setVisibility(View.VISIBLE);
        titleText1.setVisibility(View.VISIBLE);
        titleText1.setText(songName);
        String totalTime = formatTime(total_duration);
        String currTime = formatTime(currentTime);
        DebugLog.info("setText:" + trackIndex + "/" + trackAmount + "   " + currTime + "/" + totalTime);
        // Track 3 of 12 shows as "3/12   " followed by the two formatTime strings joined by a
        // slash. There are three spaces before the times.
        titleText2.setText(trackIndex + "/" + trackAmount + "   " + currTime + "/" + totalTime);
    }

    @Override
    public void setTrackNumber(int trackId) {
        mainTimeSeekBar.setProgress(trackId);
    }

    /**
     * Each known mode sets the title image, passes the same number to changeMode and clears both
     * title lines. Values not listed here are ignored.
     */
    @Override
    public void setSourceMode(int sourceMode) {
        switch (sourceMode) {
            case 2:
                titleImage.setImageResource(R.drawable.title_bt);
                changeMode(2);
                titleText1.setText("");
                titleText2.setText("");
                break;
            case 4:
                titleImage.setImageResource(R.drawable.title_radio);
                changeMode(4);
                titleText1.setText("");
                titleText2.setText("");
                break;
            case 6:
                titleImage.setImageResource(R.drawable.title_usb);
                changeMode(6);
                titleText1.setText("");
                titleText2.setText("");
                break;
            case 5:
                titleImage.setImageResource(R.drawable.title_sd);
                changeMode(5);
                titleText1.setText("");
                titleText2.setText("");
                break;
            // Aux is the one mode that fills the first line (with the aux string) and hides the
            // second.
            case 1:
                titleImage.setImageResource(R.drawable.title_aux);
                changeMode(1);
                titleText1.setVisibility(View.VISIBLE);
                titleText1.setText(R.string.mode_aux);
                titleText2.setText("");
                titleText2.setVisibility(View.GONE);
                break;
            // Modes 16 and 13 only change the mute button's background. They leave the title and
            // changeMode untouched.
            case 16:
                btnMute.setBackgroundResource(R.drawable.mute_btm_source);
                break;
            case 9:
                titleImage.setImageResource(R.drawable.title_tv);
                changeMode(9);
                titleText1.setText("");
                titleText2.setText("");
                break;
            // Mode 12 also stops the spectrum and calls pause, so playback state is reset along
            // with the display.
            case 12:
                titleImage.setImageResource(R.drawable.title_null);
                changeMode(12);
                titleText1.setText("");
                titleText2.setText("");
                spectrumView.setSpectrumSwitch(false);
                pause();
                break;
            case 13:
                btnMute.setBackgroundResource(R.drawable.unmute_btm_source);
                break;
            case 7:
                titleImage.setImageResource(R.drawable.title_disc);
                changeMode(7);
                titleText1.setText("");
                titleText2.setText("");
                break;
            // Mode 3 stops the spectrum and hides both title lines but does not call pause.
            case 3:
                titleImage.setImageResource(R.drawable.title_null);
                spectrumView.setSpectrumSwitch(false);
                changeMode(3);
                titleText1.setText("");
                titleText2.setText("");
                titleText1.setVisibility(View.GONE);
                titleText2.setVisibility(View.GONE);
                break;
            case 8:
                titleImage.setImageResource(R.drawable.title_dab);
                changeMode(8);
                titleText1.setText("");
                titleText2.setText("");
                break;
            case 10:
                titleImage.setImageResource(R.drawable.title_ipod);
                changeMode(10);
                titleText1.setText("");
                titleText2.setText("");
                break;
            case 11:
                titleImage.setImageResource(R.drawable.title_phone);
                changeMode(11);
                titleText1.setText("");
                titleText2.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Repeat on swaps the bass and treble bars for their static scale images, which hides the two
     * bars the bass and treble arrows change.
     */
    @Override
    public void setRepeat(boolean isRepeat) {
        if (isRepeat) {
            basGraduationImage.setVisibility(View.VISIBLE);
            basSeekBar.setVisibility(View.GONE);
            treGraduationImage.setVisibility(View.VISIBLE);
            treSeekBar.setVisibility(View.GONE);
        } else {
            basGraduationImage.setVisibility(View.GONE);
            basSeekBar.setVisibility(View.VISIBLE);
            treGraduationImage.setVisibility(View.GONE);
            treSeekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getTargetLoudness() {
        // The getters follow the tone frame's bytes 3..6: bass, mid (the balance bar), treble and
        // loudness (the fader bar), the same bars the setters above fill from the status frame.
        return fadSeekBar.getProgress();
    }

    @Override
    public int getTargetTreble() {
        return treSeekBar.getProgress();
    }

    @Override
    public int getTargetMid() {
        return balSeekBar.getProgress();
    }

    @Override
    public int getTargetBass() {
        return basSeekBar.getProgress();
    }

    @Override
    public int getTrackIndex() {
        return mainTimeSeekBar.getProgress();
    }

    /**
     * The volume shares the horizontal bar with the track number, so whichever setter runs last
     * decides what the bar and getTrackIndex show.
     */
    @Override
    public void setVolumeLevel(int volumeLevel) {
        mainTimeSeekBar.setProgress(volumeLevel);
        spectrumView.setVolume(volumeLevel);
    }

    /**
     * The mode count becomes the maximum of the horizontal bar and the spectrum's volume scale.
     */
    @Override
    public void setSoundMode(int mModes) {
        mainTimeSeekBar.setMax(mModes);
        spectrumView.setMaxVolume(mModes);

    }

    /**
     * Only 11-byte arrays are used, for the Bluetooth play time. Arrays of any other length are
     * ignored.
     */
    @Override
    public void writeBytes(byte[] bytes) {
        if (bytes.length == 11) {
            // Bytes 3 to 6 hold the total time and bytes 7 to 10 the current time, each passed to
            // bytesToInt as four bytes and then formatted as "current/total" on the second title
            // line.
            int totalSeconds = bytesToInt(bytes[3], bytes[4], bytes[5], bytes[6]);
            int currentSeconds = bytesToInt(bytes[7], bytes[8], bytes[9], bytes[10]);
            String totalTime = formatTime(totalSeconds);
            String currTime = formatTime(currentSeconds);
            DebugLog.debug("bt time:" + currTime + "/" + totalTime);
            titleText2.setText(currTime + "/" + totalTime);
            titleText2.setVisibility(View.VISIBLE);
        }
    }

}
