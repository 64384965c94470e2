package jp.co.velralio.dsdk.panel;

/**
 * Stand-in for the printer SDK's Label: a line of text on the panel.
 */
public class Label extends Component {

    private final Text text;

    public Label(Text text) {
        this.text = text;
    }

    public String toString() {
        return "  " + text;
    }
}
