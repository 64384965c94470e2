package jp.co.velralio.dsdk.auth;

/**
 * Stand-in for the printer SDK's CopyPermission: full copy, or a colour mode such as
 * MONOCHRO_COPY.
 */
public class CopyPermission extends FunctionPermission {

    public CopyPermission() {
        super(null);
    }

    public CopyPermission(String mode) {
        super(mode);
    }
}
