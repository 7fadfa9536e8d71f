package app.eq;

import log.AppLog;

/**
 * Adds only init logging; all message handling goes to ProtocolBaseA.
 */
public class PassThroughHandler extends ProtocolBaseA
{
    @Override
    public void initialize()
    {
        AppLog.info("init.." + this);
    }

    @Override
    public boolean handle(int msg, byte[] buffer)
    {
        return super.handle(msg, buffer);
    }
}
