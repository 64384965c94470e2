/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

/** The body of a REST request. */
public interface RequestBody {

    String toEntityString();

    String getContentType();
}
