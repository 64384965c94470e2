package jp.co.velralio.dsdk.panel.event;

/**
 * Stand-in for the printer SDK's KeyListener (hard keys and soft keyboards).
 */
public interface KeyListener {

    void keyTyped(KeyEvent e);

    void keyPressed(KeyEvent e);

    void keyReleased(KeyEvent e);
}
