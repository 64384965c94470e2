package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's DetectionEventListener: told of each job the device detects.
 */
public interface DetectionEventListener {

    void receive(DetectionEvent event);
}
