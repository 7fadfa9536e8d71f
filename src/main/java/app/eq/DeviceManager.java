package app.eq;

import app.hlp.BalanceData;
import app.hlp.DeviceStatus;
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

    private static final DeviceManager instance = new DeviceManager();
    private static int chip = 0;
    private static int model = 0;
    private static EqSettings settings;
    static final RadioTuner radio = new RadioTuner();
    static final DeviceStatus lightState = new DeviceStatus();
    private static boolean powerAvailable = false;
    private static boolean btConnected = false;
    private static boolean micConnected = false;
    private static boolean tzGxEnabled = false;
    private static boolean deviceSupported = true;

    public static DeviceManager getInstance() {
        return instance;
    }

    public static EqSettings getSettings() {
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
        if (frame == null || frame.length < 5) {
            return;
        }
        switch (type) {
            case 0:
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
            case 13:
                updateSwcKeys(frame);
                break;
        }
        getSettings().handlePacket(type, frame);
    }

    /**
     * The handshake reply: [1..4] "ASOK" or "ASOS", [5] chip, [6..7] model. A new chip gets a new
     * settings object.
     */
    public static void handleResponse(byte[] frame) {
        if (frame == null || frame.length < 9) {
            return;
        }
        model = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
        if (settings == null || chip != (frame[5] & 0xFF)) {
            chip = frame[5] & 0xFF;
            settings = createSettings();
        }
    }

    /** The unit's module flags (type 11): [3] power, [4] BT, [5] mic, [6] TZ/GX, [7] supported. */
    public static void updateFromPacket(byte[] frame) {
        if (frame == null || frame.length < 9) {
            return;
        }
        powerAvailable = frame[3] != 0;
        btConnected = frame[4] != 0;
        micConnected = frame[5] != 0;
        tzGxEnabled = frame[6] != 0;
        deviceSupported = frame[7] != 0;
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
        created.initEqualizer();
        return created;
    }

    // ColorfulLightsActivity, ColorPickerView, ChatView, SwcKeyLearnActivity
    /** Labels of the learnable steering-wheel keys; a key's index is its code in the 'Z' 'M' frames. */
    private static final int[] SWC_KEY_LABELS = {R.string.swc_key_power, R.string.swc_key_mode, R.string.swc_key_mute,
            R.string.swc_key_volume_up, R.string.swc_key_volume_down, R.string.swc_key_next, R.string.swc_key_previous,
            R.string.swc_key_answer, R.string.swc_key_hang_up, R.string.swc_key_band};
    private static final ArrayList<StatusIconSet> swcKeys = new ArrayList<>();

    /** The volume and light state: the settings object, whose light state DeviceManager keeps. */
    public static EqSettings getState() {
        return getSettings();
    }

    /** The mute/volume mode and light state, under the names ChatView and ColorPickerView read. */
    public static EqSettings getStatus() {
        return getSettings();
    }

    /** Makes sure the models exist before they are read. */
    public static void ensureInstance() {
        getSettings();
    }

    public static void refresh() {
        getSettings();
    }

    /** Lights reporting mode 0 (type 8, [3]) have only the preset colours. */
    public static boolean isColorAdjustable() {
        return lightState.getMode() != 0;
    }

    public static ArrayList<StatusIconSet> getSwcKeys() {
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
        if (frame[3] == 0 && key < getSwcKeys().size()) {
            getSwcKeys().get(key).setLearnt(true);
        }
    }
}
