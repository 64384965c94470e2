package jp.co.velralio.dsdk.auth;

/**
 * Stand-in for the printer SDK's FaxPermission.
 */
public class FaxPermission extends FunctionPermission {

    public FaxPermission() {
        super(null);
    }
}
