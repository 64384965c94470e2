/*
 * Shows one server message in a small always-on-top window, with an icon for its type and, through
 * the four-argument constructor, a clickable repro link. Each constructor stores its values,
 * builds the widgets with initComponents, applies localized texts and window settings in
 * customizeComponents, and then fills the labels. That order matters because the later steps use
 * widgets that initComponents creates. Clicks on the link go to a LinkMouseListener that receives
 * this frame, while the cancel button and the window's close button dispose only this window.
 */
package com.obvaren.gespage.popup.client.ui;

import com.obvaren.gespage.popup.client.core.PopupProperties;
import com.obvaren.gespage.popup.client.core.PopupUtils;
import com.obvaren.gespage.popup.client.ws.PopupMsgType;

import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

/**
 * Window showing a server message and an optional repro link.
 */
public class SvrMsgJFrame extends javax.swing.JFrame implements ActionListener {

    /**
     * Null when built by the message-only constructor, which also hides the link label.
     */
    private final String reproURL;

    private final String serverMsg;

    /**
     * Supplies the locale for every bundled text in the window.
     */
    private final PopupProperties props;

    private javax.swing.ButtonGroup buttonGroup1;

    private javax.swing.JButton jCancelButton;

    private javax.swing.JPanel jPanelInfo;

    private javax.swing.JPanel jPanelParent;

    /**
     * Shows the link as HTML; JLabel does not follow links itself, so clicks are handled by the
     * attached LinkMouseListener.
     */
    private javax.swing.JLabel jReproLink;

    private javax.swing.JLabel jServerMsg;

    /**
     * Starts with the info icon from initComponents and is then set by resetIconFromType.
     */
    private javax.swing.JLabel jValueMsgImage;

    /**
     * error:stop_32.png, warning:warning_32.png, info:info_32.png
     */
    private void resetIconFromType(PopupMsgType ptype) {

	// The type is compared with ==, so a null type causes no error and, like any type other than
	// alert or warning, gets the info icon.
	if (ptype == PopupMsgType.alert) {

	    this.jValueMsgImage.setIcon(new javax.swing.ImageIcon( getClass().getResource("/stop_32.png") )); //NOI18N

	} else if (ptype == PopupMsgType.warning) {

	    this.jValueMsgImage.setIcon(new javax.swing.ImageIcon( getClass().getResource("/warning_32.png") )); //NOI18N

	} else {
	    this.jValueMsgImage.setIcon(new javax.swing.ImageIcon( getClass().getResource("/info_32.png") )); //NOI18N
	}
    }

    public SvrMsgJFrame(PopupProperties pps, String msg, PopupMsgType ptype) {

	this.props = pps;
	this.serverMsg = msg;
	this.reproURL = null;

	this.initComponents();
	this.customizeComponents();

	this.resetIconFromType(ptype);

	// The full message is also the tooltip, so text cut off by the label's size can still be read.
	this.jServerMsg.setToolTipText(msg);

	// Wrapping the message in html and p tags makes the label render it as HTML.
	this.jServerMsg.setText("<html><p>" + msg + "<p></html>");
	// Without a URL the link label is hidden.
	this.jReproLink.setVisible(false);
    }

    /**
     * Creates the frame with a repro link.
     *
     * @param pps
     * @param repro
     * @param msg
     * @param ptype
     * @throws HeadlessException
     */
    public SvrMsgJFrame(PopupProperties pps, String repro, String msg, PopupMsgType ptype) throws HeadlessException {

	this.props = pps;
	this.reproURL = repro;
	this.serverMsg = msg;

	this.initComponents();
	this.customizeComponents();

	this.resetIconFromType(ptype);

	// A null or blank message, e.g. "  ", hides the message label, leaving the icon, link and
	// cancel button.
	if (this.serverMsg != null && !this.serverMsg.trim().isEmpty()) {
	    this.jServerMsg.setToolTipText(msg);
	    this.jValueMsgImage.setToolTipText(msg);

	    this.jServerMsg.setText("<html><p>" + msg + "<p></html>");
	} else {
	    this.jServerMsg.setVisible(false);
	}

	this.jReproLink.setToolTipText(PopupUtils.getBundledMessage("mp_click_repro_link", this.props.getLocale()));
	// One bundled text serves as tooltip, anchor title and visible link text; the href only shows
	// the URL in the markup, as opening it is left to the mouse listener.
	this.jReproLink.setText("<html><a title='" + PopupUtils.getBundledMessage("mp_click_repro_link", this.props.getLocale()) + "' href='" + reproURL + "'>"
				+ PopupUtils.getBundledMessage("mp_click_repro_link", this.props.getLocale()) + "</a></html>");

	this.jReproLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
	// The listener receives the raw URL and this frame; a URL without an http or https scheme is
	// ignored on click.
	this.jReproLink.addMouseListener(new LinkMouseListener(reproURL, this));
    }

    private void customizeComponents() {

	this.jCancelButton.setText(PopupUtils.getBundledMessage("mp_cancel", this.props.getLocale()));
	this.jCancelButton.addActionListener(this);

	// Runs after the pack call in initComponents, so the window's final size is known when it is
	// centered on the screen.
	this.setLocationRelativeTo(null);
	this.setAlwaysOnTop(true);

	this.setIconImage((new ImageIcon(getClass().getResource("/gespage_icon.png"))).getImage());

	this.setTitle(PopupUtils.getBundledMessage("mp_title", this.props.getLocale()));

	this.setResizable(false);
	// Replaces the EXIT_ON_CLOSE set earlier in initComponents, so closing this message window
	// disposes it instead of ending the whole application.
	this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    }
    
    /**
     * 
     * @param e 
     */
    @Override
    public void actionPerformed(ActionEvent e) {

	// Only the cancel button is registered here, and the source check keeps any other source from
	// closing the window.
	if (e.getSource() == this.jCancelButton) {
	    this.dispose();
	}
    }
    
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanelParent = new javax.swing.JPanel();
        jPanelInfo = new javax.swing.JPanel();
        jValueMsgImage = new javax.swing.JLabel();
        jServerMsg = new javax.swing.JLabel();
        jReproLink = new javax.swing.JLabel();
        jCancelButton = new javax.swing.JButton();

        // customizeComponents, which runs after this method, replaces this setting with
        // DISPOSE_ON_CLOSE; reversing the two calls would let this exit setting stand.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanelParent.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

        // Font style 2 is Font.ITALIC for the border title and 0 is Font.PLAIN, both at 11 points.
        jPanelInfo.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Information", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("DejaVu", 2, 11))); // NOI18N
        jPanelInfo.setFont(new java.awt.Font("DejaVu", 0, 11)); // NOI18N
        jPanelInfo.setMaximumSize(new java.awt.Dimension(3276, 3276));

        jValueMsgImage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jValueMsgImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/info_32.png"))); // NOI18N

        // Placeholder texts are replaced by the constructors and customizeComponents; the
        // message-only constructor hides the link instead of setting its text.
        jServerMsg.setText("jLabelServerMsg");

        jReproLink.setText("jLabelReproLink");

        jCancelButton.setFont(new java.awt.Font("DejaVu", 0, 11)); // NOI18N
        jCancelButton.setText("jButton1");

        javax.swing.GroupLayout jPanelInfoLayout = new javax.swing.GroupLayout(jPanelInfo);
        jPanelInfo.setLayout(jPanelInfoLayout);
        // Horizontally: a 65-pixel icon column, an 18-pixel gap, then the message stretching right
        // above a row holding the 352-pixel link and the cancel button.
        jPanelInfoLayout.setHorizontalGroup(
            jPanelInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInfoLayout.createSequentialGroup()
                .addComponent(jValueMsgImage, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(jPanelInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jServerMsg, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelInfoLayout.createSequentialGroup()
                        .addComponent(jReproLink, javax.swing.GroupLayout.PREFERRED_SIZE, 352, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jCancelButton)))
                .addContainerGap())
        );
        // Vertically the 41-pixel icon stays at the top, while the message fills down to the link
        // and button row, which ends 10 pixels above the panel's edge.
        jPanelInfoLayout.setVerticalGroup(
            jPanelInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInfoLayout.createSequentialGroup()
                .addComponent(jValueMsgImage, javax.swing.GroupLayout.PREFERRED_SIZE, 41, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelInfoLayout.createSequentialGroup()
                .addComponent(jServerMsg, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jReproLink)
                    .addComponent(jCancelButton))
                .addGap(10, 10, 10))
        );

        javax.swing.GroupLayout jPanelParentLayout = new javax.swing.GroupLayout(jPanelParent);
        jPanelParent.setLayout(jPanelParentLayout);
        jPanelParentLayout.setHorizontalGroup(
            jPanelParentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelParentLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelParentLayout.setVerticalGroup(
            jPanelParentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelParent, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The parent panel keeps its preferred height, with a stretchable gap below it of at least
        // 0 and preferably 8 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanelParent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 8, Short.MAX_VALUE))
        );

        // Sizes the window to these preferred sizes before customizeComponents centers it.
        pack();
    }
}
