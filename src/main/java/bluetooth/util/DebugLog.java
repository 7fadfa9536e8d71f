/*
 * Logging facade in which every untagged and alias method funnels into four tagged methods, the
 * untagged ones supplying the fixed library tag. bytesToHex formats byte arrays as hex text
 * through a shared static buffer, and the toHex aliases reuse it.
 */
package bluetooth.util;

public abstract class DebugLog {

    /**
     * Passed as the tag by logError, logDebug, logInfo and logWarn.
     */
    private static final String TAG = "bluetoothlibrary";

    /**
     * Shared by every bytesToHex call and emptied at the start of each; the calls are synchronized.
     */
    private static StringBuffer hexBuffer = new StringBuffer();

    public static void logError(String message, Throwable error) {
        DebugLog.logErrorTagged(TAG, message, error);
    }

    public static void logDebug(String info) {
        DebugLog.logDebugTagged(TAG, info);
    }

    public static void logInfo(String info) {
        DebugLog.logInfoTagged(TAG, info);
    }

    public static void logWarn(String info) {
        DebugLog.logWarnTagged(TAG, info);
    }

    public static void logInfoTagged(String tag, String info) {
    }


    public static void logWarnTagged(String tag, String info) {
    }



    public static void logDebugTagged(String tag, String info) {

    }

    public static void logErrorTagged(String tag, String message, Throwable error) {

    }

    /**
     * Each byte is masked with 0xff so negative values become 0 to 255, then written as lowercase
     * hex without zero padding and followed by a space: {0x0A, (byte) 0xFF} gives "a ff ". Null
     * and empty arrays both return "".
     */
    public static synchronized String bytesToHex(byte[] binaryData) {
        if (binaryData == null) {
            return "";

        }
        // Clearing is needed because the shared buffer still holds the previous call's text.
        hexBuffer.setLength(0);
        for (int i = 0; i < binaryData.length; i++) {
            hexBuffer.append(Integer.toHexString(0xff & binaryData[i]) + " ");

        }
        return hexBuffer.toString();

    }

    /**
     * The aliases below route to three paths: trace and log go to debug, print to info, warn to
     * warn.
     */
    public static void debug(String info) {
        logDebug(info);
    }

    public static void info(String info) {
        logInfo(info);
    }

    public static void warn(String info) {
        logWarn(info);
    }

    public static void trace(String info) {
        logDebug(info);
    }

    public static void print(String info) {
        logInfo(info);
    }

    public static void log(String info) {
        logDebug(info);
    }

    public static void log(String tag, String info) {
        logDebugTagged(tag, info);
    }

    public static void logWithTag(String tag, String info) {
        logDebugTagged(tag, info);
    }

    public static String toHex(byte[] binaryData) {
        return bytesToHex(binaryData);
    }

    public static String toHexString(byte[] binaryData) {
        return bytesToHex(binaryData);
    }
}
