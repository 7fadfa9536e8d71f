/*
 * Runs the equaliser and speaker-tuning screen for several device families, chosen at runtime by
 * DeviceManager flags such as is7900, is7604, isFy and hasCrossover. User input from seek bars,
 * buttons, checkboxes, the preset grid and a draggable thumb on a balance pad is written into the
 * shared settings held by DeviceManager, turned into byte commands and handed to
 * MediaPlaybackManager. Drags use enqueueIfRoom and releases use enqueueDelayed. Frames decoded
 * from the device arrive through onDecoded, which redraws the affected views from the same
 * settings. onCreate and every configuration change call reinflateLayout, which sets the content
 * view and the static preset-button id table before initViews binds everything again.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.FrequencyKeypadDialog;
import com.fensaro.rotate.rotate.view.FrequencyListDialog;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

import protocol.FrequencyMap;
import app.eq.DeviceManager;
import app.eq.EqSettings;
import app.hlp.BalanceData;
import app.hlp.EqData;
import app.hlp.HlpData;
import list.EqItem;
import log.AppLog;
import app.media.FrameListener;
import app.media.ImageGridAdapter;
import app.speaker.ChannelModeDialog;
import app.speaker.SpeakerCheckDialog;
import app.speaker.SpeakerSettingsView;
import app.speaker.UserModeDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the single listener for clicks, its own vertical seek bars, the channel
 * checkboxes, the preset grid and global layout passes, so most handlers dispatch on the view id.
 */
public class AP3768EQActivity extends AppCompatActivity implements FrameListener, View.OnClickListener, VerticalSeekBar.SeekBarListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Static and overwritten in place by reinflateLayout with either eqIdsStd or eqIdsAlt.
     * Position i holds the button id for preset mode i, so bindEqButtons, handleHlpKey and
     * updateEqSelection all translate between ids and modes through it.
     */
    private static int[] activeEqIds = {R.id.ap3768_dsp_eq_0, R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_1, R.id.ap3768_dsp_eq_6, R.id.ap3768_dsp_eq_3, R.id.ap3768_dsp_eq_7, R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_8};
    /**
     * Button order used on 7900 devices. For example, mode 1 is the eq_5 button and mode 4 is
     * eq_6, which reinflateLayout relabels with the soft text to match stringsStd[4].
     */
    private static final int[] eqIdsAlt = {R.id.ap3768_dsp_eq_0, R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_1, R.id.ap3768_dsp_eq_6, R.id.ap3768_dsp_eq_3, R.id.ap3768_dsp_eq_7, R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_8};
    /**
     * Identity order used by every non-7900 device: mode i is button eq_i.
     */
    private static final int[] eqIdsStd = {R.id.ap3768_dsp_eq_0, R.id.ap3768_dsp_eq_1, R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_3, R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_6, R.id.ap3768_dsp_eq_7, R.id.ap3768_dsp_eq_8};
    /**
     * Static, so the chosen bottom tab survives reinflation and is reselected at the end of
     * initViews. The reset tab id is never stored here.
     */
    public static int selectedTab = R.id.eq_buttom_dsp;
    /**
     * Index i is the position number given to applyPosition, setPosition and byte 3 of
     * positionCommand. Index 0 is the button for all positions.
     */
    private static final int[] positionIds = {R.id.position_all, R.id.position_driver, R.id.position_backl, R.id.position_driver2, R.id.position_backr};
    /**
     * Twenty-one values, one per hlpHzButtonIds entry, used when isFy is false. bindHlpViews
     * labels them, for example 1500 as "1.5K".
     */
    private static final int[] frequencies42 = {20, 50, 100, 160, 200, 250, 300, 400, 500, 600, 800, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000, 16000, 20000};
    /**
     * Twenty-one values used instead of frequencies42 when isFy is true.
     */
    private static final int[] frequencies2Way = {20, 32, 45, 63, 100, 125, 160, 250, 1000, 1600, 2000, 2500, 3000, 4000, 5000, 6300, 8000, 10000, 12000, 16000, 20000};
    /**
     * Must stay the same length as frequencies42, frequencies2Way and hlpFreqButtons, because
     * bindHlpViews indexes all four with the same i.
     */
    private static final int[] hlpHzButtonIds = {R.id.bthz0, R.id.bthz1, R.id.bthz2, R.id.bthz3, R.id.bthz4, R.id.bthz5, R.id.bthz6, R.id.bthz7, R.id.bthz8, R.id.bthz9, R.id.bthz10, R.id.bthz11, R.id.bthz12, R.id.bthz13, R.id.bthz14, R.id.bthz15, R.id.bthz16, R.id.bthz17, R.id.bthz18, R.id.bthz19, R.id.bthz20};
    /**
     * Order fixes the hlpKeyButtons indices: 0 and 1 are the high-pass frequency arrows, 2 and 3
     * the high-pass slope arrows, 4 and 5 the low-pass frequency arrows, 6 and 7 the low-pass
     * slope arrows.
     */
    private static final int[] hlpButtonIds = {R.id.bt_hlp_hp_left, R.id.bt_hlp_hp_right, R.id.bt_hlp_hp_s_left, R.id.bt_hlp_hp_s_right, R.id.bt_hlp_lp_left, R.id.bt_hlp_lp_right, R.id.bt_hlp_lp_s_left, R.id.bt_hlp_lp_s_right};
    /**
     * Order fixes the hlpLayouts indices: 0 and 1 are the high-pass rows, 2 and 3 the low-pass
     * rows that updateSpeakButtons shows or hides.
     */
    private static final int[] hlpLayoutIds = {R.id.lay_hp_fc, R.id.lay_hp_slop, R.id.lay_lp_fc, R.id.lay_lp_slop};
    /**
     * Rows are indexed by channel mode (0, 1 or 2). updateTitles writes column 0 to
     * speakTypeButtons[0], column 2 to [1] and column 1 to [2].
     */
    private static final String[][] titlesPortrait = {new String[]{"FL/FR", "SUB-L/R", "RL/RR"}, new String[]{"FL/FR\n(Tweeter)", "SUB-L/R", "FL/FR\n(Low)"}, new String[]{"FL/FR\n(Tweeter)", "FL/FR\n(Low)", "FL/FR\n(Mid)"}};
    /**
     * Same titles without line breaks, chosen by updateTitles in landscape.
     */
    private static final String[][] titlesLandscape = {new String[]{"FL/FR", "SUB-L/R", "RL/RR"}, new String[]{"FL/FR(Tweeter)", "SUB-L/R", "FL/FR(Low)"}, new String[]{"FL/FR(Tweeter)", "FL/FR(Low)", "FL/FR(Mid)"}};
    public LinearLayout soundEffectPanel;
    private VerticalSeekBar sb1Seek;
    public ImageView rightImage;
    public LinearLayout dspPanel;
    private VerticalSeekBar sb2Seek;
    public ImageView topImage;
    public LinearLayout balancePanel;
    private SpeakerSettingsView surroundView;
    public ImageView bottomImage;
    public LinearLayout surroundPanel;
    public ImageView hlpfSwitch;
    public LinearLayout hlpPanel;
    private SpeakerCheckDialog linkController;
    public ImageView backImage;
    public LinearLayout positionContent;
    private Spinner balanceModeSpinner;
    private ConstraintLayout boosterLayout;
    private Button passButton;
    public TextView resetText;
    private Button balanceLeft;
    private Button hpf6Button;
    public TextView balanceText;
    private Button balanceAll;
    private Button hpf12Button;
    public TextView dspText;
    private Button balanceRight;
    private Button hpf24Button;
    public TextView soundEffectText;
    private UserModeDialog eqModeController;
    private Button headButton;
    public TextView surroundText;
    private ChannelModeDialog twoWayController;
    private Button middleButton;
    public TextView surroundSpace;
    private FrequencyListDialog fourWayPanel;
    private Button tailButton;
    public TextView hlpfText;
    /**
     * Time of the last touch on any band seek bar. onDecoded only logs the gap since then.
     */
    private long lastSeekTime;
    private Button flButton;
    public TextView bassBoosterText;
    private Button frButton;
    public LinearLayout soundEffectTab;
    private Matrix toCoordMatrix;
    private Button subButton;
    public LinearLayout dspTab;
    private Matrix fromCoordMatrix;
    private Button linkButton;
    public LinearLayout bassBoosterTab;
    public LinearLayout hlpfTab;
    public ImageView[] dspIcons;
    private HLPView hlpView;
    public LinearLayout balanceTab;
    public ImageView eqIcon;
    private LinearLayout hlpfSpeakerRow;
    public LinearLayout surroundTab;
    public ImageView gainIcon;
    private LinearLayout hlpfTitleRow;
    public VerticalSeekBar topLeftSeek1;
    public TextView minScaleText;
    /**
     * Points to frequencies42 or frequencies2Way, picked in bindHlpViews. Index i is the frequency
     * of hlpFreqButtons[i].
     */
    private int[] activeFrequencies;
    public VerticalSeekBar topLeftSeek2;
    public TextView maxScaleText;
    public VerticalSeekBar bottomLeftSeek1;
    public ImageView preArrow;
    private HorizontalScrollView hlpScroll;
    public VerticalSeekBar bottomLeftSeek2;
    public ImageView nextArrow;
    private LinearLayout hlpRightRow;
    public VerticalSeekBar topRightSeek1;
    public ScrollView portraitScroll;
    private LinearLayout hlpBottomRow;
    public VerticalSeekBar topRightSeek2;
    public HorizontalScrollView landScrollView;
    public VerticalSeekBar bottomRightSeek1;
    public TextView shieldText;
    public VerticalSeekBar bottomRightSeek2;
    public TextView show7900Text;
    private TextView hpText;
    public TextView topLeftLabel1;
    public TextView hlpfTitleText;
    private TextView subHpText;
    public TextView topLeftLabel2;
    public LinearLayout coordinateArea;
    private TextView lpText;
    public TextView bottomLeftLabel1;
    public LinearLayout thumbArea;
    private TextView subLpText;
    public TextView bottomLeftLabel2;
    /**
     * Value range of the balance pad, set in initViews. Its top is larger than its bottom, so
     * coordinate y grows upward while pixel y grows downward.
     */
    RectF coordRect;
    public TextView topRightLabel1;
    public ImageView thumb;
    public TextView topRightLabel2;
    public ImageView loudShowImage;
    private LinearLayout twoWayTitleRow;
    public TextView bottomRightLabel1;
    public ConstraintLayout mainLayout;
    private TextView twoWayTitleText;
    public TextView bottomRightLabel2;
    private Button twoWaySwitch;
    public CheckBox checkbox1;
    public CheckBox checkbox2;
    public LinearLayout statusRow;
    public CheckBox checkbox3;
    public LinearLayout statusRow1;
    private FrequencyKeypadDialog bandPicker;
    public CheckBox checkbox4;
    public LinearLayout statusRow2;
    private FrequencyKeypadDialog frequencyPicker;
    private TextView compressValueText;
    public LinearLayout statusRow3;
    private DeviceManager eqManager;
    private TextView sb1ValueText;
    public LinearLayout statusEqRow;
    private FrequencyKeypadDialog.OnValueSelectedListener frequencyListener;
    private TextView sb2ValueText;
    private ConstraintLayout balancePositionLayout;
    private TextView sub2Text;
    public LinearLayout topRow;
    private TextView sub1Text;
    public LinearLayout bottomRow;
    public LinearLayout frequencyDataLayout;
    private ImageView surroundSwitch;
    private FrameLayout bdFrame;
    private ImageView loudnessSwitch2;
    private FrameLayout gainFrame;
    public GridView presetGrid;
    private ImageView loudnessSwitch;
    private FrameLayout db24Frame;
    private ImageGridAdapter presetAdapter;
    private ImageView sb1Switch;
    private ImageView sb2Switch;
    public LinearLayout loudSwitchRow;
    private VerticalSeekBar compressorSeek;
    public ImageView leftImage;
    /**
     * One holder per frequency band, in band order. initSeekBars rebuilds it, and refreshSeekBars
     * rebuilds it whenever the band count changes.
     */
    private List<SeekBarHolder> seekBarRows = new ArrayList<>();
    private List<EqItem> presetItems = new ArrayList<>();
    /**
     * Nine slots, filled by bindEqButtons from activeEqIds. Slot 8 is the user preset, which on
     * 7604 devices is relabelled User1 to User3.
     */
    private Button[] eqPresetButtons = {null, null, null, null, null, null, null, null, null};
    /**
     * Filled only on the Fy path. Entry 0 is the text for slope value 0, which slopeText returns.
     */
    private String[] slopeLabels = new String[3];
    /**
     * Five slots matching positionIds. They stay null unless initViews binds them on the Fy
     * crossover path, so setPosition checks slot 0 for null.
     */
    private Button[] positionButtons = new Button[5];
    private Button[] balanceButtons = new Button[3];
    private float[][] cornerOffsets = {new float[]{0.0f, 0.0f}, new float[]{-6.0f, -6.0f}, new float[]{-6.0f, 6.0f}, new float[]{6.0f, -6.0f}, new float[]{6.0f, 6.0f}};
    private String[] channelNames = {null, null, null};
    /**
     * Side length of the square balance pad in pixels. It is 0 until updateCoordinateArea measures
     * the layout, and selectBottomTab uses 0 to detect that. coordHeight is tracked separately,
     * but all thumb mapping uses this width for both axes.
     */
    public float coordWidth = 0.0f;
    public float coordHeight = 0.0f;
    /**
     * Set by initViews from the orientation. The posted runnables in initSeekBars read it to size
     * each row.
     */
    public boolean isPortrait = false;
    /**
     * Index is a speak type as passed to setSpeakType. bindHlpViews fills it in one of three
     * device-specific orders.
     */
    private Button[] speakTypeButtons = new Button[6];
    private Button[] hlpFreqButtons = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
    private ImageButton[] hlpKeyButtons = {null, null, null, null, null, null, null, null};
    private LinearLayout[] hlpLayouts = {null, null, null, null};
    /**
     * State of the high/low-pass switch. updateSwitchUi draws it and picks the panel title from
     * it.
     */
    private boolean switchOn = true;
    /**
     * Template for the position command on non-7604 devices. handlePositionKey overwrites byte 3
     * with the position index before each enqueue.
     */
    private byte[] positionCommand = {90, 70, 3, 0, 0};
    /**
     * Id of the last view the touch listener saw. repeatHold replays key steps for this id.
     */
    private int heldViewId = 0;
    /**
     * Auto-repeat interval in ms. 500 means no key is auto-repeating, which repeatHlpKey checks
     * before it sends.
     */
    private int repeatDelay = 500;
    private boolean hasPendingChange = true;
    /**
     * Attached by initSecondaryViews to the four high/low-pass frequency arrows on 7604 devices.
     * Pressing schedules the first repeat after 500 ms, and lifting or cancelling clears any
     * pending repeat.
     */
    private View.OnTouchListener hlpTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AP3768EQActivity.this.heldViewId = v.getId();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AP3768EQActivity.this.repeatDelay = 500;
                    AP3768EQActivity.this.repeatHandler.removeMessages(1);
                    AP3768EQActivity.this.repeatHandler.sendEmptyMessageDelayed(1, AP3768EQActivity.this.repeatDelay);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    AP3768EQActivity.this.repeatHandler.removeMessages(1);
                    AP3768EQActivity.this.repeatDelay = 500;
                    break;
            }
            // Returns false, so the view still runs its own touch handling. Where a click listener
            // is set, a click fires on release after ACTION_UP has reset repeatDelay to 500, so
            // the release adds one more step and that step is sent.
            return false;
        }
    };
    /**
     * Number of steps applied per repeat tick, from 1 up to 10.
     */
    private int repeatCount = 1;
    // While a key is held, repeats speed up by halving the delay and then stepping more per tick.
    private Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Traced from a 500 ms start: the delay goes 250, 125, 62, 31, 15 and then 7
                    // (integer halving), with one step per tick. Once it is 7 the delay stays
                    // there and the count grows 2, 3 and so on up to 10 steps per tick.
                    if (AP3768EQActivity.this.repeatDelay > 10) {
                        AP3768EQActivity.this.repeatDelay /= 2;
                        AP3768EQActivity.this.repeatCount = 1;
                    } else {
                        AP3768EQActivity.this.repeatCount++;
                        if (AP3768EQActivity.this.repeatCount > 10) {
                            AP3768EQActivity.this.repeatCount = 10;
                        }
                    }
                    AP3768EQActivity.this.repeatHold(AP3768EQActivity.this.repeatCount);
                    sendEmptyMessageDelayed(1, AP3768EQActivity.this.repeatDelay);
                    break;
            }
            // Runs for every message, including the message 0 that initViews posts once, so the
            // scroll arrows are refreshed after the first layout.
            AP3768EQActivity.this.updateScrollArrows();
        }
    };
    /**
     * The six parallel preset arrays are indexed by preset mode. The Std arrays pair with the 7900
     * button order and the Alt arrays with the others, as chosen in ensureEqItems.
     */
    int[] runIconsAlt = {R.mipmap.sound_standard_run, R.mipmap.sound_jazz_run, R.mipmap.sound_pop_run, R.mipmap.sound_clsaaic_run, R.mipmap.sound_vocal_run, R.mipmap.sound_rock_run, R.mipmap.sound_metal_run, R.mipmap.sound_electric_run, R.mipmap.sound_custom_run};
    int[] runIconsStd = {R.mipmap.sound_standard_run, R.mipmap.sound_rock_run, R.mipmap.sound_vocal_run, R.mipmap.sound_jazz_run, R.mipmap.sound_metal_run, R.mipmap.sound_clsaaic_run, R.mipmap.sound_electric_run, R.mipmap.sound_pop_run, R.mipmap.sound_custom_run};
    int[] preIconsStd = {R.mipmap.sound_standard_pre, R.mipmap.sound_rock_pre, R.mipmap.sound_vocal_pre, R.mipmap.sound_jazz_pre, R.mipmap.sound_metal_pre, R.mipmap.sound_clsaaic_pre, R.mipmap.sound_electric_pre, R.mipmap.sound_pop_pre, R.mipmap.sound_custom_pre};
    int[] preIconsAlt = {R.mipmap.sound_standard_pre, R.mipmap.sound_jazz_pre, R.mipmap.sound_pop_pre, R.mipmap.sound_clsaaic_pre, R.mipmap.sound_vocal_pre, R.mipmap.sound_rock_pre, R.mipmap.sound_metal_pre, R.mipmap.sound_electric_pre, R.mipmap.sound_custom_pre};
    int[] stringsStd = {R.string.eq_sound_effect_mode_standard_text, R.string.eq_sound_effect_mode_rock_text, R.string.eq_sound_effect_mode_vocal_text, R.string.eq_sound_effect_mode_Jazz_text, R.string.eq_sound_effect_mode_soft_text, R.string.eq_sound_effect_mode_classical_text, R.string.eq_sound_effect_mode_electronic_text, R.string.eq_sound_effect_mode_popular_text, R.string.eq_sound_effect_mode_user_text};
    int[] stringsAlt = {R.string.eq_sound_effect_mode_standard_text, R.string.eq_sound_effect_mode_Jazz_text, R.string.eq_sound_effect_mode_popular_text, R.string.eq_sound_effect_mode_classical_text, R.string.eq_sound_effect_mode_vocal_text, R.string.eq_sound_effect_mode_rock_text, R.string.eq_sound_effect_mode_heavy_metal_text, R.string.eq_sound_effect_mode_electronic_text, R.string.eq_sound_effect_mode_user_text};
    private int[] hlpFrequencies10 = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    /**
     * Band whose name label is currently highlighted, or -1. refreshSeekBars moves the highlight
     * when this differs from the selected band.
     */
    private int currentBand = -1;
    /**
     * Last progress from any of the activity's own seek bars. onStopTracking resends it through
     * the deferred queue.
     */
    int lastProgress = 0;
    /**
     * Drag handler for the balance-pad thumb. Touch coordinates are relative to the thumb itself,
     * so adding the drag delta to its left and top keeps the finger over the same spot of the
     * thumb while it moves.
     */
    View.OnTouchListener thumbDragListener = new View.OnTouchListener() {
        float downX = 0.0f;
        float downY = 0.0f;
        float lastCoordX = 0.0f;
        float lastCoordY = 0.0f;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = motionEvent.getX();
                    this.downY = motionEvent.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // On release the thumb centre is converted back to pad coordinates and sent by
                    // setThumbAt. The position buttons are then reselected, and the current levels
                    // are queued once more on the deferred path.
                    AP3768EQActivity.this.setThumbAt(AP3768EQActivity.this.thumb.getLeft() + (AP3768EQActivity.this.thumb.getWidth() / 2), AP3768EQActivity.this.thumb.getTop() + (AP3768EQActivity.this.thumb.getHeight() / 2));
                    AP3768EQActivity.this.refreshPosition();
                    AP3768EQActivity.this.sendCurrent(false);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = motionEvent.getX() - this.downX;
                    float dy = motionEvent.getY() - this.downY;
                    // On 7604 devices outside front mode the thumb only slides sideways and is
                    // pinned to the vertical middle of the pad.
                    if (DeviceManager.is7604() && !DeviceManager.getSettings().getFieldSettings().isFrontMode()) {
                        AP3768EQActivity.this.moveThumb(view.getLeft() + dx, (AP3768EQActivity.this.coordHeight / 2.0f) - (AP3768EQActivity.this.thumb.getHeight() / 2));
                    } else {
                        AP3768EQActivity.this.moveThumb(view.getLeft() + dx, view.getTop() + dy);
                    }
                    // Uses the thumb's new centre after moveThumb has clamped it, so the
                    // coordinate stays inside coordRect.
                    PointF coord = AP3768EQActivity.this.thumbToCoord(view.getLeft() + (view.getWidth() / 2), view.getTop() + (view.getHeight() / 2));
                    // Sends happen only when the rounded coordinate changes. This avoids flooding
                    // the device while the finger moves within one grid step.
                    if (this.lastCoordX != new BigDecimal(coord.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue() || this.lastCoordY != new BigDecimal(coord.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) {
                        this.lastCoordX = new BigDecimal(coord.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        this.lastCoordY = new BigDecimal(coord.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        // The stored balance and fade get the coordinates truncated toward zero by
                        // the int cast, while the change test above uses half-up rounding.
                        DeviceManager.getSettings().getFieldSettings().setLeftTop((int) coord.x, (int) coord.y);
                        AP3768EQActivity.this.refreshPosition();
                        AP3768EQActivity.this.sendCurrent(true);
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Clears the frame listener so onDecoded stops receiving frames while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ModeActivity.setFrameListener(null);
        // onResume adds the layout listener again, so it is removed here.
        this.mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("==onResume==");
        MediaPlaybackManager.applyBackground(this.mainLayout, getResources().getConfiguration().orientation);
        this.mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ModeActivity.setFrameListener(this);
        updateCoordinateArea();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!ModeActivity.isAppInForeground(this)) {
            MediaPlaybackManager.stopChatView();
        }
    }

    /**
     * Views of one inflated band row, filled in initSeekBars and rebound by bindSeekBarRow.
     */
    class SeekBarHolder {
        LinearLayout layout;
        TextView showText;
        VerticalSeekBar seekBar;
        TextView nameText;
        TextView serialText;
        TextView nameQText;
        TextView shieldText;

        SeekBarHolder() {
        }
    }

    /**
     * Asks the field settings which of the five positions matches the stored balance and fade,
     * then selects it through setPosition.
     */
    private void refreshPosition() {
        setPosition(DeviceManager.getSettings().getFieldSettings().findPositionIndex());
    }

    /**
     * Turns a slope value into display text. For example, a stored 12 becomes "-12dB" and 0
     * becomes slopeLabels[0].
     */
    private String slopeText(int slopeIndex) {
        AppLog.info(" getSlopStr:" + slopeIndex);
        // This throws if slopeIndex is outside the range of the getSlops() array.
        int value = DeviceManager.getSettings().getHlpData().getSlops()[slopeIndex];
        if (value == 0) {
            return this.slopeLabels[0];
        }
        return (-value) + "dB";
    }

    /**
     * Sets the four corner channels 2 to 5 to 100 minus √2 times the distance from the thumb to
     * their corner of the ±25 pad. At the centre each distance is about 35.36, so every corner
     * gets 50. A channel at its own corner gets 100, and the opposite corner, about 70.7 away,
     * gets 0. With keepStored true the stored gains are only redrawn.
     */
    private void applyCornerLevels(boolean keepStored) {
        if (!keepStored) {
            BalanceData.BalanceSubData[] data = DeviceManager.getSettings().getFieldSettings().getSubs();
            data[2].setVol((int) (100.0d - (Math.sqrt(2.0d) * distanceTo(-25.0d, -25.0d))));
            data[3].setVol((int) (100.0d - (Math.sqrt(2.0d) * distanceTo(25.0d, -25.0d))));
            data[4].setVol((int) (100.0d - (Math.sqrt(2.0d) * distanceTo(-25.0d, 25.0d))));
            data[5].setVol((int) (100.0d - (Math.sqrt(2.0d) * distanceTo(25.0d, 25.0d))));
        }
        updateLeftFields();
        updateRightFields();
        updateFrontFields();
        updateRearFields();
    }

    /**
     * Crossover version of the corner formula on a ±7 pad: (28 − √2·d) scaled by 24/28, giving 0
     * to 24 to match the bars' max of 24. At the centre d is about 9.9, so each channel gets (28 −
     * 14)·0.857 = 12.
     */
    private void applyBalanceLevels(boolean keepStored) {
        if (!keepStored) {
            BalanceData.BalanceSubData[] data = DeviceManager.getSettings().getFieldSettings().getSubs();
            data[0].setVol((int) ((28.0d - (Math.sqrt(2.0d) * distanceTo(-7.0d, -7.0d))) * 0.85714287f));
            data[1].setVol((int) ((28.0d - (Math.sqrt(2.0d) * distanceTo(7.0d, -7.0d))) * 0.85714287f));
            data[2].setVol((int) ((28.0d - (Math.sqrt(2.0d) * distanceTo(-7.0d, 7.0d))) * 0.85714287f));
            data[3].setVol((int) ((28.0d - (Math.sqrt(2.0d) * distanceTo(7.0d, 7.0d))) * 0.85714287f));
            // The order in the log text is 2, 3, 0, 1.
            AppLog.debug("blance:" + data[2] + "_" + data[3] + ":" + data[0] + "_" + data[1]);
        }
        updateLeftFields();
        updateRightFields();
        updateFrontFields();
        updateRearFields();
    }

    /**
     * The flag is passed straight through as the recompute guard: true means keep the stored
     * gains. 7900 devices are skipped.
     */
    private void applyModeLevels(boolean keepStored) {
        if (!DeviceManager.is7900()) {
            if (DeviceManager.isAp3768()) {
                applyCornerLevels(keepStored);
            } else if (DeviceManager.hasCrossover() && !DeviceManager.isFy()) {
                applyBalanceLevels(keepStored);
            }
        }
    }

    /**
     * On 7604 devices this shows the five position buttons in channel mode 0 and the three
     * left/all/right buttons in other modes. It also refreshes the mode button text and titles.
     * Each path ends by re-measuring the pad.
     */
    private void refreshChannelUi() {
        if (DeviceManager.is7604()) {
            AppLog.info("channel mode:" + DeviceManager.getSettings().getFieldSettings().getChannelMode());
            // channelNames is indexed by channel mode: 0 is 4-2 way, 1 is 2 way and 2 is 3 way.
            this.twoWaySwitch.setText(this.channelNames[DeviceManager.getSettings().getFieldSettings().getChannelMode()]);
            updateTitles();
            if (DeviceManager.getSettings().getFieldSettings().getChannelMode() == 0) {
                this.balanceRight.setVisibility(View.GONE);
                this.balanceLeft.setVisibility(View.GONE);
                this.balanceAll.setVisibility(View.GONE);
                for (int i = 0; i < this.positionButtons.length; i++) {
                    this.positionButtons[i].setVisibility(View.VISIBLE);
                }
                updateCoordinateArea();
                return;
            }
            for (int i = 0; i < this.positionButtons.length; i++) {
                this.positionButtons[i].setVisibility(View.INVISIBLE);
            }
            this.balanceRight.setVisibility(View.VISIBLE);
            this.balanceLeft.setVisibility(View.VISIBLE);
            this.balanceAll.setVisibility(View.VISIBLE);
            updateCoordinateArea();
            return;
        }
        // The balance buttons are bound only on the Fy crossover path of initViews, so they can be
        // null here.
        if (this.balanceRight != null) {
            this.balanceRight.setVisibility(View.GONE);
            this.balanceLeft.setVisibility(View.GONE);
            this.balanceAll.setVisibility(View.GONE);
            updateCoordinateArea();
            return;
        }
        updateCoordinateArea();
    }

    /**
     * Rebuilds the high/low-pass view for the current speak type, reselects its buttons, then
     * refreshes the channel UI, sending the mode packet if asked.
     */
    private void reloadState(boolean sendNow) {
        this.hlpView.onSpeakTypeChange();
        refreshHlpSelection();
        refreshAndSend(sendNow);
    }

    /**
     * Only 7604 devices send the channel-mode packet, and only when sendNow is true.
     */
    private void refreshAndSend(boolean sendNow) {
        refreshChannelUi();
        if (DeviceManager.is7604() && sendNow) {
            MediaPlaybackManager.enqueueDelayed(DeviceManager.getSettings().getFieldSettings().buildModePacket());
        }
    }

    /**
     * Not run on FY3. Titles come from the current channel mode, with columns 0, 2 and 1 going to
     * buttons 0, 1 and 2. For example, portrait mode 1 gives head "FL/FR\n(Tweeter)", tail
     * "FL/FR\n(Low)" and middle "SUB-L/R".
     */
    private void updateTitles() {
        if (DeviceManager.is7604() && !DeviceManager.isFy3()) {
            AppLog.info("===update title");
            int modeIndex = DeviceManager.getSettings().getFieldSettings().getChannelMode();
            // Landscape uses the single-line titles.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.speakTypeButtons[0].setText(titlesLandscape[modeIndex][0]);
                this.speakTypeButtons[1].setText(titlesLandscape[modeIndex][2]);
                this.speakTypeButtons[2].setText(titlesLandscape[modeIndex][1]);
                return;
            }
            this.speakTypeButtons[0].setText(titlesPortrait[modeIndex][0]);
            this.speakTypeButtons[1].setText(titlesPortrait[modeIndex][2]);
            this.speakTypeButtons[2].setText(titlesPortrait[modeIndex][1]);
        }
    }

    /**
     * Depends on reinflateLayout having already filled activeEqIds for this device, because the
     * ids are resolved against the newly inflated layout.
     */
    private void bindEqButtons() {
        for (int i = 0; i < activeEqIds.length; i++) {
            this.eqPresetButtons[i] = (Button) findViewById(activeEqIds[i]);
            this.eqPresetButtons[i].setOnClickListener(this);
            this.eqPresetButtons[i].setAllCaps(false);
        }
    }

    /**
     * Called after bindHlpViews in initViews, because it uses hlpKeyButtons and the head, middle
     * and tail buttons that method binds.
     */
    private void initSecondaryViews() {
        this.channelNames[0] = getString(R.string.eq_42way);
        this.channelNames[1] = getString(R.string.eq_2way);
        this.channelNames[2] = getString(R.string.eq_3way);
        this.twoWayTitleRow = (LinearLayout) findViewById(R.id.lay_2way_title);
        this.twoWayTitleText = (TextView) findViewById(R.id.tv_2way_title);
        this.twoWaySwitch = (Button) findViewById(R.id.img_2way_sw);
        this.bassBoosterText = (TextView) findViewById(R.id.eq_buttom_bass_booster);
        this.bassBoosterTab = (LinearLayout) findViewById(R.id.eq_buttom_bass_booster_layout);
        // Two keypads share one listener. The type passed to show tells them apart: 0 for Q, 1 for
        // band frequency, 2 for high-pass frequency and 3 for low-pass frequency.
        this.bandPicker = new FrequencyKeypadDialog(this);
        this.frequencyPicker = new FrequencyKeypadDialog(this);
        if (DeviceManager.isLite()) {
            findViewById(R.id.lay_electr).setVisibility(View.GONE);
            findViewById(R.id.lay_metal).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lay_electr).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_metal).setVisibility(View.VISIBLE);
        }
        // Single callback for every keypad and the four-way list. Types 0 and 1 edit the band at
        // index. Types 2 and 3 edit the high/low-pass data and ignore index.
        this.frequencyListener = new FrequencyKeypadDialog.OnValueSelectedListener() {
            @Override
            public void onSelected(int type, int index, int newValue) {
                AppLog.debug(type + "_" + index + "_" + newValue);
                if (type == 1 || type == 0) {
                    // Editing a band while a preset is active redraws the preset selection without
                    // sending the preset frame.
                    if (DeviceManager.getSettings().isPresetMode()) {
                        applyEqMode(DeviceManager.getSettings().getEqMode(), false);
                    }
                    // The band is made the selected one before it is changed, because sendEqBand
                    // always sends the selected band.
                    if (DeviceManager.getSettings().selectedBand != index) {
                        DeviceManager.getSettings().selectedBand = index;
                        updateBandSelection();
                    }
                    if (type == 1) {
                        AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[index].setFreq(newValue);
                    } else {
                        AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[index].setQValue(newValue);
                    }
                    refreshSeekBars();
                    sendEqBand(false);
                    sendEqBand(false);
                    return;
                }
                if (type == 2) {
                    HlpData data = DeviceManager.getSettings().getHlpData();
                    data.setHzHigh(newValue);
                    AppLog.debug("==hlpData:" + data);
                    AP3768EQActivity.this.hlpView.refresh();
                    AP3768EQActivity.this.sendHlpCommand();
                    if (AP3768EQActivity.this.hpText != null) {
                        AP3768EQActivity.this.hpText.setText(data.getHzHighString());
                        return;
                    }
                    return;
                }
                if (type == 3) {
                    HlpData data = DeviceManager.getSettings().getHlpData();
                    data.setHz(newValue);
                    AppLog.debug("==hlpData:" + data);
                    AP3768EQActivity.this.hlpView.refresh();
                    AP3768EQActivity.this.sendHlpCommand();
                    if (AP3768EQActivity.this.lpText != null) {
                        AP3768EQActivity.this.lpText.setText(data.getHzString());
                    }
                }
            }
        };
        this.bandPicker.setListener(this.frequencyListener);
        this.frequencyPicker.setListener(this.frequencyListener);
        // The list dialog exists only on FY3 or extended FY devices. onClick and
        // onConfigurationChanged rely on this by checking isExtendedMode or null first.
        if (isExtendedMode()) {
            this.fourWayPanel = new FrequencyListDialog(this, this);
            this.fourWayPanel.setListener(this.frequencyListener);
        }
        if (DeviceManager.is7604()) {
            DeviceManager.getSettings().getBassBooster().bindViews(this);
            if (DeviceManager.isFy3()) {
                this.twoWayTitleRow.setVisibility(View.GONE);
            } else {
                this.twoWayTitleRow.setVisibility(View.VISIBLE);
            }
            this.twoWaySwitch.setOnClickListener(this);
            // Indices 0, 1, 4 and 5 are the high-pass and low-pass frequency arrows. Only these
            // get press-and-hold repeat. The slope arrows step once per click.
            this.hlpKeyButtons[0].setOnTouchListener(this.hlpTouchListener);
            this.hlpKeyButtons[1].setOnTouchListener(this.hlpTouchListener);
            this.hlpKeyButtons[4].setOnTouchListener(this.hlpTouchListener);
            this.hlpKeyButtons[5].setOnTouchListener(this.hlpTouchListener);
            this.bassBoosterText.setOnClickListener(this);
            findViewById(R.id.ap2768_name_q_title).setVisibility(View.VISIBLE);
            this.headButton.setTextColor(getColor(R.color.coloryellow));
            this.middleButton.setTextColor(getColor(R.color.colorgreen));
            this.tailButton.setTextColor(getColor(R.color.colorpurple));
            this.bassBoosterText.setVisibility(View.VISIBLE);
            this.bassBoosterTab.setVisibility(View.VISIBLE);
            // User indices 0 to 2 label the user preset User1 to User3. Any other value falls back
            // to User1.
            if (DeviceManager.getSettings().getUserIndex() < 3) {
                this.eqPresetButtons[8].setText("User" + (DeviceManager.getSettings().getUserIndex() + 1));
            } else {
                this.eqPresetButtons[8].setText("User1");
            }
            AppLog.info("init currentMode:" + this.eqPresetButtons[8].getText() + " " + DeviceManager.getSettings().getUserIndex());
        } else if (DeviceManager.isFy()) {
            findViewById(R.id.ap2768_name_q_title).setVisibility(View.VISIBLE);
            this.twoWayTitleRow.setVisibility(View.GONE);
            this.bassBoosterText.setVisibility(View.GONE);
            this.bassBoosterTab.setVisibility(View.GONE);
        } else {
            this.twoWayTitleRow.setVisibility(View.GONE);
            this.bassBoosterText.setVisibility(View.GONE);
            this.bassBoosterTab.setVisibility(View.GONE);
        }
        refreshChannelUi();
    }

    /**
     * Selects and redraws the preset. When send is true, the shared preset template (eqPresetFrame) is
     * patched with the mode index in byte 3 and sent.
     */
    private void applyEqMode(int index, boolean send) {
        selectEqPreset(index);
        updateSeekBarVisibility();
        if (send) {
            byte[] cmd = MediaPlaybackManager.eqPresetFrame;
            cmd[3] = (byte) index;
            // On lite devices the user preset (mode 8) is sent as mode 6 in byte 3, while the UI
            // still shows mode 8.
            if (DeviceManager.isLite() && index == 8) {
                cmd[3] = 6;
            }
            MediaPlaybackManager.enqueueDelayed(cmd);
        }
        updateDspLabels();
    }

    /**
     * Only Fy devices change anything here. On non-7604 Fy devices speak types 4 and 5 force the
     * switch off, hide the two high-pass rows and disable the switch. On 7604 devices the
     * high-pass rows follow isSupported and the low-pass rows follow canUseHighHlp. Nothing is
     * done when no high/low-pass data exists.
     */
    private void updateSpeakButtons() {
        if (DeviceManager.getSettings().getHlpData() == null) {
            return;
        }
        int speakType = DeviceManager.getSettings().getHlpData().getSpeakType();
        if (DeviceManager.isFy()) {
            if (!DeviceManager.is7604()) {
                if (speakType == 4 || speakType == 5) {
                    setSwitchOn(false);
                    updateSwitchUi();
                    this.hlpLayouts[0].setVisibility(View.GONE);
                    this.hlpLayouts[1].setVisibility(View.GONE);
                    this.hlpfSwitch.setEnabled(false);
                    return;
                }
                this.hlpfSwitch.setEnabled(true);
                updateSwitchUi();
                this.hlpLayouts[0].setVisibility(View.VISIBLE);
                this.hlpLayouts[1].setVisibility(View.VISIBLE);
                return;
            }
            if (DeviceManager.getSettings().getHlpData().isSupported()) {
                this.hlpLayouts[0].setVisibility(View.VISIBLE);
                this.hlpLayouts[1].setVisibility(View.VISIBLE);
            } else {
                this.hlpLayouts[0].setVisibility(View.GONE);
                this.hlpLayouts[1].setVisibility(View.GONE);
            }
            if (DeviceManager.getSettings().getHlpData().canUseHighHlp()) {
                this.hlpLayouts[2].setVisibility(View.VISIBLE);
                this.hlpLayouts[3].setVisibility(View.VISIBLE);
            } else {
                this.hlpLayouts[2].setVisibility(View.GONE);
                this.hlpLayouts[3].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skipped when no high/low-pass data exists, because all three steps read it.
     */
    private void refreshHlpSelection() {
        if (DeviceManager.getSettings().getHlpData() == null) {
            return;
        }
        updateSpeakTypeSelection();
        updateFilterSelection();
        selectFrequency(DeviceManager.getSettings().getHlpData().getHz());
    }

    /**
     * With the switch on, the title shows the Qualcomm text, otherwise the low-pass text. The
     * frequency labels and slope buttons are then refreshed.
     */
    private void updateSwitchUi() {
        this.hlpfSwitch.setImageResource(this.switchOn ? R.mipmap.switch_on : R.mipmap.switch_off);
        if (this.switchOn) {
            this.hlpfTitleText.setText(R.string.eq_sound_effect_eq_qualcomm_text);
        } else {
            this.hlpfTitleText.setText(R.string.eq_sound_effect_eq_lowpass_text);
        }
        updateHlpText();
        updateFilterSelection();
    }

    /**
     * Binds the high/low-pass panel in one of two layouts. Fy devices get the bottom row with
     * arrow keys and slope text. Other devices get the scrolling frequency buttons and the 6/12/24
     * dB buttons. It ends by binding the preset buttons and applying the speak-type rules.
     */
    private void bindHlpViews() {
        this.hlpView = (HLPView) findViewById(R.id.hlpview);
        this.passButton = (Button) findViewById(R.id.ap3768_dsp_pass);
        this.hpf6Button = (Button) findViewById(R.id.ap3768_dsp_pass_hpf6);
        this.hpf12Button = (Button) findViewById(R.id.ap3768_dsp_pass_hpf12);
        this.hpf24Button = (Button) findViewById(R.id.ap3768_dsp_pass_hpf24);
        this.passButton.setOnClickListener(this);
        this.hpf6Button.setOnClickListener(this);
        this.hpf12Button.setOnClickListener(this);
        this.hpf24Button.setOnClickListener(this);
        this.headButton = (Button) findViewById(R.id.bt_hlp_head);
        this.middleButton = (Button) findViewById(R.id.bt_hlp_middle);
        this.tailButton = (Button) findViewById(R.id.bt_hlp_tail);
        this.hlpfSpeakerRow = (LinearLayout) findViewById(R.id.lay_hlpf_sp);
        this.hlpfTitleRow = (LinearLayout) findViewById(R.id.lay_hlpf_title);
        this.db24Frame = (FrameLayout) findViewById(R.id.lay_24db);
        if (DeviceManager.isFy()) {
            this.activeFrequencies = frequencies2Way;
        } else {
            this.activeFrequencies = frequencies42;
        }
        for (int i = 0; i < hlpHzButtonIds.length; i++) {
            this.hlpFreqButtons[i] = (Button) findViewById(hlpHzButtonIds[i]);
            // Frequencies from 1000 up are shown in kHz with a trailing ".0" removed. For example,
            // 1000 becomes "1.0K" and then "1K", while 1500 stays "1.5K".
            if (this.activeFrequencies[i] >= 1000) {
                String hzText = (this.activeFrequencies[i] / 1000.0f) + "K";
                this.hlpFreqButtons[i].setText(hzText.replace(".0", ""));
                AppLog.debug(this.activeFrequencies[i] + "==set defaulthKHZ:" + hzText.replace(".0", ""));
            } else {
                this.hlpFreqButtons[i].setText(this.activeFrequencies[i] + "Hz");
            }
            this.hlpFreqButtons[i].setOnClickListener(this);
        }
        this.flButton = (Button) findViewById(R.id.bt_hlp_fl);
        this.frButton = (Button) findViewById(R.id.bt_hlp_fr);
        this.subButton = (Button) findViewById(R.id.bt_hlp_lsub);
        this.hlpScroll = (HorizontalScrollView) findViewById(R.id.hscrollview);
        this.hlpRightRow = (LinearLayout) findViewById(R.id.lay_right_hlp);
        this.hlpBottomRow = (LinearLayout) findViewById(R.id.lay_hlp_bottom);
        this.hlpfTitleText = (TextView) findViewById(R.id.tv_hlpf_title);
        this.hlpfSwitch = (ImageView) findViewById(R.id.img_hlpf_sw);
        // The link button and its dialogs are created only on Fy devices. handleHlpKey reaches
        // linkController only on that path.
        if (DeviceManager.isFy()) {
            this.linkButton = (Button) findViewById(R.id.bt_link);
            this.linkButton.setOnClickListener(this);
            this.linkController = new SpeakerCheckDialog(this, this);
            this.eqModeController = new UserModeDialog(this, this);
            this.twoWayController = new ChannelModeDialog(this, this);
            this.hlpScroll.setVisibility(View.GONE);
            this.hlpRightRow.setVisibility(View.GONE);
            this.hlpBottomRow.setVisibility(View.VISIBLE);
            this.slopeLabels[0] = getString(R.string.hpf_through);
            this.slopeLabels[1] = "-12dB";
            this.slopeLabels[2] = "-24dB";
            for (int i = 0; i < hlpButtonIds.length; i++) {
                this.hlpKeyButtons[i] = (ImageButton) findViewById(hlpButtonIds[i]);
                this.hlpKeyButtons[i].setOnClickListener(this);
            }
            for (int i = 0; i < hlpLayoutIds.length; i++) {
                this.hlpLayouts[i] = (LinearLayout) findViewById(hlpLayoutIds[i]);
            }
            this.hpText = (TextView) findViewById(R.id.tv_hlp_hp);
            this.subHpText = (TextView) findViewById(R.id.tv_hlp_s_hp);
            this.lpText = (TextView) findViewById(R.id.tv_hlp_lp);
            this.subLpText = (TextView) findViewById(R.id.tv_hlp_s_lp);
            if (DeviceManager.is7604()) {
                this.hlpfSpeakerRow.setVisibility(View.GONE);
                this.linkButton.setVisibility(View.GONE);
                this.lpText.setOnClickListener(this);
                this.hpText.setOnClickListener(this);
            } else {
                this.linkButton.setVisibility(View.GONE);
                this.hlpfSpeakerRow.setVisibility(View.VISIBLE);
                this.headButton.setText(R.string.position_bl);
                this.middleButton.setText(R.string.speak_hlp_subr);
                this.tailButton.setText(R.string.position_br);
            }
            this.flButton.setOnClickListener(this);
            this.frButton.setOnClickListener(this);
            this.subButton.setOnClickListener(this);
            this.hlpfTitleRow.setVisibility(View.GONE);
            this.db24Frame.setVisibility(View.GONE);
            // On Fy the first two HPF buttons are relabelled as the two slopes. Their click cases
            // still set filter types 1 and 2.
            this.hpf6Button.setText("-12dB");
            this.hpf12Button.setText("-24dB");
            updateSwitchUi();
            // The mapping from speak-type index to button differs by device. It must match the
            // indices passed to setSpeakType in handleHlpKey and used in
            // updateSpeakTypeSelection.
            if (DeviceManager.is7604()) {
                this.speakTypeButtons[0] = this.headButton;
                this.speakTypeButtons[1] = this.tailButton;
                this.speakTypeButtons[2] = this.middleButton;
                this.speakTypeButtons[3] = this.flButton;
                this.speakTypeButtons[4] = this.frButton;
                this.speakTypeButtons[5] = this.subButton;
                updateTitles();
            } else {
                this.speakTypeButtons[2] = this.headButton;
                this.speakTypeButtons[5] = this.middleButton;
                this.speakTypeButtons[3] = this.tailButton;
                this.speakTypeButtons[0] = this.flButton;
                this.speakTypeButtons[1] = this.frButton;
                this.speakTypeButtons[4] = this.subButton;
            }
        } else {
            // Non-Fy devices show the row of fixed frequency buttons and the 24 dB option. Here
            // the switch is clickable and the speak types map head 0, tail 1 and middle 2.
            this.hlpfSwitch.setOnClickListener(this);
            this.hlpScroll.setVisibility(View.VISIBLE);
            this.hlpRightRow.setVisibility(View.VISIBLE);
            this.hlpBottomRow.setVisibility(View.GONE);
            this.hlpfSpeakerRow.setVisibility(View.GONE);
            this.hlpfTitleRow.setVisibility(View.GONE);
            this.db24Frame.setVisibility(View.VISIBLE);
            this.speakTypeButtons[0] = this.headButton;
            this.speakTypeButtons[2] = this.middleButton;
            this.speakTypeButtons[1] = this.tailButton;
            this.speakTypeButtons[3] = this.flButton;
            this.speakTypeButtons[4] = this.subButton;
            this.speakTypeButtons[5] = this.frButton;
        }
        this.headButton.setOnClickListener(this);
        this.middleButton.setOnClickListener(this);
        this.tailButton.setOnClickListener(this);
        refreshHlpSelection();
        bindEqButtons();
        updateSpeakButtons();
    }

    /**
     * True for FY3 or extended FY devices, which edit high/low-pass frequencies in fourWayPanel
     * instead of the numeric keypad.
     */
    private boolean isExtendedMode() {
        return DeviceManager.isFy3() || DeviceManager.isExtendedFy();
    }

    /**
     * This fills the shared balance-levels template (shuffleFrame) with channels 0..3 in bytes 3..6. Gains
     * are cast to byte, so they must fit in 0..127 as sent.
     */
    private void sendBalanceLevels(boolean sendNow) {
        BalanceData.BalanceSubData[] data = DeviceManager.getSettings().getFieldSettings().getSubs();
        byte[] cmd = MediaPlaybackManager.shuffleFrame;
        cmd[3] = (byte) data[0].getVol();
        cmd[4] = (byte) data[1].getVol();
        cmd[5] = (byte) data[2].getVol();
        cmd[6] = (byte) data[3].getVol();
        AppLog.debug("FL FR:" + cmd[3] + "_" + cmd[4]);
        // Drags pass true (enqueueIfRoom) and releases or taps pass false (enqueueDelayed), the
        // same split used by every send method here.
        if (sendNow) {
            MediaPlaybackManager.enqueueIfRoom(cmd);
        } else {
            MediaPlaybackManager.enqueueDelayed(cmd);
        }
    }

    /**
     * Applies count steps of the arrow key with this id to the high/low-pass data. An unknown id
     * changes nothing and returns false. This is why onClick tries it last for ids no other
     * handler takes.
     */
    private boolean repeatHlpKey(int viewId, int count) {
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            switch (viewId) {
                case R.id.bt_hlp_hp_left:
                    changed = true;
                    DeviceManager.getSettings().getHlpData().prevHzHigh();
                    break;
                case R.id.bt_hlp_hp_right:
                    changed = true;
                    DeviceManager.getSettings().getHlpData().nextHzHigh();
                    break;
                case R.id.bt_hlp_hp_s_left:
                    changed = true;
                    DeviceManager.getSettings().getHlpData().prevHlpTypeHigh();
                    break;
                case R.id.bt_hlp_hp_s_right:
                    changed = true;
                    DeviceManager.getSettings().getHlpData().nextHlpTypeHigh();
                    break;
                case R.id.bt_hlp_lp_left:
                    changed = true;
                    DeviceManager.getSettings().getHlpData().prevHz();
                    break;
                case R.id.bt_hlp_lp_right:
                    changed = true;
                    DeviceManager.getSettings().getHlpData().nextHz();
                    break;
                case R.id.bt_hlp_lp_s_left:
                    changed = true;
                    DeviceManager.getSettings().getHlpData().prevHlpType();
                    break;
                case R.id.bt_hlp_lp_s_right:
                    changed = true;
                    DeviceManager.getSettings().getHlpData().nextHlpType();
                    break;
            }
        }
        if (changed) {
            this.hlpView.refresh();
            updateHlpText();
            // Only send right away for single clicks, not while a key is auto-repeating.
            if (this.repeatDelay == 500) {
                sendHlpCommand();
            }
        }
        return changed;
    }

    /**
     * In non-front mode the three left/all/right buttons map to positions 1, 0 and 2. Any of the
     * five position buttons stores its index, moves the thumb and sends either the 7604 position
     * packet or positionCommand with byte 3 set to the index.
     */
    private boolean handlePositionKey(int viewId) {
        if (!DeviceManager.getSettings().getFieldSettings().isFrontMode()) {
            if (viewId == R.id.position_left) {
                selectPosition(1);
                return true;
            }
            if (viewId == R.id.position_all_3way) {
                selectPosition(0);
                return true;
            }
            if (viewId == R.id.position_right) {
                selectPosition(2);
                return true;
            }
        }
        for (int i = 0; i < positionIds.length; i++) {
            if (viewId == positionIds[i]) {
                DeviceManager.getSettings().getFieldSettings().applyPosition(i, true);
                setPosition(i);
                if (DeviceManager.is7604()) {
                    MediaPlaybackManager.enqueueDelayed(DeviceManager.getSettings().getFieldSettings().buildPositionPacket());
                    return true;
                }
                byte[] command = this.positionCommand;
                command[3] = (byte) i;
                MediaPlaybackManager.enqueueDelayed(command);
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the frequency buttons first, then the speak-type buttons under the current device
     * mapping, then the preset buttons. It returns true as soon as one matches.
     */
    private boolean handleHlpKey(int viewId) {
        for (int i = 0; i < hlpHzButtonIds.length; i++) {
            if (viewId == hlpHzButtonIds[i]) {
                // hlpView receives the frequency value itself, such as 250, while setHlpSelected
                // receives its button index.
                this.hlpView.setHlpHz(this.activeFrequencies[i]);
                sendHlpCommand();
                setHlpSelected(i);
                return true;
            }
        }
        if (DeviceManager.isFy() && !DeviceManager.is7604()) {
            switch (viewId) {
                case R.id.bt_hlp_fl:
                    setSpeakType(0);
                    return true;
                case R.id.bt_hlp_fr:
                    setSpeakType(1);
                    return true;
                case R.id.bt_hlp_head:
                    setSpeakType(2);
                    return true;
                case R.id.bt_hlp_lsub:
                    setSpeakType(4);
                    return true;
                case R.id.bt_hlp_middle:
                    setSpeakType(5);
                    return true;
                case R.id.bt_hlp_tail:
                    setSpeakType(3);
                    return true;
                case R.id.bt_link:
                    this.linkController.show();
                    return true;
            }
        } else {
            switch (viewId) {
                case R.id.bt_hlp_head:
                    setSpeakType(0);
                    return true;
                case R.id.bt_hlp_middle:
                    setSpeakType(2);
                    return true;
                case R.id.bt_hlp_tail:
                    setSpeakType(1);
                    return true;
            }
        }
        for (int i = 0; i < activeEqIds.length; i++) {
            if (viewId == activeEqIds[i]) {
                // On 7604 devices the user-preset button opens the user-mode dialog instead of
                // selecting preset 8 directly.
                if (!DeviceManager.is7604() || viewId != R.id.ap3768_dsp_eq_8) {
                    setEqMode(i);
                    return true;
                }
                this.eqModeController.show();
                return true;
            }
        }
        return false;
    }

    private void setHlpSelected(int selectedIndex) {
        for (int i = 0; i < hlpHzButtonIds.length; i++) {
            this.hlpFreqButtons[i].setSelected(i == selectedIndex);
        }
    }

    /**
     * The settings are updated from the current high/low-pass data before the send.
     */
    private void sendHlpCommand() {
        AppLog.debug("sen hlp cmd");
        DeviceManager.getSettings().updateHlp();
        DeviceManager.getSettings().sendHlp();
    }

    /**
     * On 7604 devices modes 8 to 10 all highlight the user button and relabel it User1 to User3.
     * For example, mode 9 gives "User2".
     */
    private void updateEqSelection(int modeIndex) {
        for (int i = 0; i < activeEqIds.length; i++) {
            this.eqPresetButtons[i].setSelected(modeIndex == i);
        }
        if (DeviceManager.is7604()) {
            AppLog.info("===set7604EqSel= currentMode==:" + modeIndex);
            if (modeIndex >= 8 && modeIndex < 11) {
                this.eqPresetButtons[8].setSelected(true);
                this.eqPresetButtons[8].setText("User" + (modeIndex - 7));
                AppLog.info("currentMode:" + this.eqPresetButtons[8].getText());
            }
        }
    }

    /**
     * Highlights the button whose frequency equals the stored one and scrolls it to the left edge.
     * If no button matches, none stays selected.
     */
    private void selectFrequency(int frequency) {
        for (int i = 0; i < hlpHzButtonIds.length; i++) {
            this.hlpFreqButtons[i].setSelected(frequency == this.activeFrequencies[i]);
            if (frequency == this.activeFrequencies[i]) {
                this.hlpScroll.scrollTo(this.hlpFreqButtons[i].getLeft(), this.hlpFreqButtons[i].getTop());
            }
        }
    }

    /**
     * Crossover devices show the global filter index, translated by updateDspIndex. Other devices
     * show the filter type of the selected band and skip this when no band is selected (-1).
     */
    private void refreshCurrentBand() {
        if (DeviceManager.hasCrossover()) {
            updateDspIndex(DeviceManager.getSettings().getSoundEffect().getFilterIndex());
        } else if (DeviceManager.getSettings().selectedBand != -1) {
            updateDspSelection(this.eqManager.getFrequencyBands()[DeviceManager.getSettings().selectedBand].getFilterType());
        }
    }

    /**
     * Crossover devices keep one filter for the whole sound effect. Other devices store it on the
     * selected band and send that band. Either way the icon with this value is then highlighted.
     */
    private void setDspFilter(int value) {
        if (DeviceManager.hasCrossover()) {
            DeviceManager.getSettings().getSoundEffect().setFilterIndex(value);
            sendFilter();
        } else {
            this.eqManager.getBand(DeviceManager.getSettings().selectedBand).setFilterType(value);
            sendEqBand(false);
        }
        updateDspSelection(value);
    }

    /**
     * Clears the band selection, stores the preset, then redraws it and sends the preset frame.
     */
    private void setEqMode(int modeIndex) {
        AppLog.debug("set Eqmode:" + modeIndex);
        DeviceManager.getSettings().selectedBand = -1;
        DeviceManager.getSettings().selectPreset(modeIndex);
        applyEqMode(modeIndex, true);
    }

    /**
     * The preset grid exists only for non-crossover devices, so only they mark a grid item.
     */
    private void selectEqPreset(int modeIndex) {
        AppLog.info("setEQSelect:" + modeIndex);
        updateEqSelection(modeIndex);
        if (!DeviceManager.hasCrossover()) {
            this.presetAdapter.setSelected(modeIndex);
            this.presetAdapter.notifyDataSetChanged();
        }
    }

    private void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    /**
     * hpText is bound only on the Fy path, so other devices return here without touching the four
     * labels.
     */
    private void updateHlpText() {
        HlpData hlpData = DeviceManager.getSettings().getHlpData();
        AppLog.debug("==hlpData:" + hlpData);
        if (this.hpText == null) {
            return;
        }
        this.hpText.setText(hlpData.getHzHighString());
        this.lpText.setText(hlpData.getHzString());
        this.subHpText.setText(slopeText(hlpData.getHlpTypeHigh()));
        this.subLpText.setText(slopeText(hlpData.getHlpType()));
    }

    /**
     * Clears all six speak-type buttons, then selects one. Non-Fy speak type 2 also hides the
     * frequency buttons from index 6, which leaves 20 to 250 Hz of frequencies42. 7604 devices
     * select by getSpeakTypeIndex instead of the raw type.
     */
    private void updateSpeakTypeSelection() {
        this.headButton.setSelected(false);
        this.middleButton.setSelected(false);
        this.tailButton.setSelected(false);
        this.flButton.setSelected(false);
        this.frButton.setSelected(false);
        this.subButton.setSelected(false);
        int index = DeviceManager.getSettings().getHlpData().getSpeakType();
        if (DeviceManager.is7604()) {
            index = DeviceManager.getSettings().getHlpData().getSpeakType();
            AppLog.info("7604 speakType:" + index);
        }
        AppLog.debug("init type status:" + index + DeviceManager.getSettings().getHlpData());
        if (DeviceManager.isFy()) {
            updateHlpText();
        } else if (index == 2) {
            for (int i = 6; i < this.hlpFreqButtons.length; i++) {
                this.hlpFreqButtons[i].setVisibility(View.GONE);
            }
        } else {
            for (int i = 6; i < this.hlpFreqButtons.length; i++) {
                this.hlpFreqButtons[i].setVisibility(View.VISIBLE);
            }
        }
        if (DeviceManager.is7604()) {
            AppLog.info("is7604_FY2:" + index + " .. is42Way:" + DeviceManager.getSettings().getFieldSettings().isFrontMode() + ":" + DeviceManager.getSettings().getFieldSettings().getChannelMode() + " getSpeakTypeIndex()" + DeviceManager.getSettings().getSpeakTypeIndex());
            this.speakTypeButtons[DeviceManager.getSettings().getSpeakTypeIndex()].setSelected(true);
            return;
        }
        this.speakTypeButtons[index].setSelected(true);
    }

    /**
     * The one-argument form always sends the high/low-pass command.
     */
    private void setSpeakType(int type) {
        setSpeakType(type, true);
    }

    private void setSpeakType(int type, boolean sendNow) {
        AppLog.info("set speak type:" + type);
        this.hlpView.setSpeakType(type);
        if (sendNow) {
            sendHlpCommand();
        }
        refreshHlpSelection();
        updateSpeakButtons();
    }

    /**
     * Filter types 0 to 3 select pass, hpf6, hpf12 or hpf24. Any other value leaves all four
     * cleared.
     */
    private void updateFilterSelection() {
        if (DeviceManager.getSettings().getHlpData() == null) {
            return;
        }
        int filterType = DeviceManager.getSettings().getHlpData().getHlpType();
        this.passButton.setSelected(false);
        this.hpf6Button.setSelected(false);
        this.hpf12Button.setSelected(false);
        this.hpf24Button.setSelected(false);
        if (filterType == 0) {
            this.passButton.setSelected(true);
            return;
        }
        if (filterType == 1) {
            this.hpf6Button.setSelected(true);
        } else if (filterType == 2) {
            this.hpf12Button.setSelected(true);
        } else {
            if (filterType != 3) {
                return;
            }
            this.hpf24Button.setSelected(true);
        }
    }

    /**
     * Used by onCreate and onConfigurationChanged. The id table has to be filled before initViews,
     * because bindEqButtons resolves its ids against the new layout.
     */
    private void reinflateLayout() {
        setContentView(DeviceManager.isFy3() ? R.layout.activity_ap3768_eq_fy3 : R.layout.activity_ap3768_eq);
        if (!DeviceManager.is7900()) {
            for (int i = 0; i < eqIdsStd.length; i++) {
                activeEqIds[i] = eqIdsStd[i];
            }
        } else {
            for (int i = 0; i < eqIdsStd.length; i++) {
                activeEqIds[i] = eqIdsAlt[i];
            }
            ((TextView) findViewById(R.id.ap3768_dsp_eq_6)).setText(R.string.eq_sound_effect_mode_soft_text);
        }
        initViews();
    }

    /**
     * Only indices 0 to 4 are stored and move the thumb. Any other value still clears the button
     * selection. In non-front mode the left, all and right buttons are selected for positions 1, 0
     * and 2.
     */
    private void setPosition(int position) {
        AppLog.debug("set Position:" + position);
        if (position >= 0 && position < 5) {
            DeviceManager.getSettings().getFieldSettings().setPosition(position);
            updateThumbFromData();
        }
        if (this.positionButtons[0] != null) {
            for (int i = 0; i < this.positionButtons.length; i++) {
                this.positionButtons[i].setSelected(i == position);
            }
        }
        if (!DeviceManager.getSettings().getFieldSettings().isFrontMode()) {
            this.balanceLeft.setSelected(position == 1);
            this.balanceAll.setSelected(position == 0);
            this.balanceRight.setSelected(position == 2);
        }
    }

    /**
     * Used for the three-way buttons. It always sends buildPositionPacket, unlike the five-button
     * path, which uses positionCommand on non-7604 devices.
     */
    private void selectPosition(int index) {
        DeviceManager.getSettings().getFieldSettings().applyPosition(index, true);
        setPosition(index);
        MediaPlaybackManager.enqueueDelayed(DeviceManager.getSettings().getFieldSettings().buildPositionPacket());
    }

    /**
     * Moves the thumb to the stored balance (x) and fade (y). 7604 devices outside front mode keep
     * y at 0, so the thumb sits on the horizontal centre line.
     */
    private void updateThumbFromData() {
        float x;
        float y;
        if (!DeviceManager.is7604() || DeviceManager.getSettings().getFieldSettings().isFrontMode()) {
            x = DeviceManager.getSettings().getFieldSettings().getBalance();
            y = DeviceManager.getSettings().getFieldSettings().getFad();
        } else {
            x = DeviceManager.getSettings().getFieldSettings().getBalance();
            y = 0.0f;
        }
        moveThumbToCoord(x, y);
    }

    /**
     * Called by repeatHandler with the current step count, for whichever arrow key was last
     * touched.
     */
    private void repeatHold(int count) {
        repeatHlpKey(this.heldViewId, count);
    }

    /**
     * The enabled flag is stored on the channel (the gain byte of its command), then that
     * channel's command is sent.
     */
    private void setChannelEnabled(int channelIndex, int enabled) {
        DeviceManager.getSettings().getFieldSettings().getSubs()[channelIndex].setGain(enabled);
        sendChannel(channelIndex, false);
    }

    /**
     * Shows each arrow only while its scroll view can still move that way. Only one of the two
     * scroll views is non-null for the current orientation.
     */
    private void updateScrollArrows() {
        if (this.landScrollView != null) {
            AppLog.info("==eq_sound_effect_scrollciew_land:" + this.landScrollView.canScrollHorizontally(1) + "_" + this.landScrollView.canScrollHorizontally(-1));
            if (this.landScrollView.canScrollHorizontally(1)) {
                this.nextArrow.setVisibility(View.VISIBLE);
            } else {
                this.nextArrow.setVisibility(View.INVISIBLE);
            }
            if (this.landScrollView.canScrollHorizontally(-1)) {
                this.preArrow.setVisibility(View.VISIBLE);
            } else {
                this.preArrow.setVisibility(View.INVISIBLE);
            }
        }
        if (this.portraitScroll != null) {
            AppLog.info("==eq_sound_effect_scrollciew:" + this.portraitScroll.canScrollVertically(1) + "_" + this.portraitScroll.canScrollVertically(-1));
            if (this.portraitScroll.canScrollVertically(1)) {
                this.nextArrow.setVisibility(View.VISIBLE);
            } else {
                this.nextArrow.setVisibility(View.INVISIBLE);
            }
            if (this.portraitScroll.canScrollVertically(-1)) {
                this.preArrow.setVisibility(View.VISIBLE);
            } else {
                this.preArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Changes the local switch state and redraws. It sends nothing itself.
     */
    private void toggleHlp() {
        setSwitchOn(!this.switchOn);
        updateSwitchUi();
    }

    /** The channel of a bar row (0 front, 1 rear, 2 left, 3 right): the plain AP3768's are channels 2..5. */
    private static int barChannel(int row) {
        return DeviceManager.hasCrossover() ? row : row + 2;
    }

    /**
     * Sends the packet built from the field settings for one channel index from 0 to 5.
     */
    private void sendChannel(int channel, boolean sendNow) {
        if (sendNow) {
            MediaPlaybackManager.enqueueIfRoom(DeviceManager.getSettings().getFieldSettings().buildSubPacket(channel));
        } else {
            MediaPlaybackManager.enqueueDelayed(DeviceManager.getSettings().getFieldSettings().buildSubPacket(channel));
        }
    }

    /**
     * Chooses the send that matches the device family: the balance packet on 7900, the speaker
     * levels on crossover devices, and the four corner levels otherwise.
     */
    private void sendCurrent(boolean sendNow) {
        if (DeviceManager.is7900()) {
            sendSurround(sendNow);
        } else if (DeviceManager.hasCrossover()) {
            sendSpeakerLevels(sendNow);
        } else {
            sendAllLevels(sendNow);
        }
    }

    /**
     * Euclidean distance from the stored balance and fade to (x, y). For example, from (3, 4) to
     * the origin it is 5.
     */
    public double distanceTo(double x, double y) {
        double dx = DeviceManager.getSettings().getFieldSettings().getBalance() - x;
        double dy = DeviceManager.getSettings().getFieldSettings().getFad() - y;
        double result = Math.sqrt((dx * dx) + (dy * dy));
        AppLog.debug(DeviceManager.getSettings().getFieldSettings().getBalance() + "_" + DeviceManager.getSettings().getFieldSettings().getFad() + ":" + x + "_" + y + "=" + result);
        return result;
    }

    /**
     * Front is channel 0 on crossover devices and channel 2 otherwise. Only the latter has an
     * enable checkbox, so checkbox3 mirrors its gain flag.
     */
    public void updateFrontFields() {
        BalanceData.BalanceSubData data;
        if (DeviceManager.hasCrossover()) {
            data = DeviceManager.getSettings().getFieldSettings().getSubs()[0];
        } else {
            data = DeviceManager.getSettings().getFieldSettings().getSubs()[2];
            this.checkbox3.setChecked(data.getGain() == 1);
        }
        this.bottomLeftLabel1.setText(data.getVolText());
        this.bottomLeftSeek1.setProgress(data.getVol());
        this.bottomLeftLabel2.setText("" + data.getDelayText());
        this.bottomLeftSeek2.setProgress(data.getDelay());
    }

    /**
     * Rear is channel 1 on crossover devices and channel 3 otherwise, with checkbox4 mirroring the
     * latter's gain flag.
     */
    public void updateRearFields() {
        BalanceData.BalanceSubData data;
        if (DeviceManager.hasCrossover()) {
            data = DeviceManager.getSettings().getFieldSettings().getSubs()[1];
        } else {
            data = DeviceManager.getSettings().getFieldSettings().getSubs()[3];
            this.checkbox4.setChecked(data.getGain() == 1);
        }
        this.bottomRightLabel1.setText(data.getVolText());
        this.bottomRightSeek1.setProgress(data.getVol());
        this.bottomRightLabel2.setText("" + data.getDelayText());
        this.bottomRightSeek2.setProgress(data.getDelay());
    }

    /**
     * Makes the pad square with the smaller side of thumbArea. For example, 600×400 pixels gives a
     * width of 400 and a height of 400. It then rebuilds the two matrices and puts the thumb back
     * where the stored balance and fade say.
     */
    public void updateCoordinateArea() {
        AppLog.info("updataCoordinateArea widht:" + this.coordWidth + "_" + this.thumbArea.getWidth() + "_" + this.thumbArea.getHeight());
        ViewGroup.LayoutParams params = this.coordinateArea.getLayoutParams();
        params.width = this.thumbArea.getWidth() > this.thumbArea.getHeight() ? this.thumbArea.getHeight() : this.thumbArea.getWidth();
        params.height = this.thumbArea.getHeight();
        if (DeviceManager.is7604() && !DeviceManager.getSettings().getFieldSettings().isFrontMode()) {
            AppLog.info(" thumb height:" + params.height);
        }
        // Layout params are reassigned only on a real size change. Every assignment requests a new
        // layout, which runs onGlobalLayout and this method again.
        if (this.coordWidth != params.width || this.coordHeight != params.height) {
            this.coordWidth = params.width;
            this.coordHeight = params.height;
            AppLog.info("update  thumb layout:" + this.coordWidth + "_" + this.coordHeight);
            this.coordinateArea.setLayoutParams(params);
        }
        // Pixel rectangle the thumb centre can reach: the square pad inset by half the thumb on
        // each side.
        RectF thumbRect = new RectF(this.thumb.getWidth() / 2, this.thumb.getHeight() / 2, this.coordWidth - (this.thumb.getWidth() / 2), this.coordWidth - (this.thumb.getHeight() / 2));
        this.toCoordMatrix = new Matrix();
        this.toCoordMatrix.setRectToRect(this.coordRect, thumbRect, Matrix.ScaleToFit.FILL);
        this.fromCoordMatrix = new Matrix();
        this.fromCoordMatrix.setRectToRect(thumbRect, this.coordRect, Matrix.ScaleToFit.FILL);
        updateThumbFromData();
        refreshPosition();
    }

    /**
     * Linear map from srcRect to dstRect, with the input clamped into srcRect first, so a point
     * dragged past the pad edge maps to the edge value. It returns null only when a rectangle is
     * null.
     */
    PointF mapToCoord(RectF srcRect, RectF dstRect, float xIn, float yIn) {
        if (srcRect == null || dstRect == null) {
            return null;
        }
        PointF res = new PointF(0.0f, 0.0f);
        if (xIn < srcRect.left) {
            xIn = srcRect.left;
        }
        if (xIn > srcRect.right) {
            xIn = srcRect.right;
        }
        if (yIn < srcRect.top) {
            yIn = srcRect.top;
        }
        if (yIn > srcRect.bottom) {
            yIn = srcRect.bottom;
        }
        // With a 300 px pad and a 40 px thumb, the source is 20..280 and the destination is the ±7
        // pad. Pixel x 150 gives −7 + 14·130/260 = 0. Pixel y 20 gives 7, the top of the value
        // range.
        res.x = dstRect.left + (((dstRect.right - dstRect.left) * (xIn - srcRect.left)) / (srcRect.right - srcRect.left));
        res.y = dstRect.top + (((dstRect.bottom - dstRect.top) * (yIn - srcRect.top)) / (srcRect.bottom - srcRect.top));
        return res;
    }

    // Same mapping for a source rect whose y axis points up (top > bottom).
    PointF mapFromInverted(RectF srcRect, RectF dstRect, float xIn, float yIn) {
        if (srcRect == null || dstRect == null) {
            return null;
        }
        PointF res = new PointF(0.0f, 0.0f);
        if (xIn < srcRect.left) {
            xIn = srcRect.left;
        }
        if (xIn > srcRect.right) {
            xIn = srcRect.right;
        }
        // Clamps y between bottom and top because the source's top is the larger value. Coordinate
        // (0, 7) on the ±7 pad with a 300 px square and a 40 px thumb maps to pixel centre (150,
        // 20).
        if (yIn > srcRect.top) {
            yIn = srcRect.top;
        }
        if (yIn < srcRect.bottom) {
            yIn = srcRect.bottom;
        }
        res.x = dstRect.left + (((dstRect.right - dstRect.left) * (xIn - srcRect.left)) / (srcRect.right - srcRect.left));
        res.y = dstRect.top + (((dstRect.bottom - dstRect.top) * (yIn - srcRect.top)) / (srcRect.bottom - srcRect.top));
        return res;
    }

    /**
     * Binds every view of the newly inflated layout and configures it for the device family. Later
     * steps depend on earlier ones: the pad must be bound before updateCoordinateArea,
     * bindHlpViews before initSecondaryViews, and selectBottomTab comes last so it can show a
     * panel that is fully set up.
     */
    public void initViews() {
        this.eqManager = DeviceManager.getInstance();
        this.coordWidth = 0.0f;
        this.backImage = (ImageView) findViewById(R.id.back_image);
        this.mainLayout = (ConstraintLayout) findViewById(R.id.ap3768_layout);
        MediaPlaybackManager.applyBackground(this.mainLayout, getResources().getConfiguration().orientation);
        this.statusRow = (LinearLayout) findViewById(R.id.ap3768_status);
        this.statusRow1 = (LinearLayout) findViewById(R.id.ap3768_status1);
        this.statusRow2 = (LinearLayout) findViewById(R.id.ap3768_status2);
        this.statusRow3 = (LinearLayout) findViewById(R.id.ap3768_status3);
        this.balancePositionLayout = (ConstraintLayout) findViewById(R.id.eq_balance_position);
        this.statusEqRow = (LinearLayout) findViewById(R.id.ap3768_status_eq);
        this.bdFrame = (FrameLayout) findViewById(R.id.framelay_bd);
        this.gainFrame = (FrameLayout) findViewById(R.id.framelay_gain);
        this.leftImage = (ImageView) findViewById(R.id.ap3768_left_imageview);
        this.rightImage = (ImageView) findViewById(R.id.ap3768_right_imageview);
        this.topImage = (ImageView) findViewById(R.id.ap3768_top_imageview);
        this.bottomImage = (ImageView) findViewById(R.id.ap3768_bottom_imageview);
        this.leftImage.setOnClickListener(this);
        this.rightImage.setOnClickListener(this);
        this.topImage.setOnClickListener(this);
        this.bottomImage.setOnClickListener(this);
        this.backImage.setOnClickListener(this);
        this.balanceModeSpinner = (Spinner) findViewById(R.id.sp_balance_mode);
        this.balanceModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int pos, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        // 7900 devices use a ±7 pad moved with four arrow images. They have no position buttons or
        // status rows.
        if (DeviceManager.is7900()) {
            this.coordRect = new RectF(-7.0f, 7.0f, 7.0f, -7.0f);
            this.statusRow.setVisibility(View.GONE);
            this.statusRow1.setVisibility(View.GONE);
            this.statusRow2.setVisibility(View.GONE);
            this.statusRow3.setVisibility(View.GONE);
            this.balancePositionLayout.setVisibility(View.GONE);
            this.leftImage.setVisibility(View.VISIBLE);
            this.rightImage.setVisibility(View.VISIBLE);
            this.topImage.setVisibility(View.VISIBLE);
            this.bottomImage.setVisibility(View.VISIBLE);
            this.balanceModeSpinner.setVisibility(View.INVISIBLE);
            if (DeviceManager.hasSerialNumbers()) {
                findViewById(R.id.ap2768_name_sn).setVisibility(View.VISIBLE);
            }
        } else {
            this.statusRow1.setVisibility(View.VISIBLE);
            if (DeviceManager.hasCrossover()) {
                this.balanceModeSpinner.setVisibility(View.INVISIBLE);
                this.bdFrame.setVisibility(View.GONE);
                this.gainFrame.setVisibility(View.GONE);
                this.statusRow.setVisibility(View.GONE);
                this.statusRow1.setVisibility(View.GONE);
                this.coordRect = new RectF(-7.0f, 7.0f, 7.0f, -7.0f);
            } else {
                this.balanceModeSpinner.setVisibility(View.INVISIBLE);
                this.bdFrame.setVisibility(View.VISIBLE);
                this.gainFrame.setVisibility(View.VISIBLE);
                this.statusRow.setVisibility(View.VISIBLE);
                // Plain AP3768-style devices use a ±25 pad, the range applyCornerLevels works in.
                this.coordRect = new RectF(-25.0f, 25.0f, 25.0f, -25.0f);
            }
            findViewById(R.id.ap2768_name_sn).setVisibility(View.GONE);
            this.statusRow2.setVisibility(View.VISIBLE);
            this.statusRow3.setVisibility(View.VISIBLE);
            this.leftImage.setVisibility(View.GONE);
            this.rightImage.setVisibility(View.GONE);
            this.topImage.setVisibility(View.GONE);
            this.bottomImage.setVisibility(View.GONE);
            if (DeviceManager.hasCrossover()) {
                this.statusRow1.setVisibility(View.GONE);
                this.statusEqRow.setVisibility(View.VISIBLE);
                if (DeviceManager.isFy()) {
                    this.statusRow2.setVisibility(View.GONE);
                    this.statusRow3.setVisibility(View.GONE);
                    this.balancePositionLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < positionIds.length; i++) {
                        this.positionButtons[i] = (Button) findViewById(positionIds[i]);
                        this.positionButtons[i].setOnClickListener(this);
                    }
                    this.balanceLeft = (Button) findViewById(R.id.position_left);
                    this.balanceRight = (Button) findViewById(R.id.position_right);
                    this.balanceAll = (Button) findViewById(R.id.position_all_3way);
                    this.balanceButtons[0] = this.balanceLeft;
                    this.balanceButtons[1] = this.balanceAll;
                    this.balanceButtons[2] = this.balanceRight;
                    this.balanceLeft.setOnClickListener(this);
                    this.balanceRight.setOnClickListener(this);
                    this.balanceAll.setOnClickListener(this);
                } else {
                    this.balancePositionLayout.setVisibility(View.GONE);
                }
            }
        }
        this.thumbArea = (LinearLayout) findViewById(R.id.ap3768);
        this.thumb = (ImageView) findViewById(R.id.ap3768_thumb);
        // 7604 devices do not drag the thumb. Their balance is changed through the position and
        // balance buttons instead.
        if (!DeviceManager.is7604()) {
            this.thumb.setOnTouchListener(this.thumbDragListener);
        }
        this.coordinateArea = (LinearLayout) findViewById(R.id.ap3768_coordinate_area);
        // Cleared before initSeekBars repopulates it, since the previous layout's rows belonged to
        // the views just replaced.
        this.seekBarRows.clear();
        this.frequencyDataLayout = (LinearLayout) findViewById(R.id.frequency_data_layout);
        initSeekBars();
        this.shieldText = (TextView) findViewById(R.id.ap3768_imget_shield);
        this.shieldText.setOnClickListener(this);
        this.resetText = (TextView) findViewById(R.id.eq_buttom_reset);
        this.balanceText = (TextView) findViewById(R.id.eq_buttom_balance);
        this.balanceTab = (LinearLayout) findViewById(R.id.eq_buttom_balance_layout);
        this.dspText = (TextView) findViewById(R.id.eq_buttom_dsp);
        this.dspTab = (LinearLayout) findViewById(R.id.eq_buttom_dsp_layout);
        this.soundEffectText = (TextView) findViewById(R.id.eq_buttom_sound_effect);
        this.soundEffectTab = (LinearLayout) findViewById(R.id.eq_buttom_sound_effect_layout);
        this.hlpfText = (TextView) findViewById(R.id.eq_buttom_sound_hlpf);
        this.hlpfTab = (LinearLayout) findViewById(R.id.eq_buttom_sound_hlpf_layout);
        this.surroundText = (TextView) findViewById(R.id.eq_buttom_surround);
        this.surroundTab = (LinearLayout) findViewById(R.id.eq_buttom_surround_layout);
        this.positionContent = (LinearLayout) findViewById(R.id.lay_position_content);
        if (DeviceManager.isFy()) {
            this.resetText.setText(R.string.eq_buttom_restore_text);
            this.surroundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_delay, 0, 0);
            this.surroundText.setText(R.string.eq_progressbar_1);
            this.surroundView = new SpeakerSettingsView(this.positionContent, this);
        } else {
            this.surroundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_surround, 0, 0);
        }
        this.surroundSpace = (TextView) findViewById(R.id.eq_buttom_surround_space);
        this.surroundText.setOnClickListener(this);
        this.resetText.setOnClickListener(this);
        this.balanceText.setOnClickListener(this);
        this.dspText.setOnClickListener(this);
        this.hlpfText.setOnClickListener(this);
        this.soundEffectText.setOnClickListener(this);
        this.soundEffectPanel = (LinearLayout) findViewById(R.id.eq_sound_effect_layout);
        this.soundEffectPanel.setVisibility(View.GONE);
        this.hlpPanel = (LinearLayout) findViewById(R.id.eq_dsp_hlp_layout);
        this.dspPanel = (LinearLayout) findViewById(R.id.eq_dsp_layout);
        this.balancePanel = (LinearLayout) findViewById(R.id.eq_balance_layout);
        this.surroundPanel = (LinearLayout) findViewById(R.id.eq_sourround_layout);
        this.boosterLayout = (ConstraintLayout) findViewById(R.id.lay_booster);
        this.topLeftLabel1 = (TextView) findViewById(R.id.eq_top_left_1);
        this.topLeftLabel2 = (TextView) findViewById(R.id.eq_top_left_2);
        this.bottomLeftLabel1 = (TextView) findViewById(R.id.eq_bottom_left_1);
        this.bottomLeftLabel2 = (TextView) findViewById(R.id.eq_bottom_left_2);
        this.topRightLabel1 = (TextView) findViewById(R.id.eq_top_right_1);
        this.topRightLabel2 = (TextView) findViewById(R.id.eq_top_right_2);
        this.bottomRightLabel1 = (TextView) findViewById(R.id.eq_bottom_right_1);
        this.bottomRightLabel2 = (TextView) findViewById(R.id.eq_bottom_right_2);
        this.topLeftSeek1 = (VerticalSeekBar) findViewById(R.id.eq_top_left_progressbar1);
        this.topLeftSeek2 = (VerticalSeekBar) findViewById(R.id.eq_top_left_progressbar2);
        this.bottomLeftSeek1 = (VerticalSeekBar) findViewById(R.id.eq_bottom_left_progressbar1);
        this.bottomLeftSeek2 = (VerticalSeekBar) findViewById(R.id.eq_bottom_left_progressbar2);
        this.topRightSeek1 = (VerticalSeekBar) findViewById(R.id.eq_top_right_progressbar1);
        this.topRightSeek2 = (VerticalSeekBar) findViewById(R.id.eq_top_right_progressbar2);
        this.bottomRightSeek1 = (VerticalSeekBar) findViewById(R.id.eq_bottom_right_progressbar1);
        this.bottomRightSeek2 = (VerticalSeekBar) findViewById(R.id.eq_bottom_right_progressbar2);
        if (DeviceManager.hasCrossover()) {
            this.surroundText.setVisibility(View.VISIBLE);
            this.surroundTab.setVisibility(View.VISIBLE);
            this.surroundSpace.setVisibility(View.VISIBLE);
            // Crossover bars run 0 to 24 for level, shown as −12 to +12 dB by onBarProgress, and 0
            // to 18 for delay.
            this.topLeftSeek1.setMax(24);
            this.topLeftSeek2.setMax(18);
            this.bottomLeftSeek1.setMax(24);
            this.bottomLeftSeek2.setMax(18);
            this.topRightSeek1.setMax(24);
            this.topRightSeek2.setMax(18);
            this.bottomRightSeek1.setMax(24);
            this.bottomRightSeek2.setMax(18);
            this.hlpfText.setVisibility(View.VISIBLE);
            this.hlpfTab.setVisibility(View.VISIBLE);
            AppLog.debug("show hlpf");
        } else {
            this.surroundText.setVisibility(View.GONE);
            this.surroundTab.setVisibility(View.GONE);
            this.surroundSpace.setVisibility(View.GONE);
            AppLog.debug("hide hlpf");
            this.hlpfText.setVisibility(View.GONE);
            this.hlpfTab.setVisibility(View.GONE);
            this.soundEffectText.setVisibility(View.VISIBLE);
            this.soundEffectTab.setVisibility(View.VISIBLE);
        }
        this.topLeftSeek1.setOnSeekBarChangeListener(this);
        this.topLeftSeek2.setOnSeekBarChangeListener(this);
        this.bottomLeftSeek1.setOnSeekBarChangeListener(this);
        this.bottomLeftSeek2.setOnSeekBarChangeListener(this);
        this.topRightSeek1.setOnSeekBarChangeListener(this);
        this.topRightSeek2.setOnSeekBarChangeListener(this);
        this.bottomRightSeek1.setOnSeekBarChangeListener(this);
        this.bottomRightSeek2.setOnSeekBarChangeListener(this);
        this.compressValueText = (TextView) findViewById(R.id.tv_compress_value);
        this.sb1ValueText = (TextView) findViewById(R.id.tv_sb1_value);
        this.sb2ValueText = (TextView) findViewById(R.id.tv_sb2_value);
        this.loudnessSwitch = (ImageView) findViewById(R.id.img_equal_loudness_sw);
        this.loudnessSwitch2 = (ImageView) findViewById(R.id.img_equal_loudness_sw2);
        this.surroundSwitch = (ImageView) findViewById(R.id.img_sourround_sw);
        this.sb1Switch = (ImageView) findViewById(R.id.img_equal_sb1_sw);
        this.sb2Switch = (ImageView) findViewById(R.id.img_equal_sb2_sw);
        this.compressorSeek = (VerticalSeekBar) findViewById(R.id.eq_dynamic_comp);
        this.sub2Text = (TextView) findViewById(R.id.tv_sub2);
        this.sub1Text = (TextView) findViewById(R.id.tv_sub1);
        if (DeviceManager.hasCenterChannel()) {
            this.sub1Text.setText("SUB");
            this.sub2Text.setText("CENTER");
        }
        this.compressorSeek.setOnSeekBarChangeListener(this);
        this.compressorSeek.setProgress(DeviceManager.getSettings().getSoundEffect().getCompressor());
        this.sb1Seek = (VerticalSeekBar) findViewById(R.id.eq_sb1);
        this.sb1Seek.setOnSeekBarChangeListener(this);
        this.sb1Seek.setProgress(DeviceManager.getSettings().getSoundEffect().getSubBass1());
        this.sb2Seek = (VerticalSeekBar) findViewById(R.id.eq_sb2);
        this.sb2Seek.setOnSeekBarChangeListener(this);
        this.sb2Seek.setProgress(DeviceManager.getSettings().getSoundEffect().getSubBass2());
        this.loudnessSwitch.setOnClickListener(this);
        this.loudnessSwitch2.setOnClickListener(this);
        this.surroundSwitch.setOnClickListener(this);
        this.sb1Switch.setOnClickListener(this);
        this.sb2Switch.setOnClickListener(this);
        // The sound-effect settings get this activity and the loudness and sub-bass views, so they
        // can update those views themselves.
        DeviceManager.getSettings().getSoundEffect().attach(this);
        // Non-7604 Fy devices use the second loudness switch. The others use the first and hide
        // the second switch's row.
        if (DeviceManager.isFy() && !DeviceManager.is7604()) {
            DeviceManager.getSettings().getSoundEffect().bindLoudnessViews(this.compressValueText, this.surroundSwitch, this.loudnessSwitch2);
        } else {
            DeviceManager.getSettings().getSoundEffect().bindLoudnessViews(this.compressValueText, this.surroundSwitch, this.loudnessSwitch);
            findViewById(R.id.lay_loudness_sw2).setVisibility(View.GONE);
        }
        DeviceManager.getSettings().getSoundEffect().bindSubBassViews(this.sb1ValueText, this.sb2ValueText, this.sb1Switch, this.sb2Switch, this.sb1Seek, this.sb2Seek);
        this.checkbox1 = (CheckBox) findViewById(R.id.eq_checbox_1);
        this.checkbox2 = (CheckBox) findViewById(R.id.eq_checbox_2);
        this.checkbox3 = (CheckBox) findViewById(R.id.eq_checbox_3);
        this.checkbox4 = (CheckBox) findViewById(R.id.eq_checbox_4);
        if (DeviceManager.hasCrossover()) {
            this.checkbox1.setVisibility(View.INVISIBLE);
            this.checkbox2.setVisibility(View.INVISIBLE);
            this.checkbox3.setVisibility(View.INVISIBLE);
            this.checkbox4.setVisibility(View.INVISIBLE);
        } else {
            this.checkbox1.setOnCheckedChangeListener(this);
            this.checkbox2.setOnCheckedChangeListener(this);
            this.checkbox3.setOnCheckedChangeListener(this);
            this.checkbox4.setOnCheckedChangeListener(this);
        }
        // Redraws the channel bars from stored gains, with keepStored true so nothing is
        // recomputed from the thumb.
        if (!DeviceManager.is7900()) {
            applyModeLevels(true);
        } else {
            AppLog.info(" ==config 7900..." + DeviceManager.getInstance().isDspSupported());
            // A 7900 with DSP opens on the DSP tab and hides the sound-effect tab. Without DSP it
            // opens on the sound-effect tab instead. selectedTab is overwritten in both cases.
            if (DeviceManager.getInstance().isDspSupported()) {
                this.soundEffectPanel.setVisibility(View.GONE);
                this.soundEffectText.setVisibility(View.GONE);
                this.soundEffectTab.setVisibility(View.GONE);
                this.dspPanel.setVisibility(View.VISIBLE);
                selectedTab = R.id.eq_buttom_dsp;
                if (DeviceManager.isLite()) {
                    this.dspText.setVisibility(View.GONE);
                    this.dspTab.setVisibility(View.GONE);
                    this.balanceText.setVisibility(View.GONE);
                    this.balanceTab.setVisibility(View.GONE);
                }
            } else {
                this.dspText.setVisibility(View.GONE);
                this.dspTab.setVisibility(View.GONE);
                this.dspPanel.setVisibility(View.GONE);
                this.soundEffectPanel.setVisibility(View.VISIBLE);
                selectedTab = R.id.eq_buttom_sound_effect;
            }
        }
        // The preset list must exist before the adapter is built on it. It is filled only once and
        // reused across reinflation.
        ensureEqItems();
        this.presetGrid = (GridView) findViewById(R.id.ap3768_grisview);
        this.presetAdapter = new ImageGridAdapter(this, this.presetItems, null);
        this.presetGrid.setAdapter(this.presetAdapter);
        this.presetGrid.setOnItemClickListener(this);
        // Nine slots indexed by filter value. Slots 5 and 6 have no icon and stay null, so every
        // loop over them skips nulls.
        this.dspIcons = new ImageView[9];
        this.dspIcons[0] = (ImageView) findViewById(R.id.ap3768_dsp_imget_ls);
        this.dspIcons[1] = (ImageView) findViewById(R.id.ap3768_dsp_imget_perk);
        this.dspIcons[2] = (ImageView) findViewById(R.id.ap3768_dsp_imget_hs);
        this.dspIcons[3] = (ImageView) findViewById(R.id.ap3768_dsp_imget_blpf);
        this.dspIcons[4] = (ImageView) findViewById(R.id.ap3768_dsp_imget_bhpf);
        this.dspIcons[7] = (ImageView) findViewById(R.id.ap3768_dsp_imget_hc);
        this.dspIcons[8] = (ImageView) findViewById(R.id.ap3768_dsp_imget_lc);
        for (int i = 0; i < this.dspIcons.length; i++) {
            if (this.dspIcons[i] != null) {
                this.dspIcons[i].setOnClickListener(this);
            }
        }
        this.eqIcon = (ImageView) findViewById(R.id.ap3768_dsp_imget_eq);
        this.gainIcon = (ImageView) findViewById(R.id.ap3768_dsp_imget_gain);
        this.eqIcon.setOnClickListener(this);
        this.gainIcon.setOnClickListener(this);
        this.minScaleText = (TextView) findViewById(R.id.min_scale);
        this.maxScaleText = (TextView) findViewById(R.id.max_scale);
        this.preArrow = (ImageView) findViewById(R.id.ap3768_pre);
        this.nextArrow = (ImageView) findViewById(R.id.ap3768_next);
        this.preArrow.setOnClickListener(this);
        this.nextArrow.setOnClickListener(this);
        this.topRow = (LinearLayout) findViewById(R.id.ap3768_layout_top);
        this.bottomRow = (LinearLayout) findViewById(R.id.ap3768_layout_bottom);
        this.loudSwitchRow = (LinearLayout) findViewById(R.id.eq3_loud_switch);
        this.loudShowImage = (ImageView) findViewById(R.id.eq3_loud_show);
        this.loudShowImage.setOnClickListener(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.show7900Text = (TextView) findViewById(R.id.show_7900);
            this.isPortrait = false;
            this.portraitScroll = null;
            this.landScrollView = (HorizontalScrollView) findViewById(R.id.eq_sound_effect_scrollciew_land);
            AppLog.info("eq_sound_effect_scrollciew_land:" + this.landScrollView.canScrollHorizontally(4) + "_" + this.landScrollView.canScrollHorizontally(8));
            this.landScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Keeps the scroll position in shared settings, where the arrow buttons read
                    // it as their starting point.
                    DeviceManager.getSettings().scrollOffset = scrollX;
                    if (scrollX <= 0) {
                        if (AP3768EQActivity.this.preArrow.getVisibility() != View.INVISIBLE) {
                            AP3768EQActivity.this.preArrow.setVisibility(View.INVISIBLE);
                        }
                        if (AP3768EQActivity.this.nextArrow.getVisibility() != View.VISIBLE) {
                            AP3768EQActivity.this.nextArrow.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    // The end of the scroll range is the content width minus the viewport width.
                    // At that exact value only the previous arrow is shown.
                    if (scrollX == AP3768EQActivity.this.frequencyDataLayout.getWidth() - AP3768EQActivity.this.landScrollView.getWidth()) {
                        if (AP3768EQActivity.this.preArrow.getVisibility() != View.VISIBLE) {
                            AP3768EQActivity.this.preArrow.setVisibility(View.VISIBLE);
                        }
                        if (AP3768EQActivity.this.nextArrow.getVisibility() != View.INVISIBLE) {
                            AP3768EQActivity.this.nextArrow.setVisibility(View.INVISIBLE);
                            return;
                        }
                        return;
                    }
                    if (AP3768EQActivity.this.preArrow.getVisibility() != View.VISIBLE) {
                        AP3768EQActivity.this.preArrow.setVisibility(View.VISIBLE);
                    }
                    if (AP3768EQActivity.this.nextArrow.getVisibility() != View.VISIBLE) {
                        AP3768EQActivity.this.nextArrow.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (!DeviceManager.is7900()) {
                this.loudSwitchRow.setVisibility(View.GONE);
                this.show7900Text.setVisibility(View.GONE);
            } else {
                this.loudSwitchRow.setVisibility(View.VISIBLE);
                this.show7900Text.setVisibility(View.VISIBLE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 7900 portrait gives the top row, pad and bottom row layout weights of 27, 40 and 18.
            if (DeviceManager.is7900()) {
                LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams) this.topRow.getLayoutParams();
                topParam.weight = 27.0f;
                this.topRow.setLayoutParams(topParam);
                LinearLayout.LayoutParams centerParam = (LinearLayout.LayoutParams) this.thumbArea.getLayoutParams();
                centerParam.weight = 40.0f;
                this.thumbArea.setLayoutParams(centerParam);
                LinearLayout.LayoutParams bottomParam = (LinearLayout.LayoutParams) this.bottomRow.getLayoutParams();
                bottomParam.weight = 18.0f;
                this.bottomRow.setLayoutParams(bottomParam);
            }
            this.isPortrait = true;
            this.landScrollView = null;
            this.portraitScroll = (ScrollView) findViewById(R.id.eq_sound_effect_scrollciew);
            AppLog.info("eq_sound_effect_scrollciew:" + this.portraitScroll.canScrollVertically(2) + "_" + this.portraitScroll.canScrollVertically(1));
            this.portraitScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    DeviceManager.getSettings().scrollOffset = scrollY;
                    if (scrollY <= 0) {
                        if (AP3768EQActivity.this.preArrow.getVisibility() != View.INVISIBLE) {
                            AP3768EQActivity.this.preArrow.setVisibility(View.INVISIBLE);
                        }
                        if (AP3768EQActivity.this.nextArrow.getVisibility() != View.VISIBLE) {
                            AP3768EQActivity.this.nextArrow.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    // Portrait version of the end test, using heights.
                    if (scrollY == AP3768EQActivity.this.frequencyDataLayout.getHeight() - AP3768EQActivity.this.portraitScroll.getHeight()) {
                        if (AP3768EQActivity.this.preArrow.getVisibility() != View.VISIBLE) {
                            AP3768EQActivity.this.preArrow.setVisibility(View.VISIBLE);
                        }
                        if (AP3768EQActivity.this.nextArrow.getVisibility() != View.INVISIBLE) {
                            AP3768EQActivity.this.nextArrow.setVisibility(View.INVISIBLE);
                            return;
                        }
                        return;
                    }
                    if (AP3768EQActivity.this.preArrow.getVisibility() != View.VISIBLE) {
                        AP3768EQActivity.this.preArrow.setVisibility(View.VISIBLE);
                    }
                    if (AP3768EQActivity.this.nextArrow.getVisibility() != View.VISIBLE) {
                        AP3768EQActivity.this.nextArrow.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (!DeviceManager.is7900()) {
                this.loudSwitchRow.setVisibility(View.INVISIBLE);
            } else {
                this.loudSwitchRow.setVisibility(View.VISIBLE);
            }
        }
        // The loudness image reflects the stored state (1 is on). Clicking it toggles the state in
        // onClick.
        this.loudShowImage.setImageResource(DeviceManager.getSettings().getLoudness() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        updateSeekBarVisibility();
        bindHlpViews();
        selectEqPreset(DeviceManager.getSettings().getEqMode());
        updateDspLabels();
        updateCoordinateArea();
        // Message 0 does no repeat work. It only makes repeatHandler refresh the scroll arrows
        // after half a second, once the rows have been laid out.
        this.repeatHandler.sendEmptyMessageDelayed(0, 500L);
        initSecondaryViews();
        selectBottomTab(selectedTab);
    }

    /**
     * Converts a thumb centre in pixels to pad coordinates. The square's bottom is also
     * coordWidth. For example, the centre of a 300 px pad maps to (0, 0).
     */
    PointF thumbToCoord(float thumbX, float thumbY) {
        return mapToCoord(new RectF(this.thumb.getWidth() / 2, this.thumb.getHeight() / 2, this.coordWidth - (this.thumb.getWidth() / 2), this.coordWidth - (this.thumb.getHeight() / 2)), this.coordRect, thumbX, thumbY);
    }

    /**
     * Fills the preset list only once, since it survives reinflation. Non-7900 devices use the Alt
     * strings and icons, the 7900 the standard ones. 7900 without DSP support shows only the first
     * 8 presets, omitting the user preset.
     */
    public void ensureEqItems() {
        if (this.presetItems.size() == 0) {
            int count;
            if (!DeviceManager.is7900()) {
                for (int i = 0; i < this.stringsAlt.length; i++) {
                    this.presetItems.add(new EqItem(this.stringsAlt[i], this.preIconsAlt[i], this.runIconsAlt[i]));
                }
                return;
            }
            if (this.eqManager.isDspSupported()) {
                count = this.stringsStd.length;
            } else {
                count = 8;
            }
            AppLog.info(" list len:" + count + " platformType:" + DeviceManager.getChipType());
            for (int i = 0; i < count; i++) {
                this.presetItems.add(new EqItem(this.stringsStd[i], this.preIconsStd[i], this.runIconsStd[i]));
            }
        }
    }

    /**
     * The filter command is built by the sound-effect settings from the filter index stored by
     * setDspFilter.
     */
    public void sendFilter() {
        MediaPlaybackManager.enqueueDelayed(DeviceManager.getSettings().getSoundEffect().getFilterCommand());
    }

    /**
     * Inflates one row per frequency band into frequencyDataLayout. seekBarRows is cleared and old
     * rows are removed from the layout first.
     */
    public void initSeekBars() {
        int n = this.eqManager.getFrequencyBands().length;
        AppLog.info("==============init  initSeekBar len:" + n + " data len:" + this.seekBarRows.size());
        this.seekBarRows.clear();
        this.frequencyDataLayout.removeAllViews();
        for (int i = 0; i < n; i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // DSP5301 devices inflate a different row layout with the same view ids.
            View row = inflater.inflate(DeviceManager.isDsp5301() ? R.layout.dsp5301_seekbar : R.layout.ap3768_seekbar, null);
            // The row's layout params exist only after addView below gives it a parent, so sizing
            // is posted. Portrait rows fill the width and stack down, while landscape rows fill
            // the height and line up sideways.
            row.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
                    if (AP3768EQActivity.this.isPortrait) {
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    }
                    row.setLayoutParams(params);
                }
            });
            SeekBarHolder holder = new SeekBarHolder();
            holder.seekBar = (VerticalSeekBar) row.findViewById(R.id.ap3768_seekbar);
            holder.nameText = (TextView) row.findViewById(R.id.ap2768_name);
            holder.serialText = (TextView) row.findViewById(R.id.ap2768_serialnumber);
            holder.showText = (TextView) row.findViewById(R.id.ap2768_show);
            holder.shieldText = (TextView) row.findViewById(R.id.ap3768_shield);
            holder.layout = (LinearLayout) row.findViewById(R.id.ap3768_layout1);
            holder.nameQText = (TextView) row.findViewById(R.id.ap2768_name_q);
            this.seekBarRows.add(holder);
            bindSeekBarRow(i, holder);
            // A one-element array so the listener can both read and update this row's last sent
            // value.
            final int[] lastSeekValue = {0};
            final int band = i;
            holder.seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekBarListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                    // Every change counts, user or programmatic, but only user changes to a new
                    // value are stored and sent below.
                    AP3768EQActivity.this.lastSeekTime = System.currentTimeMillis();
                    if (fromUser && lastSeekValue[0] != progress) {
                        lastSeekValue[0] = progress;
                        AppLog.debug(" progress max:" + seekBar.getMax() + " :" + progress);
                        // While a preset is active, moving a band redraws the preset selection
                        // without sending the preset frame.
                        if (DeviceManager.getSettings().isPresetMode()) {
                            applyEqMode(DeviceManager.getSettings().getEqMode(), false);
                        }
                        if (DeviceManager.hasCrossover()) {
                            AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].setGainValue(progress);
                            // Display offsets match each range: crossover shows progress −
                            // gainCenter/2, 7900 shows −12 to +12, AP3768 value mode 0 shows 1 to
                            // 120, and gain mode shows −24 to +24. For example, progress 30 in
                            // gain mode shows 6.
                            holder.showText.setText((progress - (EqData.gainCenter / 2)) + "");
                        } else if (DeviceManager.is7900()) {
                            holder.showText.setText((progress - 12) + "");
                            AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].setGainValue(progress);
                        } else if (DeviceManager.getSettings().valueMode == 0) {
                            holder.showText.setText((progress + 1) + "");
                            AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].setEqValue(progress);
                        } else {
                            holder.showText.setText((progress - 24) + "");
                            AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].setGainValue(progress);
                        }
                        // sendEqBand sends the selected band. onStartTracking has already made
                        // this row's band the selected one.
                        sendEqBand(true);
                    }
                }

                @Override
                public void onStartTracking(VerticalSeekBar seekBar) {
                    if (DeviceManager.getSettings().selectedBand != band) {
                        DeviceManager.getSettings().selectedBand = band;
                        updateBandSelection();
                    }
                }

                @Override
                public void onStopTracking(VerticalSeekBar seekBar) {
                    // On release the last value is written again and sent on the deferred path, so
                    // the final level is queued even if an immediate send was skipped during the
                    // drag.
                    if (DeviceManager.hasCrossover()) {
                        holder.showText.setText((lastSeekValue[0] - (EqData.gainCenter / 2)) + "");
                        AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].setGainValue(lastSeekValue[0]);
                    } else if (DeviceManager.is7900()) {
                        holder.showText.setText((lastSeekValue[0] - 12) + "");
                        AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].setGainValue(lastSeekValue[0]);
                    } else if (DeviceManager.getSettings().valueMode == 0) {
                        holder.showText.setText((lastSeekValue[0] + 1) + "");
                        AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].setEqValue(lastSeekValue[0]);
                    } else {
                        holder.showText.setText((lastSeekValue[0] - 24) + "");
                        AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].setGainValue(lastSeekValue[0]);
                    }
                    sendEqBand(false);
                }
            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On 7604 devices tapping the band name opens the frequency keypad (type 1)
                    // for this band. On the others it only selects the band.
                    if (DeviceManager.is7604()) {
                        AP3768EQActivity.this.bandPicker.show(1, AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].getFreq(), band);
                    } else if (DeviceManager.getSettings().selectedBand != band) {
                        DeviceManager.getSettings().selectedBand = band;
                        updateBandSelection();
                    }
                }
            });
            // Only Fy rows show a Q label. Tapping it opens the keypad as type 0 to edit this
            // band's Q.
            if (DeviceManager.isFy()) {
                holder.nameQText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AP3768EQActivity.this.bandPicker.show(0, AP3768EQActivity.this.eqManager.getEqData().getFreqDatas()[band].getQValue(), band);
                    }
                });
            }
            // Consumes taps on the row's shield overlay so they do not reach the row beneath.
            holder.shieldText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            this.frequencyDataLayout.addView(row);
        }
    }

    /**
     * The balance packet is built by the field settings from the stored balance and fade.
     */
    public void sendSurround(boolean sendNow) {
        if (sendNow) {
            MediaPlaybackManager.enqueueIfRoom(DeviceManager.getSettings().getFieldSettings().buildBalancePacket());
        } else {
            MediaPlaybackManager.enqueueDelayed(DeviceManager.getSettings().getFieldSettings().buildBalancePacket());
        }
    }

    /**
     * Balance and fade in −7..7 are offset by 7 into 0..14 before being written to bytes 3 and 4.
     * For example, balance −3 is sent as 4.
     */
    public void sendBalanceFade(boolean sendNow) {
        BalanceData data = DeviceManager.getSettings().getFieldSettings();
        byte[] cmd = MediaPlaybackManager.lengthFrame;
        cmd[3] = (byte) (((byte) ((int) data.getBalance())) + 7);
        cmd[4] = (byte) (((byte) ((int) data.getFad())) + 7);
        AppLog.debug("Blance Fad:" + cmd[3] + "_" + cmd[4]);
        if (sendNow) {
            MediaPlaybackManager.enqueueIfRoom(cmd);
        } else {
            MediaPlaybackManager.enqueueDelayed(cmd);
        }
    }

    /**
     * Non-Fy crossover devices recompute the four channel levels from the thumb and send them all.
     * Fy devices send only the balance and fade values.
     */
    public void sendSpeakerLevels(boolean sendNow) {
        if (!DeviceManager.isFy()) {
            applyBalanceLevels(false);
            sendBalanceLevels(sendNow);
            return;
        }
        sendBalanceFade(sendNow);
    }

    /**
     * Fills the corner-levels template (infoFrame) bytes 3..6 with channels 2..5, the four corners computed by
     * applyCornerLevels.
     */
    public void sendCornerLevels(boolean sendNow) {
        BalanceData.BalanceSubData[] data = DeviceManager.getSettings().getFieldSettings().getSubs();
        byte[] cmd = MediaPlaybackManager.infoFrame;
        cmd[3] = (byte) data[2].getVol();
        cmd[4] = (byte) data[3].getVol();
        cmd[5] = (byte) data[4].getVol();
        cmd[6] = (byte) data[5].getVol();
        if (sendNow) {
            MediaPlaybackManager.enqueueIfRoom(cmd);
        } else {
            MediaPlaybackManager.enqueueDelayed(cmd);
        }
    }

    /**
     * Recomputes the corner levels from the current thumb position before sending, so the frame
     * matches the thumb.
     */
    public void sendAllLevels(boolean sendNow) {
        applyCornerLevels(false);
        sendCornerLevels(sendNow);
    }

    /**
     * Sends whichever band is currently selected. Callers set selectedBand first, because nothing
     * here checks it for −1.
     */
    public void sendEqBand(boolean sendNow) {
        EqData.FreqData data = this.eqManager.getBand(DeviceManager.getSettings().selectedBand);
        AppLog.debug("cmd eq:" + data);
        if (sendNow) {
            MediaPlaybackManager.enqueueIfRoom(data.buildCmd());
        } else {
            MediaPlaybackManager.enqueueDelayed(data.buildCmd());
        }
    }

    /**
     * Redraws every panel from the settings after a reset. Non-7604 devices also reset the stored
     * preset and equalisers here, while 7604 devices do their per-panel reset in selectBottomTab.
     * The thumb is centred and the stored channel levels are redrawn without being recomputed.
     */
    public void resetAll() {
        AppLog.info("Initialization:" + DeviceManager.getDeviceName());
        selectEqPreset(0);
        if (!DeviceManager.is7604()) {
            if (selectedTab == R.id.eq_buttom_dsp) {
                selectBottomTab(R.id.eq_buttom_dsp);
            }
            DeviceManager.getSettings().selectPreset(0);
            DeviceManager.getSettings().resetEqualizers();
        }
        if (DeviceManager.is7900()) {
            this.loudShowImage.setImageResource(DeviceManager.getSettings().getLoudness() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        }
        if (DeviceManager.hasCrossover()) {
            this.compressorSeek.setProgress(DeviceManager.getSettings().soundEffect.getCompressor());
            this.sb1Seek.setProgress(DeviceManager.getSettings().soundEffect.getSubBass1());
            this.sb2Seek.setProgress(DeviceManager.getSettings().soundEffect.getSubBass2());
            if (DeviceManager.hasCrossover()) {
                this.hlpView.refresh();
                refreshHlpSelection();
                if (DeviceManager.isFy()) {
                    this.surroundView.reset();
                }
            }
        }
        updateSeekBarVisibility();
        refreshSeekBars();
        moveThumbToCoord(0.0f, 0.0f);
        applyModeLevels(true);
        refreshPosition();
        refreshChannelUi();
    }

    /**
     * Rebuilds the rows first if the band count has changed, then binds each row and moves the
     * name highlight from the old band to the selected one. Out-of-range indices, including −1,
     * are skipped.
     */
    public void refreshSeekBars() {
        if (this.eqManager.getFrequencyBands().length != this.seekBarRows.size()) {
            initSeekBars();
        }
        for (int i = 0; i < this.seekBarRows.size(); i++) {
            bindSeekBarRow(i, this.seekBarRows.get(i));
            refreshCurrentBand();
        }
        if (this.currentBand != DeviceManager.getSettings().selectedBand) {
            if (this.currentBand != -1 && this.currentBand >= 0 && this.currentBand < this.seekBarRows.size()) {
                AppLog.info("=========unselect=============:" + this.currentBand);
                this.seekBarRows.get(this.currentBand).nameText.setSelected(false);
            }
            this.currentBand = DeviceManager.getSettings().selectedBand;
            if (this.currentBand >= 0 && this.currentBand < this.seekBarRows.size()) {
                AppLog.info("=========select=============" + this.currentBand);
                this.seekBarRows.get(this.currentBand).nameText.setSelected(true);
            }
        }
    }

    /**
     * Highlights only the selected band's name, and on Fy devices its Q label too. currentBand is
     * synced so refreshSeekBars does not move the highlight again.
     */
    public void updateBandSelection() {
        AppLog.info("===setCurrentOperatingFrequency====");
        this.currentBand = DeviceManager.getSettings().selectedBand;
        if (DeviceManager.isFy()) {
            AppLog.info("FrequencyBand:" + DeviceManager.getSettings().selectedBand);
            for (int i = 0; i < this.seekBarRows.size(); i++) {
                this.seekBarRows.get(i).nameText.setSelected(i == DeviceManager.getSettings().selectedBand);
                this.seekBarRows.get(i).nameQText.setSelected(i == DeviceManager.getSettings().selectedBand);
            }
            return;
        }
        for (int i = 0; i < this.seekBarRows.size(); i++) {
            this.seekBarRows.get(i).nameText.setSelected(i == DeviceManager.getSettings().selectedBand);
        }
    }

    /**
     * Selects the icon whose slot equals the value. Null slots 5 and 6 are skipped, so the values
     * 5 and 6 select nothing.
     */
    public void updateDspSelection(int value) {
        for (int i = 0; i < this.dspIcons.length; i++) {
            if (this.dspIcons[i] != null) {
                this.dspIcons[i].setSelected(value == i);
            }
        }
    }

    /**
     * Indices inside FrequencyMap.indices are translated to an icon slot. Anything outside is
     * passed on unchanged.
     */
    public void updateDspIndex(int filterIndex) {
        if (filterIndex >= 0 && filterIndex < FrequencyMap.indices.length) {
            filterIndex = FrequencyMap.indices[filterIndex];
        }
        updateDspSelection(filterIndex);
    }

    /**
     * Except for reset, clears every tab's highlight and hides every panel, then highlights and
     * shows the chosen one. Reset leaves selectedTab and the visible panel alone, so it acts on
     * the tab already open.
     */
    public void selectBottomTab(int viewId) {
        if (viewId != R.id.eq_buttom_reset) {
            selectedTab = viewId;
            this.balanceText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            this.dspText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_dsp, 0, 0);
            this.soundEffectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            if (DeviceManager.isFy()) {
                this.surroundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_delay, 0, 0);
                if (DeviceManager.is7604() && this.bassBoosterText != null) {
                    this.bassBoosterText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.bass_booster_n, 0, 0);
                    this.bassBoosterText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
                }
            } else {
                this.surroundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_surround, 0, 0);
            }
            this.hlpfText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_hlpf, 0, 0);
            this.surroundText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            this.balanceText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            this.dspText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            this.hlpfText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            this.soundEffectText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            this.soundEffectPanel.setVisibility(View.GONE);
            this.dspPanel.setVisibility(View.GONE);
            this.balancePanel.setVisibility(View.GONE);
            this.surroundPanel.setVisibility(View.GONE);
            this.hlpPanel.setVisibility(View.GONE);
            this.positionContent.setVisibility(View.GONE);
            this.boosterLayout.setVisibility(View.GONE);
        }
        AppLog.debug(selectedTab + " setEQButtomSelect:" + viewId);
        switch (viewId) {
            case R.id.eq_buttom_balance:
                this.balanceText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                this.balanceText.setTextColor(getResources().getColor(R.color.colorPrimary));
                this.balancePanel.setVisibility(View.VISIBLE);
                // If the pad has not been measured yet, it is measured before the thumb is placed.
                if (this.coordWidth == 0.0f) {
                    updateCoordinateArea();
                }
                // Posted rather than called directly, so the thumb is placed after this handler
                // returns and the panel just made visible has had a chance to lay out.
                this.thumb.post(new Runnable() {
                    @Override
                    public void run() {
                        AP3768EQActivity.this.updateThumbFromData();
                    }
                });
                return;
            case R.id.eq_buttom_bass_booster:
                this.boosterLayout.setVisibility(View.VISIBLE);
                DeviceManager.getSettings().getBassBooster().refreshUi();
                this.bassBoosterText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.bass_booster_s, 0, 0);
                this.bassBoosterText.setTextColor(getResources().getColor(R.color.colorPrimary));
                return;
            case R.id.eq_buttom_dsp:
                this.dspText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_dsp_pre, 0, 0);
                this.dspText.setTextColor(getResources().getColor(R.color.colorPrimary));
                this.dspPanel.setVisibility(View.VISIBLE);
                return;
            // Non-7604 devices send one reset for everything. 7604 devices reset only the current
            // tab's settings and send a reset frame naming the panel (balance 3, bass booster 1,
            // high/low-pass 2, surround 4, DSP 0) and its current mode.
            case R.id.eq_buttom_reset:
                if (!DeviceManager.is7604()) {
                    if (DeviceManager.isLite()) {
                        MediaPlaybackManager.enqueueDelayed(new byte[]{90, 70, 4, 0});
                    } else {
                        MediaPlaybackManager.sendMode(36);
                    }
                } else {
                    int panelMode = 0;
                    int panel = 0;
                    switch (selectedTab) {
                        case R.id.eq_buttom_balance:
                            DeviceManager.getSettings().getFieldSettings().resetBalance();
                            panelMode = DeviceManager.getSettings().getFieldSettings().getChannelMode();
                            panel = 3;
                            break;
                        case R.id.eq_buttom_bass_booster:
                            DeviceManager.getSettings().getBassBooster().reset();
                            panelMode = DeviceManager.getSettings().getFieldSettings().getChannelMode();
                            panel = 1;
                            break;
                        case R.id.eq_buttom_dsp:
                            DeviceManager.getSettings().resetEqualizers();
                            break;
                        case R.id.eq_buttom_sound_hlpf:
                            // FY3 and extended FY devices keep their high/low-pass data and wait
                            // for the device to resend it.
                            if (!DeviceManager.isFy3() && !DeviceManager.isExtendedFy()) {
                                DeviceManager.getSettings().resetHlp();
                            } else {
                                AppLog.info("dont reset data,reset from mcu");
                            }
                            panelMode = DeviceManager.getSettings().getHlpData().getSpeakType();
                            panel = 2;
                            break;
                        case R.id.eq_buttom_surround:
                            DeviceManager.getSettings().resetSurround();
                            panelMode = DeviceManager.getSettings().getFieldSettings().getChannelMode();
                            panel = 4;
                            break;
                    }
                    MediaPlaybackManager.enqueueDelayed(new byte[]{90, 70, 10, (byte) panel, (byte) panelMode, 0});
                }
                resetAll();
                return;
            case R.id.eq_buttom_sound_effect:
                this.soundEffectText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_sound_pre, 0, 0);
                this.soundEffectText.setTextColor(getResources().getColor(R.color.colorPrimary));
                this.soundEffectPanel.setVisibility(View.VISIBLE);
                return;
            case R.id.eq_buttom_sound_hlpf:
                this.hlpfText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.hlpf_d, 0, 0);
                this.hlpfText.setTextColor(getResources().getColor(R.color.colorPrimary));
                this.hlpPanel.setVisibility(View.VISIBLE);
                return;
            case R.id.eq_buttom_surround:
                this.surroundText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sourround_p, 0, 0);
                this.surroundText.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (DeviceManager.isFy()) {
                    this.positionContent.setVisibility(View.VISIBLE);
                    this.surroundView.refresh();
                    return;
                }
                this.surroundPanel.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Handles 6-byte frames. Byte 3 names the device type, byte 4 the changed item and byte 5 the
     * channel. Items that are not recognised are ignored. Preset changes (item 0) break out of the
     * switch to the shared redraw at the end, while every other item returns early.
     */
    @Override
    public void onDecoded(byte[] data, int length) {
        AppLog.debug("==on data:" + length + " type:" + data[4]);
        if (length == 6 && (MediaPlaybackManager.toUnsigned(data[3]) == 5 || DeviceManager.isDspDevice(MediaPlaybackManager.toUnsigned(data[3])))) {
            switch (MediaPlaybackManager.toUnsigned(data[4])) {
                case 0:
                    if (this.presetAdapter == null) {
                        return;
                    }
                    break;
                case 1:
                    AppLog.info("disdance:" + (System.currentTimeMillis() - this.lastSeekTime));
                    refreshSeekBars();
                    return;
                case 2:
                    if (DeviceManager.isFy()) {
                        this.surroundView.update();
                        return;
                    }
                    // The channel in byte 5 is made relative to the first bar channel. For
                    // example, channel 2 on a plain AP3768 is 2 − 2 = 0, the front row.
                    switch (MediaPlaybackManager.toUnsigned(data[5]) - barChannel(0)) {
                        case 0:
                            updateFrontFields();
                            return;
                        case 1:
                            updateRearFields();
                            return;
                        case 2:
                            updateLeftFields();
                            return;
                        case 3:
                            updateRightFields();
                            return;
                        default:
                            return;
                    }
                case 3:
                    setPosition(DeviceManager.getSettings().getFieldSettings().getCurrentPosition());
                    return;
                case 4:
                case 5:
                    updateThumbFromData();
                    return;
                case 7:
                    // Item 7 reloads the whole high/low-pass state on Fy crossover devices, only
                    // the filter icon on other crossover devices, and nothing elsewhere.
                    if (DeviceManager.hasCrossover()) {
                        if (DeviceManager.isFy()) {
                            reloadState(false);
                        } else {
                            refreshCurrentBand();
                        }
                    }
                    return;
                default:
                    return;
            }
        } else {
            // The second frame family uses its own item numbers: 2 moves the thumb, 3 redraws
            // loudness and 4 runs a full reset.
            if (length != 6 || !DeviceManager.isEqDevice(data[3])) {
                return;
            }
            switch (MediaPlaybackManager.toUnsigned(data[4])) {
                case 0:
                    if (this.presetAdapter == null) {
                        return;
                    }
                    break;
                case 1:
                    AppLog.info("disdance:" + (System.currentTimeMillis() - this.lastSeekTime));
                    refreshSeekBars();
                    return;
                case 2:
                    updateThumbFromData();
                    return;
                case 3:
                    this.loudShowImage.setImageResource(DeviceManager.getSettings().getLoudness() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
                    return;
                case 4:
                    resetAll();
                    return;
                default:
                    return;
            }
        }
        // Reached only for a preset change with the grid present. The preset, shields and scale
        // labels are redrawn from settings.
        selectEqPreset(DeviceManager.getSettings().getEqMode());
        updateSeekBarVisibility();
        updateDspLabels();
    }

    /**
     * Scale labels follow the same ranges as the bar offsets. Gain mode and EQ mode also switch
     * which icon is selected. The final refreshSeekBars rebinds every row with the new max.
     */
    public void updateDspLabels() {
        if (DeviceManager.hasCrossover()) {
            this.minScaleText.setText("" + ((-EqData.gainCenter) / 2));
            this.maxScaleText.setText("" + (EqData.gainCenter / 2));
        } else if (DeviceManager.is7900()) {
            this.minScaleText.setText("-12");
            this.maxScaleText.setText("12");
        } else if (DeviceManager.getSettings().valueMode == 1) {
            this.minScaleText.setText("-24");
            this.maxScaleText.setText("24");
            this.gainIcon.setSelected(true);
            this.eqIcon.setSelected(false);
        } else {
            this.minScaleText.setText("1");
            this.maxScaleText.setText("120");
            this.gainIcon.setSelected(false);
            this.eqIcon.setSelected(true);
        }
        refreshSeekBars();
    }

    @Override
    public void onStartTracking(VerticalSeekBar seekBar) {
    }

    @Override
    public void onStopTracking(VerticalSeekBar seekBar) {
        onBarProgress(seekBar.getId(), this.lastProgress, false);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.lastProgress != progress) {
            this.lastProgress = progress;
            onBarProgress(seekBar.getId(), progress, true);
        }
    }

    /**
     * Maps each bar to a setting. Level and delay bars use barChannel, so the same bar drives
     * channel 0 on crossover devices and channel 2 otherwise. Compressor and sub-bass bars go to
     * the sound-effect settings.
     */
    public void onBarProgress(int id, int progress, boolean sendNow) {
        AppLog.debug("setProgressChanged:" + progress);
        switch (id) {
            case R.id.eq_bottom_left_progressbar1:
                DeviceManager.getSettings().getFieldSettings().getSubs()[barChannel(0)].setVol(progress);
                sendChannel(barChannel(0), sendNow);
                if (DeviceManager.hasCrossover()) {
                    // Crossover levels 0..24 show as −12..+12 dB. Other levels show as progress −
                    // 50 dB, so 50 is 0 dB.
                    this.bottomLeftLabel1.setText((progress - 12) + "dB");
                    return;
                } else {
                    this.bottomLeftLabel1.setText((progress - 50) + "dB");
                    return;
                }
            case R.id.eq_bottom_left_progressbar2:
                DeviceManager.getSettings().getFieldSettings().getSubs()[barChannel(0)].setDelay(progress);
                sendChannel(barChannel(0), sendNow);
                this.bottomLeftLabel2.setText(progress + "ms");
                return;
            case R.id.eq_bottom_right_progressbar1:
                DeviceManager.getSettings().getFieldSettings().getSubs()[barChannel(1)].setVol(progress);
                sendChannel(barChannel(1), sendNow);
                if (DeviceManager.hasCrossover()) {
                    this.bottomRightLabel1.setText((progress - 12) + "dB");
                    return;
                } else {
                    this.bottomRightLabel1.setText((progress - 50) + "dB");
                    return;
                }
            case R.id.eq_bottom_right_progressbar2:
                DeviceManager.getSettings().getFieldSettings().getSubs()[barChannel(1)].setDelay(progress);
                sendChannel(barChannel(1), sendNow);
                this.bottomRightLabel2.setText(progress + "ms");
                return;
            case R.id.eq_dynamic_comp:
                DeviceManager.getSettings().getSoundEffect().setCompressor(progress);
                sendCompressor(sendNow);
                return;
            case R.id.eq_sb1:
                DeviceManager.getSettings().getSoundEffect().setSubBass1(progress);
                sendSubBass(sendNow);
                return;
            case R.id.eq_sb2:
                DeviceManager.getSettings().getSoundEffect().setSubBass2(progress);
                sendSubBass(sendNow);
                return;
            case R.id.eq_top_left_progressbar1:
                DeviceManager.getSettings().getFieldSettings().getSubs()[barChannel(2)].setVol(progress);
                sendChannel(barChannel(2), sendNow);
                if (DeviceManager.hasCrossover()) {
                    this.topLeftLabel1.setText((progress - 12) + "dB");
                    return;
                } else {
                    this.topLeftLabel1.setText((progress - 50) + "dB");
                    return;
                }
            case R.id.eq_top_left_progressbar2:
                DeviceManager.getSettings().getFieldSettings().getSubs()[barChannel(2)].setDelay(progress);
                sendChannel(barChannel(2), sendNow);
                this.topLeftLabel2.setText(progress + "ms");
                return;
            case R.id.eq_top_right_progressbar1:
                DeviceManager.getSettings().getFieldSettings().getSubs()[barChannel(3)].setVol(progress);
                sendChannel(barChannel(3), sendNow);
                if (DeviceManager.hasCrossover()) {
                    this.topRightLabel1.setText((progress - 12) + "dB");
                    return;
                } else {
                    this.topRightLabel1.setText((progress - 50) + "dB");
                    return;
                }
            case R.id.eq_top_right_progressbar2:
                DeviceManager.getSettings().getFieldSettings().getSubs()[barChannel(3)].setDelay(progress);
                sendChannel(barChannel(3), sendNow);
                this.topRightLabel2.setText(progress + "ms");
                return;
            default:
                return;
        }
    }

    /**
     * Converts pad coordinates to a thumb centre in pixels, the inverse of thumbToCoord.
     */
    PointF mapCoordToThumb(float xCoord, float yCoord) {
        return mapFromInverted(this.coordRect, new RectF(this.thumb.getWidth() / 2, this.thumb.getHeight() / 2, this.coordWidth - (this.thumb.getWidth() / 2), this.coordWidth - (this.thumb.getHeight() / 2)), xCoord, yCoord);
    }

    /**
     * Moves the thumb by one coordinate unit, measured as the pixel gap between coordinates 1 and
     * 2. diff.y is negative because coordinate y grows upward, so the bottom arrow subtracts it to
     * move down. For a 260 px travel over ±7, one unit is about 18.6 px.
     */
    public void nudgeThumb(int viewId) {
        PointF p1 = mapCoordToThumb(1.0f, 1.0f);
        PointF p2 = mapCoordToThumb(2.0f, 2.0f);
        if (p1 != null && p2 != null) {
            PointF diff = new PointF(p2.x - p1.x, p2.y - p1.y);
            switch (viewId) {
                case R.id.ap3768_bottom_imageview:
                    moveThumb(this.thumb.getLeft(), this.thumb.getTop() - diff.y);
                    break;
                case R.id.ap3768_left_imageview:
                    moveThumb(this.thumb.getLeft() - diff.x, this.thumb.getTop());
                    break;
                case R.id.ap3768_right_imageview:
                    moveThumb(this.thumb.getLeft() + diff.x, this.thumb.getTop());
                    break;
                case R.id.ap3768_top_imageview:
                    moveThumb(this.thumb.getLeft(), this.thumb.getTop() + diff.y);
                    break;
            }
            // The new position is turned back into coordinates, stored and sent.
            setThumbAt(this.thumb.getLeft() + (this.thumb.getWidth() / 2), this.thumb.getTop() + (this.thumb.getHeight() / 2));
        }
    }

    /**
     * mapCoordToThumb maps coordinates to pixels. The result is a centre point, so half the thumb
     * size is subtracted to get its top-left corner.
     */
    void moveThumbToCoord(float xCoord, float yCoord) {
        AppLog.debug("transmitThumbToCoord:" + xCoord + "_" + yCoord);
        PointF p = mapCoordToThumb(xCoord, yCoord);
        if (p != null) {
            moveThumb(p.x - (this.thumb.getWidth() / 2), p.y - (this.thumb.getHeight() / 2));
        }
    }

    /**
     * Configures one row for the device family. AP3768 uses max 119 in value mode 0 and max 48 in
     * gain mode. Fy, 7900 and crossover devices use max gainCenter and the band's offset text. Fy
     * also shows the Q label, and serial numbers appear only where the device has them.
     */
    public void bindSeekBarRow(int position, SeekBarHolder holder) {
        EqData.FreqData eqData = this.eqManager.getFrequencyBands()[position];
        if (DeviceManager.isAp3768()) {
            holder.nameText.setText(eqData.getFreqText());
            holder.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eq_seekbar_style));
            if (DeviceManager.getSettings().valueMode == 0) {
                holder.seekBar.setMax(119);
                holder.showText.setText((eqData.getEqValue() + 1) + "");
                holder.seekBar.setProgress(eqData.getEqValue());
            } else {
                holder.seekBar.setMax(48);
                holder.showText.setText((eqData.getGain() - 24) + "");
                holder.seekBar.setProgress(eqData.getGain());
            }
        } else if (DeviceManager.isFy()) {
            holder.nameText.setText(eqData.getFreqText());
            holder.nameQText.setVisibility(View.VISIBLE);
            holder.seekBar.setMax(EqData.gainCenter);
            holder.showText.setText(eqData.getFreqOffsetText());
            holder.nameQText.setText(eqData.getQValueText());
            holder.seekBar.setProgress(eqData.getGain());
            AppLog.info(position + "  fy set gain max:" + EqData.gainCenter + "_GAIN:" + eqData.getGain());
        } else if (DeviceManager.is7900() || DeviceManager.hasCrossover()) {
            holder.nameText.setText(eqData.getFreqText());
            if (DeviceManager.hasSerialNumbers()) {
                holder.serialText.setVisibility(View.VISIBLE);
                holder.serialText.setText((position + 1) + "");
            }
            holder.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eq_seekbar_style));
            holder.seekBar.setMax(EqData.gainCenter);
            holder.showText.setText(eqData.getFreqOffsetText());
            holder.seekBar.setProgress(eqData.getGain());
        }
    }

    /**
     * userMode is the user preset index (8) on 7900, crossover and AP3768 devices, and 0
     * otherwise. The row shields and the panel shield end up hidden whichever branch runs.
     */
    public void updateSeekBarVisibility() {
        int userMode = (DeviceManager.is7900() || DeviceManager.hasCrossover() || DeviceManager.isAp3768()) ? 8 : 0;
        if (DeviceManager.hasCrossover()) {
            for (int i = 0; i < this.seekBarRows.size(); i++) {
                this.seekBarRows.get(i).shieldText.setVisibility(View.GONE);
            }
        } else {
            if (DeviceManager.getSettings().getEqMode() == userMode) {
                for (int i = 0; i < this.seekBarRows.size(); i++) {
                    this.seekBarRows.get(i).shieldText.setVisibility(View.GONE);
                }
            } else {
                for (int i = 0; i < this.seekBarRows.size(); i++) {
                    this.seekBarRows.get(i).shieldText.setVisibility(View.GONE);
                }
            }
            this.shieldText.setVisibility(View.GONE);
        }
    }

    /**
     * Clamps the thumb's top-left so the whole thumb stays inside the square pad, with coordWidth
     * bounding both axes, then places it directly with layout.
     */
    void moveThumb(float left, float top) {
        if (this.thumb != null) {
            if (left < 0.0f) {
                left = 0.0f;
            }
            if (left > this.coordWidth - this.thumb.getWidth()) {
                left = this.coordWidth - this.thumb.getWidth();
            }
            if (top < 0.0f) {
                top = 0.0f;
            }
            if (top > this.coordWidth - this.thumb.getHeight()) {
                top = this.coordWidth - this.thumb.getHeight();
            }
            this.thumb.layout((int) left, (int) top, ((int) left) + this.thumb.getWidth(), ((int) top) + this.thumb.getHeight());
        }
    }

    /**
     * Converts a thumb centre to coordinates, stores them as balance and fade, and queues the
     * matching send for the device family on the deferred path.
     */
    void setThumbAt(int x, int y) {
        PointF p = thumbToCoord(x, y);
        if (p != null) {
            DeviceManager.getSettings().getFieldSettings().setLeftTop(p.x, p.y);
            if (DeviceManager.is7900()) {
                sendSurround(false);
            } else if (DeviceManager.hasCrossover()) {
                sendSpeakerLevels(false);
            } else {
                sendAllLevels(false);
            }
        }
    }

    public void sendSubBass(boolean sendNow) {
        if (sendNow) {
            MediaPlaybackManager.enqueueIfRoom(DeviceManager.getSettings().getSoundEffect().getSubBassCommand());
        } else {
            MediaPlaybackManager.enqueueDelayed(DeviceManager.getSettings().getSoundEffect().getSubBassCommand());
        }
    }

    /**
     * Left is channel 2 on crossover devices and channel 4 otherwise, with checkbox1 mirroring the
     * latter's gain flag.
     */
    public void updateLeftFields() {
        BalanceData.BalanceSubData data;
        if (DeviceManager.hasCrossover()) {
            data = DeviceManager.getSettings().getFieldSettings().getSubs()[2];
        } else {
            data = DeviceManager.getSettings().getFieldSettings().getSubs()[4];
            this.checkbox1.setChecked(data.getGain() == 1);
        }
        this.topLeftLabel1.setText(data.getVolText());
        this.topLeftSeek1.setProgress(data.getVol());
        this.topLeftLabel2.setText("" + data.getDelayText());
        this.topLeftSeek2.setProgress(data.getDelay());
    }

    /**
     * The compressor command is also what the loudness and surround toggles in onClick send after
     * changing their state.
     */
    public void sendCompressor(boolean sendNow) {
        if (sendNow) {
            MediaPlaybackManager.enqueueIfRoom(DeviceManager.getSettings().getSoundEffect().getCompressorCommand());
        } else {
            MediaPlaybackManager.enqueueDelayed(DeviceManager.getSettings().getSoundEffect().getCompressorCommand());
        }
    }

    /**
     * Right is channel 3 on crossover devices and channel 5 otherwise, with checkbox2 mirroring
     * the latter's gain flag.
     */
    public void updateRightFields() {
        BalanceData.BalanceSubData data;
        if (DeviceManager.hasCrossover()) {
            data = DeviceManager.getSettings().getFieldSettings().getSubs()[3];
        } else {
            data = DeviceManager.getSettings().getFieldSettings().getSubs()[5];
            this.checkbox2.setChecked(data.getGain() == 1);
        }
        this.topRightLabel1.setText(data.getVolText());
        this.topRightSeek1.setProgress(data.getVol());
        this.topRightLabel2.setText("" + data.getDelayText());
        this.topRightSeek2.setProgress(data.getDelay());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int channel;
        switch (buttonView.getId()) {
            case R.id.eq_checbox_1:
                channel = 4;
                break;
            case R.id.eq_checbox_2:
                channel = 5;
                break;
            case R.id.eq_checbox_3:
                channel = 2;
                break;
            case R.id.eq_checbox_4:
                channel = 3;
                break;
            default:
                return;
        }
        setChannelEnabled(channel, isChecked ? 1 : 0);
    }

    @Override
    public void onClick(View view) {
        AppLog.info("v click:" + view);
        int id = view.getId();
        // Views without an assigned id report 0 here and are ignored.
        if (id == 0) {
            return;
        }
        switch (id) {
            case R.id.ap3768_bottom_imageview:
            case R.id.ap3768_top_imageview:
            case R.id.ap3768_left_imageview:
            case R.id.ap3768_right_imageview:
                nudgeThumb(view.getId());
                return;
            case R.id.back_image:
                finish();
                return;
            // Any channel-layout button reloads the speak-type and channel UI and sends the mode
            // packet.
            case R.id.bt_2way:
            case R.id.bt_3way:
            case R.id.bt_42way:
                AppLog.info("click:");
                reloadState(true);
                return;
            case R.id.bt_ok:
                AppLog.info("bt_okClick");
                return;
            case R.id.eq3_loud_show:
                if (DeviceManager.getSettings().getLoudness() == 0) {
                    this.loudShowImage.setImageResource(R.mipmap.switch_on);
                    DeviceManager.getSettings().setLoudness(1);
                } else {
                    this.loudShowImage.setImageResource(R.mipmap.switch_off);
                    DeviceManager.getSettings().setLoudness(0);
                }
                byte[] command2Send = MediaPlaybackManager.statusFrameF;
                // Byte 2 is forced to 3 because statusFrameF is a shared template (the volume bars write 2 or 3 there).
                command2Send[2] = 3;
                command2Send[3] = (byte) DeviceManager.getSettings().getLoudness();
                MediaPlaybackManager.enqueueDelayed(command2Send);
                return;
            case R.id.eq_buttom_balance:
            case R.id.eq_buttom_bass_booster:
            case R.id.eq_buttom_dsp:
            case R.id.eq_buttom_sound_hlpf:
            case R.id.eq_buttom_surround:
            case R.id.eq_buttom_reset:
            case R.id.eq_buttom_sound_effect:
                selectBottomTab(view.getId());
                return;
            // This button exists and is listened to only on 7604 devices. twoWayController is
            // created on the Fy path.
            case R.id.img_2way_sw:
                this.twoWayController.show();
                return;
            // The surround state is sent in the compressor command.
            case R.id.img_sourround_sw:
                DeviceManager.getSettings().getSoundEffect().toggleSurround();
                sendCompressor(false);
                return;
            case R.id.ap3768_dsp_imget_bhpf:
                setDspFilter(4);
                return;
            case R.id.ap3768_dsp_imget_blpf:
                setDspFilter(3);
                return;
            // Switches the AP3768 bars to EQ value mode (1..120). updateDspLabels rebinds the rows
            // with max 119.
            case R.id.ap3768_dsp_imget_eq:
                DeviceManager.getSettings().valueMode = 0;
                updateDspLabels();
                return;
            // Switches the bars to gain mode (−24..+24), with max 48.
            case R.id.ap3768_dsp_imget_gain:
                DeviceManager.getSettings().valueMode = 1;
                updateDspLabels();
                return;
            case R.id.ap3768_dsp_imget_hc:
                setDspFilter(7);
                return;
            case R.id.ap3768_dsp_imget_hs:
                setDspFilter(2);
                return;
            case R.id.ap3768_dsp_imget_lc:
                setDspFilter(8);
                return;
            case R.id.ap3768_dsp_imget_ls:
                setDspFilter(0);
                return;
            case R.id.ap3768_dsp_imget_perk:
                setDspFilter(1);
                return;
            // Filter types 0 to 3 go to hlpView, which updates the data. The command is sent and
            // the four buttons are reselected.
            case R.id.ap3768_dsp_pass:
                this.hlpView.setHlptype(0);
                sendHlpCommand();
                updateFilterSelection();
                return;
            case R.id.ap3768_dsp_pass_hpf12:
                this.hlpView.setHlptype(2);
                sendHlpCommand();
                updateFilterSelection();
                return;
            case R.id.ap3768_dsp_pass_hpf24:
                this.hlpView.setHlptype(3);
                sendHlpCommand();
                updateFilterSelection();
                return;
            case R.id.ap3768_dsp_pass_hpf6:
                this.hlpView.setHlptype(1);
                sendHlpCommand();
                updateFilterSelection();
                return;
            // Moves 100 px forward from the current scroll. Once the stored offset has reached the
            // content length, it jumps to the end instead. The scroll runs in a posted runnable on
            // the scroll view.
            case R.id.ap3768_next:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.landScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceManager.getSettings().scrollOffset < AP3768EQActivity.this.frequencyDataLayout.getWidth()) {
                                DeviceManager.getSettings().scrollOffset = AP3768EQActivity.this.landScrollView.getScrollX() + 100;
                            } else {
                                DeviceManager.getSettings().scrollOffset = AP3768EQActivity.this.frequencyDataLayout.getWidth() - AP3768EQActivity.this.landScrollView.getWidth();
                            }
                            AP3768EQActivity.this.landScrollView.scrollTo(DeviceManager.getSettings().scrollOffset, AP3768EQActivity.this.landScrollView.getScrollY());
                        }
                    });
                    return;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.portraitScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceManager.getSettings().scrollOffset < AP3768EQActivity.this.frequencyDataLayout.getHeight()) {
                                DeviceManager.getSettings().scrollOffset = AP3768EQActivity.this.portraitScroll.getScrollY() + 100;
                            } else {
                                DeviceManager.getSettings().scrollOffset = AP3768EQActivity.this.frequencyDataLayout.getHeight() - AP3768EQActivity.this.portraitScroll.getHeight();
                            }
                            AP3768EQActivity.this.portraitScroll.scrollTo(AP3768EQActivity.this.portraitScroll.getScrollY(), DeviceManager.getSettings().scrollOffset);
                        }
                    });
                    return;
                } else {
                    return;
                }
            // Moves 100 px back from the current scroll while the stored offset is above 0,
            // otherwise returns to 0.
            case R.id.ap3768_pre:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.landScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceManager.getSettings().scrollOffset > 0) {
                                DeviceManager.getSettings().scrollOffset = AP3768EQActivity.this.landScrollView.getScrollX() - 100;
                            } else {
                                DeviceManager.getSettings().scrollOffset = 0;
                            }
                            AP3768EQActivity.this.landScrollView.scrollTo(DeviceManager.getSettings().scrollOffset, AP3768EQActivity.this.landScrollView.getScrollY());
                        }
                    });
                    return;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.portraitScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceManager.getSettings().scrollOffset > 0) {
                                DeviceManager.getSettings().scrollOffset = AP3768EQActivity.this.portraitScroll.getScrollY() - 100;
                            } else {
                                DeviceManager.getSettings().scrollOffset = 0;
                            }
                            AP3768EQActivity.this.portraitScroll.scrollTo(AP3768EQActivity.this.portraitScroll.getScrollY(), DeviceManager.getSettings().scrollOffset);
                        }
                    });
                    return;
                } else {
                    return;
                }
            // Choosing a user slot resends the current preset, so the device gets the preset frame
            // again.
            case R.id.bt_user1:
            case R.id.bt_user2:
            case R.id.bt_user3:
                applyEqMode(DeviceManager.getSettings().getEqMode(), true);
                return;
            case R.id.img_equal_loudness_sw:
            case R.id.img_equal_loudness_sw2:
                DeviceManager.getSettings().getSoundEffect().toggleLoudness();
                sendCompressor(false);
                return;
            case R.id.img_equal_sb1_sw:
                DeviceManager.getSettings().getSoundEffect().toggleSubBass1();
                sendSubBass(false);
                return;
            case R.id.img_equal_sb2_sw:
                DeviceManager.getSettings().getSoundEffect().toggleSubBass2();
                sendSubBass(false);
                return;
            case R.id.img_hlpf_sw:
                toggleHlp();
                return;
            // Extended devices edit the high-pass frequency in the list dialog. The others use the
            // keypad as type 2, limited to getMinHighHz..getHzCap.
            case R.id.tv_hlp_hp:
                HlpData hlp = DeviceManager.getSettings().getHlpData();
                AppLog.info("is 43way:" + isExtendedMode() + " :" + DeviceManager.getSettings().getFieldSettings().isFrontMode());
                if (isExtendedMode()) {
                    this.fourWayPanel.show(hlp, true);
                    return;
                } else {
                    this.frequencyPicker.setRange(hlp.getMinHighHz(), hlp.getHzCap());
                    this.frequencyPicker.show(2, hlp.getHzHigh(), 0);
                    return;
                }
            // Low-pass counterpart of the case above: the keypad opens as type 3, limited to
            // getLowerBoundHz..getMaxHz.
            case R.id.tv_hlp_lp:
                HlpData hlp2 = DeviceManager.getSettings().getHlpData();
                if (isExtendedMode()) {
                    this.fourWayPanel.show(hlp2, false);
                    return;
                } else {
                    this.frequencyPicker.setRange(hlp2.getLowerBoundHz(), hlp2.getMaxHz());
                    this.frequencyPicker.show(3, hlp2.getHz(), 0);
                    return;
                }
            // Ids no case matches are tried as high/low-pass keys first, then position keys, then
            // one arrow-key step.
            default:
                if (!handleHlpKey(view.getId()) && !handlePositionKey(view.getId())) {
                    repeatHlpKey(view.getId(), 1);
                }
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are handled in place by rebuilding the layout. Open dialogs are
        // closed first, while the fields still hold them, because they reference the old views.
        if (this.frequencyPicker != null) {
            this.frequencyPicker.dismiss();
            this.bandPicker.dismiss();
        }
        if (this.fourWayPanel != null) {
            this.fourWayPanel.dismiss();
        }
        reinflateLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reinflateLayout();
        MediaPlaybackManager.finishActivities(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        // The area is re-measured only while the balance panel is shown.
        if (this.balancePanel.getVisibility() == View.VISIBLE) {
            updateCoordinateArea();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        setEqMode(position);
        if (DeviceManager.is7900()) {
            if (position == 8) {
                selectBottomTab(R.id.eq_buttom_dsp);
                return;
            }
            return;
        }
        if (position == 8) {
            selectBottomTab(R.id.eq_buttom_dsp);
        }
    }
}
