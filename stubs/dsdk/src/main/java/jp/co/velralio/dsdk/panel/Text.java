package jp.co.velralio.dsdk.panel;

/**
 * Stand-in for the printer SDK's Text: a string shown on the panel.
 */
public class Text {

    private final String string;

    public Text(String string) {
        this.string = string;
    }

    public String toString() {
        return string;
    }
}
