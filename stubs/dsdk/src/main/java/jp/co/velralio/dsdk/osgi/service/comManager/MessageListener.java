package jp.co.velralio.dsdk.osgi.service.comManager;

/**
 * Stand-in for the printer SDK's message listener: receives the messages that other applications
 * send to the application it was added for.
 */
public interface MessageListener {

    void processor(Object message);
}
