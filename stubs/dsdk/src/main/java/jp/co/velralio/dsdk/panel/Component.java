package jp.co.velralio.dsdk.panel;

/**
 * Stand-in for the printer SDK's panel Component: something shown on the operation panel.
 */
public class Component {

    private Container parent;
    private int x, y, width, height;
    private boolean visible = true;

    public Container getParent() {
        return parent;
    }

    void setParent(Container parent) {
        this.parent = parent;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
