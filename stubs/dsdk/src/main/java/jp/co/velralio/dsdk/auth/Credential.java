package jp.co.velralio.dsdk.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the printer SDK's Credential: the function permissions granted to a subject.
 */
public class Credential {

    private final List<FunctionPermission> permissions = new ArrayList<FunctionPermission>();

    public void addFunctionPermissions(FunctionPermission permission) {
        permissions.add(permission);
    }

    public String toString() {
        return permissions.toString();
    }
}
