package com.obvaren.gespage.popup.client.ui;

import com.obvaren.gespage.popup.client.core.PopupLogger;
import com.obvaren.gespage.popup.client.core.PopupMode;
import com.obvaren.gespage.popup.client.core.PopupProperties;
import com.obvaren.gespage.popup.client.core.PopupServerConnection;
import com.obvaren.gespage.popup.client.core.PopupUserContext;
import com.obvaren.gespage.popup.client.core.PopupUtils;
import com.obvaren.gespage.popup.client.core.UserBillingCodesSingleton;
import com.obvaren.gespage.popup.client.ws.PopupEvent;
import com.obvaren.gespage.popup.client.ws.PopupJob;
import com.obvaren.gespage.popup.client.ws.PopupJobType;
import com.obvaren.gespage.popup.client.ws.PopupMsgType;
import com.obvaren.gespage.popup.client.ws.PopupRestClient;
import com.obvaren.gespage.popup.client.ws.ReleaseJob;
import com.obvaren.gespage.popup.client.ws.ReqPopup_DeleteJobList;
import com.obvaren.gespage.popup.client.ws.ReqPopup_ReevaluateJobs;
import com.obvaren.gespage.popup.client.ws.ReqPopup_ReleaseJobList;
import com.obvaren.gespage.popup.client.ws.ResPopup_AccCodes;
import com.obvaren.gespage.popup.client.ws.ResPopup_Context;
import com.obvaren.gespage.popup.client.ws.ResPopup_ReevaluateJobs;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Jobs popup menu, belong to popup client
 */
public class JobsJFrame extends JFrame implements ActionListener {

    private AuthentJFrame authent_frame = null;
    private StatusJFrame status_frame = null;
    private boolean showNext = false;
    private int offset = 0;

    private PopupServerConnection server_connection;
    private PopupProperties props = null;
    private PopupUserContext user_context;
    private String station_user;
    private String popup_token;
    private Integer price_scale;
    private List<String> acc_codes = null;
    private List<PopupEvent> events = null;
    private PopupJob current_job = null;
    private long totalPrice = 0;
    private final Object price_lock = new Object();
    private String reproURL = null;
    private boolean reproOpend = false;
    private boolean isColor = false;
    private Integer nb_same_docs = 1;
    private String specialPatternToMatch = "[\\\\!\"#$%&()*+,./:;<=>?@\\[\\]^_{|}~]+";
    private String asciiPatternMatch = "[\\p{ASCII}]*";
    private Pattern p;
    private Field[] fields = ResPopup_Context.class.getDeclaredFields();

    /**
     * Constructor
     */
    public JobsJFrame(PopupServerConnection server_connection, PopupProperties props,
            String popup_token, String station_user,
            Integer price_scale, AuthentJFrame authent_frame, StatusJFrame status_frame) {

        this.server_connection = server_connection;
        this.props = props;
        this.popup_token = popup_token;
        this.station_user = station_user;
        this.price_scale = price_scale;

        this.authent_frame = authent_frame;
        this.status_frame = status_frame;

        initComponents();
        customizeComponents();
    }

    /**
     * All custom components initialisations
     */
    private void customizeComponents() {

        // pack() is expected to be called after this functions, for re-sizing
        // of the jobs popup menu window

        // Set the frame always on top
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);

        // Set icon
        ImageIcon frame_icon = new ImageIcon(getClass().getResource("/gespage_icon.png"));
        setIconImage(frame_icon.getImage());

        // Frame title
        setTitle(PopupUtils.getBundledMessage("mp_title", props.getLocale()));


        // Prevent frame to be close by the user via X button
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Disable window resizing
        setResizable(false);

        // Put focus on valid button by default
        getRootPane().setDefaultButton(jButtonValid);

        // Components texts
        // Text components
        jLabelUser.setText(PopupUtils.getBundledMessage("mp_user", props.getLocale()));
        jLabelCredit.setText(PopupUtils.getBundledMessage("mp_balance", props.getLocale()));
        jLabelDocument.setText(PopupUtils.getBundledMessage("mp_document", props.getLocale()));
        jLabelPrinter.setText(PopupUtils.getBundledMessage("mp_printer", props.getLocale()));
        jLabelFormat.setText(PopupUtils.getBundledMessage("mp_format", props.getLocale()));
        jLabelInk.setText(PopupUtils.getBundledMessage("mp_ink", props.getLocale()));
        jLabelPages.setText(PopupUtils.getBundledMessage("mp_page_nb", props.getLocale()));
        jLabelPrice.setText(PopupUtils.getBundledMessage("mp_price", props.getLocale()));
        jLabelRename.setText(PopupUtils.getBundledMessage("mp_rename_doc", props.getLocale()));
        jLabelProtect.setText(PopupUtils.getBundledMessage("mp_protect_doc", props.getLocale()));
        jLabelAccCode.setText(PopupUtils.getBundledMessage("mp_acc_code", props.getLocale()));
        jButtonCancel.setText(PopupUtils.getBundledMessage("mp_cancel", props.getLocale()));
        jButtonValid.setText(PopupUtils.getBundledMessage("mp_ok", props.getLocale()));
        jLabel4.setText(PopupUtils.getBundledMessage("mp_color_insufficient_credit", props.getLocale()));
        jLabel5.setText(PopupUtils.getBundledMessage("mp_insufficient_credit", props.getLocale()));
        jLabel8.setText(PopupUtils.getBundledMessage("mp_whose", props.getLocale()));
        jLabel6.setText(PopupUtils.getBundledMessage("mp_allowed", props.getLocale()));

        // Redirect panel
        jPanelRedir.setVisible(false);
        jLabelRedir.setVisible(false);

        // Redir yes radio button
        jRadioButtonRedirYes.setText(PopupUtils.getBundledMessage("mp_redir_yes", props.getLocale()));
        jRadioButtonRedirYes.setSelected(false);
        jRadioButtonRedirYes.setVisible(false);

        // Redir no radio button
        jRadioButtonRedirNo.setText(PopupUtils.getBundledMessage("mp_redir_no", props.getLocale()));
        jRadioButtonRedirNo.setSelected(true);
        jRadioButtonRedirNo.setVisible(false);

        // Hide insufficient color credit warning by default
        jLabel4.setVisible(false);

        // Hide insufficient credit warning by default
        jLabel5.setVisible(false);
        jTextBillingCodeSearch.setToolTipText(
                PopupUtils.getBundledMessage("billing_code_search", props.getLocale()));
        jTextBillingCodeSearch.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent ke) {
            }

            @Override
            public void keyReleased(KeyEvent ke) {
                offset = 0;
                turnToPage(false);
            }

            @Override
            public void keyTyped(KeyEvent ke) {
            }
        });

        jLabelMatchAnywhere.setText(PopupUtils.getBundledMessage("match_anywhere", props.getLocale()));

        // Border titles
        TitledBorder border;

        border = (TitledBorder) jPanelAccount.getBorder();
        border.setTitle(PopupUtils.getBundledMessage("mp_account", props.getLocale()));

        border = (TitledBorder) jPanelInfo.getBorder();
        border.setTitle(PopupUtils.getBundledMessage("mp_info", props.getLocale()));

        border = (TitledBorder) jPanelPrintQueue.getBorder();
        border.setTitle(PopupUtils.getBundledMessage("mp_print_queue", props.getLocale()));

        border = (TitledBorder) jPanelRelease.getBorder();
        border.setTitle(PopupUtils.getBundledMessage("mp_release", props.getLocale()));

        // Button listeners
        jButtonValid.addActionListener(this);
        jButtonCancel.addActionListener(this);
        jComboBoxDocument.addActionListener(this);

        // Setup text fields with text size limitation
        jTextFieldUser.setDocument(new JTextFieldLimit(255));
        jPasswordFieldProtect.setDocument(new JTextFieldLimit(255));
        jTextFieldRename.setDocument(new JTextFieldLimit(255));

        jButtonPrintCode.setText(PopupUtils.getBundledMessage("mp_show_print_code", props.getLocale()));
        // Print code button visibility depends on properties
        jButtonPrintCode.setVisible(props.isShowPrintCodeButton());

        // Document protection
        if (!props.doShowDocProtection()) {
            jLabelProtect.setVisible(false);
            jPasswordFieldProtect.setVisible(false);
        }

        // Document renaming
        if (!props.doShowDocRename()) {
            jLabelRename.setVisible(false);
            jTextFieldRename.setVisible(false);
        }

        // Account or free popup management
        if (props.isPopupAccount()) {

            // The user name is not editable in account mode
            jTextFieldUser.setEditable(false);

            // Display the user name without border
            jTextFieldUser.setBorder(null);

        } else {

            // Set default user name
            if (user_context != null && user_context.guser != null) {
                jTextFieldUser.setText(user_context.guser);
            } else if (null != props.getDefaultUser()) {
                jTextFieldUser.setText(props.getDefaultUser());
            } else {
                // Station user is Windows user or Linux user
                jTextFieldUser.setText(station_user);
            }

            // Hide credit information
            jLabelCredit.setVisible(false);
            jValueCredit.setVisible(false);

            // Hide color credit management
            jLabel7.setVisible(false);

            // Hide activity
            jLabelAccCode.setVisible(false);
            jComboBoxAccCode.setVisible(false);
            jTextBillingCodeSearch.setVisible(false);
            jCheckBoxMatchAnywhere.setVisible(false);

            jLabelMatchAnywhere.setVisible(false);
        }

        // Restore the match anywhere preference
        if (jCheckBoxMatchAnywhere != null) {
            jCheckBoxMatchAnywhere.setSelected(UserBillingCodesSingleton.getInstance(props).isMatchAnywhere());
        }

        // Information area
        jValueMsg.setText(PopupUtils.getBundledMessage("mp_default_information", props.getLocale()));

        // No information icon by default
        jValueMsgImage.setIcon(null);
    }

    /**
     * Update the job related components with the current events
     */
    private void updateJobComponents() {

        if (events == null || events.isEmpty()) {
            return;
        }

        // Replace previous list related components with current content if the
        // job list contains more than one document
        if (events.size() > 1) {

            // Enable selection components and modify their text appropriately
            jCheckBoxAll.setEnabled(true);

            // Compute total price for "select all" option text
            long total_price = 0;
            for (PopupEvent event : events) {
                if (event.getJob() != null) {
                    total_price += event.getJob().getPrice();
                }
            }
            jCheckBoxAll.setText(PopupUtils.getBundledMessage("mp_select_all", props.getLocale())
                    + " (" + PopupUtils.getBundledMessage("mp_jobs", props.getLocale())
                    + " : " + events.size()
                    + " / " + PopupUtils.getBundledMessage("mp_price", props.getLocale())
                    + " : " + PopupUtils.formatCreditForDisplay(total_price, price_scale, props.getLocale()) + ")");

            // Change current components to the selected item of the list
            updateCurrentJobComponents(events.get(jComboBoxDocument.getSelectedIndex()));

        } else { // One document in list

            // Disabled 'all' checkbox since there is only one document to be validated
            jCheckBoxAll.setEnabled(false);
            jCheckBoxAll.setText(PopupUtils.getBundledMessage("mp_select_all", props.getLocale()));

            // Replace combo list by the content of the current document only
            jComboBoxDocument.setModel(new DefaultComboBoxModel(new String[]{events.get(0).getJob().getTitle()}));

            // Change current components to the only one document of the list
            updateCurrentJobComponents(events.get(0));
        }

        // Update the price
        updateTotalPrice();
    }

    /**
     * Re-evaluates the prices of all the pending jobs for the given user and
     * updates the in memory jobs with the returned ones.
     *
     * @param userId the user for which to reevaluate the jobs
     */

    public void reevaluatePopupJobs(String userId) {

        if (events == null) {
            return;
        }

        List<PopupJob> jobsToUpdate = new LinkedList<PopupJob>();

        for (PopupEvent ev : events) {
            PopupLogger.logMessage(Level.FINEST, 
                    "[TROUBLESHOOTING]" + this.getClass().getSimpleName()
                    + " current event is  " + ev);
            if (ev.getJob() != null) {
                jobsToUpdate.add(ev.getJob());
            }
        }

        ReqPopup_ReevaluateJobs req = new ReqPopup_ReevaluateJobs();
        req.setUserId(userId);
        req.setJobs(jobsToUpdate);

        PopupRestClient rest_client = new PopupRestClient(server_connection);
        ResPopup_ReevaluateJobs res = rest_client.putReevaluateJobs(popup_token, req);

        List<PopupJob> reevaluatedJobs = res.getJobs();

        if (reevaluatedJobs != null) {
            for (int i = 0; i < res.getJobs().size(); i++) {
                if (i < events.size()) {
                    PopupLogger.logMessage(Level.FINEST,
                            "[TROUBLESHOOTING]" + this.getClass().getSimpleName()
                            + " The job "
                            + reevaluatedJobs.get(i).getTitle()
                            + "'s price is reevaluated to "
                            + reevaluatedJobs.get(i).getPrice());
                    events.get(i).setJob(reevaluatedJobs.get(i));
                }
            }
        }

        if (events != null && events.isEmpty()) {
            setVisible(false);
            events = null;
        }

        updateJobComponents();
    }

    /**
     * Re-evaluates the price of a given job for the given user.
     * The job of the given event is replaced by the reevaluated one.
     *
     * @param userId the user for which to reevaluate the job
     * @param evt the concerned popup event, with its job parameters
     */
    public void reevaluateJob(String userId, PopupEvent evt) {

        if (events == null) {
            return;
        }

        List<PopupJob> jobsToUpdate = new LinkedList<PopupJob>();

        if (evt.getJob() != null) {
            jobsToUpdate.add(evt.getJob());
        }

        ReqPopup_ReevaluateJobs req = new ReqPopup_ReevaluateJobs();
        req.setUserId(userId);
        req.setJobs(jobsToUpdate);

        PopupRestClient rest_client = new PopupRestClient(server_connection);
        ResPopup_ReevaluateJobs res = rest_client.putReevaluateJobs(popup_token, req);

        List<PopupJob> reevaluatedJobs = res.getJobs();

        if (reevaluatedJobs != null) {
            for (int i = 0; i < res.getJobs().size(); i++) {
                PopupLogger.logMessage(Level.FINEST,
                        "[TROUBLESHOOTING]" + this.getClass().getSimpleName()
                        + " The job "
                        + reevaluatedJobs.get(i).getTitle()
                        + "'s price is reevaluated to "
                        + reevaluatedJobs.get(i).getPrice());
                if (evt.getJob().getJobid() == reevaluatedJobs.get(i).getJobid()) {
                    evt.setJob(reevaluatedJobs.get(i));
                }
            }
        }
    }

    /**
     * Update components relative to the current job in the interface
     *
     * @param event The event containing the job to display the info
     */
    private void updateCurrentJobComponents(PopupEvent event) {

        PopupJob job = event.getJob();

        PopupLogger.logMessage(Level.FINEST, 
                "[TROUBLESHOOTING]" + this.getClass().getSimpleName()
                + " updateCurrentJobComponents(): we will display job " + job);

        // Keep reference to current job
        current_job = job;

        // Format
        jValueFormat.setText(job.getFormat());

        // Ink type
        if (job.getPages_col() == 0) {
            jValueInk.setText(PopupUtils.getBundledMessage("mp_ink_bw", props.getLocale()));
        } else if (job.getPages_nb() == 0) {
            jValueInk.setText(PopupUtils.getBundledMessage("mp_ink_colour", props.getLocale()));
        } else {
            jValueInk.setText(PopupUtils.getBundledMessage("mp_ink_both", props.getLocale()));
        }

        // Printer name
        jValuePrinter.setText(job.getPrinter());

        // Page number
        Integer total_pages = job.getPages_col() + job.getPages_nb();
        jValuePages.setText(total_pages.toString());

        // Price formatted according to the locale
        jValuePrice.setText(PopupUtils.formatCreditForDisplay(job.getPrice(), price_scale, props.getLocale()));

        // Document renaming
        if (props.doShowDocRename()) {
            jTextFieldRename.setText(job.getNew_title());
        }

        // Show protection
        if (props.doShowDocProtection()) {
            jPasswordFieldProtect.setText(job.getProtect_password());
        }

        // Redirection
        if (!job.getTarget_printer().isEmpty()) {
            String format_str = "<html>" + PopupUtils.getBundledMessage("mp_redir", props.getLocale());
            String redirText = java.text.MessageFormat.format(format_str, job.getTarget_printer());

            // Redirect
            jPanelRedir.setVisible(true);
            jLabelRedir.setText(redirText);
            jLabelRedir.setVisible(true);
            jRadioButtonRedirYes.setVisible(true);
            jRadioButtonRedirNo.setVisible(true);

            // Resize panel to display redirection part
            pack();

            if (job.getRedirect()) {
                jValuePrinter.setText(current_job.getTarget_printer());
                jValuePrice.setText(PopupUtils.formatCreditForDisplay(current_job.getTarget_price(),
                        price_scale, props.getLocale()));
                jRadioButtonRedirYes.setSelected(true);
            } else {
                jValuePrinter.setText(current_job.getPrinter());
                jValuePrice.setText(PopupUtils.formatCreditForDisplay(current_job.getPrice(),
                        price_scale, props.getLocale()));
                jRadioButtonRedirNo.setSelected(true);
            }
        } else { // No redirection possible, disable this part of the interface
            jPanelRedir.setVisible(false);

            // Shrink the window by the height of the redirection panel
            int height = this.getHeight();
            int width = this.getWidth();
            Double d = jPanelRedir.getPreferredSize().getHeight();
            this.setSize(width, height - d.intValue());
            pack();
        }
    }

    /**
     * Check if No spaces are included in the
     * user name
     */
    private boolean checkWhiteSpace() {

        // Nothing to do as spaces are allowed to the user name
        if (props.getPopupMode() != PopupMode.ANONYMOUS) {
            return true;
        }

        String msg = PopupUtils.getBundledMessage("user_id_no_white_space", props.getLocale());
        String title = PopupUtils.getBundledMessage("mp_error", props.getLocale());
        String user = jTextFieldUser.getText();

        if (user != null && false == user.matches("\\S+")) {
            JOptionPane.showMessageDialog(
                    this,
                    msg,
                    title,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Save the current job document setting if modifiable
     */
    private void saveCurrentJobProperties() {

        if (current_job != null) {
            PopupLogger.logMessage(Level.FINEST, 
                    "[TROUBLESHOOTING]" + this.getClass().getSimpleName() + " " + current_job);
            // Rename
            if (props.doShowDocRename()) {
                current_job.setNew_title(jTextFieldRename.getText());
            }

            // Protect
            if (props.doShowDocProtection()) {
                char[] protect_pwd = jPasswordFieldProtect.getPassword();
                StringBuilder sb = new StringBuilder();
                sb.insert(0, protect_pwd);
                current_job.setProtect_password(sb.toString());
                Arrays.fill(protect_pwd, '\u0000');
            }
        }
    }

    /**
     * Buttons, checkbox actions
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Valid
        if (e.getSource() == jButtonValid) {
            if (checkWhiteSpace()) {
                saveCurrentJobProperties();
                validateJobs();
            }
        } // Cancel
        else if (e.getSource() == jButtonCancel) {
            cancelJobs();
        } // save user edits (rename and protect) and display the selected document
        else if (e.getSource() == jComboBoxDocument) { // List combo
            try { // Try/Catch is added to avoid JComboBox behavior
                saveCurrentJobProperties();
                updateCurrentJobComponents(events.get(jComboBoxDocument.getSelectedIndex()));
            } catch (IndexOutOfBoundsException idxOfBoundException) {
            }
        }
    }

    /**
     * Is billing code OK
     *
     * @return false if a billing code is required but none is selected
     */
    private boolean isBillingCodeOK() {
        boolean ok = true;
        if (!props.isShowNotifAuthOnly() && this.isVisible()) {
            if (jComboBoxAccCode.isVisible()) {
                Object acc = jComboBoxAccCode.getSelectedItem();
                if ((acc == null || acc.toString().trim().isEmpty() || "-".equals(acc))) {
                    ok = false;
                }
            }
        }
        return ok;
    }
    
   /**
    * Validate the user name entered via the dialog 
    * with the configured patterns
    * @param user the entered user name
    * @return true if the user name is accepted
    */
   private boolean checkUserNamePatternMatch(String user) {
      String msg = PopupUtils.getBundledMessage("user_id_pattern_no_good", props.getLocale());
      String title = PopupUtils.getBundledMessage("mp_error", props.getLocale());
      if(!isAsciiMatch(user) || !isPatternMatching(user) || testForSpecialChar(user)) {
         JOptionPane.showMessageDialog(
                 this,
                 msg + " " 
                         + props.getPatternUserNameExample(),
                 title,
                 JOptionPane.ERROR_MESSAGE);
         return false;
      }
      return true;
   }
   /**
    * Apply a pattern to find matches 
    * @param data the data to be compared with the expected pattern
    * @return true if there is a match
    */
   public boolean isPatternMatching(String data) {
      boolean match = true;
      String pattern = props.getUserNamePatterMatch();
      if(pattern != null && !pattern.isEmpty()) {
         p = Pattern.compile(pattern);
         Matcher m = p.matcher(data);
         match = m.find();
      }
      return match;
   }
   
   
   /**
    * Enable test for ascii char
    * @param data
    * @return boolean
    */
   public boolean isAsciiMatch(String data) {
      boolean match = true;
      if(props.isUserNamePatterMatchAscii()) {
         match = data.matches(asciiPatternMatch);
      }
      return match;
   }
   
   /**
    * Find if user name contains a forbidden string
    * @param data the string to match
    * @return false if no special char found
    */
   public boolean testForSpecialChar(String data) {
      boolean match = false;
      // if the flag is true we test for special chars
      if(props.isUserNamePatterMatchSpecialChar()) {
         p = Pattern.compile(specialPatternToMatch);
         Matcher m = p.matcher(data);
         match = m.find();
      }
      return match;
   }

    /**
     * Validate jobs and release them, in order to start their associated
     * printing actions.
     */
    private void validateJobs() {

        if (events == null || events.isEmpty()) {
            return;
        }

        if (props.isPopupAccount()) {
            // Credit insufficient
            if (!props.isSpoolForced() && user_context != null) {

                if (user_context.limited) {
                    long total_price = 0;
                    if (jCheckBoxAll.isEnabled() && jCheckBoxAll.isSelected()) {
                        for (PopupEvent event : events) {
                            total_price += event.getJob() != null ? event.getJob().getPrice() : 0;
                        }
                    } else {
                        int event_index = jComboBoxDocument.getSelectedIndex();
                        PopupEvent event = events.get(event_index);
                        total_price += event.getJob() != null ? event.getJob().getPrice() : 0;
                    }

                    if (user_context.credit < total_price) {
                        // Prepare custom icon for message dialog
                        ImageIcon icon = new ImageIcon(getClass().getResource("/block_32.png"));

                        JOptionPane.showMessageDialog(
                                JobsJFrame.this,
                                PopupUtils.getBundledMessage("mp_credit_insufficient", props.getLocale()),
                                PopupUtils.getBundledMessage("mp_error", props.getLocale()),
                                JOptionPane.ERROR_MESSAGE,
                                icon);
                        return;
                    }
                }
            }
        } else {
            // Check whether user is empty or not
            String username = jTextFieldUser.getText();
            if (username == null || username.isEmpty()) {
                // Prepare custom icon for message dialog
                ImageIcon icon = new ImageIcon(getClass().getResource("/block_32.png"));

                JOptionPane.showMessageDialog(
                        JobsJFrame.this,
                        PopupUtils.getBundledMessage("mp_username_empty", props.getLocale()),
                        PopupUtils.getBundledMessage("mp_error", props.getLocale()),
                        JOptionPane.ERROR_MESSAGE,
                        icon);
                return;
            }
            if (checkUserNamePatternMatch(username) == false) {
               return;
            }
        }

        if (!isBillingCodeOK()) {
            // Prepare custom icon for message dialog
            ImageIcon icon = new ImageIcon(getClass().getResource("/block_32.png"));

            JOptionPane.showMessageDialog(
                    JobsJFrame.this,
                    PopupUtils.getBundledMessage("choose_a_billing_code", props.getLocale()),
                    PopupUtils.getBundledMessage("mp_error", props.getLocale()),
                    JOptionPane.ERROR_MESSAGE,
                    icon);

            return;
        }

                final ReqPopup_ReleaseJobList req = new ReqPopup_ReleaseJobList();
                final List<PopupEvent> released = new LinkedList<PopupEvent>();
                final int restore_index = (jCheckBoxAll.isEnabled() && jCheckBoxAll.isSelected()) ? 0 : jComboBoxDocument.getSelectedIndex();

                if (props.isPopupAccount()) {
                    req.setGuser(user_context.guser);
                    if (acc_codes != null && !acc_codes.isEmpty()
                            && jComboBoxAccCode.getSelectedItem() != null
                            && false == "".equals(jComboBoxAccCode.getSelectedItem())) {
                        req.setAcc((String) jComboBoxAccCode.getSelectedItem());
                        // Add the selected billing code to the user's cache
                        UserBillingCodesSingleton.getInstance(props).addBillingCode(req.getAcc(), req.getGuser());

                    }
                } else {
                    req.setGnickname(jTextFieldUser.getText());
                }
                List<ReleaseJob> jobs = new LinkedList<ReleaseJob>();
                if (jCheckBoxAll.isEnabled() && jCheckBoxAll.isSelected()) {
                    for (Iterator iterator = events.listIterator(); iterator.hasNext();) {

                        PopupEvent event = (PopupEvent) iterator.next();
                        String printer = null;
                        if (event.getJob().getRedirect()) {
                            printer = event.getJob().getTarget_printer();
                        }
                        jobs.add(new ReleaseJob(event.getJob().getJobid(), printer,
                                event.getJob().getNew_title(), event.getJob().getProtect_password()));
                        if (props.isPopupAccount() && user_context.limited) {
                            user_context.credit -= event.getJob().getPrice();
                        }

                        // For authent only mode, display job user notification
                        if (props.isShowNotifAuthOnly()
                                && event.getMsg_type() != PopupMsgType.none
                                && event.getMsg() != null
                                && !event.getMsg().trim().isEmpty()) {
                            status_frame.publishMessage(event.getMsg(), event.getMsg_type(), event.getReproURL());
                        }
                    }
                    released.addAll(events);
                    events.clear();

                    synchronized (price_lock) {
                        totalPrice = 0;
                    }
                } else {

                    int event_index = jComboBoxDocument.getSelectedIndex();
                    jComboBoxDocument.setEnabled(false);

                    PopupEvent event = events.remove(event_index);
                    released.add(event);
                    synchronized (price_lock) {
                        totalPrice -= event.getJob().getPrice();
                    }
                    String printer = null;
                    if (event.getJob().getRedirect()) {
                        printer = event.getJob().getTarget_printer();
                    }

                    jobs.add(new ReleaseJob(event.getJob().getJobid(), printer,
                            event.getJob().getNew_title(), event.getJob().getProtect_password()));
                    if (props.isPopupAccount() && user_context.limited) {
                        user_context.credit -= event.getJob().getPrice();
                    }

                    // For authent only mode, display job user notification
                    if (props.isShowNotifAuthOnly()
                            && event.getMsg_type() != PopupMsgType.none
                            && event.getMsg() != null
                            && !event.getMsg().trim().isEmpty()) {
                        status_frame.publishMessage(event.getMsg(), event.getMsg_type(), event.getReproURL());
                    }
                }

                req.setJobs(jobs);

        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            public Void doInBackground() {

                PopupRestClient rest_client = new PopupRestClient(server_connection);
                if (rest_client.putReleaseJoblist(popup_token, req) == null) {
                    throw new IllegalStateException("Release request failed");
                }

                return null;
            }

            @Override
            public void done() {

                try {
                    get();
                } catch (InterruptedException | ExecutionException ex) {
                    PopupLogger.getInstance().getLogger().log(Level.WARNING,
                            "Error while releasing jobs : {0}", ex.getMessage());
                    for (PopupEvent event : released) {
                        if (props.isPopupAccount() && user_context.limited) {
                            user_context.credit += event.getJob().getPrice();
                        }
                    }
                    if (events != null) {
                        events.addAll(Math.min(restore_index, events.size()), released);
                        jComboBoxDocument.setEnabled(true);
                        updateJobComponents();
                    }
                    return;
                }

                if (events == null) {
                    return;
                }

                if (events.isEmpty()) {
                    setVisible(false);
                    events = null;
                } else {
                    // Reset the information area message
                    jValueMsg.setText(PopupUtils.getBundledMessage("mp_default_information", props.getLocale()));

                    // Update combo box content
                    jComboBoxDocument.removeItemAt(jComboBoxDocument.getSelectedIndex());
                    jComboBoxDocument.setSelectedIndex(0);
                    jComboBoxDocument.setEnabled(true);

                    // Display remaining jobs
                    updateJobComponents();

                    // Update credit balance value
                    if (user_context != null && Boolean.TRUE.equals(user_context.limited)) {
                        jValueCredit.setText(PopupUtils.formatCreditForDisplay(user_context.credit, price_scale, props.getLocale()));

                        if (isColor && user_context.userCreditColorEnable) {
                            jLabel7.setText(PopupUtils.formatCreditForDisplay(user_context.credit_color, price_scale, props.getLocale()));
                        }
                    }
                }
            }
        };
        worker.execute();
    }

    /**
     * Cancel jobs and remove them from queue
     */
    private void cancelJobs() {

                Integer selected_index = -1;

                final ReqPopup_DeleteJobList req = new ReqPopup_DeleteJobList();
                if (props.isPopupAccount()) {
                    req.setGuser(user_context.guser);
                } else {
                    req.setGnickname(jTextFieldUser.getText());
                }
                List<String> jobids = new LinkedList<String>();

                if (jCheckBoxAll.isSelected() && jCheckBoxAll.isEnabled()) {
                    // We intend to cancel all the pending jobs
                    // By iterating the events list, we build the jobids list to be sent
                    // to the Rest service. The events list is to be cleaned in that case.
                    for (PopupEvent event : events) {
                        jobids.add(Long.toString(event.getJob().getJobid()));
                    }
                    events.clear();
                    synchronized (price_lock) {
                        totalPrice = 0;
                    }
                } else {

                    selected_index = jComboBoxDocument.getSelectedIndex();
                    jComboBoxDocument.setEnabled(false);
                    PopupEvent event = events.remove(selected_index.intValue());
                    synchronized (price_lock) {
                        totalPrice -= event.getJob().getPrice();
                    }

                    jobids.add(Long.toString(event.getJob().getJobid()));
                }
                req.setJobids(jobids);

        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            public Void doInBackground() {

                PopupRestClient rest_client = new PopupRestClient(server_connection);
                rest_client.putDeleteJoblist(popup_token, req);

                return null;
            }

            @Override
            public void done() {

                if (events == null || events.isEmpty()) {
                    setVisible(false);
                    events = null;
                } else {
                    // Reset the information area message
                    jValueMsg.setText(PopupUtils.getBundledMessage("mp_default_information", props.getLocale()));

                    // Update combo box content
                    jComboBoxDocument.removeItemAt(jComboBoxDocument.getSelectedIndex());
                    jComboBoxDocument.setEnabled(true);
                    jComboBoxDocument.setSelectedIndex(0);

                    // Display remaining jobs
                    updateJobComponents();
                }
            }
        };
        worker.execute();
    }

    /**
     * Cancel all jobs and remove them from queue
     */
    private void cancelAllJobs() {

                final ReqPopup_DeleteJobList req = new ReqPopup_DeleteJobList();
                if (props.isPopupAccount()) {
                    if (user_context != null && user_context.guser != null) {
                        req.setGuser(user_context.guser);
                    } else {
                        req.setGuser(station_user);
                    }

                } else {
                    req.setGnickname(jTextFieldUser.getText());
                }
                List<String> jobids = new ArrayList<String>();

                for (PopupEvent event : events) {
                    jobids.add(Long.toString(event.getJob().getJobid()));
                }
                events.clear();
                synchronized (price_lock) {
                    totalPrice = 0;
                }

                req.setJobids(jobids);

        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            public Void doInBackground() {

                PopupRestClient rest_client = new PopupRestClient(server_connection);
                rest_client.putDeleteJoblist(popup_token, req);

                return null;
            }

            @Override
            public void done() {
                setVisible(false);
                events = null;
            }
        };
        worker.execute();
    }

    /**
     * Cancel a single job and remove it from the queue
     */
    private void cancelJob(final Long jobId) {

        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            public Void doInBackground() {

                ReqPopup_DeleteJobList req = new ReqPopup_DeleteJobList();

                List<String> jobids = new ArrayList<String>();
                jobids.add(jobId.toString());

                req.setJobids(jobids);

                PopupRestClient rest_client = new PopupRestClient(server_connection);
                rest_client.putDeleteJoblist(popup_token, req);

                return null;
            }

            @Override
            public void done() {
                if (events.isEmpty()) {
                    setVisible(false);
                    events = null;
                }
            }
        };

        worker.execute();
    }

    /**
     * Notify user of a new or cancelled job that is about to be add or renewed
     * to the queue
     *
     * @param new_event the job event this method has been notified of
     */
    public void notifyJob(PopupEvent new_event) {

        if (events == null) {
            events = new LinkedList<PopupEvent>();
        }

        if (new_event.getJob_type().equals(PopupJobType.add_early) || new_event.getJob_type().equals(PopupJobType.add_full)) {

            // Go through the existing job lists and check if a job version of
            // current event is present or not.
            boolean b_new = true;
            for (PopupEvent event : events) {
                PopupLogger.logMessage(Level.FINEST, 
                        "[TROUBLESHOOTING] "
                        + this.getClass().getSimpleName()
                        + ".notifyJob(PopupEvent): We are processing the job "
                        + event.getJob());
                if (event.getJob().getJobid() == new_event.getJob().getJobid()) {

                    int index = events.indexOf(event);
                    events.set(index, new_event);
                    b_new = false;
                    break;
                }
            }

            // New job!
            if (b_new) {
                                
                // Check if a doublon title exists or not
                boolean title_doublon = false;
                String combo_title = new_event.getJob().getTitle();

                for (PopupEvent e : events) {
                    if (e.getJob().getTitle().equals(combo_title)) {
                        nb_same_docs++;
                        title_doublon = true;
                        break;
                    }
                }

                if (title_doublon) {
                    combo_title = combo_title.concat(" (" + nb_same_docs.toString() + ")");
                }

                new_event.getJob().setCombo_title(combo_title);

                // Reevaluate the job price for the bound user
                boolean canAddJob = true;
                if (props.isPopupAccount() && user_context != null) {

                    if (!user_context.guser.equalsIgnoreCase(station_user)) {
                        reevaluateJob(user_context.guser, new_event);
                    }

                    // Check if credit is enough or not
                    if (user_context.limited
                            && totalPrice + new_event.getJob().getPrice() > user_context.credit
                            && !props.isSpoolForced()) {

                        showCancelMsg("mp_insufficient_credit");
                        cancelJob(new_event.getJob().getJobid());
                        canAddJob = false;
                    }
                }
                if (canAddJob) {
                    // Add new event
                    events.add(new_event);
                    synchronized (price_lock) {
                        totalPrice += new_event.getJob().getPrice();
                    }

                    // Update combo box content
                    jComboBoxDocument.addItem(combo_title);
                }
            }
        } else if (new_event.getJob_type().equals(PopupJobType.cancel)) { // Cancelled job!
            // Handle the special case of one single job displayed on the screen 
            // and that is cancelled
            int nb_events = events.size();

            // Go through the existing job lists and check if a job version of
            // current event is present or not.
            for (PopupEvent event : events) {
                if (event.getJob().getJobid() == new_event.getJob().getJobid()) {
                    // Remove the matching job
                    if (nb_events == 1) { // Only one element in list
                        // Hide interface
                        setVisible(false);
                        events = null;
                        synchronized (price_lock) {
                            totalPrice = 0;
                        }
                    } else { // Otherwise remove event from the list
                        events.remove(event);
                        synchronized (price_lock) {
                            totalPrice -= event.getJob().getPrice();
                        }

                        jComboBoxDocument.removeItem(event.getJob().getCombo_title());
                        jComboBoxDocument.setSelectedIndex(0);
                    }
                    break;
                }
            }
        }
        // Display information notification
        if (!new_event.getMsg_type().equals(PopupMsgType.none)) {
            if (new_event.getMsg_type().equals(PopupMsgType.alert)) {
                jValueMsgImage.setIcon(new ImageIcon(getClass().getResource("/stop_32.png")));
            } else if (new_event.getMsg_type().equals(PopupMsgType.warning)) {
                jValueMsgImage.setIcon(new ImageIcon(getClass().getResource("/warning_32.png")));
            } else {
                jValueMsgImage.setIcon(new ImageIcon(getClass().getResource("/info_32.png")));
            }

            // Message available
            if (new_event.getMsg() != null) {
                String msg = new_event.getMsg();

                // Browser available and reproduction http link available
                if (new_event.getReproURL() != null && new_event.getReproURL().trim().length() > 0) {
                    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                        msg += "\n" + PopupUtils.getBundledMessage("mp_double_click_for_repro", props.getLocale());
                    }
                }
                
                String msg_html = "<html>" + msg + "</html>";
                msg_html = msg_html.replaceAll("(\r\n|\n)", "<br/>");
                jValueMsg.setText(msg_html);

            }
            // Handle repro URL
            reproURL = new_event.getReproURL();
            reproOpend = false;
            if (new_event.getReproURL() != null && new_event.getReproURL().trim().length() > 0) {
                jValueMsg.setCursor(new Cursor(Cursor.HAND_CURSOR));
                jValueMsg.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent e) {

                        try {
                            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                            // Open the page only once
                            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE) && !reproOpend) {
                                desktop.browse(new URI(reproURL));
                                reproOpend = true;
                            }
                        } catch (URISyntaxException | IOException ex) {
                        }
                    }
                });
            }
        }

        if (!this.isVisible() && events != null && new_event.getJob() != null) {
            authent_frame.fetchUserContext(this);
            updateJobComponents();
        } else {
            if (events == null || events.isEmpty()) {
                events = null;
                setVisible(false);
            } else {
                updateJobComponents();
            }
        }
    }

    /**
     * This method automatically builds the << button
     */
    private void buildPrevButton() {

        Object selectedItem = jComboBoxAccCode.getSelectedItem();

        jComboBoxAccCode.addItem("<<");

        jComboBoxAccCode.setSelectedItem(selectedItem);
    }

    /**
     * This method automatically builds the >> button
     */
    private void buildNextButton() {

        Object selectedItem = jComboBoxAccCode.getSelectedItem();

        jComboBoxAccCode.addItem(">>");

        jComboBoxAccCode.setSelectedItem(selectedItem);
    }

    /**
     * This method displays the billing codes cached for this user,
     * followed by a separator entry.
     */
    private void displayCachedBillingCodes() {

        if (false == UserBillingCodesSingleton.getInstance(props).useCache()) {
            return;
        }

        SortedSet<String> cachedBillingCodes = UserBillingCodesSingleton.getInstance(props).getBillingCodesCache(user_context.guser);

        if (cachedBillingCodes != null && false == cachedBillingCodes.isEmpty()) {
            for (String billingCode : cachedBillingCodes) {
                jComboBoxAccCode.addItem(billingCode);
            }
            jComboBoxAccCode.addItem("-");
        }
        
    }
    
    /**
     * This method builds the activity dropdown list: cached billing codes,
     * then the last used billing code, then the retrieved billing codes.
     */
    private void buildBillingCodesList() {

        /**
         * We display the cached activity codes on the first page without search
         */
        if (offset == 0) {
            if ((jTextBillingCodeSearch.getText() == null || jTextBillingCodeSearch.getText().isEmpty())) {
                displayCachedBillingCodes();
            }
        }

        // Add user's last used acc code at first position
        if (user_context != null && user_context.acc_last != null && !user_context.acc_last.trim().isEmpty()) {

            if (acc_codes == null || false == acc_codes.contains(user_context.acc_last)) {

                if (false == UserBillingCodesSingleton.getInstance(props).useCache()) {
                    jComboBoxAccCode.addItem(user_context.acc_last);
                    jComboBoxAccCode.addItem("-");
                }

            }

            jComboBoxAccCode.setSelectedItem(user_context.acc_last);
        }

        // Now add the full activity list
        if (acc_codes != null && !acc_codes.isEmpty()) {

            // Load each activity codes from list
            for (String code : acc_codes) {
                jComboBoxAccCode.addItem(code);
            }
            if (offset != 0) {
                jComboBoxAccCode.setSelectedItem(acc_codes.get(0));
            }
            jTextBillingCodeSearch.setVisible(true);
        }

    }

    /**
     * forward = true for page forward, otherwise previous page
     */
    private void turnToPage(boolean forward) {
        acc_codes = null;

        Integer pageSize = props.getBillingCodesPageSize();

        if (forward) {
            offset += pageSize;
        } else {
            offset -= pageSize;
        }
        if (offset < 0) {
            offset = 0;
        }

        if (user_context != null && user_context.acc_active && acc_codes == null) {
            try {
                PopupRestClient rest_client = new PopupRestClient(server_connection);

                ResPopup_AccCodes res_acccodes = null;
                if (jCheckBoxMatchAnywhere.isSelected()) {
                    res_acccodes = rest_client.getAccCodes(popup_token, pageSize, offset, null, jTextBillingCodeSearch.getText());
                } else {
                    res_acccodes = rest_client.getAccCodes(popup_token, pageSize, offset, jTextBillingCodeSearch.getText(), null);
                }

                // Handle return code
                if (res_acccodes.getRet_code() == 200) { // Successful treatment
                    // Get the activity codes
                    acc_codes = res_acccodes.getAcc_codes();
                } else if (res_acccodes.getRet_code() == 204) { // No billing codes available
                    acc_codes = new LinkedList<String>();
                } else if (res_acccodes.getRet_code() == 404) { // Popup unregistered by server
                    PopupLogger.getInstance().getLogger().log(Level.WARNING,
                            "No activity found. Popup unregistered by server. "
                            + "token = {0}, return code = {1}, calling method = turnToPage({2}).",
                            new Object[]{popup_token, res_acccodes.getRet_code(), forward});

                } else { // Unexpected error
                    PopupLogger.getInstance().getLogger().warning(
                            "Error while getting access codes");
                }
                showNext = res_acccodes.isHas_More();
            } catch (UniformInterfaceException e) {
                PopupLogger.getInstance().getLogger().log(Level.WARNING,
                        "Unexpected HTTP return code in popup client : {0}", e.getMessage());
            }

            jComboBoxAccCode.removeAllItems();

            if (offset > 0) {
                buildPrevButton();
            }

            buildBillingCodesList();

            if (showNext) {
                buildNextButton();
            }
        }

    }

    /**
     * Notify the frame of the user context associated to the pending jobs.
     * All jobs are cancelled if the context is not valid, the user is
     * unregistered or the credit is insufficient.
     */
    public void notifyUserContext(PopupUserContext notif_user_context, Boolean valid) {
        for (Field field : fields) {
            if (field.getName() == "userCreditColorEnable") {
                isColor = true;
                break;
            }
        }

        if (valid != true) {

            cancelAllJobs();
            return;
        } else {
            user_context = notif_user_context;

            if (isColor) {
                // Display color credit warning.
                if (user_context.credit_color != null && user_context.credit_color <= 0 && user_context.userCreditColorEnable) {
                    jLabel4.setVisible(true);
                }
            } else {
                // Hide warning.
                jLabel4.setVisible(false);
            }

            // Display insufficient credit warning
            if (user_context.credit != null && user_context.credit <= 0) {
                jLabel5.setVisible(true);
                jLabel4.setVisible(false);
            } else {
                jLabel5.setVisible(false);
            }
        }

        if (props.isPopupAccount()) {

            // Unregistered user
            if (notif_user_context == null || notif_user_context.display_name == null) {
                // Display unregistered user popup menu
                showCancelMsg("mp_unregistered_user");
                cancelAllJobs();
                return;
            } // User credit < print jobs price, keep going if spool is forced
            else if (notif_user_context.limited
                    && totalPrice > notif_user_context.credit && !props.isSpoolForced()) {
                showCancelMsg("mp_insufficient_credit");

                cancelAllJobs();
                return;
            }

            // Release all jobs in case of authent only mode
            if (props.isShowNotifAuthOnly()) {                 
                // Select all jobs
                jCheckBoxAll.setSelected(true);

                // Validate jobs
                validateJobs();
            }
            if (notif_user_context.display_name != null && !notif_user_context.display_name.isEmpty()) {
                jTextFieldUser.setText(notif_user_context.display_name
                        + " (" + notif_user_context.guser + ")");
            } else {
                jTextFieldUser.setText(notif_user_context.guser);
            }

            // Color credit is not allowed, hide related components
            if (isColor && !notif_user_context.userCreditColorEnable) {
                jLabel6.setVisible(false);
                jLabel7.setVisible(false);
                jLabel8.setVisible(false);
            }
            if (notif_user_context.limited == true) {
                // Update credit balance value
                jValueCredit.setText(PopupUtils.formatCreditForDisplay(notif_user_context.credit, price_scale, props.getLocale()));

                if (isColor && notif_user_context.userCreditColorEnable) {
                    jLabel7.setText(PopupUtils.formatCreditForDisplay(notif_user_context.credit_color, price_scale, props.getLocale()));
                }
            } else {
                // Hide credit information
                jLabelCredit.setVisible(false);
                jValueCredit.setVisible(false);

                // Hide color credit management
                jLabel6.setVisible(false);
                jLabel7.setVisible(false);
                jLabel8.setVisible(false);
                jLabel4.setVisible(false);
                jLabel5.setVisible(false);
            }

            // No activity for this user
            if (false == notif_user_context.acc_active) {
                jLabelAccCode.setVisible(false);
                jComboBoxAccCode.setVisible(false);
                jTextBillingCodeSearch.setVisible(false);
                jCheckBoxMatchAnywhere.setVisible(false);
                jLabelMatchAnywhere.setVisible(false);
                jButtonValid.setVisible(true);
            }

            if (notif_user_context.print_code == null || notif_user_context.print_code.isEmpty()) {
                jButtonPrintCode.setVisible(false);
            }
            // Retrieve device available activity codes, in a thread
            SwingWorker worker = new SwingWorker<Void, Void>() {

                @Override
                public Void doInBackground() {

                    // Retrieve activity codes for the user
                    retrieveAccCodes();
                    return null;
                }

                @Override
                public void done() {
                    if (acc_codes != null && !acc_codes.isEmpty()) {

                        jComboBoxAccCode.removeAllItems();
                        turnToPage(false);
                    }
                    if (events == null || events.isEmpty()) {
                        return;
                    }
                    pack();

                    if (!props.isShowNotifAuthOnly()) {                        
                        setVisible(true);
                    }
                }
            };
            worker.execute();

        } else // Anonymous mode
        {

            // Update widgets content
            jTextFieldUser.setText(notif_user_context.guser);

            // Hide components which are irrelevant for free popup
            jLabelAccCode.setVisible(false);
            jComboBoxAccCode.setVisible(false);
            jTextBillingCodeSearch.setVisible(false);
            jLabelMatchAnywhere.setVisible(false);
            jCheckBoxMatchAnywhere.setVisible(false);
            jButtonPrintCode.setVisible(false);

            // Validate jobs if display is used for authentication only
            if (props.isShowNotifAuthOnly()) {
                jCheckBoxAll.setSelected(true);
                validateJobs();
            }

        }
        // Billing code combo orientation and rendering
        comboBoxOrientationFix();

        // Display the interface if jobs remain
        if (events != null && !events.isEmpty()) {
            pack();
            if (!props.isShowNotifAuthOnly()) {
                setVisible(true);
            }
        }
    }

    /**
     * Render the billing codes left to right, left aligned
     */
    private void comboBoxOrientationFix() {

        jComboBoxAccCode.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        jComboBoxAccCode.setRenderer(new ListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object text, int index, boolean isSelected, boolean cellHasFocus) {

                String txt = "";

                if (text != null) {
                    txt = '\u202A' + text.toString().trim();
                }

                JLabel label = new JLabel(txt);
                label.setOpaque(true);
                label.setFocusable(true);
                label.setHorizontalAlignment(JLabel.LEFT);
                label.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

                if (isSelected) {
                    label.setBackground(list.getSelectionBackground());
                    label.setForeground(list.getSelectionForeground());
                } else {
                    label.setBackground(list.getBackground());
                    label.setForeground(list.getForeground());
                }

                return label;
            }
        });
    }

    /**
     * Getter for Events
     *
     * @return List<PopupEvent>
     */
    public List<PopupEvent> getEvents() {
        return events;
    }

    /**
     * Retrieve the first page of the valid billing codes for the device the client is
     * connected to
     */
    private void retrieveAccCodes() {

        acc_codes = null;
        if (user_context != null && user_context.acc_active && acc_codes == null) {
            try {
                PopupRestClient rest_client = new PopupRestClient(server_connection);

                ResPopup_AccCodes res_acccodes = null;
                if (jCheckBoxMatchAnywhere.isSelected()) {
                    res_acccodes = rest_client.getAccCodes(popup_token, props.getBillingCodesPageSize(), 0, null, jTextBillingCodeSearch.getText());
                } else {
                    res_acccodes = rest_client.getAccCodes(popup_token, props.getBillingCodesPageSize(), 0, jTextBillingCodeSearch.getText(), null);
                }
                // Handle return code
                if (res_acccodes.getRet_code() == 200) { // Successful treatment

                    // Get the activity codes
                    acc_codes = res_acccodes.getAcc_codes();

                } else if (res_acccodes.getRet_code() == 204) { // No billing codes available

                    acc_codes = new LinkedList<String>();

                } else if (res_acccodes.getRet_code() == 404) { // Popup unregistered by server
                    PopupLogger.getInstance().getLogger().log(Level.WARNING,
                            "No activity found. Popup unregistered by server. token ={0}, return code = {1}, calling method = retrieveAccCodes()",
                            new Object[]{popup_token, res_acccodes.getRet_code()});

                } else { // Unexpected error

                    PopupLogger.getInstance().getLogger().warning(
                            "Error while getting access codes");
                }
                showNext = res_acccodes.isHas_More();
            } catch (UniformInterfaceException e) {
                PopupLogger.getInstance().getLogger().log(Level.WARNING,
                        "Unexpected HTTP return code in popup client : {0}", e.getMessage());
            }
        }
    }

    /**
     * Cancel dialog
     */
    private void showCancelMsg(String key_message) {

        ImageIcon icon = new ImageIcon(getClass().getResource("/stop_32.png"));

        JOptionPane op = new JOptionPane(
                PopupUtils.getBundledMessage(key_message, props.getLocale()),
                JOptionPane.ERROR_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                icon);

        JDialog dialog = op.createDialog(this.authent_frame,
                PopupUtils.getBundledMessage("mp_title", props.getLocale()));

        dialog.setIconImage(new ImageIcon(getClass().getResource("/gespage_icon.png")).getImage());

        dialog.setAlwaysOnTop(true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonPrintCode;
    private javax.swing.JButton jButtonValid;
    private javax.swing.JCheckBox jCheckBoxAll;
    private javax.swing.JCheckBox jCheckBoxMatchAnywhere;
    private javax.swing.JComboBox jComboBoxAccCode;
    private javax.swing.JComboBox jComboBoxDocument;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabelAccCode;
    private javax.swing.JLabel jLabelCredit;
    private javax.swing.JLabel jLabelDocument;
    private javax.swing.JLabel jLabelFormat;
    private javax.swing.JLabel jLabelInk;
    private javax.swing.JLabel jLabelMatchAnywhere;
    private javax.swing.JLabel jLabelPages;
    private javax.swing.JLabel jLabelPrice;
    private javax.swing.JLabel jLabelPrinter;
    private javax.swing.JLabel jLabelProtect;
    private javax.swing.JLabel jLabelRedir;
    private javax.swing.JLabel jLabelRename;
    private javax.swing.JLabel jLabelUser;
    private javax.swing.JPanel jPanelAccount;
    private javax.swing.JPanel jPanelInfo;
    private javax.swing.JPanel jPanelParent;
    private javax.swing.JPanel jPanelPrintQueue;
    private javax.swing.JPanel jPanelRedir;
    private javax.swing.JPanel jPanelRelease;
    private javax.swing.JPasswordField jPasswordFieldProtect;
    private javax.swing.JRadioButton jRadioButtonRedirNo;
    private javax.swing.JRadioButton jRadioButtonRedirYes;
    private javax.swing.JTextField jTextBillingCodeSearch;
    private javax.swing.JTextField jTextFieldRename;
    private javax.swing.JTextField jTextFieldUser;
    private javax.swing.JLabel jValueCredit;
    private javax.swing.JLabel jValueFormat;
    private javax.swing.JLabel jValueInk;
    private javax.swing.JLabel jValueMsg;
    private javax.swing.JLabel jValueMsgImage;
    private javax.swing.JLabel jValueMsgImage1;
    private javax.swing.JLabel jValuePages;
    private javax.swing.JLabel jValuePrice;
    private javax.swing.JLabel jValuePrinter;
    // End of variables declaration//GEN-END:variables
    /**
     * Initialize the form components
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanelParent = new javax.swing.JPanel();
        jPanelAccount = new javax.swing.JPanel();
        jLabelCredit = new javax.swing.JLabel();
        jLabelUser = new javax.swing.JLabel();
        jTextFieldUser = new javax.swing.JTextField();
        jValueCredit = new javax.swing.JLabel();
        jButtonPrintCode = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jPanelPrintQueue = new javax.swing.JPanel();
        jLabelDocument = new javax.swing.JLabel();
        jComboBoxDocument = new javax.swing.JComboBox();
        jLabelFormat = new javax.swing.JLabel();
        jLabelInk = new javax.swing.JLabel();
        jLabelPages = new javax.swing.JLabel();
        jLabelPrice = new javax.swing.JLabel();
        jValueFormat = new javax.swing.JLabel();
        jValueInk = new javax.swing.JLabel();
        jValuePages = new javax.swing.JLabel();
        jValuePrice = new javax.swing.JLabel();
        jLabelPrinter = new javax.swing.JLabel();
        jValuePrinter = new javax.swing.JLabel();
        jPanelRelease = new javax.swing.JPanel();
        jButtonValid = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabelRename = new javax.swing.JLabel();
        jLabelProtect = new javax.swing.JLabel();
        jTextFieldRename = new javax.swing.JTextField();
        jPasswordFieldProtect = new javax.swing.JPasswordField();
        jLabelAccCode = new javax.swing.JLabel();
        jComboBoxAccCode = new javax.swing.JComboBox();
        jCheckBoxAll = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        jTextBillingCodeSearch = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabelMatchAnywhere = new javax.swing.JLabel();
        jCheckBoxMatchAnywhere = new javax.swing.JCheckBox();
        jPanelInfo = new javax.swing.JPanel();
        jValueMsg = new javax.swing.JLabel();
        jValueMsgImage = new javax.swing.JLabel();
        jPanelRedir = new javax.swing.JPanel();
        jRadioButtonRedirYes = new javax.swing.JRadioButton();
        jRadioButtonRedirNo = new javax.swing.JRadioButton();
        jLabelRedir = new javax.swing.JLabel();
        jValueMsgImage1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanelParent.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 10, 0));
        jPanelParent.setFont(jPanelParent.getFont());

        jPanelAccount.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Compte", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial Unicode MS", 2, 11)));

        jLabelCredit.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelCredit.setText("Crédit");

        jLabelUser.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelUser.setText("Utilisateur");

        jValueCredit.setText("0");

        jButtonPrintCode.setText("Voir code d'impression");
        jButtonPrintCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               jButtonPrintCodeActionPerformed(evt);
            }
        });

        jLabel5.setForeground(new java.awt.Color(250, 0, 0));
        jLabel5.setText("Crédit insuffisant pour imprimer ce document.");

        jLabel6.setText("autorisé pour la couleur");

        jLabel7.setText("0");

        jLabel4.setForeground(new java.awt.Color(255, 0, 0));
        jLabel4.setText("Crédit Couleur insuffisant pour imprimer ce document.");

        jLabel8.setText("dont");

        javax.swing.GroupLayout jPanelAccountLayout = new javax.swing.GroupLayout(jPanelAccount);
        jPanelAccount.setLayout(jPanelAccountLayout);
        jPanelAccountLayout.setHorizontalGroup(
            jPanelAccountLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAccountLayout.createSequentialGroup()
                .addComponent(jLabelUser, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldUser, javax.swing.GroupLayout.PREFERRED_SIZE, 152, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanelAccountLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelAccountLayout.createSequentialGroup()
                        .addGap(32, 32, 32)
                        .addComponent(jLabelCredit, javax.swing.GroupLayout.PREFERRED_SIZE, 54, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jValueCredit, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel8)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel7, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonPrintCode)
                        .addContainerGap())
                    .addGroup(jPanelAccountLayout.createSequentialGroup()
                        .addGap(57, 57, 57)
                        .addGroup(jPanelAccountLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 361, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanelAccountLayout.setVerticalGroup(
            jPanelAccountLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAccountLayout.createSequentialGroup()
                .addGroup(jPanelAccountLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUser)
                    .addComponent(jLabelCredit)
                    .addComponent(jValueCredit)
                    .addComponent(jTextFieldUser, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonPrintCode)
                    .addComponent(jLabel6)
                    .addComponent(jLabel7)
                    .addComponent(jLabel8))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel5, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel4))
        );

        jPanelPrintQueue.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "File d'impression", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial Unicode MS", 2, 11)));

        jLabelDocument.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelDocument.setText("Document");

        jLabelFormat.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelFormat.setText("Format");

        jLabelInk.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelInk.setText("Encre");

        jLabelPages.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelPages.setText("Nombre de pages");

        jLabelPrice.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelPrice.setText("Prix");

        jValueFormat.setText("jValueFormat");
        jValueFormat.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        jValueInk.setText("jValueInk");
        jValueInk.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        jValuePages.setText("1");
        jValuePages.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        jValuePrice.setText("1");
        jValuePrice.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        jLabelPrinter.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelPrinter.setText("Imprimante");

        jValuePrinter.setText("jValuePrinter");
        jValuePrinter.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        javax.swing.GroupLayout jPanelPrintQueueLayout = new javax.swing.GroupLayout(jPanelPrintQueue);
        jPanelPrintQueue.setLayout(jPanelPrintQueueLayout);
        jPanelPrintQueueLayout.setHorizontalGroup(
            jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelPrintQueueLayout.createSequentialGroup()
                .addGroup(jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelDocument, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelInk, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelPages, javax.swing.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                    .addComponent(jLabelFormat, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelPrinter, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanelPrintQueueLayout.createSequentialGroup()
                        .addComponent(jValuePages, javax.swing.GroupLayout.PREFERRED_SIZE, 182, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(14, 14, 14)
                        .addComponent(jLabelPrice, javax.swing.GroupLayout.PREFERRED_SIZE, 63, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jValuePrice, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jValuePrinter, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jValueFormat, javax.swing.GroupLayout.DEFAULT_SIZE, 529, Short.MAX_VALUE)
                        .addComponent(jValueInk, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jComboBoxDocument, javax.swing.GroupLayout.PREFERRED_SIZE, 520, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanelPrintQueueLayout.setVerticalGroup(
            jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPrintQueueLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDocument)
                    .addComponent(jComboBoxDocument, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jValuePrinter)
                    .addComponent(jLabelPrinter))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFormat)
                    .addComponent(jValueFormat))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelInk)
                    .addComponent(jValueInk))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelPrintQueueLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPages)
                    .addComponent(jValuePrice)
                    .addComponent(jValuePages)
                    .addComponent(jLabelPrice))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelRelease.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Libération", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial Unicode MS", 2, 11))); // NOI18N
        jPanelRelease.setLayout(null);

        jButtonValid.setBackground(new java.awt.Color(220, 231, 255));
        jButtonValid.setText("OK");
        jButtonValid.setMargin(new java.awt.Insets(2, 6, 2, 6));
        jButtonValid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonValidActionPerformed(evt);
            }
        });
        jPanelRelease.add(jButtonValid);
        jButtonValid.setBounds(589, 83, 50, 23);

        jButtonCancel.setText("Cancel");
        jButtonCancel.setMargin(new java.awt.Insets(2, 6, 2, 6));
        jPanelRelease.add(jButtonCancel);
        jButtonCancel.setBounds(515, 83, 70, 23);

        jLabelRename.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelRename.setText("Rename document");
        jPanelRelease.add(jLabelRename);
        jLabelRename.setBounds(6, 26, 119, 14);

        jLabelProtect.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelProtect.setText("Protect document");
        jPanelRelease.add(jLabelProtect);
        jLabelProtect.setBounds(6, 59, 119, 14);

        jPanelRelease.add(jTextFieldRename);
        jTextFieldRename.setBounds(129, 23, 170, 20);

        jPanelRelease.add(jPasswordFieldProtect);
        jPasswordFieldProtect.setBounds(129, 56, 170, 20);

        jLabelAccCode.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelAccCode.setText("Activité");
        jPanelRelease.add(jLabelAccCode);
        jLabelAccCode.setBounds(303, 23, 61, 20);

        jComboBoxAccCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxAccCodeActionPerformed(evt);
            }
        });
        jPanelRelease.add(jComboBoxAccCode);
        jComboBoxAccCode.setBounds(368, 55, 270, 20);

        jCheckBoxAll.setText("Select all jobs");
        jCheckBoxAll.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jCheckBoxAll.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jCheckBoxAll.setMaximumSize(new java.awt.Dimension(32767, 32767));
        jCheckBoxAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxAllActionPerformed(evt);
            }
        });
        jPanelRelease.add(jCheckBoxAll);
        jCheckBoxAll.setBounds(143, 83, 360, 23);

        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gespage_logo_small.png"))); // NOI18N
        jPanelRelease.add(jLabel2);
        jLabel2.setBounds(16, 83, 113, 40);

        jPanelRelease.add(jTextBillingCodeSearch);
        jTextBillingCodeSearch.setBounds(368, 23, 120, 20);

        jLabel1.setFont(jLabel1.getFont());
        jPanelRelease.add(jLabel1);
        jLabel1.setBounds(641, 17, 0, 0);

        jLabel3.setFont(jLabel3.getFont());
        jPanelRelease.add(jLabel3);
        jLabel3.setBounds(493, 23, 2, 0);

        jLabelMatchAnywhere.setFont(jLabelMatchAnywhere.getFont());
        jLabelMatchAnywhere.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelMatchAnywhere.setText("match anywhere");
        jPanelRelease.add(jLabelMatchAnywhere);
        jLabelMatchAnywhere.setBounds(501, 23, 110, 20);

        jCheckBoxMatchAnywhere.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMatchAnywhereActionPerformed(evt);
            }
        });
        jPanelRelease.add(jCheckBoxMatchAnywhere);
        jCheckBoxMatchAnywhere.setBounds(617, 23, 21, 21);

        jPanelInfo.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Information", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial Unicode MS", 2, 11)));

        jValueMsg.setText("jValueMsg");
        jValueMsg.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        jValueMsgImage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jValueMsgImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/info_32.png")));

        javax.swing.GroupLayout jPanelInfoLayout = new javax.swing.GroupLayout(jPanelInfo);
        jPanelInfo.setLayout(jPanelInfoLayout);
        jPanelInfoLayout.setHorizontalGroup(
            jPanelInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInfoLayout.createSequentialGroup()
                .addComponent(jValueMsgImage, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jValueMsg, javax.swing.GroupLayout.PREFERRED_SIZE, 472, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(86, 86, 86))
        );
        jPanelInfoLayout.setVerticalGroup(
            jPanelInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInfoLayout.createSequentialGroup()
                .addComponent(jValueMsgImage)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jValueMsg, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        jPanelRedir.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Redirection", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial Unicode MS", 2, 11)));

        buttonGroup1.add(jRadioButtonRedirYes);
        jRadioButtonRedirYes.setText("jRadioButton1");
        jRadioButtonRedirYes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonRedirYesActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonRedirNo);
        jRadioButtonRedirNo.setText("jRadioButton2");
        jRadioButtonRedirNo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonRedirNoActionPerformed(evt);
            }
        });

        jLabelRedir.setText("jLabel1");

        jValueMsgImage1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jValueMsgImage1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/printme_32.png")));

        javax.swing.GroupLayout jPanelRedirLayout = new javax.swing.GroupLayout(jPanelRedir);
        jPanelRedir.setLayout(jPanelRedirLayout);
        jPanelRedirLayout.setHorizontalGroup(
            jPanelRedirLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelRedirLayout.createSequentialGroup()
                .addComponent(jValueMsgImage1, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanelRedirLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelRedir, javax.swing.GroupLayout.PREFERRED_SIZE, 484, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelRedirLayout.createSequentialGroup()
                        .addComponent(jRadioButtonRedirYes)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonRedirNo)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelRedirLayout.setVerticalGroup(
            jPanelRedirLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelRedirLayout.createSequentialGroup()
                .addGroup(jPanelRedirLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelRedirLayout.createSequentialGroup()
                        .addComponent(jLabelRedir, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelRedirLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jRadioButtonRedirYes)
                            .addComponent(jRadioButtonRedirNo)))
                    .addComponent(jValueMsgImage1))
                .addContainerGap())
        );

        javax.swing.GroupLayout jPanelParentLayout = new javax.swing.GroupLayout(jPanelParent);
        jPanelParent.setLayout(jPanelParentLayout);
        jPanelParentLayout.setHorizontalGroup(
            jPanelParentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelParentLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelParentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanelInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelAccount, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelPrintQueue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelRedir, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelRelease, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelParentLayout.setVerticalGroup(
            jPanelParentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelParentLayout.createSequentialGroup()
                .addComponent(jPanelInfo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelAccount, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelPrintQueue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(1, 1, 1)
                .addComponent(jPanelRedir, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelRelease, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelParent, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelParent, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }

    private void jRadioButtonRedirNoActionPerformed(java.awt.event.ActionEvent evt) {
        jValuePrinter.setText(current_job.getPrinter());
        jValuePrice.setText(PopupUtils.formatCreditForDisplay(current_job.getPrice(),
                price_scale, props.getLocale()));
        current_job.setRedirect(false);
        updateTotalPrice();
    }

    private void jRadioButtonRedirYesActionPerformed(java.awt.event.ActionEvent evt) {
        jValuePrinter.setText(current_job.getTarget_printer());
        jValuePrice.setText(PopupUtils.formatCreditForDisplay(current_job.getTarget_price(), price_scale, props.getLocale()));
        current_job.setRedirect(true);
        updateTotalPrice();
    }

    private void jButtonPrintCodeActionPerformed(java.awt.event.ActionEvent evt) {
        String message = PopupUtils.getBundledMessage("mp_info_print_code", props.getLocale())
                + user_context.print_code;

        JOptionPane.showMessageDialog(
                this,
                message,
                PopupUtils.getBundledMessage("mp_info", props.getLocale()),
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void jCheckBoxMatchAnywhereActionPerformed(java.awt.event.ActionEvent evt) {
        if (jCheckBoxMatchAnywhere == evt.getSource()) {
            turnToPage(false);
            UserBillingCodesSingleton.getInstance(props).setMatchAnywhere(jCheckBoxMatchAnywhere.isSelected());
        }
    }

    private void jCheckBoxAllActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void jComboBoxAccCodeActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox cb = (JComboBox) evt.getSource();
        if ("<<".equals(cb.getSelectedItem())) {
            turnToPage(false);
        } else if (">>".equals(cb.getSelectedItem())) {
            turnToPage(true);
        }
    }

    private void jButtonValidActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Update the displayed total job price
     */
    private void updateTotalPrice() {

        synchronized (price_lock) {

            totalPrice = 0;
            Integer nb_jobs = events.size();
            if (nb_jobs >= 1) {
                for (PopupEvent event : events) {

                    if (event.getJob() != null) {
                        if (event.getJob().getRedirect()) {
                            totalPrice += event.getJob().getTarget_price();
                        } else {
                            totalPrice += event.getJob().getPrice();
                        }
                    }
                }
            }

            jCheckBoxAll.setText(PopupUtils.getBundledMessage("mp_select_all", props.getLocale())
                    + " (" + PopupUtils.getBundledMessage("mp_jobs", props.getLocale())
                    + " : " + nb_jobs.toString()
                    + " / " + PopupUtils.getBundledMessage("mp_price", props.getLocale())
                    + " : " + PopupUtils.formatCreditForDisplay(totalPrice, price_scale, props.getLocale()) + ")");
        }
    }
}
