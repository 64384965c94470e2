package jp.co.velralio.dsdk.panel;

/**
 * Stand-in for the printer SDK's Frame: the root container of an Xlet's panel area.
 */
public class Frame extends Container {

    public String toString() {
        return isVisible() ? super.toString() : "(hidden)\n";
    }
}
