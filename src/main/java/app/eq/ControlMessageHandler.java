/*
 * Decodes equalizer control messages into EqSettings state. The base class sees each message
 * first, and only if it declines does this class parse type 6. For type 6, byte 4 chooses the
 * payload: mode, one band's parameters, tone controls plus an option, speaker settings, or the 3D
 * switch. Each branch checks that the buffer is long enough before it reads.
 */
package app.eq;

import log.AppLog;

public class ControlMessageHandler extends EqSettings
{
    @Override
    public void initEqualizer()
    {
        AppLog.info("init.." + this);
    }

    @Override
    public boolean handlePacket(int msg, byte[] buffer)
    {
        if (super.handlePacket(msg, buffer))
            return true;

        switch (msg)
        {
            case 6:
                if (!hasBytes(buffer, 5))
                    break;
                // byte 4 selects which setting the message carries
                switch (toUnsigned(buffer[4]))
                {
                    case 0: if (!hasBytes(buffer, 6))
                            break;
                        setMode(toUnsigned(buffer[5]));
                        break;

                    case 1: if (!hasBytes(buffer, 11))
                            break;
                        // Byte 5 is the band index, bytes 6 and 7 are combined into the frequency,
                        // and bytes 8 to 10 give gain, quality and type.
                        setBandFrequency(toUnsigned(buffer[5]), combineBytes(buffer[6], buffer[7]));
                        setBandGain(toUnsigned(buffer[5]), toUnsigned(buffer[8]));
                        setBandQuality(toUnsigned(buffer[5]), toUnsigned(buffer[9]));
                        setBandType(toUnsigned(buffer[5]), toUnsigned(buffer[10]));
                        break;

                    case 2: if (!hasBytes(buffer, 10))
                            break;
                        getToneControls()[0] = toUnsigned(buffer[5]);
                        getToneControls()[1] = toUnsigned(buffer[6]);
                        getToneControls()[2] = toUnsigned(buffer[7]);
                        getToneControls()[3] = toUnsigned(buffer[8]);
                        setToneOption(toUnsigned(buffer[9]));
                        break;

                    case 3:
                    {
                        // Row i starts at byte 5 + 3i, so two rows of three need 11 bytes; the
                        // check takes the largest end over all rows.
                        int required = 0;
                        for (int i=0; i<speakerSettings.length; i++)
                            required = Math.max(required, (i*3)+5+speakerSettings[i].length);
                        if (!hasBytes(buffer, required))
                            break;
                        for (int i=0; i<speakerSettings.length; i++)
                            for (int j=0; j<speakerSettings[i].length; j++)
                                speakerSettings[i][j] = toUnsigned(buffer[(i*3)+5+j]);
                        break;
                    }

                    case 5: if (!hasBytes(buffer, 6))
                            break;
                        set3dSwitch(toUnsigned(buffer[5]));
                        break;
                }
                break;
        }
        // Returns true even for unknown selectors or messages too short to apply, so callers can't
        // tell they were skipped.
        return true;
    }

    private static boolean hasBytes(byte[] buffer, int length)
    {
        // A null buffer counts as too short instead of throwing.
        return buffer != null && buffer.length >= length;
    }
}
