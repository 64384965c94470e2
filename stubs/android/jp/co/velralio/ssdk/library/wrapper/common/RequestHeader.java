/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

import java.util.LinkedHashMap;

/** The HTTP headers of a request. */
public class RequestHeader extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
