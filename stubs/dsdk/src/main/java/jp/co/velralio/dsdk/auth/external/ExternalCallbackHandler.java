package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's ExternalCallbackHandler, handed to a login module.
 */
public interface ExternalCallbackHandler {

    void handle(ExternalCallback[] callbacks);
}
