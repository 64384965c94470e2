package com.obvaren.gespage.manager;

import com.obvaren.gespage.factory.ScreenFactory;
import com.obvaren.gespage.impl.data.DisplayInfo;
import com.obvaren.gespage.impl.listeners.HardKeyListener;
import com.obvaren.gespage.impl.listeners.ServletListener;
import com.obvaren.gespage.interfaces.listeners.IHardKeyListener;
import com.obvaren.gespage.interfaces.ui.IScreen;
import com.obvaren.gespage.log.Logs;

import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.OperationPanel;

/**
 * Navigation between the Xlet's screens on its root frame. The hard keys go to the current screen
 * when it handles them; showing or hiding the Xlet tells the card-reader bundle whether the Xlet
 * is ready for cards (IS_XLET_READY).
 */
public class ScreenManager {

    private static final ScreenManager instance = new ScreenManager();

    /**
     * Null until init; show does nothing before then.
     */
    private Frame host;
    private String currentScreen = "";
    private IScreen screen;
    private HardKeyListener hardKeyListener;

    public static ScreenManager getInstance() {
        return instance;
    }

    public synchronized Frame getHost() {
        return host;
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    public synchronized IScreen getScreen() {
        return screen;
    }

    /**
     * Takes the root frame and shows the login screen on it.
     */
    public synchronized void init(Frame frame) {
        host = frame;
        show("AuthenticateScreen");
    }

    public synchronized void show(String name) {
        Logs.info("[ScreenManager]", "show", name);
        if (host == null) {
            return;
        }
        // Registered once, at the first show. removeAll unregisters it and sets it to null, so the
        // next show registers a new one.
        if (hardKeyListener == null) {
            hardKeyListener = new HardKeyListener();
            OperationPanel.getInstance().addKeyListener(hardKeyListener);
        }
        // The old screen is cleaned before the factory builds the new one.
        if (screen != null) {
            screen.clean();
        }
        screen = ScreenFactory.getInstance().getScreen(name);
        currentScreen = name;
        // Only screens that handle hard keys take them over.
        if (screen instanceof IHardKeyListener) {
            hardKeyListener.setAlistener((IHardKeyListener) screen);
            hardKeyListener.setOwnerScreen(name);
        }
        screen.initUI();
    }

    /**
     * Hides or shows the Xlet; shown again after its screens were removed (suspend) or after the
     * device woke up, it draws its screen anew.
     */
    public synchronized void setHidden(boolean hidden) {
        if (host != null) {
            host.setVisible(!hidden);
            DisplayInfo info = DisplayManager.getInstance().getDisplayInfo();
            // Redraws when shown with no screen (after removeAll) or when the display asks for a
            // refresh.
            if (!hidden && (screen == null || info.isRefresh())) {
                DisplayManager.getInstance().reset();
                // After removeAll currentScreen is "", but screen is null then too, so the login
                // screen is shown and never "".
                show(screen == null ? "AuthenticateScreen" : currentScreen);
            }
        }
        // Sent even with no host, so the reader always learns whether the Xlet is shown.
        ServletListener.sendMessage("IS_XLET_READY:" + !hidden);
    }

    /**
     * The host stays set, so a later setHidden(false) can rebuild the login screen on it.
     */
    public synchronized void removeAll() {
        if (screen != null) {
            screen.clean();
        }
        screen = null;
        currentScreen = "";
        if (hardKeyListener != null) {
            OperationPanel.getInstance().removeKeyListener(hardKeyListener);
            hardKeyListener = null;
        }
        if (host != null) {
            host.removeAll();
        }
    }
}
