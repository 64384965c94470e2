package jp.co.velralio.dsdk.system;

/**
 * Stand-in for the printer SDK's GetOwnerShipResultException: the panel could not be handed over.
 */
public class GetOwnerShipResultException extends Exception {
}
