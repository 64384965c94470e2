package jp.co.velralio.dsdk.xlet;

/**
 * Stand-in for the printer SDK's UnavailableContainerException: the Xlet has no panel container.
 */
public class UnavailableContainerException extends Exception {
}
