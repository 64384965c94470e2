/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.common.impl;

/** The state of the link to a device function. */
public final class AsyncConnectState {

    public enum STATE { CONNECTED }

    public enum ERROR_CODE { NO_ERROR, BUSY, TIMEOUT, INVALID }

    private final STATE state;
    private final ERROR_CODE errorCode;

    private AsyncConnectState(STATE state, ERROR_CODE errorCode) {
        this.state = state;
        this.errorCode = errorCode;
    }

    public static AsyncConnectState valueOf(STATE state, ERROR_CODE errorCode) {
        return new AsyncConnectState(state, errorCode);
    }

    public STATE getState() {
        return state;
    }

    public ERROR_CODE getErrorCode() {
        return errorCode;
    }
}
