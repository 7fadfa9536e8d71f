package app.eq;

import log.AppLog;

/**
 * Adds only init logging; all message handling goes to EqSettings.
 */
public class PassThroughHandler extends EqSettings
{
    @Override
    public void initEqualizer()
    {
        AppLog.info("init.." + this);
    }

    @Override
    public boolean handlePacket(int msg, byte[] buffer)
    {
        return super.handlePacket(msg, buffer);
    }
}
