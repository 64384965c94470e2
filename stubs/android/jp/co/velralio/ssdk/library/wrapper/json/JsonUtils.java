/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.json;

/** The JSON encoder of the wrapper library. */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static Encoder getEncoder() {
        return new DefaultEncoder();
    }
}
