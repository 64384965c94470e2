/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan;

import jp.co.velralio.ssdk.sample.function.common.impl.AsyncConnectState;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanResponseException;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.ssdk.sample.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.ssdk.sample.function.scan.event.ScanServiceAttributeListener;

/**
 * The device's scan function, which reports an idle scanner here. Its state never changes: a
 * listener is told it once, when added.
 */
public final class ScanService {

    private static final ScanService INSTANCE = new ScanService();

    private ScanService() {
    }

    public static ScanService getService() {
        return INSTANCE;
    }

    public AsyncConnectState addScanServiceAttributeListener(ScanServiceAttributeListener listener) {
        listener.attributeUpdate(new ScanServiceAttributeEvent(getAttributes()));
        return getAsyncConnectState();
    }

    public void removeScanServiceAttributeListener(ScanServiceAttributeListener listener) {
    }

    public AsyncConnectState getAsyncConnectState() {
        return AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
    }

    public ScanServiceAttributeSet getAttributesThrowExpection() throws ScanResponseException {
        return getAttributes();
    }

    private ScanServiceAttributeSet getAttributes() {
        ScanServiceAttributeSet attributes = new ScanServiceAttributeSet();
        attributes.add(ScannerState.IDLE);
        attributes.add(OccuredErrorLevel.NO_ERROR);
        return attributes;
    }
}
