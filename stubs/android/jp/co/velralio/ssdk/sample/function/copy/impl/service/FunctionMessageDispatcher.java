/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.impl.service;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.common.impl.AsyncConnectState;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyOccuredErrorLevel;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyState;

/** The link to the device's copy function, which reports an idle copier here. */
public class FunctionMessageDispatcher {

    private static final FunctionMessageDispatcher INSTANCE = new FunctionMessageDispatcher();

    public static FunctionMessageDispatcher getInstance() {
        return INSTANCE;
    }

    /** The copier's attributes never change here: the listener is not told of any. */
    public AsyncConnectState addServiceListener(ServiceListener listener) {
        return getAsyncConnectState();
    }

    public void removeServiceListener() {
    }

    public AsyncConnectState getAsyncConnectState() {
        return AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
    }

    public CopyServiceAttributeSet getCopyStatus() {
        CopyServiceAttributeSet attributes = new CopyServiceAttributeSet();
        attributes.add(CopyState.IDLE);
        attributes.add(CopyOccuredErrorLevel.NO_ERROR);
        return attributes;
    }

    /** The copier's capability as the device describes it: no optional settings. */
    public Map<String, Object> getCopyCapability() {
        return new HashMap<>();
    }
}
