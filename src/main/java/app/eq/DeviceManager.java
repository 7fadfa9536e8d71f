package app.eq;

import app.hlp.BalanceData;
import app.hlp.DabInfo;
import app.hlp.DeviceStatus;
import app.hlp.EqData;
import app.hlp.RadioTuner;
import app.hlp.StatusIconSet;
import com.fensaro.rotate.rotate.swat.R;
import java.util.ArrayList;

/**
 * The connected head unit: what it reported about itself (chip, model, module flags), the one
 * settings object and the other models, and the router of every received frame into them. All
 * members are static; getInstance() and getBluetoothData() serve the callers that reach them
 * through an instance. Usable with defaults before any frame: a pass-through settings object
 * until the handshake reply names the chip.
 */
public class DeviceManager {

    /** Chip codes, byte 5 of the handshake reply. Each selects the settings parser of its chip. */
    public static final int CHIP_EQ_PLAIN = 1;
    public static final int CHIP_EQ2 = 2;
    public static final int CHIP_EQ3_A = 3;
    public static final int CHIP_EQ3_B = 4;
    public static final int CHIP_EQ3_C = 5;
    public static final int CHIP_EQ3_D = 6;
    public static final int CHIP_AP3768_A = 7;
    public static final int CHIP_AP3768_B = 8;
    public static final int CHIP_AP3768_C = 9;
    public static final int CHIP_AP3768_C_EXT_HLP = 10;
    public static final int CHIP_AP3768_C_EXT_HLP2 = 11;
    /** Model number (bytes 6..7 of the handshake reply) of the 5301 head unit. */
    public static final int MODEL_5301 = 5301;
    /** Family byte ([3]) of the EQ frames of the DSP items. */
    public static final int FAMILY_DSP = 5;

    /**
     * All state is static, so every instance handed out by getInstance, getBluetoothData or
     * ensureInstance sees the same data.
     */
    private static final DeviceManager instance = new DeviceManager();
    /**
     * Chip 0 matches no chip code, so until the handshake reply createSettings gives the
     * pass-through settings.
     */
    private static int chip = 0;
    private static int model = 0;
    private static EqSettings settings;
    static final RadioTuner radio = new RadioTuner();
    static final DeviceStatus lightState = new DeviceStatus();
    private static boolean powerAvailable = false;
    private static boolean btConnected = false;
    private static boolean micConnected = false;
    private static boolean tzGxEnabled = false;
    /**
     * Starts true, so a unit counts as supported until a type-11 frame says otherwise.
     */
    private static boolean deviceSupported = true;
    /** Firmware versions of the unit's two MCUs, "" until the handshake reply gives them. */
    private static String mcu0Version = "";
    private static String mcu1Version = "";

    public static DeviceManager getInstance() {
        return instance;
    }

    public static EqSettings getSettings() {
        // Created lazily, so callers get a settings object before any frame. Chip 0 makes it a
        // PassthroughEqualizer.
        if (settings == null) {
            settings = createSettings();
        }
        return settings;
    }

    public static DeviceManager getBluetoothData() {
        return instance;
    }

    /**
     * Takes one received frame, with its type from FrequencyMap.getDataType, into the models; it
     * runs before any screen is told of the frame.
     */
    public static void send(int type, byte[] frame) {
        // Frames under 5 bytes reach no parser at all, since the parsers read [3] and [4].
        if (frame == null || frame.length < 5) {
            return;
        }
        switch (type) {
            case 0:
                // The handshake reply returns here and is not handed to the settings object, which
                // it may just have replaced.
                handleResponse(frame);
                return;
            case 4:
                radio.parseStatus(frame);
                break;
            case 8:
                lightState.parse(frame);
                break;
            case 10:
                getSettings().getBtData().parse(frame);
                break;
            case 12:
                dabStatus.parseDabStatus(frame);
                break;
            case 1:
                parsePlayer(frame);
                break;
            case 13:
                updateSwcKeys(frame);
                break;
        }
        // Every other type, known or not, also reaches the settings object, after the models above
        // have taken it.
        getSettings().handlePacket(type, frame);
    }

    /**
     * The handshake reply: [1..4] "ASOK" or "ASOS", [5] chip, [6..7] model, then optionally [8]
     * and [9] the two MCUs' firmware versions. A new chip gets a new settings object.
     */
    public static void handleResponse(byte[] frame) {
        // The reply needs [0..8]; the chip is read from [5] and the model from [6..7].
        if (frame == null || frame.length < 9) {
            return;
        }
        // The model is big-endian: [6] 0x14 and [7] 0xB5 give 0x14B5 = 5301.
        model = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
        // The versions are read only from frames longer than 10 bytes. After a shorter reply the
        // previous strings stay.
        if (frame.length > 10) {
            mcu0Version = "V" + (frame[8] & 0xFF);
            mcu1Version = "V" + (frame[9] & 0xFF);
        }
        // The same chip keeps the existing settings and all they parsed. A new chip discards them.
        // The chip is written first because createSettings switches on it.
        if (settings == null || chip != (frame[5] & 0xFF)) {
            chip = frame[5] & 0xFF;
            settings = createSettings();
        }
    }

    /** The unit's module flags (type 11): [3] power, [4] BT, [5] mic, [6] TZ/GX, [7] supported. */
    public static void updateFromPacket(byte[] frame) {
        // Under 9 bytes the frame is ignored and all five flags keep their values.
        if (frame == null || frame.length < 9) {
            return;
        }
        // Any nonzero byte counts as true.
        powerAvailable = frame[3] != 0;
        btConnected = frame[4] != 0;
        micConnected = frame[5] != 0;
        tzGxEnabled = frame[6] != 0;
        deviceSupported = frame[7] != 0;
    }

    public static String getMcu0Version() {
        return mcu0Version;
    }

    public static String getMcu1Version() {
        return mcu1Version;
    }

    public static void setBluetoothStatus(byte status) {
        btConnected = status != 0;
    }

    public static boolean isPowerAvailable() {
        return powerAvailable;
    }

    public static boolean isBtConnected() {
        return btConnected;
    }

    public static boolean isMicConnected() {
        return micConnected;
    }

    public static boolean isTzGxEnabled() {
        return tzGxEnabled;
    }

    public static boolean isDeviceSupported() {
        return deviceSupported;
    }

    public static int getChipType() {
        return chip;
    }

    public static boolean isEqPlainChip() {
        return chip == CHIP_EQ_PLAIN;
    }

    public static boolean isEq2Chip() {
        return chip == CHIP_EQ2;
    }

    public static boolean isEq3ChipA() {
        return chip == CHIP_EQ3_A;
    }

    public static boolean isEq3ChipB() {
        return chip == CHIP_EQ3_B;
    }

    public static boolean isEq3ChipC() {
        return chip == CHIP_EQ3_C;
    }

    public static boolean isEq3ChipD() {
        return chip == CHIP_EQ3_D;
    }

    public static boolean isAp3768A() {
        return chip == CHIP_AP3768_A;
    }

    public static boolean isAp3768B() {
        return chip == CHIP_AP3768_B;
    }

    public static boolean isAp3768C() {
        // The two extended HLP chips count as C chips as well, so every C check covers them.
        return chip == CHIP_AP3768_C || isExtendedHlp() || isExtendedHlp2();
    }

    public static boolean isExtendedHlp() {
        return chip == CHIP_AP3768_C_EXT_HLP;
    }

    public static boolean isExtendedHlp2() {
        return chip == CHIP_AP3768_C_EXT_HLP2;
    }

    /** Only the AP3768 C chips have the channel modes of the balance; the others stay on mode 0. */
    public static boolean isFrontOnlyDevice() {
        // This includes chip 0 before the handshake, and every chip without a parser of its own.
        return !isAp3768C();
    }

    public static boolean useScaledDelay() {
        return isExtendedHlp2();
    }

    public static boolean isDspDevice(int family) {
        return family == FAMILY_DSP;
    }

    public static boolean usesBalancePacket() {
        return isAp3768B();
    }

    public static boolean hasHelperData() {
        return isAp3768B();
    }

    public static boolean isUnit5301() {
        return model == MODEL_5301;
    }

    public static boolean isHasOriginEq() {
        // The option bits come from byte 21 of the last source status. A new settings object after
        // a chip change starts with 0, so all the option tests read false.
        return (getSettings().options & EqSettings.OPTION_ORIGIN_EQ) != 0;
    }

    public static boolean isEqHidden() {
        return (getSettings().options & EqSettings.OPTION_EQ_HIDDEN) != 0;
    }

    public static boolean isLocked() {
        return (getSettings().options & EqSettings.OPTION_LOCKED) != 0;
    }

    public static int getEqMode() {
        return getSettings().getEqMode();
    }

    public static BalanceData getBalanceData() {
        return getSettings().getFieldSettings();
    }

    private static EqSettings createSettings() {
        EqSettings created;
        // Chips 2..6 (EQ2, EQ3 A..D) and chip 0 fall to the pass-through settings. Only chips 1
        // and 7..11 have a parser of their own.
        switch (chip) {
            case CHIP_EQ_PLAIN:
                created = new ControlMessageHandler();
                break;
            case CHIP_AP3768_A:
                created = new TenBandEqualizer();
                break;
            case CHIP_AP3768_B:
                created = new TwentyBandEqualizer();
                break;
            case CHIP_AP3768_C:
            case CHIP_AP3768_C_EXT_HLP:
            case CHIP_AP3768_C_EXT_HLP2:
                created = new BandEqualizer();
                break;
            default:
                created = new PassthroughEqualizer();
                break;
        }
        // Called exactly once for each new object, before any caller can get it.
        created.initEqualizer();
        return created;
    }

    // Radio and DAB screens (RadioActivity, PtyListActivity, DabActivity)
    static final DabInfo dabStatus = DabInfo.newDabStatus();

    public static RadioTuner getRadio() {
        return radio;
    }

    /** The settings object, which holds the unit's RDS option (EqSettings.getRdsMode). */
    public static EqSettings getConfig() {
        return getSettings();
    }

    // Player screens (USBandSDActivity, USBandSDListActivity, AUXActivity, MusicActivity), the
    // background picker and the floating volume control
    /** Model number of the unit whose volume panel has three rotary knobs (main, low, high). */
    public static final int MODEL_KNOB = 7900;
    /** Option bits of the "ZS" source status for the player screen: no device list; track entry. */
    static final int OPTION_HIDE_MUSIC_LIST = 32;
    static final int OPTION_TRACK_INPUT = 64;
    /** Wallpapers of the background picker, per orientation; the saved index picks one. */
    public static int[] landscapeBackgrounds = {com.fensaro.rotate.rotate.swat.R.drawable.background0,
            com.fensaro.rotate.rotate.swat.R.drawable.background1, com.fensaro.rotate.rotate.swat.R.drawable.background2,
            com.fensaro.rotate.rotate.swat.R.drawable.background3, com.fensaro.rotate.rotate.swat.R.drawable.background4,
            com.fensaro.rotate.rotate.swat.R.drawable.background5};
    /**
     * This is the same array as landscapeBackgrounds, so a write to one shows in the other.
     */
    public static int[] portraitBackgrounds = landscapeBackgrounds;
    /**
     * Kept here rather than in the settings object, so the player status survives a chip change.
     */
    private static final app.hlp.DabInfo playerInfo = new app.hlp.DabInfo();

    public static DeviceManager ensureInstance() {
        return instance;
    }

    /** The disc/USB/SD/local/cloud player status from the type-1 frames. */
    public static app.hlp.DabInfo getPlayerInfo() {
        return playerInfo;
    }

    /** The unit's current source number (2 disc, 4 Bluetooth, 5 USB, 6 SD, 11 local, 12 cloud ...). */
    public static int getCurrentMode() {
        return getSettings().getSourceMode();
    }

    /** The main volume; 0 means muted and shows the mute icon. */
    public static int getVolume() {
        return getSettings().getMainVolume();
    }

    // ColorfulLightsActivity, ColorPickerView, ChatView, SwcKeyLearnActivity
    /** Labels of the learnable steering-wheel keys; a key's index is its code in the 'Z' 'M' frames. */
    private static final int[] SWC_KEY_LABELS = {R.string.swc_key_power, R.string.swc_key_mode, R.string.swc_key_mute,
            R.string.swc_key_volume_up, R.string.swc_key_volume_down, R.string.swc_key_next, R.string.swc_key_previous,
            R.string.swc_key_answer, R.string.swc_key_hang_up, R.string.swc_key_band};
    /**
     * Filled on first use by getSwcKeys. Being static, the learnt marks survive a chip change.
     */
    private static final ArrayList<StatusIconSet> swcKeys = new ArrayList<>();

    /** The settings object, which also holds the volumes, the DAB status and the light state. */
    public static EqSettings getState() {
        return getSettings();
    }

    public static boolean hidesMusicList() {
        return (getSettings().options & OPTION_HIDE_MUSIC_LIST) != 0;
    }

    public static boolean supportsTrackInput() {
        return (getSettings().options & OPTION_TRACK_INPUT) != 0;
    }

    public static boolean isKnobModel() {
        return model == MODEL_KNOB;
    }

    /** Low and high volumes, which the AP3768 A settings parse (ZF items 2, 3 and 10). */
    public static boolean hasToneVolume() {
        return isAp3768A();
    }

    /** Drawable of a saved wallpaper index; 0 (no wallpaper) for an index without one. */
    public static int getLandscapeBackground(int index) {
        // An index out of range, such as a stale saved one, gives 0 and throws nothing.
        return index >= 0 && index < landscapeBackgrounds.length ? landscapeBackgrounds[index] : 0;
    }

    public static int getPortraitBackground(int index) {
        return index >= 0 && index < portraitBackgrounds.length ? portraitBackgrounds[index] : 0;
    }

    /**
     * Type 1 ("ZA"), by [3]: 1..5 the player of that source kind (1 SD, 2 USB, 3 disc, 4 local,
     * 5 cloud), [4] 0 its status (DabInfo.parse), 1 one ID3 text (TagDecoder.parseFrame); 6 a page
     * of the device list (TagDecoder.parseListPage); 10 the lists emptied (a new medium).
     */
    static void parsePlayer(byte[] frame) {
        // [3] is read unsigned, so values 0x80..0xFF fall in no branch and the frame is ignored.
        int kind = frame[3] & 0xFF;
        if (kind >= 1 && kind <= 5) {
            // Any [4] other than 1 is taken as a status frame.
            if (frame[4] == 1) {
                app.media.TagDecoder.getInstance().parseFrame(frame);
            } else {
                playerInfo.parse(frame);
            }
        } else if (kind == 6) {
            app.media.TagDecoder.getInstance().parseListPage(frame);
        } else if (kind == 10) {
            app.media.TagDecoder.getInstance().clearLists();
        }
    }

    // EQActivity, EQ2Activity, EQ3Activity and HLPView

    /** Makes sure the settings object exists. */
    public static void init() {
        getSettings();
    }

    /** Variant of an EQ3 unit, 0..3 for chips A..D (2 and 3 have the 150 Hz band and the cut-off); -1 otherwise. */
    public static int getDeviceType() {
        // Chip 3 gives 0 and chip 6 gives 3.
        return chip >= CHIP_EQ3_A && chip <= CHIP_EQ3_D ? chip - CHIP_EQ3_A : -1;
    }

    /** Cut-off of the EQ3 variants: A has none and B has it off (both sent as 0xEE); C and D take the index. */
    public static boolean isCutOffUnsupported() {
        return isEq3ChipA();
    }

    public static boolean isCutOffDisabled() {
        return isEq3ChipB();
    }

    public static boolean supportsCutOff() {
        return isEq3ChipC();
    }

    public static boolean hasCutOffSetting() {
        return isEq3ChipD();
    }

    /** Crossover curves are drawn for the units that report crossover (HLP) data. */
    public static boolean isResponseCurveEnabled() {
        return hasHelperData() || isAp3768C();
    }

    /** The AP3768 C units keep three speakers per channel mode, drawn together. */
    public static boolean hasMultipleSpeakers() {
        return isAp3768C();
    }

    public static app.hlp.HlpData getHlpData(int slot) {
        return getSettings().getHelper(slot);
    }

    /** Crossover data of the speaker selected last, by the unit or by setSpeakType. */
    public static app.hlp.HlpData getCurrentHlpData() {
        // setSpeakType takes any int. This call needs the channel to be within 0..8, the HLP
        // slots.
        return getSettings().getHelper(getSettings().getHelperChannel());
    }

    public static void setSpeakType(int speakType) {
        getSettings().setHelperChannel(speakType);
    }

    // AP3768EQActivity: the variants of the AP3768 chips and the bands the DSP screen edits
    /**
     * Model numbers (bytes 6..7 of the handshake reply) that name the variants of an AP3768 chip:
     * the 7900 and its lite form (EQ-family frames, loudness, surround balance), the crossover
     * units and the Fy crossover units. The AP3768 C chips (BandEqualizer) are the 7604 units,
     * which are Fy; a 7604 reporting MODEL_FY3 is a Fy3. Any other model is a plain AP3768.
     */
    public static final int MODEL_7900 = 7900;
    public static final int MODEL_7900_LITE = 7901;
    public static final int MODEL_CROSSOVER = 3769;
    public static final int MODEL_FY = 3770;
    public static final int MODEL_FY3 = 3773;
    /** Family byte ([3]) of the EQ frames of the 7900 units. */
    public static final int FAMILY_EQ = 0;

    public static boolean is7604() {
        return isAp3768C();
    }

    public static boolean is7900() {
        return model == MODEL_7900 || model == MODEL_7900_LITE;
    }

    public static boolean isLite() {
        return model == MODEL_7900_LITE;
    }

    public static boolean isFy() {
        // A C chip is Fy whatever its model. On other chips only model 3770 is Fy.
        return is7604() || model == MODEL_FY;
    }

    public static boolean isFy3() {
        // Both conditions are needed: model 3773 on a chip that is not C is not a Fy3.
        return is7604() && model == MODEL_FY3;
    }

    /** The units whose HLP steps through frequency tables (HlpDataFyExtended). */
    public static boolean isExtendedFy() {
        return isExtendedHlp() || isExtendedHlp2();
    }

    public static boolean hasCrossover() {
        return isFy() || model == MODEL_CROSSOVER;
    }

    /** A plain AP3768: no crossover, not a 7900. */
    public static boolean isAp3768() {
        // The chip is not consulted. Any model other than 7900, 7901, 3769 and 3770 on a non-C
        // chip counts, including model 0 before the handshake.
        return !is7900() && !hasCrossover();
    }

    public static boolean isDsp5301() {
        return isUnit5301();
    }

    /** No variant the handshake names has a centre output, so the second sub-bass stays one. */
    public static boolean hasCenterChannel() {
        return false;
    }

    /** The 7900 numbers its band rows. */
    public static boolean hasSerialNumbers() {
        return is7900();
    }

    public static boolean isEqDevice(int family) {
        return family == FAMILY_EQ;
    }

    public static String getDeviceName() {
        return "chip " + chip + " model " + model;
    }

    /** The settings model has band sets to edit. */
    public boolean isDspSupported() {
        // eqDatas is null in the base settings and stays so unless a subclass fills it.
        return getSettings().eqDatas != null;
    }

    /** The band set of the current preset. */
    public EqData getEqData() {
        // Needs isDspSupported() to be true, or the lookup throws on the null array.
        return getSettings().getEqData(getSettings().getEqMode());
    }

    public EqData.FreqData[] getFrequencyBands() {
        return getEqData().getFreqDatas();
    }

    public EqData.FreqData getBand(int index) {
        // index must lie within the bands of the current preset.
        return getFrequencyBands()[index];
    }

    /** The mute/volume mode and light state, under the names ChatView and ColorPickerView read. */
    public static EqSettings getStatus() {
        return getSettings();
    }

    public static void refresh() {
        getSettings();
    }

    /** Lights reporting mode 0 (type 8, [3]) have only the preset colours. */
    public static boolean isColorAdjustable() {
        return lightState.getMode() != 0;
    }

    public static ArrayList<StatusIconSet> getSwcKeys() {
        // Built once. Each label's position in the list is its key code.
        if (swcKeys.isEmpty()) {
            for (int i = 0; i < SWC_KEY_LABELS.length; i++) {
                swcKeys.add(new StatusIconSet(i, SWC_KEY_LABELS[i], R.drawable.swc_key_n, R.drawable.swc_key_d,
                        R.drawable.swc_key_learnt));
            }
        }
        return swcKeys;
    }

    /** The unit cleared its learnt keys (type 13: 01 01). */
    public static void clearSwcKeys() {
        for (StatusIconSet key : getSwcKeys()) {
            key.setLearnt(false);
        }
    }

    /** Type 13: [3] 0 = the unit learnt key [4]; the other replies are the screen's. */
    private static void updateSwcKeys(byte[] frame) {
        int key = frame[4] & 0xFF;
        // [4] is read unsigned, so a code past the label list is ignored and never indexes out of
        // range.
        if (frame[3] == 0 && key < getSwcKeys().size()) {
            getSwcKeys().get(key).setLearnt(true);
        }
    }
}
