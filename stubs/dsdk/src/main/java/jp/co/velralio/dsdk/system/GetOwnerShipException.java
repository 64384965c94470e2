package jp.co.velralio.dsdk.system;

/**
 * Stand-in for the printer SDK's GetOwnerShipException: the panel could not be handed over.
 */
public class GetOwnerShipException extends Exception {
}
