package jp.co.velralio.dsdk.auth;

/**
 * Stand-in for the printer SDK's function permission: the right to use one device function,
 * with an optional mode (e.g. MONOCHRO_COPY).
 */
public abstract class FunctionPermission {

    private final String mode;

    protected FunctionPermission(String mode) {
        this.mode = mode;
    }

    public String toString() {
        String name = getClass().getSimpleName();
        return mode == null ? name : name + "(" + mode + ")";
    }
}
