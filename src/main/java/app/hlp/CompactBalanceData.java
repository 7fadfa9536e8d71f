/*
 * Balance data for a device whose sub-channel packet is six bytes: channel, volume and delay
 * follow the header, and the gain byte is left out.
 */
package app.hlp;

public class CompactBalanceData extends BalanceData {
    private byte[] compactPacket = new byte[]{0x5A, 0x46, 0x02, 0x00, 0x00, 0x00};

    @Override
    public byte[] buildSubPacket(int channel) {
        if (channel < 0 || channel >= subs.length) {
            channel = 0;
        }
        compactPacket[3] = (byte) subs[channel].getChannel();
        compactPacket[4] = (byte) subs[channel].getVol();
        compactPacket[5] = (byte) subs[channel].getDelay();
        return compactPacket;
    }
}
