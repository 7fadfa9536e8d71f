package app.eq;

import app.hlp.BalanceData;
import app.hlp.BassBoostPanel;
import app.hlp.BluetoothData;
import app.hlp.DabInfo;
import app.hlp.DeviceStatus;
import app.hlp.ByteUtil;
import app.hlp.DspData;
import app.hlp.EqData;
import app.hlp.HlpData;
import app.hlp.SoundEffect;
import com.fensaro.rotate.rotate.MediaPlaybackManager;
import java.io.UnsupportedEncodingException;

/**
 * The settings model of the connected unit and the base of the app/eq frame parsers. DeviceManager
 * keeps one instance, of the subclass for the unit's chip, and hands it every received frame
 * ([0] length, [1..2] tag, [3..] fields, the last byte a trailer). The base takes the source
 * (type 2) and volume (type 5) reports of every unit and returns true for them; the subclasses
 * parse the EQ frames (type 6: [3] family, [4] item, [5..] fields) of their chip.
 */
public abstract class EqSettings extends ByteUtil {

    /** Option bits, byte 21 of the "ZS" source status. */
    static final int OPTION_SWC = 1;
    static final int OPTION_ORIGIN_EQ = 2;
    static final int OPTION_EQ_HIDDEN = 4;
    static final int OPTION_LOCKED = 8;

    /** Speaker rows FL, FR, RL, RR of the parametric EQ unit: gain, delay (ms), enabled (0/1). */
    public static int[][] speakerSettings = new int[4][3];
    /** Preset of the parametric EQ unit. */
    public static int currentMode = 0;

    protected EqData[] eqDatas;
    protected int[] featureFlags = new int[16];
    protected int currentBand;
    protected HlpData[] hlpDatas = new HlpData[9];
    protected BalanceData balanceData = new BalanceData();
    protected DspData dspData = new DspData();

    private int sourceMode = 0;
    /** One flag (1 = shown) per source of the hub's grid, in its order: radio, disc, aux, ... */
    private int[] enabledApps = new int[17];
    /**
     * Package-visible so that DeviceManager tests the bits directly.
     */
    int options = 0;
    private int mainVolume = 0;
    private int mainVolumeMax = 0;
    private int lowVolume = 0;
    private int highVolume = 0;
    /** Range of the low and high volumes. */
    private int toneVolumeMax = 0;
    private int volumeStep = 0;
    /** 0 or 1: byte 4 of the volume report, byte 3 of the main volume command. */
    private int volumeMode = 0;
    private int eqMode = 0;
    private int eqState = 0;
    private int helperChannel = 0;
    private int[][] channelGains = new int[7][3];
    /** Per band of the parametric EQ unit: frequency, gain, quality, filter type. */
    private int[][] bandParams = new int[14][4];
    private int[] toneControls = new int[4];
    private int toneOption = 0;
    private int effect3d = 0;
    private BluetoothData btData = new BluetoothData();

    public EqSettings() {
        // There is one HLP slot per speaker type 0..8, and each slot is told its own index.
        for (int i = 0; i < hlpDatas.length; i++) {
            hlpDatas[i] = new HlpData();
            hlpDatas[i].setSpeakType(i);
        }
    }

    public static String bytesToString(byte[] data, String charsetName) {
        try {
            // An unknown charset name gives an empty text and throws nothing.
            return new String(data, charsetName);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Sets up the chip's presets and models; DeviceManager calls it once, after creating. */
    public void initEqualizer() {
    }

    /**
     * Takes the frames every unit sends and returns true for them, so that subclasses leave them.
     */
    public boolean handlePacket(int type, byte[] frame) {
        if (type == 2) {
            // [3] source; the full status ("ZS") adds [4..20] the enabled sources and [21] options
            if (frame.length > 4 && toUnsigned(frame[3]) < 18) {
                // Only sources 0..17 are taken. Any other value keeps the last source.
                sourceMode = toUnsigned(frame[3]);
            }
            // Each field is read only when at least one byte, the trailer, follows it. The 17
            // flags at [4..20] need more than 21 bytes, and the options at [21] need more than 22.
            if (frame.length > 21) {
                for (int i = 0; i < enabledApps.length; i++) {
                    enabledApps[i] = toUnsigned(frame[4 + i]);
                }
            }
            if (frame.length > 22) {
                options = toUnsigned(frame[21]);
            }
            // Returns true even when the frame was too short to read any field, so subclasses
            // never see type 2.
            return true;
        }
        if (type == 5) {
            // [3] main volume, [4] volume mode, [5] main volume range
            if (frame.length > 4) {
                // A short volume report updates only its leading fields and leaves the rest.
                mainVolume = toUnsigned(frame[3]);
            }
            if (frame.length > 5) {
                volumeMode = toUnsigned(frame[4]);
            }
            if (frame.length > 6) {
                mainVolumeMax = toUnsigned(frame[5]);
            }
            return true;
        }
        return false;
    }

    public HlpData getHelper(int index) {
        return hlpDatas[index];
    }

    /** [6] speaker, then the HLP fields HlpData.parseHlpData reads. */
    protected void updateHelperData(byte[] data) {
        // [6] must name a slot 0..8; a negative byte (0x80 and up) is rejected. The channel
        // switches before parsing, so the panel follows the speaker the unit reported.
        if (data.length <= 8 || data[6] < 0 || data[6] >= hlpDatas.length) {
            return;
        }
        setHelperChannel(data[6]);
        hlpDatas[data[6]].parseHlpData(data);
    }

    /** [5] preset, its gains from [6]. */
    protected void updateEqualizerData(byte[] data) {
        // Before a subclass sets eqDatas, or for a preset outside it, the frame is dropped.
        if (eqDatas == null || data.length <= 6 || data[5] < 0 || data[5] >= eqDatas.length) {
            return;
        }
        eqDatas[data[5]].parseGains(data);
    }

    public void resetEqualizers() {
        if (eqDatas != null) {
            for (int i = 0; i < eqDatas.length; i++) {
                eqDatas[i].restoreAll();
            }
        }
        // Falls back to preset 0 even on a unit without band sets.
        selectPreset(0);
    }

    public void selectPreset(int preset) {
        eqMode = preset;
    }

    public int getEqMode() {
        return eqMode;
    }

    public void setEqState(int state) {
        eqState = state;
    }

    public EqData getEqData(int preset) {
        // preset must index eqDatas, which must be set.
        return eqDatas[preset];
    }

    public void setHelperChannel(int channel) {
        helperChannel = channel;
    }

    public BalanceData getFieldSettings() {
        return balanceData;
    }

    public int[][] getChannelGains() {
        return channelGains;
    }

    public int getSourceMode() {
        return sourceMode;
    }

    public void setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
    }

    public int[] getEnabledApps() {
        return enabledApps;
    }

    public boolean hasSwc() {
        return (options & OPTION_SWC) != 0;
    }

    public BluetoothData getBtData() {
        return btData;
    }

    public int getMainVolume() {
        return mainVolume;
    }

    public void setMainVolume(int volume) {
        mainVolume = volume;
    }

    public int getLowVolume() {
        return lowVolume;
    }

    public void setLowVolume(int volume) {
        lowVolume = volume;
    }

    public int getHighVolume() {
        return highVolume;
    }

    public void setHighVolume(int volume) {
        highVolume = volume;
    }

    public int getMainVolumeMax() {
        return mainVolumeMax;
    }

    public int getLowVolumeMax() {
        // Low and high volume share the one range, toneVolumeMax.
        return toneVolumeMax;
    }

    public int getHighVolumeMax() {
        return toneVolumeMax;
    }

    public void setVolumeMax(int max) {
        mainVolumeMax = max;
    }

    public void setToneVolumeMax(int max) {
        toneVolumeMax = max;
    }

    public void setVolumeStep(int step) {
        volumeStep = step;
    }

    public int getVolumeMode() {
        return volumeMode;
    }

    /** The volume mode, which the main volume command carries next to the volume. */
    public int getSubVolume() {
        // Same field as getVolumeMode.
        return volumeMode;
    }

    public void setMode(int mode) {
        // Writes the static currentMode, shared by all settings objects, not eqMode.
        currentMode = mode;
    }

    public void setBandFrequency(int band, int frequency) {
        setBandParam(band, 0, frequency);
    }

    public void setBandGain(int band, int gain) {
        setBandParam(band, 1, gain);
    }

    public void setBandQuality(int band, int quality) {
        setBandParam(band, 2, quality);
    }

    public void setBandType(int band, int type) {
        setBandParam(band, 3, type);
    }

    public int[] getToneControls() {
        return toneControls;
    }

    public void setToneOption(int option) {
        toneOption = option;
    }

    /** The 3D switch of the parametric EQ unit. */
    public void set3dSwitch(int value) {
        effect3d = value;
    }

    private void setBandParam(int band, int param, int value) {
        // Bands outside 0..13 are ignored. Callers pass param 0..3.
        if (band >= 0 && band < bandParams.length) {
            bandParams[band][param] = value;
        }
    }

    // Radio and DAB screens (RadioActivity, DabActivity)
    /** Option bit of the source status: the unit's tuner has RDS (TA, AF, PTY). */
    static final int OPTION_RDS = 16;

    /** 1 when the unit's tuner has RDS, else 0. */
    public int getRdsMode() {
        // Tests bit 16 of the options. Before a full source status, options is 0, so this gives 0.
        return (options & OPTION_RDS) != 0 ? 1 : 0;
    }

    public DabInfo getDabStatus() {
        return DeviceManager.dabStatus;
    }

    // Player screens (USBandSDActivity, USBandSDListActivity; TagDecoder)
    /** 1 shows the device-list button of the player screen. */
    public static int musicListFlag = 1;
    /** Source kind (1 SD, 2 USB, 3 disc, 4 local, 5 cloud) of the last device-list page. */
    private int listType = 0;

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    // EQActivity, EQ2Activity, EQ3Activity and HLPView

    /** Filter type of the band last highlighted on the parametric EQ screen. */
    public static int currentFilterType = 0;
    /** Starting frequency of each band of the parametric EQ unit, as on its chart. */
    private static final int[] DEFAULT_BAND_FREQUENCIES = {20, 30, 39, 55, 87, 146, 257, 467, 863, 1607, 3010, 5664, 10635, 20000};
    /**
     * Presets of the EQ2 unit (standard, user, gentle, classical, jazz, popular, club, rock,
     * on-site, disco): treble, mid, bass, 0..14 with 7 flat. The user row keeps what is set by hand
     * while it is selected.
     */
    private final int[][] tonePresets = {{7, 7, 7}, {7, 7, 7}, {6, 8, 6}, {9, 6, 8}, {9, 8, 9},
            {8, 9, 6}, {8, 6, 10}, {10, 6, 10}, {9, 9, 8}, {10, 7, 11}};
    /**
     * Row 1 of tonePresets, the only row that setBand changes.
     */
    private static final int TONE_USER_PRESET = 1;
    /** 0xEE in the "ZC" report of a tone-control unit: the unit has no such control. */
    private static final int TONE_NONE = 0xEE;
    /** Tone-control units (EQ2, EQ3): band values and their maxima, loudness, cut-off index. */
    private int[] toneBands = {7, 7, 7, 7};
    private int[] toneBandMax = {14, 14, 14, 14};
    private int loudness = 0;
    private int cutOffIndex = 0;
    private int presetSupport = 0;

    {
        // This runs after the field initializers and before every constructor body, so each
        // subclass starts with these defaults: the chart frequency, gain 12 (0 dB), quality 10 and
        // filter type 1. DEFAULT_BAND_FREQUENCIES must have at least one entry per bandParams row.
        for (int i = 0; i < bandParams.length; i++) {
            bandParams[i][0] = DEFAULT_BAND_FREQUENCIES[i];
            bandParams[i][1] = 12;
            bandParams[i][2] = 10;
            bandParams[i][3] = 1;
        }
    }

    /** Band of the parametric EQ unit as a chart point: gain in dB around 0. */
    public view.chart.BandParams getBandPoint(int band) {
        view.chart.BandParams point = new view.chart.BandParams();
        point.frequency = getFrequency(band);
        // Gain 0..24 becomes -12..12 dB; a stored 15 gives 3.
        point.gain = getGain(band) - 12;
        point.type = getFilterType(band);
        point.q = getQFactor(band);
        return point;
    }

    public int getFrequency(int band) {
        return bandParams[band][0];
    }

    /** 0..24, 12 being 0 dB. */
    public int getGain(int band) {
        return bandParams[band][1];
    }

    public int getQFactor(int band) {
        return bandParams[band][2];
    }

    public int getFilterType(int band) {
        return bandParams[band][3];
    }

    /** The DSP switch, set by setToneOption. */
    public int getDspSwitch() {
        return toneOption;
    }

    /** The 3D switch, set by set3dSwitch. */
    public int get3dSwitch() {
        return effect3d;
    }

    public int getHelperChannel() {
        return helperChannel;
    }

    /** EQ2: selects a preset and loads its treble, mid and bass. */
    public void setPreset(int preset) {
        selectPreset(preset);
        // Only treble, mid and bass are copied, so band 3 keeps its value. The tone is then sent,
        // on an EQ2 unit only.
        System.arraycopy(tonePresets[preset], 0, toneBands, 0, 3);
        toneChanged();
    }

    public int getBand(int band) {
        return toneBands[band];
    }

    public void setBand(int band, int value) {
        toneBands[band] = value;
        // Only while the user preset is selected, and only for bands 0..2, does a value enter the
        // preset row. Band 3 has no preset column.
        if (getEqMode() == TONE_USER_PRESET && band < 3) {
            tonePresets[TONE_USER_PRESET][band] = value;
        }
        toneChanged();
    }

    /** Range of each band; 0xEE for a band the unit does not have. */
    public int[] getBandMaxValues() {
        return toneBandMax;
    }

    // AP3768EQActivity: the DSP screen's band selection and scroll state, its panels' models and the HLP send
    /** Band row the user picked; -1 for none. */
    public int selectedBand = -1;
    /** Scroll position (px) of the band rows. */
    public int scrollOffset = 0;
    /** What a plain AP3768's band bars edit: 0 the EQ value (1..120), 1 the gain (-24..24). */
    public int valueMode = 1;
    public SoundEffect soundEffect = new SoundEffect();
    private BassBoostPanel bassBooster = new BassBoostPanel();
    private byte[] hlpCommand;

    public SoundEffect getSoundEffect() {
        return soundEffect;
    }

    public BassBoostPanel getBassBooster() {
        return bassBooster;
    }

    public DspData getDspData() {
        return dspData;
    }

    /** The presets before the user presets (8 and, on 7604 units, 9..11). */
    public boolean isPresetMode() {
        // eqMode 8 and above count as user presets.
        return eqMode < 8;
    }

    /** Which of the 7604's user presets (8, 9, 10) is the current one; 0 outside them. */
    public int getUserIndex() {
        // eqMode 9 gives 1 and eqMode 10 gives 2.
        return eqMode >= 8 ? eqMode - 8 : 0;
    }

    /** The current speaker of the HLP panel, which getHelper resolves within the channel mode. */
    public int getSpeakTypeIndex() {
        return helperChannel;
    }

    public HlpData getHlpData() {
        return getHelper(helperChannel);
    }

    /** 0 off, 1 on, 0xEE for a unit without loudness. */
    public int getLoudness() {
        return loudness;
    }

    public void setLoudness(int loudness) {
        this.loudness = loudness;
        toneChanged();
    }

    /** 0..2: 80, 120 or 160 Hz. */
    public int getCutOffIndex() {
        return cutOffIndex;
    }

    public void setCutOffIndex(int index) {
        cutOffIndex = index;
    }

    /** 0 when the unit has presets, 0xEE when it has none. */
    public int getPresetSupport() {
        return presetSupport;
    }

    /**
     * Each change of an EQ2 unit's preset, bands, loudness or balance position (BalanceData.setLeftTop)
     * reaches the unit as it is set: the EQ2 screen sends nothing itself. The EQ3 and DSP screens
     * send their own frames after setting.
     */
    public void toneChanged() {
        // On other chips the value is only stored, and their screens send it.
        if (DeviceManager.isEq2Chip()) {
            sendToneSettings(false);
        }
    }

    /**
     * The tone state as one 5A 43 frame: balance, fade, loudness, cut-off, band0..3, preset, 0xEE
     * where the unit lacks the control. immediate goes through enqueueIfRoom while dragging.
     */
    public void sendToneSettings(boolean immediate) {
        // toneSettingsFrame is a shared static array that is overwritten in place and then enqueued,
        // so every field written here persists into later sends unless rewritten.
        byte[] frame = MediaPlaybackManager.toneSettingsFrame;
        // Balance and fade are signed around zero; adding half the range shifts them to an
        // unsigned byte. With getFreqLow() 14, balance -7..7 is sent as 0..14.
        frame[2] = (byte) ((int) balanceData.getBalance() + balanceData.getFreqLow() / 2);
        frame[3] = (byte) ((int) balanceData.getFad() + balanceData.getFreqHigh() / 2);

        // Loudness is sent as stored, 0xEE included.
        frame[4] = (byte) getLoudness();

        // 238 (0xEE) marks a value the device does not support
        if (DeviceManager.isCutOffUnsupported() || DeviceManager.isCutOffDisabled()) {
            // When cut-off is neither unsupported nor supported by the checks below, frame[5]
            // keeps whatever the shared frame array held from the previous send.
            frame[5] = (byte) TONE_NONE;
        } else if (DeviceManager.supportsCutOff() || DeviceManager.hasCutOffSetting()) {
            frame[5] = (byte) getCutOffIndex();
        }

        frame[6] = (byte) getBand(0);
        frame[7] = (byte) getBand(1);
        frame[8] = (byte) getBand(2);
        frame[9] = (byte) getBand(3);

        // A preset support value of 0 sends the preset index; any other value sends 238 to mark
        // presets as unsupported.
        if (getPresetSupport() == 0) {
            // The preset goes out as one byte.
            frame[10] = (byte) getEqMode();
        } else {
            frame[10] = (byte) TONE_NONE;
        }

        if (immediate) {
            MediaPlaybackManager.enqueueIfRoom(frame);
        } else {
            MediaPlaybackManager.enqueueDelayed(frame);
        }
    }

    /**
     * The "ZC" report of a tone-control unit: [3] balance and [4] fade, each plus half its range,
     * [5] loudness, [6] cut-off index, [7..10] band values, [11] preset, [12] balance range, [13]
     * fade range, [14..17] band maxima; 0xEE where the unit lacks the control.
     */
    protected void parseToneReport(byte[] frame) {
        // A report under 18 bytes is ignored whole, since [17] is the last field read.
        if (frame.length < 18) {
            return;
        }
        // The ranges are set first because balance and fade below are offset by half of them. With
        // range 14 and [3] = 10, balance becomes 3.
        balanceData.setFreqLow(toUnsigned(frame[12]));
        balanceData.setFreqHigh(toUnsigned(frame[13]));
        balanceData.setBalance(toUnsigned(frame[3]) - balanceData.getFreqLow() / 2);
        balanceData.setFad(toUnsigned(frame[4]) - balanceData.getFreqHigh() / 2);
        loudness = toUnsigned(frame[5]);
        // 0xEE here keeps the last cut-off index, so the "no cut-off" mark never becomes an index.
        if (toUnsigned(frame[6]) != TONE_NONE) {
            cutOffIndex = toUnsigned(frame[6]);
        }
        for (int i = 0; i < toneBands.length; i++) {
            // Band values and maxima are taken as sent, 0xEE included.
            toneBands[i] = toUnsigned(frame[7 + i]);
            toneBandMax[i] = toUnsigned(frame[14 + i]);
        }
        // Any preset byte other than 0xEE means the unit has presets, and that byte selects the
        // preset.
        presetSupport = toUnsigned(frame[11]) == TONE_NONE ? TONE_NONE : 0;
        if (presetSupport == 0) {
            selectPreset(toUnsigned(frame[11]));
        }
    }

    public void resetHlp() {
        for (int i = 0; i < hlpDatas.length; i++) {
            hlpDatas[i].reset();
        }
    }

    /** The delays and volumes of the speakers of the current channel mode. */
    public void resetSurround() {
        // Only the speakers of the current channel mode are reset; other modes keep theirs.
        dspData.getSpeakDelays(balanceData.getChannelMode()).resetAll();
    }

    /** Takes the current speaker's HLP settings into the command sendHlp sends. */
    public void updateHlp() {
        // Must run before sendHlp. Until it does, hlpCommand is null.
        hlpCommand = getHlpData().toHlpBytes();
    }

    public void sendHlp() {
        // Sends the bytes taken at the last updateHlp, not the current HLP state.
        MediaPlaybackManager.enqueueDelayed(hlpCommand);
    }

    // ColorfulLightsActivity, ColorPickerView, ChatView: the state/status views of the settings
    /** The device volume, 0 showing the mute icon. */
    public int getVolume() {
        return mainVolume;
    }

    /** The volume mode (0 muted, 1 volume) under the name ChatView reads. */
    public int getCurrentMode() {
        // Same field as getVolumeMode. This is not the source mode, which
        // DeviceManager.getCurrentMode returns.
        return volumeMode;
    }

    /** The lights (type 8), kept by DeviceManager so that a new settings object shares them. */
    public DeviceStatus getLightState() {
        // Both names return the one DeviceManager object.
        return DeviceManager.lightState;
    }

    public DeviceStatus getDeviceStatus() {
        return DeviceManager.lightState;
    }
}
