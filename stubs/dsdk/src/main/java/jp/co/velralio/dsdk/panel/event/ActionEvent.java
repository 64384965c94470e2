package jp.co.velralio.dsdk.panel.event;

/**
 * Stand-in for the printer SDK's ActionEvent: a panel control was used.
 */
public class ActionEvent {
}
