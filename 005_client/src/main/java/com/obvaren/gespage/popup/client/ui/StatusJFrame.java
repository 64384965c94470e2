/*
 * Keeps a hidden frame that shows the client's connection state as a system-tray icon and delivers
 * server messages in one of three ways, picked by the notification mode in the properties. The
 * constructor builds an empty layout, hides the frame and installs the tray icon. The icon stays
 * null when the platform has no tray or refuses it, and every later tray call checks for that
 * null. The connected flag and the tooltip change together through the two state setters.
 * publishMessage sends each message to a tray balloon, a message window or a modal dialog, and in
 * tray mode it arms a click listener that opens the message's URL once.
 */
package com.obvaren.gespage.popup.client.ui;

import com.obvaren.gespage.popup.client.core.NotifMode;
import com.obvaren.gespage.popup.client.core.PopupProperties;
import com.obvaren.gespage.popup.client.core.PopupUtils;
import com.obvaren.gespage.popup.client.ws.PopupMsgType;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class StatusJFrame extends JFrame implements ActionListener {

    /**
     * Null when the system tray is unsupported or refused the icon; each method that touches it
     * checks first.
     */
    private TrayIcon trayIcon = null;
    private PopupProperties props = null;
    private boolean connected;
    /**
     * Set once the URL of the current tray message has been opened; publishMessage clears it for
     * each new message.
     */
    private boolean reproOpened = false;
    /**
     * The last message window shown in window mode; it is disposed before the next one is created.
     */
    private SvrMsgJFrame reproFrame;

    public StatusJFrame(final PopupProperties props, boolean connected) {
        this.props = props;
        this.connected = connected;
        initComponents();
        customizeComponents();
        initTrayIcon(connected);
    }

    private void initComponents() {
        // A fixed 400 by 300 empty area; the frame is hidden right after, so this only gives pack
        // a size.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );
        pack();
    }

    private void customizeComponents() {
        // ensures that the tray icon will be the only element that represents this popup GUI.
        setVisible(false);
    }

    private void initTrayIcon(boolean connected) {
        if (SystemTray.isSupported()) {
            Image image = new ImageIcon(getClass().getResource("/popup_conn.png")).getImage();

            // The tooltip starts as the localized title with a fixed suffix; the disconnected
            // variant is applied just below if needed.
            trayIcon = new TrayIcon(image, PopupUtils.getBundledMessage("mp_title", this.props.getLocale()) + " 9.2.0");
            trayIcon.setImageAutoSize(true);
            // This frame's actionPerformed is empty, so registering it here has no effect on
            // clicks.
            trayIcon.addActionListener(this);

            // Swapping the image and tooltip before the icon is added means a disconnected start
            // never shows the connected image.
            if (!connected) {
                setTrayIconDisconnected();
            }

            SystemTray tray = SystemTray.getSystemTray();

            try {
                tray.add(trayIcon);
            } catch (AWTException ex) {
                // With no icon, later calls skip all tray work, and tray-mode messages fall
                // through to the modal dialog branch of publishMessage.
                trayIcon = null;
            }
        }
    }

    /* Updates the tray icon state */
    public void setTrayIconConnected() {
        // The flag is updated even without a tray icon, so updateTrayToolTip later picks the right
        // text.
        this.connected = true;
        if (trayIcon != null) {
            trayIcon.setImage(new ImageIcon(getClass().getResource("/popup_conn.png")).getImage());
            trayIcon.setToolTip(PopupUtils.getBundledMessage("mp_title", this.props.getLocale()) + " 9.2.0");
        }
    }

    /* Updates the tray icon state */
    public void setTrayIconDisconnected() {
        this.connected = false;
        if (trayIcon != null) {
            trayIcon.setImage(new ImageIcon(getClass().getResource("/popup_disconn.png")).getImage());
            trayIcon.setToolTip(PopupUtils.getBundledMessage("mp_title", this.props.getLocale()) + " 9.2.0 - " + PopupUtils.getBundledMessage("mp_disconnected", this.props.getLocale()));
        }
    }

    /**
     * Rebuilds the tooltip from the current flag and locale, so a locale change made through
     * setProps shows up without a state change.
     */
    public void updateTrayToolTip() {
        if (trayIcon != null) {
            if (this.connected) {
                trayIcon.setToolTip(PopupUtils.getBundledMessage("mp_title", this.props.getLocale()) + " 9.2.0");
            } else {
                trayIcon.setToolTip(PopupUtils.getBundledMessage("mp_title", this.props.getLocale()) + " 9.2.0 - " + PopupUtils.getBundledMessage("mp_disconnected", this.props.getLocale()));
            }

        }
    }

    public void enableClickReproURL(final String reproURL) {
        // Null, empty or blank URLs add nothing; for example "  " trims to length 0.
        if (trayIcon != null && reproURL != null && reproURL.trim().length() > 0) {
            trayIcon.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    try {
                        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                            // Guards against a second open if another click arrives before the
                            // listener is removed.
                            if (!reproOpened) {
                                desktop.browse(new URI(reproURL));
                                reproOpened = true;
                                // Here this is the anonymous listener, not the frame, so removing
                                // it makes the URL open at most once per message.
                                trayIcon.removeActionListener(this); // remove repro URL listener.
                            }
                        }
                    } catch (Exception ioex) {
                        // A bad URI or a failed browser launch is only printed; the listener stays
                        // in place, so a later click tries again.
                        ioex.printStackTrace(System.err);
                    }
                }
            });
        }
    }

    public void disableClickReproURL() {
        if (trayIcon != null) {
            // Removes every listener, including the frame's own one added at setup.
            for (ActionListener al : trayIcon.getActionListeners()) {
                trayIcon.removeActionListener(al);
            }
        }
    }

    public void publishMessage(String msg, PopupMsgType msg_type, String reproURL) {
        // Tray mode without an icon matches neither of the first two branches and ends in the
        // modal dialog.
        NotifMode mode = props.getNotifMode();

        /* Tray mode */
        if (mode == NotifMode.TRAY_ICON && trayIcon != null) {
            // Message types other than alert, warning and info show with no icon.
            TrayIcon.MessageType tray_msg_type = TrayIcon.MessageType.NONE;

            if (msg_type.equals(PopupMsgType.alert)) {
                tray_msg_type = TrayIcon.MessageType.ERROR;
            } else if (msg_type.equals(PopupMsgType.warning)) {
                tray_msg_type = TrayIcon.MessageType.WARNING;
            } else if (msg_type.equals(PopupMsgType.info)) {
                tray_msg_type = TrayIcon.MessageType.INFO;
            }

            if (reproURL != null && !reproURL.trim().isEmpty()) {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                    // The hint is added only when a browser can be opened, which matches what the
                    // click listener can do.
                    msg += ("\n" + PopupUtils.getBundledMessage("mp_double_click_for_repro", this.props.getLocale()));
                }
            }

            // Reset before the new listener is added, so this message's URL can open even if an
            // earlier one was already opened.
            this.reproOpened = false;

            trayIcon.displayMessage(PopupUtils.getBundledMessage("mp_title", this.props.getLocale()) + " 9.2.0", msg, tray_msg_type);

            // Every message replaces the repro listeners: all listeners are removed and, with a URL,
            // one is added, so a click never opens a URL from an older message.
            if (reproURL != null && !reproURL.trim().isEmpty()) {
                disableClickReproURL();
                enableClickReproURL(reproURL);
            } else {
                disableClickReproURL();
            }

            /* window popup mode */
        } else if (mode == NotifMode.POPUP_WINDOW) {
            // Only one message window is kept; the previous one is closed even when the new
            // message is empty.
            if (reproFrame != null) {
                this.reproFrame.dispose();
            }

            // reproURL takes priority over msg
            if (reproURL != null && !reproURL.trim().isEmpty()) {
                this.reproFrame = new SvrMsgJFrame(this.props, reproURL.trim(), msg, msg_type);
                this.reproFrame.setVisible(true);
            } else if (msg != null && !msg.trim().isEmpty()) {
                // A blank message with no URL opens no window.
                this.reproFrame = new SvrMsgJFrame(this.props, msg.trim(), msg_type);
                this.reproFrame.setVisible(true);
            }

            /* OS modal dialog mode (DEFAULT) */
        } else {
            // -1 equals JOptionPane.PLAIN_MESSAGE, so an unmatched type shows without an icon.
            int dialog_msg_type = -1;
            if (msg_type.equals(PopupMsgType.alert)) {
                dialog_msg_type = JOptionPane.ERROR_MESSAGE;
            } else if (msg_type.equals(PopupMsgType.warning)) {
                dialog_msg_type = JOptionPane.WARNING_MESSAGE;
            } else if (msg_type.equals(PopupMsgType.info)) {
                dialog_msg_type = JOptionPane.INFORMATION_MESSAGE;
            }

            // With a null parent the dialog is centred on the screen, and it blocks the calling
            // thread until dismissed.
            JOptionPane.showMessageDialog(null, msg, PopupUtils.getBundledMessage("mp_title", this.props.getLocale()), dialog_msg_type);
        }
    }

    /**
     * Later messages and tooltips use the new locale and mode; the current tooltip changes only on
     * the next state setter or updateTrayToolTip.
     */
    public void setProps(PopupProperties props) {
        this.props = props;
    }

    /**
     * Empty handler, so the frame can be registered as the tray icon's listener without acting on
     * clicks.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

}
