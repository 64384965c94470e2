/*
 * Shows notifications from the popup client through a system tray balloon, a SvrMsgJFrame window
 * or a JOptionPane dialog, chosen by the notification mode in the current properties. The frame
 * itself is never shown and only hosts the tray icon. The connect and disconnect setters keep the
 * connected flag, the icon image and the tooltip in step. publishMessage handles each message. In
 * tray mode, when a repro URL comes with the message, it registers a listener that opens the URL
 * in the browser, and reproOpened allows one opening per message.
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

/**
 * Trayicon interface.
 *
 */
public class StatusJFrame extends JFrame implements ActionListener {

    /**
     * Stays null when the system tray is unsupported or refuses the icon; each tray method then
     * does nothing, and publishMessage falls back to a dialog.
     */
    private TrayIcon trayIcon = null;
    private PopupProperties props = null;
    /**
     * Decides which tooltip updateTrayToolTip builds; set by the constructor and by the two
     * tray-state setters.
     */
    private boolean connected;

    // set once the repro URL has been opened from the tray icon, so it is opened only once per message
    private boolean reproOpened = false;
    /**
     * Last window opened in popup-window mode; it is disposed before the next message replaces it,
     * so this field leaves at most one such window open.
     */
    private SvrMsgJFrame reproFrame;

    /**
     * Creates new form StatusJFrame
     *
     * @param props
     * @param connected
     */
    public StatusJFrame(PopupProperties props, boolean connected) {

	// props must be set before initTrayIcon, which reads its locale for the tooltip.
	this.props = props;
	this.connected = connected;

	this.initComponents();
	this.customizeComponents();

	this.initTrayIcon(connected);
    }

    private void initComponents() {

	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout); // main layout
	layout.setHorizontalGroup(
	    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	    .addGap(0, 400, Short.MAX_VALUE)
	);

	layout.setVerticalGroup(
	    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	    .addGap(0, 300, Short.MAX_VALUE)
	);

	pack();
    }

    private void customizeComponents() {
	// The frame is never made visible; it exists to own the tray icon and serve as its action
	// listener.
	setVisible(false); // just use the tray
    }

    /**
     *
     * @param connected
     */
    private void initTrayIcon(boolean connected) {

	if (SystemTray.isSupported()) {

	    Image image = (new ImageIcon(getClass().getResource("/popup_conn.png"))).getImage();

	    this.trayIcon = new TrayIcon(image,
									PopupUtils.getBundledMessage("mp_title", this.props.getLocale()) + ' ' + "8.2.4");
	    this.trayIcon.setImageAutoSize(true);
	    this.trayIcon.addActionListener(this);

	    // The icon starts with the connected image and is switched to the disconnected image and
	    // tooltip when needed, which also sets the connected field to false.
	    if (!connected) {
		this.setTrayIconDisconnected();
	    }

	    SystemTray tray = SystemTray.getSystemTray();
	    try {
		tray.add(trayIcon);
	    } catch (AWTException e) {
		// Dropping the rejected icon makes every later call treat the tray as unavailable.
		this.trayIcon = null;
	    }
	}
    }

    public void setTrayIconConnected() {

	this.connected = true;

	if (this.trayIcon != null) {

	    trayIcon.setImage((new ImageIcon(getClass().getResource("/popup_conn.png"))).getImage());

	    StringBuilder sb = new StringBuilder().append(PopupUtils.getBundledMessage("mp_title", this.props.getLocale())).append(' '
							  ).append("8.2.4");

	    trayIcon.setToolTip(sb.toString());
	}
    }

    public void setTrayIconDisconnected() {

	this.connected = false;

	if (this.trayIcon != null) {

	    trayIcon.setImage((new ImageIcon(getClass().getResource("/popup_disconn.png"))).getImage());

	    StringBuilder sb = new StringBuilder().append(PopupUtils.getBundledMessage("mp_title", this.props.getLocale())).append(' '
							  ).append("8.2.4").append(" - ").append(PopupUtils.getBundledMessage("mp_disconnected", this.props.getLocale()));

	    trayIcon.setToolTip(sb.toString());
	}
    }

    /**
     * Rebuilds the tooltip from the current props locale and the connected flag without touching
     * the image, so after setProps a changed locale reaches the tooltip.
     */
    public void updateTrayToolTip() {

	if (this.trayIcon != null) {
	    if (this.connected) {

		StringBuilder sb = new StringBuilder().append(PopupUtils.getBundledMessage("mp_title", this.props.getLocale())).append(' '
							      ).append("8.2.4");

		this.trayIcon.setToolTip(sb.toString());

	    } else {

		StringBuilder sb = new StringBuilder().append(PopupUtils.getBundledMessage("mp_title", this.props.getLocale())).append(' '
							      ).append("8.2.4").append(" - ").append(PopupUtils.getBundledMessage("mp_disconnected", this.props.getLocale()));

		this.trayIcon.setToolTip(sb.toString());
	    }
	}
    }

    /**
     * Opens the repro URL in the browser the first time the tray icon is activated.
     *
     * @param reproURL
     */
    public void enableClickReproURL(final String reproURL) {

	// Nothing is registered when there is no tray icon or the URL is blank, e.g. "  ".
	if (this.trayIcon != null && reproURL != null && reproURL.trim().length() > 0) {

	    this.trayIcon.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent ae) {

		    try {

			Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

			// The reproOpened check makes repeat activations do nothing until publishMessage
			// clears the flag for a new message.
			if (desktop != null
			    && desktop.isSupported(Desktop.Action.BROWSE)
			    && !StatusJFrame.this.reproOpened) {

			    // A URL without an http or https scheme, e.g. "file:/x", is neither opened nor
			    // marks reproOpened, so the listener stays registered; a malformed URL throws
			    // URISyntaxException, which is printed to standard error.
			    URI uri = new URI(reproURL.trim());

			    if (isWebLink(uri)) {
				desktop.browse(uri);
				StatusJFrame.this.reproOpened = true;

				// After a successful opening the listener removes itself; the frame's own listener
				// stays registered.
				StatusJFrame.this.trayIcon.removeActionListener(this);
			    }
			}

		    } catch (Exception ioex) {
			ioex.printStackTrace(System.err);
		    }
		}
	    });
	}
    }

    private static boolean isWebLink(URI uri) {
	String scheme = uri.getScheme();
	return scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    public void disableClickReproURL() {

	if (this.trayIcon != null) {

	    // Removes every action listener, including the frame itself as added in initTrayIcon, not
	    // only repro listeners.
	    for (ActionListener al : this.trayIcon.getActionListeners()) {
		this.trayIcon.removeActionListener(al);
	    }
	}
    }

    /**
     *
     * @param msg
     * @param msg_type
     * @param reproURL
     */
    public void publishMessage(String msg, PopupMsgType msg_type, String reproURL) {

	// TRAY_ICON with a tray icon shows a balloon and POPUP_WINDOW opens a SvrMsgJFrame. Any other
	// case, including TRAY_ICON when the tray icon is null, shows a modal JOptionPane.
	NotifMode mode = this.props.getNotifMode();

	if (mode == NotifMode.TRAY_ICON && this.trayIcon != null) { // the default notification mode if possible

	    TrayIcon.MessageType tray_msg_type = TrayIcon.MessageType.NONE;

	    // msg_type must not be null because equals is called on it; a type other than alert,
	    // warning or info keeps MessageType.NONE.
	    if (msg_type.equals(PopupMsgType.alert)) {
		tray_msg_type = TrayIcon.MessageType.ERROR;
	    } else if (msg_type.equals(PopupMsgType.warning)) {
		tray_msg_type = TrayIcon.MessageType.WARNING;
	    } else if (msg_type.equals(PopupMsgType.info)) {
		tray_msg_type = TrayIcon.MessageType.INFO;
	    }

	    // if a repro_url has been received, we add the doubleclick message
	    if (reproURL != null && !reproURL.trim().isEmpty()) {

		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) { // if we have the possibility to open the navigator

		    // The hint is appended only when a browser can be opened; it does not depend on the
		    // URL's scheme.
		    msg += "\n" + PopupUtils.getBundledMessage("mp_double_click_for_repro", this.props.getLocale());
		}
	    }

	    this.reproOpened = false; // re-active the doubleclick if it has been disabled by a first doubleclick
	    this.trayIcon.displayMessage(PopupUtils.getBundledMessage("mp_title", this.props.getLocale()) + ' '
				    + "8.2.4", msg, tray_msg_type);

	    // The listeners of an earlier message are removed before the new one is added, so one
	    // activation cannot open both an old and a new URL.
	    if (reproURL != null && !reproURL.trim().isEmpty()) {
		this.disableClickReproURL(); // drop the listener of a previous repro URL
		this.enableClickReproURL(reproURL);
	    } else {
		this.disableClickReproURL();
	    }

	} else if (mode == NotifMode.POPUP_WINDOW) {

	    if (this.reproFrame != null) {
		this.reproFrame.dispose();
	    }

	    if (reproURL != null && !reproURL.trim().isEmpty()) {

		this.reproFrame = new SvrMsgJFrame(this.props, reproURL.trim(), msg, msg_type);
		this.reproFrame.setVisible(true);

	    } else if (msg != null && !msg.trim().isEmpty()) {

		this.reproFrame = new SvrMsgJFrame(this.props, msg.trim(), msg_type);
		this.reproFrame.setVisible(true);
	    }

	} else { // the JoptionPane

	    int dialog_msg_type = JOptionPane.PLAIN_MESSAGE;

	    // Same mapping as the tray branch, with PLAIN_MESSAGE for an unmatched type; the repro URL
	    // is not used in this mode.
	    if (msg_type.equals(PopupMsgType.alert)) {
		dialog_msg_type = JOptionPane.ERROR_MESSAGE;
	    } else if (msg_type.equals(PopupMsgType.warning)) {
		dialog_msg_type = JOptionPane.WARNING_MESSAGE;
	    } else if (msg_type.equals(PopupMsgType.info)) {
		dialog_msg_type = JOptionPane.INFORMATION_MESSAGE;
	    }

	    JOptionPane.showMessageDialog(null, msg, PopupUtils.getBundledMessage("mp_title", this.props.getLocale()), dialog_msg_type);
	}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// nothing to do: the repro redirect uses its own listener
    }

    /**
     * @param props the props to set
     */
    public void setProps(PopupProperties props) {
	// Text already shown on the tray keeps the old locale until a tooltip-setting method such as
	// updateTrayToolTip runs.
	this.props = props;
    }
}
