package app.eq;

import app.hlp.BalanceData;
import app.hlp.BluetoothData;
import app.hlp.DeviceStatus;
import app.hlp.ByteUtil;
import app.hlp.DspData;
import app.hlp.EqData;
import app.hlp.HlpData;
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
        for (int i = 0; i < hlpDatas.length; i++) {
            hlpDatas[i] = new HlpData();
            hlpDatas[i].setSpeakType(i);
        }
    }

    public static String bytesToString(byte[] data, String charsetName) {
        try {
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
                sourceMode = toUnsigned(frame[3]);
            }
            if (frame.length > 21) {
                for (int i = 0; i < enabledApps.length; i++) {
                    enabledApps[i] = toUnsigned(frame[4 + i]);
                }
            }
            if (frame.length > 22) {
                options = toUnsigned(frame[21]);
            }
            return true;
        }
        if (type == 5) {
            // [3] main volume, [4] volume mode, [5] main volume range
            if (frame.length > 4) {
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
        if (data.length <= 8 || data[6] < 0 || data[6] >= hlpDatas.length) {
            return;
        }
        setHelperChannel(data[6]);
        hlpDatas[data[6]].parseHlpData(data);
    }

    /** [5] preset, its gains from [6]. */
    protected void updateEqualizerData(byte[] data) {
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
        return toneVolumeMax;
    }

    public int getHighVolumeMax() {
        return toneVolumeMax;
    }

    public void setVolumeMax(int max) {
        mainVolumeMax = max;
    }

    public void setVolumeLevel(int max) {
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
        return volumeMode;
    }

    public void setMode(int mode) {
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
    public void setSource(int value) {
        effect3d = value;
    }

    private void setBandParam(int band, int param, int value) {
        if (band >= 0 && band < bandParams.length) {
            bandParams[band][param] = value;
        }
    }

    // ColorfulLightsActivity, ColorPickerView, ChatView: the state/status views of the settings
    /** The device volume, 0 showing the mute icon. */
    public int getVolume() {
        return mainVolume;
    }

    /** The volume mode (0 muted, 1 volume) under the name ChatView reads. */
    public int getCurrentMode() {
        return volumeMode;
    }

    /** The lights (type 8), kept by DeviceManager so that a new settings object shares them. */
    public DeviceStatus getLightState() {
        return DeviceManager.lightState;
    }

    public DeviceStatus getDeviceStatus() {
        return DeviceManager.lightState;
    }
}
