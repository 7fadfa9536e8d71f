package app.eq;

import log.AppLog;

public class PassthroughEqualizer extends EqSettings {
    @Override
    public void initEqualizer() {
        AppLog.debug("init.." + this);
    }

    @Override
    public boolean handlePacket(int i, byte[] bArr) {
        return super.handlePacket(i, bArr);
    }
}
