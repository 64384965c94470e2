/*
 * Keeps an invisible frame whose system tray icon shows the connection state and delivers server
 * messages in one of three ways, chosen by the notification mode: a tray balloon, a message
 * window, or a modal dialog. The connect and disconnect methods set the connected flag, which the
 * tooltip refresh later reads. In tray mode, a message with a repro URL installs one listener that
 * opens that URL in the browser. A flag that publishMessage resets before each balloon limits this
 * to one opening per message.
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
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class StatusJFrame extends JFrame implements ActionListener
{
	/**
	 * Stays null when the system tray is unsupported or adding the icon fails, so every tray
	 * method checks it and does nothing then.
	 */
	private TrayIcon	trayIcon	= null;
	private PopupProperties props		= null;
	private boolean 	connected;
	/**
	 * Set true by the URL listener after a successful browse, and reset to false by publishMessage
	 * before each tray balloon.
	 */
	private boolean 	reproOpened = false;			
	/**
	 * Last message window opened in popup mode; it is disposed before any replacement is built, so
	 * this class keeps at most one open.
	 */
	private SvrMsgJFrame reproFrame;
	
	public StatusJFrame(PopupProperties props, boolean connected)
	{
		this.props = props;
		this.connected = connected;
		
		// props must already be set here, since the tray tooltip is built from its locale.
		initComponents();
		customizeComponents();
		initTrayIcon(connected);
	}
	
	private void initComponents()
	{
		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 300, Short.MAX_VALUE));
		
		pack();
	}
	
	private void customizeComponents()
	{		
		setVisible(false);
	}
	
	private void initTrayIcon(boolean connected)
	{
		if (SystemTray.isSupported())
		{
			Image ti = new ImageIcon(getClass().getResource("/popup_conn.png")).getImage();
			// Tooltip is the localized title followed by a fixed version string.
			trayIcon = new TrayIcon(ti, PopupUtils.getBundledMessage("mp_title", props.getLocale()) + ' ' + "8.2.6");
			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(this);
			
			// The icon starts with the connected image and is switched only when starting
			// disconnected.
			if (!connected)
			{
				setTrayIconDisconnected();
			}
			
			SystemTray tray = SystemTray.getSystemTray();
			
			try
			{
				tray.add(trayIcon);
			}
			catch (AWTException e)
			{
				// With no icon, publishMessage in tray mode fails its first test and falls through
				// to the dialog branch.
				trayIcon = null;
			}
		}
	}
	
	public void setTrayIconConnected()
	{
		this.connected = true;
		if (trayIcon != null)
		{
			trayIcon.setImage(new ImageIcon(getClass().getResource("/popup_conn.png")).getImage());
			trayIcon.setToolTip(PopupUtils.getBundledMessage("mp_title", props.getLocale()) + ' ' + "8.2.6");
		}
	}
	
	public void setTrayIconDisconnected()
	{
		this.connected = false;
		if (trayIcon != null)
		{
			trayIcon.setImage(new ImageIcon(getClass().getResource("/popup_disconn.png")).getImage());
			trayIcon.setToolTip(PopupUtils.getBundledMessage("mp_title", props.getLocale()) + ' ' + "8.2.6" + " - " + PopupUtils.getBundledMessage("mp_disconnected", props.getLocale()));
		}
	}
	
	/**
	 * Rebuilds the tooltip from the stored flag, for example after props changed locale, without
	 * touching the image.
	 */
	public void updateTrayToolTip()
	{
		if (trayIcon != null)
		{			
			if (this.connected)
			{
				trayIcon.setToolTip(PopupUtils.getBundledMessage("mp_title", props.getLocale()) + ' ' + "8.2.6");
			}
			else
			{
				trayIcon.setToolTip(PopupUtils.getBundledMessage("mp_title", props.getLocale()) + ' ' + "8.2.6" + " - " + PopupUtils.getBundledMessage("mp_disconnected", props.getLocale()));
			}
		}
	}
	
	public void enableClickReproURL(String reproURL)
	{
		// A null or blank URL leaves the existing listeners untouched.
		if (trayIcon != null && reproURL != null && reproURL.trim().length() > 0)
		{
			// Drops every listener except this frame, so only the newest message's URL can be
			// opened.
			for (ActionListener al : trayIcon.getActionListeners())
			{
				if (al != this) trayIcon.removeActionListener(al);
			}
			trayIcon.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
					
						// Only the latest message's listener is kept; the shared flag keeps a click
						// from opening the URL more than once per message.
						if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE) && 
							!reproOpened)
						{
							desktop.browse(new URI(reproURL));
							StatusJFrame.this.reproOpened = true;
							// Removing itself after opening means later clicks do nothing until a
							// new message installs a listener.
							StatusJFrame.this.trayIcon.removeActionListener(this);
						}
					}
					catch (Exception ioex)
					{
						// On a bad URI or a browse failure, the flag and listener stay unchanged,
						// so a later click tries again.
						ioex.printStackTrace(System.err);
					}
				}
			});
		}
	}
		
	public void disableClickReproURL()
	{
		if (trayIcon != null)
		{
			// Removes this frame's own listener too.
			for(ActionListener al : trayIcon.getActionListeners())
			{
				trayIcon.removeActionListener(al);
			}
		}
	}
	
	public void publishMessage(String msg, PopupMsgType msg_type, String reproURL)
	{
		NotifMode mode = props.getNotifMode();
		
		if (mode == NotifMode.TRAY_ICON && trayIcon != null)
		{
			TrayIcon.MessageType tray_msg_type = TrayIcon.MessageType.NONE;
			
			// Any other type keeps MessageType.NONE.
			if (msg_type.equals(PopupMsgType.alert))
			{
				tray_msg_type = TrayIcon.MessageType.ERROR;
			}
			else if (msg_type.equals(PopupMsgType.warning))
			{
				tray_msg_type = TrayIcon.MessageType.WARNING;
			}
			else if (msg_type.equals(PopupMsgType.info))
			{
				tray_msg_type = TrayIcon.MessageType.INFO;
			}
			
			if (reproURL != null && !reproURL.trim().isEmpty())
			{
				Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
				
				if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
				{
					// The click hint is added only when the browser can actually be launched.
					msg += "\n" + PopupUtils.getBundledMessage("mp_double_click_for_repro", props.getLocale());
				}
			}
			
			// Cleared before display so that this message's URL opens even if the previous one was
			// already opened.
			reproOpened = false;
			trayIcon.displayMessage(PopupUtils.getBundledMessage("mp_title", props.getLocale()) + ' ' + "8.2.6", msg, tray_msg_type);
			
			if (reproURL != null && !reproURL.trim().isEmpty())
			{
				enableClickReproURL(reproURL);
			}
			else
			{
				disableClickReproURL();
			}			
		}
		else if (mode == NotifMode.POPUP_WINDOW)
		{
			// Runs even when the new message is blank, so a blank message simply closes the old
			// window.
			if (reproFrame != null)
			{
				reproFrame.dispose();
			}
			
			// A non-blank URL takes precedence over the text and picks the constructor that also
			// takes the URL.
			if ( reproURL != null && !reproURL.trim().isEmpty() )
			{
				reproFrame = new SvrMsgJFrame(props, reproURL.trim(), msg, msg_type);
				reproFrame.setVisible(true);
			}
			else if ( msg != null && !msg.trim().isEmpty() )
			{
				reproFrame = new SvrMsgJFrame(props, msg.trim(), msg_type);
				reproFrame.setVisible(true);
			}
		}
		else
		{
			// -1 is JOptionPane.PLAIN_MESSAGE, which is used for unmatched types and shows no
			// icon.
			int dialog_msg_type = -1;
			
			if (msg_type.equals(PopupMsgType.alert))
			{
				dialog_msg_type = JOptionPane.ERROR_MESSAGE;
			}
			else if (msg_type.equals(PopupMsgType.warning))
			{
				dialog_msg_type = JOptionPane.WARNING_MESSAGE;
			}
			else if (msg_type.equals(PopupMsgType.info))
			{
				dialog_msg_type = JOptionPane.INFORMATION_MESSAGE;
			}
			
			JOptionPane.showMessageDialog(null, msg, PopupUtils.getBundledMessage("mp_title", props.getLocale()), dialog_msg_type);
		}
	}

	
	/**
	 * Later calls read the new mode and locale, but the current tooltip changes only when
	 * updateTrayToolTip or a connect/disconnect call runs.
	 */
	public void setProps(PopupProperties props)
	{
		this.props = props;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Nothing to do here; repro URL clicks use their own listeners
	}
}
