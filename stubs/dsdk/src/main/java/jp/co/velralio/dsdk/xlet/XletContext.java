package jp.co.velralio.dsdk.xlet;

import jp.co.velralio.dsdk.panel.Component;

/**
 * Stand-in for the printer SDK's XletContext: what the Xlet container hands an Xlet. The host
 * (stubs/dsdk-host) implements it. ARGS holds the dalp arguments (String[] of "key:value"),
 * ID the name the Xlet is reached by through ComManager.
 */
public interface XletContext {

    String ARGS = "jp.co.velralio.dsdk.xlet.args";

    String ID = "jp.co.velralio.dsdk.xlet.id";

    Component getContainer() throws UnavailableContainerException;

    Object getXletProperty(String key);

    void notifyDestroyed();

    void notifyPaused();
}
