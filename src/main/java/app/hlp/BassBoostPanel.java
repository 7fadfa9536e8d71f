/*
 * Drives the bass-boost screen: front and rear frequency and gain sliders whose values are kept in
 * three slots, one per channel mode of the device's balance data. Values are sent to the device as
 * an eight-byte 0x5A 0x46 0x04 packet. Slider moves update the current slot and build the packet,
 * while device replies go through parseReply, which stores values and redraws. channelIndex is
 * refreshed only by syncChannel, so values are read and stored under the mode seen at the last
 * sync. bindViews must run before anything touches views; until then refreshUi only re-syncs the
 * index.
 */
package app.hlp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.MediaPlaybackManager;
import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

import app.eq.DeviceManager;
import log.AppLog;

public class BassBoostPanel extends ByteUtil {
    /**
     * Top of both gain sliders, applied in bindViews, so gains run from 0 to 12.
     */
    public static int maxGain = 12;

    /* 频率与索引的映射表 */
    private int[] freqTable = new int[]{20, 40, 54, 68, 86, 108, 134, 172, 214};
    private VerticalSeekBar frontFreqBar, frontGainBar, rearFreqBar, rearGainBar;
    private TextView frontFreqText, frontGainText, rearFreqText, rearGainText;
    private LinearLayout frontLayout, frontSeekLayout, rearLayout, rearSeekLayout;
    private TextView frontLabel, rearLabel;
    private String closeText;
    /**
     * Per-mode slots indexed by channelIndex (0 to 2). Frequency slots hold freqTable indexes, not
     * Hz, and index 0 (20 Hz) means the boost is off.
     */
    private int[] frontFreqIndex = new int[]{0, 0, 0};
    private int[] rearFreqIndex = new int[]{0, 0, 0};
    private int[] frontGains = new int[]{0, 0, 0};
    private int[] rearGains = new int[]{0, 0, 0};
    private VerticalSeekBar.SeekBarListener seekListener;
    /**
     * Shared by both label click handlers, so a toast from either label blocks the other for 5
     * seconds.
     */
    private long lastToastTime;
    /**
     * Byte 3 is the side (0 front, 1 rear), bytes 4-5 the frequency in Hz with the high byte
     * first, byte 6 the gain, and byte 7 stays 0. One array is reused for every send.
     */
    private byte[] packet = new byte[]{0x5A, 0x46, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00};

    int channelIndex;

    public BassBoostPanel() {
        this.resetValues();
    }

    /**
     * Enabling restores the rear bars from the current slot and redraws their texts, which also
     * locks the gain bar if the frequency is off. Disabling shows the rear label, zeros both bars
     * and clears the texts without touching the stored values; the backgrounds are the same either
     * way.
     */
    private void setRearEnabled(boolean en) {
        if (en) {
            rearLabel.setVisibility(View.GONE);

            rearFreqBar.setEnabled(true);
            rearGainBar.setEnabled(true);
            rearLayout.setBackgroundResource(R.mipmap.down_bg);
            rearSeekLayout.setBackgroundResource(R.mipmap.right_by);

            rearFreqBar.setProgress(rearFreqIndex[channelIndex]);
            rearGainBar.setProgress(rearGains[channelIndex]);
            this.updateRearFreqText();
            this.updateRearGainText();
        } else {
            rearLabel.setVisibility(View.VISIBLE);

            rearFreqBar.setProgress(0);
            rearGainBar.setProgress(0);
            rearFreqText.setText("");
            rearGainText.setText("");
            rearLayout.setBackgroundResource(R.mipmap.down_bg);
            rearSeekLayout.setBackgroundResource(R.mipmap.right_by);
        }
    }

    /**
     * Mirror of setRearEnabled for the front side, using the front label and backgrounds.
     */
    private void setFrontEnabled(boolean en) {
        if (en) {
            frontLabel.setVisibility(View.GONE);
            frontFreqBar.setEnabled(true);
            frontGainBar.setEnabled(true);
            frontLayout.setBackgroundResource(R.mipmap.up_bg);
            frontSeekLayout.setBackgroundResource(R.mipmap.left_bg);

            frontFreqBar.setProgress(frontFreqIndex[channelIndex]);
            frontGainBar.setProgress(frontGains[channelIndex]);

            this.updateFrontFreqText();
            this.updateFrontGainText();
        } else {
            frontLabel.setVisibility(View.VISIBLE);
            frontFreqBar.setProgress(0);
            frontGainBar.setProgress(0);
            frontFreqText.setText("");
            frontGainText.setText("");
            frontLayout.setBackgroundResource(R.mipmap.up_bg);
            frontSeekLayout.setBackgroundResource(R.mipmap.left_bg);
        }
    }

    /* ───────────── UI 刷新 ───────────── */
    public void refreshUi() {
        // Re-reads the channel mode first, so the slots used below belong to the current mode.
        syncChannel();
        AppLog.debug("updateValue:" + frontFreqBar + "_" + this.toString());
        // Views may not be bound yet when a device reply arrives, so UI updates are skipped until
        // bindViews. Outside front mode syncChannel has already locked or restored each side.
        if (frontFreqBar != null && DeviceManager.getInstance().getBalanceData().isFrontMode()) {
            frontFreqBar.setProgress(frontFreqIndex[channelIndex]);
            frontGainBar.setProgress(frontGains[channelIndex]);
            rearFreqBar.setProgress(rearFreqIndex[channelIndex]);
            rearGainBar.setProgress(rearGains[channelIndex]);
            updateFrontFreqText();
            updateRearFreqText();
            updateFrontGainText();
            updateRearGainText();
        }
    }

    /**
     * Linear search of freqTable; a frequency not in the table, for example 50, maps to index 0
     * and so reads as off.
     */
    private int freqToIndex(int freq) {
        int idx = 0;
        for (int i = 0; i < freqTable.length; i++) {
            if (freq == freqTable[i]) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    private String formatFreq(int freq) {
        // 20 Hz, the first table entry, is the off setting and shows the localized close text.
        if (freq == 20) {
            return this.closeText;
        } else {
            return freq + "Hz";
        }
    }

    /**
     * Zeroes all three slots for both sides, so every mode starts with the boost off and 0 dB.
     */
    private void resetValues() {
        frontFreqIndex[channelIndex] = 0;
        rearFreqIndex[channelIndex] = 0;
        frontGains[channelIndex] = 0;
        rearGains[channelIndex] = 0;

        for (int i = 0; i < 3; i++) {
            frontFreqIndex[i] = 0;
            rearFreqIndex[i] = 0;
            frontGains[i] = 0;
            rearGains[i] = 0;
        }
    }

    /* ───────────── 控件回调 ───────────── */
    private void onSeekChanged(int id, int progress, boolean fromUser) {
        // During a drag (fromUser true), an unchanged value returns early, so repeated events send
        // nothing. On release (fromUser false), the packet is rebuilt and sent even if the value
        // did not change. A frequency change and a gain change both send the side's full frequency
        // and gain pair.
        switch (id) {
            case R.id.ap3768_seekba_booster_f:
                if (!this.setFrontFreqIndex(progress) && fromUser) {
                    return;
                }
                this.updateFrontFreqText();
                packet[3] = 0x00;
                // The frequency is split high byte first: index 8 is 214 Hz, which gives bytes
                // 0x00 and 0xD6.
                packet[4] = (byte) ((freqTable[frontFreqIndex[channelIndex]] >> 8) & 0xFF);
                packet[5] = (byte) (freqTable[frontFreqIndex[channelIndex]] & 0xFF);
                packet[6] = (byte) frontGains[channelIndex];
                break;

            case R.id.ap3768_seekba_booster_gain:
                if (!this.setFrontGain(progress) && fromUser) {
                    return;
                }
                this.updateFrontGainText();
                packet[3] = 0x00;
                packet[4] = (byte) ((freqTable[frontFreqIndex[channelIndex]] >> 8) & 0xFF);
                packet[5] = (byte) (freqTable[frontFreqIndex[channelIndex]] & 0xFF);
                packet[6] = (byte) frontGains[channelIndex];
                break;

            case R.id.ap3768_seekba_booster_r:
                if (!this.setRearFreqIndex(progress) && fromUser) {
                    return;
                }
                this.updateRearFreqText();
                packet[3] = 0x01;
                packet[4] = (byte) ((freqTable[rearFreqIndex[channelIndex]] >> 8) & 0xFF);
                packet[5] = (byte) (freqTable[rearFreqIndex[channelIndex]] & 0xFF);
                packet[6] = (byte) rearGains[channelIndex];
                break;

            case R.id.ap3768_seekba_booster_r_gain:
                if (!this.setRearGain(progress) && fromUser) {
                    return;
                }
                this.updateRearGainText();
                packet[3] = 0x01;
                packet[4] = (byte) ((freqTable[rearFreqIndex[channelIndex]] >> 8) & 0xFF);
                packet[5] = (byte) (freqTable[rearFreqIndex[channelIndex]] & 0xFF);
                packet[6] = (byte) rearGains[channelIndex];
                break;
        }
        sendCommand(fromUser);
    }

    private void sendCommand(boolean fromUser) {
        // Drag updates go through enqueueIfRoom and the final value on release through
        // enqueueDelayed; both receive the shared packet array.
        if (fromUser) {
            MediaPlaybackManager.enqueueIfRoom(getPacket());
        } else {
            MediaPlaybackManager.enqueueDelayed(getPacket());
        }
    }

    /**
     * With the frequency off, the gain bar is locked and shown at 0 and only the display is
     * cleared. The stored gain is kept and put back on the bar when a frequency is chosen again.
     * The enabled checks make each transition run once.
     */
    private void updateFrontGainText() {
        if (frontFreqIndex[channelIndex] == 0) {
            if (frontGainBar.isEnabled()) {
                frontGainBar.setEnabled(false);
                frontGainBar.setProgress(0);
            }
            frontGainText.setText("");
        } else {
            if (!frontGainBar.isEnabled()) {
                frontGainBar.setEnabled(true);
                frontGainBar.setProgress(frontGains[channelIndex]);
            }
            frontGainText.setText(this.frontGainLabel());
        }
    }

    /**
     * Returns early while views are unbound. The gain side is refreshed only when the gain bar's
     * enabled state no longer matches whether a frequency is set.
     */
    private void updateFrontFreqText() {
        if (frontFreqText == null) {
            return;
        }
        frontFreqText.setText(this.frontFreqLabel());
        if (frontGainBar.isEnabled() != (frontFreqIndex[channelIndex] != 0)) {
            updateFrontGainText();
        }
    }

    private void setFrontFreq(int freq) {
        frontFreqIndex[channelIndex] = this.freqToIndex(freq);
    }

    private void setRearFreq(int freq) {
        rearFreqIndex[channelIndex] = this.freqToIndex(freq);
    }

    /**
     * Same rules as the front gain text, applied to the rear side.
     */
    private void updateRearGainText() {
        if (rearFreqIndex[channelIndex] == 0) {
            if (rearGainBar.isEnabled()) {
                rearGainBar.setEnabled(false);
                rearGainBar.setProgress(0);
            }
            rearGainText.setText("");
        } else {
            if (!rearGainBar.isEnabled()) {
                rearGainBar.setEnabled(true);
                rearGainBar.setProgress(rearGains[channelIndex]);
            }
            rearGainText.setText(this.rearGainLabel());
        }
    }

    private void updateRearFreqText() {
        if (rearFreqText == null) {
            return;
        }
        rearFreqText.setText(this.rearFreqLabel());
        if (rearGainBar.isEnabled() != (rearFreqIndex[channelIndex] != 0)) {
            updateRearGainText();
        }
    }

    /**
     * Returns false when the value is unchanged, which onSeekChanged uses to skip sending during
     * drags. There is no range check; the bar maximum set in bindViews bounds user input.
     */
    public boolean setRearGain(int gain) {
        if (rearGains[channelIndex] == gain) {
            return false;
        }
        rearGains[channelIndex] = gain;
        return true;
    }


    public boolean setRearFreqIndex(int index) {
        if (rearFreqIndex[channelIndex] == index) {
            return false;
        }
        rearFreqIndex[channelIndex] = index;
        return true;
    }

    /**
     * channelIndex is taken even before views are bound, so later stores go to the current mode's
     * slot. Mode 0 opens both sides, mode 1 locks only the front, and mode 2 locks both.
     */
    public void syncChannel() {
        channelIndex = DeviceManager.getInstance().getBalanceData().getChannelMode();
        if (frontLabel == null) {
            return;
        }

        if (DeviceManager.getInstance().getBalanceData().isFrontMode()) {
            setFrontEnabled(true);
            setRearEnabled(true);
        } else {
            setFrontEnabled(false);
            // 通道模式 2 时后置也不可调
            if (channelIndex == 2) {
                setRearEnabled(false);
            } else {
                setRearEnabled(true);
            }

        }
    }

    /**
     * Must be called once the activity's layout contains these ids; every method that touches
     * views relies on these fields being set.
     */
    public void bindViews(AppCompatActivity activity) {
        frontFreqBar = activity.findViewById(R.id.ap3768_seekba_booster_f);
        frontGainBar = activity.findViewById(R.id.ap3768_seekba_booster_gain);
        rearFreqBar = activity.findViewById(R.id.ap3768_seekba_booster_r);
        rearGainBar = activity.findViewById(R.id.ap3768_seekba_booster_r_gain);
        this.closeText = activity.getString(R.string.close);

        frontFreqText = activity.findViewById(R.id.tv_booster_f);
        frontGainText = activity.findViewById(R.id.tv_booster_f_gain);
        rearFreqText = activity.findViewById(R.id.tv_booster_r_hz);
        rearGainText = activity.findViewById(R.id.tv_booster_r_gain);
        frontLayout = activity.findViewById(R.id.lay_front_speak);
        frontSeekLayout = activity.findViewById(R.id.lay_front_speak_sb);
        rearLayout = activity.findViewById(R.id.lay_rear_speak);
        rearSeekLayout = activity.findViewById(R.id.lay_rear_speak_sb);
        frontLabel = activity.findViewById(R.id.tv_front);
        rearLabel = activity.findViewById(R.id.tv_rear);


        frontLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastToastTime > 5000) {
                    lastToastTime = System.currentTimeMillis();
                    Toast.makeText(activity, R.string.eq_2way_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
        rearLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastToastTime > 5000) {
                    lastToastTime = System.currentTimeMillis();
                    Toast.makeText(activity, R.string.eq_3way_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Frequency bars step through table indexes 0 to 8 and gain bars through 0 to maxGain,
        // which keeps slider values valid as indexes and gains.
        frontFreqBar.setMax(freqTable.length - 1);
        rearFreqBar.setMax(freqTable.length - 1);
        frontGainBar.setMax(maxGain);
        rearGainBar.setMax(maxGain);

        seekListener = new VerticalSeekBar.SeekBarListener() {
            @Override
            public void onStartTracking(VerticalSeekBar seekBar) {
            }

            @Override
            public void onStopTracking(VerticalSeekBar seekBar) {
                // Release sends the final value with fromUser false, so it goes out even when it
                // equals the stored value.
                BassBoostPanel.this.onSeekChanged(seekBar.getId(), seekBar.getProgress(), false);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                // Changes not flagged as coming from the user are ignored here.
                if (fromUser) {
                    BassBoostPanel.this.onSeekChanged(seekBar.getId(), progress, true);
                }
            }
        };
        frontFreqBar.setOnSeekBarChangeListener(seekListener);
        frontGainBar.setOnSeekBarChangeListener(seekListener);
        rearFreqBar.setOnSeekBarChangeListener(seekListener);
        rearGainBar.setOnSeekBarChangeListener(seekListener);

        // Draws the stored values for the current mode right after binding.
        this.refreshUi();
    }

    public byte[] getPacket() {
        return packet;
    }

    public String frontGainLabel() {
        return frontGains[channelIndex] + "dB";
    }

    public String frontFreqLabel() {
        return this.formatFreq(freqTable[frontFreqIndex[channelIndex]]);
    }

    public String rearGainLabel() {
        return rearGains[channelIndex] + "dB";
    }

    public String rearFreqLabel() {
        return this.formatFreq(freqTable[rearFreqIndex[channelIndex]]);
    }

    /**
     * Replies need at least nine bytes. Byte 5 picks the side (0 front, anything else rear), bytes
     * 6-7 give the frequency via combineBytes, and byte 8 gives the gain. Values are stored under
     * channelIndex as of the last sync, before refreshUi re-reads the mode; a frequency not in
     * freqTable is stored as off.
     */
    public void parseReply(byte[] data) {
        if (data == null || data.length <= 8) {
            return;
        }
        int side = data[5] & 0xFF;
        if (side == 0x00) {
            setFrontFreq(combineBytes(data[6], data[7]));
            setFrontGain(toUnsigned(data[8]));
        } else {
            setRearFreq(combineBytes(data[6], data[7]));
            setRearGain(toUnsigned(data[8]));
        }
        this.refreshUi();
        AppLog.debug("updateValue bass boost:" + this.toString());
    }

    /**
     * Clears all slots and then redraws; nothing is sent to the device.
     */
    public void reset() {
        this.resetValues();
        this.refreshUi();
    }

    @Override
    public String toString() {
        return "BassBoostData{" +
                "front_hz_index=" + frontFreqIndex[channelIndex] +
                ", rear_hz_index=" + rearFreqIndex[channelIndex] +
                ", front_gain=" + frontGains[channelIndex] +
                ", rear_gain=" + rearGains[channelIndex] +
                '}';
    }

    /**
     * Same contract as setRearGain, applied to the front slot.
     */
    public boolean setFrontGain(int gain) {
        if (frontGains[channelIndex] == gain) {
            return false;
        }
        frontGains[channelIndex] = gain;
        return true;
    }


    /**
     * Returns false on an unchanged index; the index must stay within freqTable, which the bar
     * maximum ensures for user input.
     */
    public boolean setFrontFreqIndex(int index) {
        if (frontFreqIndex[channelIndex] == index) {
            return false;
        }
        frontFreqIndex[channelIndex] = index;
        return true;
    }
}
