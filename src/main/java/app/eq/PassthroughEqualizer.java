package app.eq;

import log.AppLog;

public class PassthroughEqualizer extends EqSettings {
    @Override
    public void initEqualizer() {
        AppLog.debug("init.." + this);
    }

    @Override
    public boolean handlePacket(int i, byte[] bArr) {
        if (super.handlePacket(i, bArr)) {
            return true;
        }
        // The EQ2 and EQ3 units report their tone controls as type 3 ("ZC").
        if (i == 3) {
            parseToneReport(bArr);
            return true;
        }
        return false;
    }
}
