/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

/**
 * Where the REST calls go. The device's REST API is a host that can't be had here: the rws
 * classes answer from the device state they hold in memory.
 */
public class BasicRestContext {
}
