package jp.co.velralio.dsdk.auth;

/**
 * Stand-in for the printer SDK's ScanPermission.
 */
public class ScanPermission extends FunctionPermission {

    public ScanPermission() {
        super(null);
    }
}
