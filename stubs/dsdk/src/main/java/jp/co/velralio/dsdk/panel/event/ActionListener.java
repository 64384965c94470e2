package jp.co.velralio.dsdk.panel.event;

/**
 * Stand-in for the printer SDK's ActionListener.
 */
public interface ActionListener {

    void actionPerformed(ActionEvent e);
}
