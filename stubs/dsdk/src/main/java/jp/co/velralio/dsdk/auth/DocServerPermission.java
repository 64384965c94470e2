package jp.co.velralio.dsdk.auth;

/**
 * Stand-in for the printer SDK's DocServerPermission.
 */
public class DocServerPermission extends FunctionPermission {

    public DocServerPermission() {
        super(null);
    }
}
