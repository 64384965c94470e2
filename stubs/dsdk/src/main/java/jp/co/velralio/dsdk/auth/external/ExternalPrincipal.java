package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's ExternalPrincipal: the user id under which the device runs the
 * jobs of an externally authenticated user.
 */
public class ExternalPrincipal {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String toString() {
        return "ExternalPrincipal(" + userId + ")";
    }
}
