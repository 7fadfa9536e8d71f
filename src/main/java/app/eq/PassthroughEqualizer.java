package app.eq;

import log.AppLog;

/**
 * Creates no EQ slots. Unlike its siblings, it returns false for packets it does not handle.
 */
public class PassthroughEqualizer extends EqSettings {
    @Override
    public void initEqualizer() {
        AppLog.debug("init.." + this);
    }

    @Override
    public boolean handlePacket(int type, byte[] frame) {
        if (super.handlePacket(type, frame)) {
            return true;
        }
        // The EQ2 and EQ3 units report their tone controls as type 3 ("ZC").
        if (type == 3) {
            parseToneReport(frame);
            return true;
        }
        return false;
    }
}
