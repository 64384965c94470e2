package jp.co.velralio.dsdk.system;

/**
 * Stand-in for the printer SDK's SysEventManager: an Xlet asks to be brought to the front of the
 * panel. The request is printed.
 */
public class SysEventManager {

    private static final SysEventManager instance = new SysEventManager();

    public static SysEventManager getInstance() {
        return instance;
    }

    public void requestVisibleXlet(String xletId) throws GetOwnerShipException, GetOwnerShipResultException {
        System.out.println("[SysEventManager] visible xlet: " + xletId);
    }
}
