/*
 * Holds the audio settings reported by the device and fills them from a status frame. parse copies
 * bytes 3 through 8, each passed through toUnsigned, into mode, band, treble, bass, balance and
 * level, and the getters return the last values stored.
 */
package app.hlp;

public class DeviceStatus extends ByteUtil{
    private int level = 0;
    private int mode = 1;
    private int band = 0;
    private int treble = 0;
    private int bass = 0;
    private int balance = 0;

    public int getMode() {
        return mode;
    }

    public int getLevel() {
        return level;
    }

    public int getBalance() {
        return balance;
    }

    public int getBass() {
        return bass;
    }

    public int getTreble() {
        return treble;
    }

    public int getBand() {
        return band;
    }

    public void parse(byte[] status) {
        // Only frames of nine bytes or more are read; a null or shorter frame is ignored, so the
        // previous values stay, starting from mode 1 and zeros.
        if(status!=null&&status.length>8){
            setMode(toUnsigned(status[3]));
            setBand(toUnsigned(status[4]));
            setTreble(toUnsigned(status[5]));
            setBass(toUnsigned(status[6]));
            setBalance(toUnsigned(status[7]));
            setLevel(toUnsigned(status[8]));
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBass(int bass) {
        this.bass = bass;
    }

    public void setTreble(int treble) {
        this.treble = treble;
    }

    public void setBand(int band) {
        this.band = band;
    }
}
