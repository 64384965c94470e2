/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.events;

import net.xoaframework.types.CommonFailureEx;

public interface Observable {
    void observe(ObservationInfo client) throws CommonFailureEx;

    void sendDiagnosticEvent(Observer client, String clientData) throws CommonFailureEx;

    void stopObserving(Observer client) throws CommonFailureEx;
}
