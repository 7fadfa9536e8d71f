/*
 * Decodes Bluetooth status replies into playback position, duration, device name, address, track
 * text and play state, chosen by the type in byte 3, and keeps the last values for the getters.
 */
package app.hlp;

import app.eq.EqSettings;
import log.AppLog;

public class BluetoothData extends ByteUtil {

    public String getTrackInfo() {
        return trackInfo;
    }

    public int getDuration() {
        return duration;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getPlaybackStatus() {
        return playbackStatus;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getPosition() {
        return position;
    }

    /**
     * 播放状态
     */
    private int playbackStatus = 0;

    /**
     * 设备名称
     */
    private String deviceName = "";

    /**
     * 设备地址
     */
    private String deviceAddress = "";

    /**
     * 曲目信息
     */
    private String trackInfo = "";

    /**
     * 播放时间
     */
    private int position = 0;

    /**
     * 总时长
     */
    private int duration = 0;

    public void parse(byte[] data) {
        if (data == null) {
            return;
        }
        // Type 0x04 needs twelve bytes and is skipped when byte 6 is 0xFF.
        if (ByteUtil.toUnsigned(data[3]) == 0x04) {
            if (data.length < 12) {
                return;
            } else if ((data[6] & 0xFF) == 0xFF) {
                return;
            }
            // Bytes 4-7 and bytes 8-11 are big-endian 32-bit values; for example, 00 00 01 2C
            // gives 300.
            int position = (data[4] << 24 & 0xFF000000) + (data[5] << 16 & 0xFF0000) + (data[6] << 8 & 0xFF00) + ByteUtil.toUnsigned(data[7]);
            int duration = (data[8] << 24 & 0xFF000000) + (data[9] << 16 & 0xFF0000) + (data[10] << 8 & 0xFF00) + ByteUtil.toUnsigned(data[11]);
            setPosition(position);
            setDuration(duration);
        } else if (ByteUtil.toUnsigned(data[3]) == 0x05) {
            // Text runs from byte 5 up to the byte before the last, so a ten-byte reply carries
            // four text bytes. Replies of six bytes or fewer leave the text empty; otherwise the
            // text is decoded as UTF-8.
            int dataLen = data.length - 6;
            String result = "";
            if (dataLen > 0) {
                byte[] tmp = new byte[dataLen];
                for (int i = 0; i < dataLen; i++) {
                    tmp[i] = data[i + 5];
                }
                result = EqSettings.bytesToString(tmp, "UTF-8");
            }
            AppLog.info(data[4] + " blooth info:" + result);
            // Byte 4 chooses the field: 1 is the name, 2 the address and 3 the track; any other
            // value is only logged.
            if (ByteUtil.toUnsigned(data[4]) == 0x01) {
                setDeviceName(result);
            } else if (ByteUtil.toUnsigned(data[4]) == 0x02) {
                setDeviceAddress(result);
            } else if (ByteUtil.toUnsigned(data[4]) == 0x03) {
                setTrackInfo(result);
            }
        } else if (ByteUtil.toUnsigned(data[3]) == 0x06) {
            // Type 0x06 stores byte 4, unsigned, as the play state.
            setPlaybackStatus(ByteUtil.toUnsigned(data[4]));
        }
    }

    public void setTrackInfo(String info) {
        this.trackInfo = info;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public void setPlaybackStatus(int status) {
        AppLog.debug("setBluetoothPlaybackStatus:" + status);
        this.playbackStatus = status;
    }

    public void setDeviceAddress(String address) {
        this.deviceAddress = address;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
