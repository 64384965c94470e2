package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's ExternalCallback.
 */
public interface ExternalCallback {
}
