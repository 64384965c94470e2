package jp.co.velralio.dsdk.xlet;

/**
 * Stand-in for the printer SDK's Xlet: the life cycle the Xlet container calls.
 */
public interface Xlet {

    void initXlet(XletContext context) throws XletStateChangeException;

    void startXlet() throws XletStateChangeException;

    void pauseXlet();

    void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
