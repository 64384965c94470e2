/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

/** The log tag of the wrapper library, taken from the system property the application sets. */
public final class Utils {

    private static final String TAG_PROPERTY = "jp.co.velralio.ssdk.sample.log.TAG";
    private static String sTagName = "SDK";

    private Utils() {
    }

    public static void setTagName() {
        sTagName = System.getProperty(TAG_PROPERTY, sTagName);
    }

    public static String getTagName() {
        return sTagName;
    }
}
