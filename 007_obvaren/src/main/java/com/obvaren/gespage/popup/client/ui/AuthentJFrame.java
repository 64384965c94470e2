/*
 * Runs the user login dialog of the popup client and keeps the server-side user context that the
 * job frame needs. A job frame calls fetchUserContext. If the authentication mode requires a user
 * and nobody is remembered, the dialog is shown; otherwise a background worker refreshes the
 * context straight away. Pressing OK goes through actionPerformed, authenticated and
 * validateAuthent, whose worker logs in over REST and refreshes the context. Its done() then
 * notifies the job frame and hides the dialog on the event thread. auth_user, user_context and
 * current_timer are shared between these workers and the event thread, and a Swing timer clears
 * the remembered user after the configured delay so that the next job asks again.
 */
package com.obvaren.gespage.popup.client.ui;

import com.obvaren.gespage.popup.client.core.GpePopupAuth;
import com.obvaren.gespage.popup.client.core.PopupLogger;
import com.obvaren.gespage.popup.client.core.PopupMode;
import com.obvaren.gespage.popup.client.core.PopupProperties;
import com.obvaren.gespage.popup.client.core.PopupServerConnection;
import com.obvaren.gespage.popup.client.core.PopupUserContext;
import com.obvaren.gespage.popup.client.core.PopupUtils;
import com.obvaren.gespage.popup.client.core.UserBillingCodesSingleton;
import com.obvaren.gespage.popup.client.ws.PopupRestClient;
import com.obvaren.gespage.popup.client.ws.ReqPopup_Account;
import com.obvaren.gespage.popup.client.ws.ReqPopup_Authent;
import com.obvaren.gespage.popup.client.ws.ReqPopup_Context;
import com.obvaren.gespage.popup.client.ws.ResPopup_Context;
import com.obvaren.gespage.popup.client.ws.ResPopup_RetCode;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Implements ActionListener so that one handler serves OK, Cancel and the remember timer, told
 * apart by event source.
 */
@SuppressWarnings("serial")
public class AuthentJFrame extends JFrame implements ActionListener {

    /**
     * Used only to build a new PopupRestClient for each authentication, account or context
     * request.
     */
    private PopupServerConnection server_connection;
    /**
     * Read again at every step (authentication mode, popup mode, default user, remember delay,
     * locale); setProps replaces it and resets the remembered user.
     */
    private PopupProperties props = null;
    /**
     * Filled by refreshUserContext or by the anonymous branch of validateAuthent and handed to the
     * job frame; null means there is no user to report on.
     */
    private PopupUserContext user_context;
    /**
     * User logged on to the station; sent as suser in each context request and used to prefill the
     * user field when no default user is configured.
     */
    private String station_user;
    private String hostname;
    /**
     * Token passed with every REST call to identify this popup to the server.
     */
    private String popup_token;
    /**
     * An empty string means nobody is remembered, which makes fetchUserContext show the dialog
     * when authentication is required; resetUserContext and failed logins set it back to empty.
     */
    private String auth_user = ""; // authenticated user
    /**
     * Lower-cased os.name, tested for the text mac to pick the macOS branches in toFront and
     * simulateClick.
     */
    private String os = "";
    boolean doubleClick;
    /**
     * True while a validation is in progress, so a second OK or Enter press starts no second
     * worker; it is cleared by the worker on failure and by done() on success or on an exception.
     */
    boolean isAuthentificationDone = false;
    /**
     * Set by fetchUserContext; authenticateOnGespage and the worker in fetchUserContext
     * dereference it without a null check, so that call must come first.
     */
    private JobsJFrame job_frame;
    /**
     * Set to this by validateAuthent; serves as parent of the worker's dialogs and as listener of
     * every remember timer.
     */
    private AuthentJFrame current_frame;
    /**
     * Remember timer; when it fires, actionPerformed recognises it by source and calls
     * resetUserContext, which also stops it and drops the reference.
     */
    private Timer current_timer;

    /**
     * Creates new form AuthentJFrame
     *
     * @param server_connection
     * @param props
     * @param popup_token
     * @param station_user
     * @param hostname
     */
    public AuthentJFrame(PopupServerConnection server_connection,
            PopupProperties props,
            String popup_token,
            String station_user,
            String hostname) {

        // save properties
        this.server_connection = server_connection;
        this.props = props;
        this.popup_token = popup_token;
        this.station_user = station_user;
        this.hostname = hostname;
        // Lower-casing once here lets the later indexOf checks match Mac OS X or macOS regardless
        // of case.
        os = System.getProperty("os.name").toLowerCase();
        // Widgets must exist before addButtonListeners and customizeComponents touch them.
        initComponents();

        // add button listeners
        addButtonListeners();

        // customize labels and position
        customizeComponents();

        // initialize focus
        getRootPane().setDefaultButton(jButtonValid);

        // load data
        setVisible(false);
        // Fetches a first context off the event thread. Its result is never read and the job frame
        // is not notified, so this only fills user_context. With authentication required,
        // auth_user is still empty here, so the request is made for an empty user.
        SwingWorker worker = new SwingWorker<Boolean, Void>() {
            @Override
            public Boolean doInBackground() {
                return refreshUserContext();
            }
        };
        worker.execute();

        // add window listeners
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowStateChanged(WindowEvent we) {
                customizeComponents();
            }

            // Reapplies labels, the mode-dependent layout and the prefilled user whenever the
            // window opens.
            @Override
            public void windowOpened(WindowEvent we) {
                customizeComponents();
            }

            // Each activation rewrites the user field with the default or station user, or empties
            // it in PRINTCODE and CARD modes, so text typed before the window lost focus is
            // replaced.
            @Override
            public void windowActivated(WindowEvent we) {
                customizeComponents();
            }
        });

    }

    /**
     * Throws, so a frame can only be built through the public constructor with its connection and
     * properties.
     */
    private AuthentJFrame() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Raises the window, keeps it above others and asks for focus, then clicks on it with a Robot,
     * because toFront alone does not guarantee keyboard focus on every platform. macOS gets a
     * second round of focus request, state reset and click.
     */
    @Override
    public final void toFront() {
        /*  for MAC OS */

        if (os.indexOf("mac") >= 0) {

            super.toFront();
            super.setAlwaysOnTop(true);
            super.repaint();
            super.requestFocusInWindow();

            // Restores an iconified or maximized frame before the click, so the click lands on the
            // visible window.
            setExtendedState(NORMAL);

            simulateClick(this);

            requestFocus();
            setState(NORMAL);

            simulateClick(this);

            // Only prints a marker to standard output when the user field is not editable; nothing
            // else depends on it.
            if (!this.jPasswordFieldUser.isEditable()) {
                System.out.println("FALSE");
            }

        } else {
            /* for other OS */

            super.toFront();
            super.setAlwaysOnTop(true);
            super.repaint();
            super.requestFocusInWindow();

            setExtendedState(NORMAL);

            simulateClick(this);
        }

    }

    /**
     * Moves the pointer just inside the component's top-left corner and presses and releases the
     * left button. For a top-level frame getX and getY are screen coordinates, so a frame at (400,
     * 300) is clicked at (405, 305) on macOS and at (401, 301) elsewhere, near its top-left edge
     * rather than on a field. With a null component the click happens wherever the pointer already
     * is.
     */
    @SuppressWarnings("nls")
    private void simulateClick(Component compo) {
        try {
            // Robot construction throws in a headless environment or when low-level input is not
            // permitted; the catch below prints the trace and the frame simply gets no click.
            Robot robot = new Robot();

            if (compo != null) {
                if (os.indexOf("mac") >= 0) {
                    robot.mouseMove(compo.getX() + 5, compo.getY() + 5);

                } else {

                    robot.mouseMove(compo.getX() + 1, compo.getY() + 1);
                }
            }

            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            System.out.println(System.err);
        }
    }

    /**
     * Both buttons go to actionPerformed, which tells them apart by source.
     */
    private void addButtonListeners() {
        jButtonValid.addActionListener(this);
        jButtonCancel.addActionListener(this);
    }

    /**
     * Re-arms OK as the default button so that Enter submits, then asks for focus on the field; a
     * null field only re-arms the button.
     */
    private void focusOnTextField(JTextField field) {
        getRootPane().setDefaultButton(jButtonValid);
        if (field != null) {
            field.requestFocusInWindow();
        }

    }

    /**
     * Reapplies everything that depends on props: localized texts, the prefilled user and which
     * fields the authentication mode shows. Called at construction, on window events and through
     * redrawCustomComponents, so it must stay repeatable.
     */
    private void customizeComponents() {

        // position
        setLocationRelativeTo(null);
        // Together with the centring on screen just above, keeps the dialog above other windows
        // whenever it is shown.
        setAlwaysOnTop(true);

        // The icon is loaded on every call; if the resource is missing from the classpath,
        // getResource returns null and the ImageIcon constructor throws.
        setIconImage(
                new ImageIcon(getClass().getResource("/gespage_icon.png"
                )).getImage());

        // user interface
        setTitle(PopupUtils
                .getBundledMessage("mp_title", props
                        .getLocale()));

        // Replaces the EXIT_ON_CLOSE set in initComponents: the window's close button does
        // nothing, so the dialog only goes away through Cancel or a successful login.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        setResizable(true);
        jLabelUser.setText(PopupUtils
                .getBundledMessage("mp_user", props
                        .getLocale()));
        jLabelPassword.setText(PopupUtils
                .getBundledMessage("mp_password", props
                        .getLocale()));
        jButtonValid.setText(PopupUtils
                .getBundledMessage("mp_ok", props
                        .getLocale()));
        jButtonCancel.setText(PopupUtils
                .getBundledMessage("mp_cancel", props
                        .getLocale()));

        // forces default user in text field
        String default_user = props.getDefaultUser();
        // A configured default user takes precedence over the station user, even when it is empty;
        // Cancel and resetUserContext make the same choice.
        if (default_user != null) {
            jPasswordFieldUser.setText(default_user);
        } else {
            jPasswordFieldUser.setText(station_user);
        }

        // Adapts the form to the authentication mode; NONE and any other unlisted mode reach
        // default and leave the fields as they were.
        switch (props.getAuthentication()) {
            case USERNAME_WITH_ECHO:
                jLabelInputHint.setText(PopupUtils.getBundledMessage("mp_input_login",
                        props.getLocale()));
                // Echo character 0 makes the password field display its text, so the typed name is
                // readable.
                jPasswordFieldUser.setEchoChar((char) 0);
                jLabelPassword.setVisible(false);
                jPasswordField.setVisible(false);
                break;
            case USERNAME_NO_ECHO:
                jLabelInputHint.setText(PopupUtils.getBundledMessage("mp_input_login",
                        props.getLocale()));
                // Hides the typed name behind bullets while getPassword still returns it in full.
                jPasswordFieldUser.setEchoChar('\u25CF');
                jLabelPassword.setVisible(false);
                jPasswordField.setVisible(false);
                break;
            // The only mode that shows the password row; the others hide it, so validateAuthent
            // then reads an empty password.
            case LOGIN_PASSWORD:
                jLabelInputHint.setText(PopupUtils.getBundledMessage("mp_input_login_pwd",
                        props.getLocale()));
                jPasswordFieldUser.setEchoChar((char) 0);
                jLabelPassword.setVisible(true);
                jPasswordField.setVisible(true);

                break;
            case PRINTCODE:
                jLabelInputHint.setText(PopupUtils.getBundledMessage("mp_input_printcode",
                        props.getLocale()));
                jLabelUser.setText(PopupUtils.getBundledMessage("mp_printcode",
                        props.getLocale()));
                // Print code mode starts with an empty field and its own label, discarding the
                // prefill made above.
                jPasswordFieldUser.setText(null);
                jLabelPassword.setVisible(false);
                jPasswordField.setVisible(false);
                break;
            case CARD:
                jLabelInputHint.setText(PopupUtils.getBundledMessage("mp_input_card",
                        props.getLocale()));
                jLabelUser.setText(PopupUtils.getBundledMessage("mp_card",
                        props.getLocale()));
                // Card mode likewise empties the field and relabels it, so a card reader's input
                // is not appended to a user name.
                jPasswordFieldUser.setText(null);
                jLabelPassword.setVisible(false);
                jPasswordField.setVisible(false);
                break;
            default:
                break;
        }

        // Label and field are shown in every mode, then focus goes to the field so typing starts
        // there.
        jLabelUser.setVisible(true);
        jPasswordFieldUser.setVisible(true);
        focusOnTextField(this.jPasswordFieldUser);

    }

    /**
     * check if the user name have white space
     *
     * @return false if white space was found in anonymous mode, true otherwise
     */
    private boolean checkWhiteSpace() {

        // Only anonymous mode restricts the name; every other mode accepts it as typed.
        if (props.getPopupMode() != PopupMode.ANONYMOUS) // while not anonymous the user can have white space ... 
        {
            return true;
        }

        // Else ...
        String msg = PopupUtils.getBundledMessage("user_id_no_white_space",
                props.getLocale());
        String title = PopupUtils.getBundledMessage("mp_error",
                props.getLocale());

        // Read through getPassword because the user field is a JPasswordField, whatever the echo
        // setting.
        char[] user_text = jPasswordFieldUser.getPassword();
        StringBuilder sb_user = new StringBuilder();
        sb_user.insert(0, user_text);
        String user = sb_user.toString();

        // matches requires the whole string to be one or more non-whitespace characters, so "ab
        // cd" and an empty field both fail and show the error, while "abcd" passes.
        if (false == user.matches("\\S+")) // found a white space
        {

            JOptionPane.showMessageDialog(this,
                    msg,
                    title,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Public entry so that other classes can reapply labels, mode-dependent fields and the
     * prefilled user.
     */
    public void redrawCustomComponents() {
        customizeComponents();
    }

    /**
     * Single handler for OK, Cancel and the remember timer; events from any other source are
     * ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonValid) {

            // Also reached when Enter is pressed, since OK is the default button.
            authenticated();

        } else if (e.getSource() == jButtonCancel) { // Cancel action

            // use default user
            String default_user = props.getDefaultUser();
            // Cancel restores the prefilled user and clears the password so that the next showing
            // starts fresh, but leaves auth_user and the timer as they are.
            if (default_user != null) {
                jPasswordFieldUser.setText(default_user);
            } else {
                jPasswordFieldUser.setText(station_user);
            }
            jPasswordField.setText("");
            // cancel dialog
            if (job_frame
                    != null) {
                // Reports no context to the job frame, the same notification a failed context
                // fetch sends.
                job_frame.notifyUserContext(null, false);
            }

            // hide the frame without disposing it
            setVisible(false);

        } else if (e.getSource()
                == current_timer) {
            // Remember delay elapsed: the user is forgotten, so the next fetchUserContext shows
            // the dialog again. A Swing timer repeats by default, but resetUserContext stops it on
            // this first firing.
            resetUserContext();
        }
    }

    /**
     * Checks the name, then lets only one validation run at a time.
     */
    private void authenticated() {

        // reject user names with white space in anonymous mode
        if (checkWhiteSpace()) {

            // Ignores repeated OK presses while a validation is still in progress.
            if (isAuthentificationDone) {
                return;
            }

            this.isAuthentificationDone = true;
            validateAuthent();
        }

    }

    /**
     * Builds and lays out the widgets with placeholder texts that customizeComponents replaces
     * with localized ones; pack then sizes the frame from the preferred sizes.
     */
    private void initComponents() {
        jPanelAuthent = new JPanel();
        jLabelUser = new JLabel();
        jLabelPassword = new JLabel();
        jPasswordField = new JPasswordField();
        jButtonCancel = new JButton();
        jButtonValid = new JButton();
        jLabel2 = new JLabel();
        jPasswordFieldUser = new JPasswordField();
        jLabelInputHint = new JLabel();
        // Replaced by DO_NOTHING_ON_CLOSE in customizeComponents, which the constructor calls
        // right after this method.
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        jLabelUser.setText("User");

        jLabelPassword.setText("Password");

        jPasswordField.setFont(new Font("Dialog", 0, 13));
        jPasswordField.setAlignmentY(0);
        // Negative top and bottom margins cut the inner padding so that the 13-point text fits the
        // 25-pixel preferred height.
        jPasswordField.setMargin(new Insets(-5, 0, -5, 0));
        jPasswordField.setPreferredSize(new Dimension(5, 25));

        jButtonCancel.setText("Cancel");

        jButtonValid.setText("OK");
        jButtonValid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonValidActionPerformed(evt);
            }
        });

        // Logo shown at the bottom left, beside the buttons; a missing resource makes the
        // ImageIcon constructor throw here as well.
        jLabel2.setIcon(new ImageIcon(getClass().getResource("/gespage_logo_small.png")));

        jPasswordFieldUser.setFont(new Font("Dialog", 0, 13));
        jPasswordFieldUser.setAlignmentY(0);
        jPasswordFieldUser.setMargin(new Insets(-5, 0, -5, 0));
        // The 110-pixel preferred width is overridden by the fixed 304-pixel size that the
        // horizontal group gives this field.
        jPasswordFieldUser.setPreferredSize(new Dimension(110, 25));

        jLabelInputHint.setFont(new Font("Arial Unicode MS", 0, 17));
        jLabelInputHint.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelInputHint.setText("jLabel1");

        // Horizontal layout: logo and buttons on one row with a 44-pixel gap between Cancel and
        // OK, the user field right-aligned at 304 pixels, labels indented by 54 pixels with the
        // password field after its label, and the hint label stretched across the full width.
        GroupLayout jPanelAuthentLayout = new GroupLayout(jPanelAuthent);
        jPanelAuthent.setLayout(jPanelAuthentLayout);
        jPanelAuthentLayout.setHorizontalGroup(
                jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanelAuthentLayout.createSequentialGroup()
                        .addGroup(jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(jPanelAuthentLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanelAuthentLayout.createSequentialGroup()
                                                        .addComponent(jLabel2)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                                        .addComponent(jButtonCancel)
                                                        .addGap(44, 44, 44)
                                                        .addComponent(jButtonValid))
                                                .addGroup(jPanelAuthentLayout.createSequentialGroup()
                                                        .addGap(0, 0, Short.MAX_VALUE)
                                                        .addComponent(jPasswordFieldUser, GroupLayout.PREFERRED_SIZE, 304, GroupLayout.PREFERRED_SIZE))))
                                .addGroup(jPanelAuthentLayout.createSequentialGroup()
                                        .addGap(54, 54, 54)
                                        .addGroup(jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanelAuthentLayout.createSequentialGroup()
                                                        .addComponent(jLabelUser)
                                                        .addGap(0, 0, Short.MAX_VALUE))
                                                .addGroup(jPanelAuthentLayout.createSequentialGroup()
                                                        .addComponent(jLabelPassword)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 109, Short.MAX_VALUE)
                                                        .addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, 304, GroupLayout.PREFERRED_SIZE)))))
                        .addGap(46, 46, 46))
                .addComponent(jLabelInputHint, GroupLayout.Alignment.TRAILING, -1, -1, Short.MAX_VALUE)
        );
        // Vertical layout: the hint at the top, then the user row and the password row, each
        // aligned on its baseline, then buttons and logo at the bottom; the gap under the hint
        // grows when the panel is taller.
        jPanelAuthentLayout.setVerticalGroup(
                jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelAuthentLayout.createSequentialGroup()
                        .addComponent(jLabelInputHint)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
                        .addGroup(jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelUser)
                                .addComponent(jPasswordFieldUser, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelPassword)
                                .addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(27, 27, 27)
                        .addGroup(jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(jPanelAuthentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonValid)
                                        .addComponent(jButtonCancel))
                                .addComponent(jLabel2))
                        .addContainerGap())
        );

        // The content pane holds only the panel, with container gaps at the sides; its stretchable
        // top gap pushes the panel to the bottom when the frame is taller than needed.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanelAuthent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(-1, Short.MAX_VALUE)
                        .addComponent(jPanelAuthent, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );

        jPanelAuthent.getAccessibleContext().setAccessibleName("");

        // Sizes the frame to the preferred sizes; customizeComponents then centres it.
        pack();
    }

    private void jButtonValidActionPerformed(ActionEvent evt) {


    }

    /**
     * Fetches the user context. When a user is authenticated user context is
     * integrated in validate action.
     *
     * @param curr_job_frame the main frame to alert when done
     */
    public void fetchUserContext(JobsJFrame curr_job_frame) {

        // Kept so that the later workers and Cancel can report back to this frame.
        job_frame = curr_job_frame;

        // Fetch batch thread entry point
        PopupLogger
                .logMessage(Level.FINEST,
                        "[TROUBLESHOOTING]" + getClass().getSimpleName() + " auth_user = "
                        + auth_user + ", authentiction mode = " + props.getAuthentication());
        // authentication required, displays dialog (no auth_user in context)
        if (props.getAuthentication() != GpePopupAuth.NONE
                && (auth_user == null || auth_user.isEmpty())) {
            // Authentication needed and nobody remembered: only the dialog is shown here, and the
            // result reaches job_frame later through validateAuthent or Cancel.
            setVisible
                    (true);
            // Uses the overridden toFront, which also clicks on the frame to take focus.
            toFront();

        } else { // authentication already done, no need to ask again

            // reinitialize login reminder timer
            if (props.getAuthentication() != GpePopupAuth.NONE
                    && props.getAuthRememberDelay() > 0) {
                // Each job served for a remembered user restarts the countdown, so the user is
                // forgotten only after the delay passes without a new job; with a delay of 60, the
                // timer fires 60000 ms after the latest job.
                if (current_timer != null) {
                    current_timer.stop();
                }
                // The delay is in seconds and Timer takes milliseconds, hence the factor of 1000.
                current_timer = new Timer(props.getAuthRememberDelay() * 1000,
                        current_frame);
                current_timer.start();
            }

            // thread that request full context from server and updates the UI
            // when done
            SwingWorker worker = new SwingWorker<Boolean, Void>() {

                // Runs off the event thread so that the REST calls do not freeze the UI.
                @Override
                public Boolean doInBackground() {
                    // a remembered user gets the new jobs priced for him, as at login
                    if (props.getAuthentication() != GpePopupAuth.NONE) {
                        job_frame.reevaluatePopupJobs(auth_user);
                    }
                    return refreshUserContext();
                }

                // Runs on the event thread after doInBackground; get() returns its result or wraps
                // its exception in an ExecutionException.
                @Override
                public void done() {
                    try {
                        boolean success = get();

                        if (success) {
                            // alert main panel that user context has been fetched
                            // from the server
                            job_frame.notifyUserContext(user_context, true);
                        } else {
                            job_frame.notifyUserContext(null, false);
                        }
                    } catch (InterruptedException ex) {
                    } catch (ExecutionException ex) {
                        // Logs the message of the underlying cause when there is one, else that of
                        // the wrapper.
                        Throwable cause = ex.getCause();
                        String why;
                        if (cause != null) {
                            why = cause.getMessage();
                        } else {
                            why = ex.getMessage();
                        }
                        PopupLogger.getInstance().getLogger()
                                .log(Level.WARNING,
                                        "Error fetching user context: " + why);
                        // the job frame is told of the failure, as when the server refuses
                        job_frame.notifyUserContext(null, false);
                    }

                }
            };
            worker.execute();

        }

    }

    /**
     * Starts a worker that logs the typed user in and fetches the context, then updates the UI in
     * done(). It is reached only through authenticated, which sets isAuthentificationDone first.
     */
    private void validateAuthent() {

        // Stored so that the anonymous worker can use the frame as dialog parent and as timer
        // listener.
        current_frame = this;

        // thread that initiates user authentication on server and then request
        // full context from server and updates the UI when done
        SwingWorker worker = new SwingWorker<Boolean, Void>() {

            @Override
            public Boolean doInBackground() {

                // get user
                char[] user_text = jPasswordFieldUser.getPassword();
                // Copies the characters into a String, since getPassword returns a char array.
                StringBuilder sb_user = new StringBuilder();
                sb_user.insert(0, user_text);
                String user = sb_user.toString();

                boolean success = false;
                // Anonymous mode makes no server call: the typed name becomes auth_user and a
                // context holding only that name, so success is true here.
                if (props.getPopupMode() == PopupMode.ANONYMOUS)
                {
                    auth_user = user;
                    user_context = new PopupUserContext();
                    user_context.guser = user;
                    success = true;
                } else {

                    // get password
                    Arrays.fill(user_text, '\000');
                    // In the login path, the user array is blanked once copied, and the password
                    // array is blanked the same way after its copy.
                    char[] pwd_text = jPasswordField.getPassword();
                    StringBuilder sb_pwd = new StringBuilder();
                    sb_pwd.insert(0, pwd_text);
                    String pwd = sb_pwd.toString();
                    Arrays.fill(pwd_text, '\000');
                    // authenticate on GesPage server
                    success = authenticateOnGespage(user, pwd);

                    // if ok, refresh full context from the server
                    if (success) {
                        success = refreshUserContext();
                    }
                    // After a successful authentication, the billing codes singleton
                    // is reinitialized with the current user.
                    if (success) {
                        UserBillingCodesSingleton.getInstance(props).reinitialize(auth_user);

                    }

                    // Clearing the flag on failure lets the user retry. On success, done() clears
                    // it after the UI is updated. A failed login leaves no user behind, or the
                    // next job would skip the dialog.
                    if (false == success) {
                        isAuthentificationDone = false;
                        auth_user = "";
                    }

                }

                return success;
            }

            // Runs on the event thread, so it can show dialogs, hide the frame and start timers.
            @Override
            public void done() {

                try {
                    boolean success = get();

                    if (success) {
                        // alert main panel that user context has been fetched from
                        // the server
                        if (job_frame != null) {
                            // The null check skips the notification when no job frame has been
                            // registered yet.
                            job_frame.notifyUserContext(user_context, true);
                        }

                        // hides authentication dialog
                        setVisible(false);

                        // if user context must be reset after each job, then reset
                        int remember_delay = props.getAuthRememberDelay();
                        // A delay of 0 forgets the user right after this job. A positive delay is
                        // in seconds: 30 starts a 30000 ms timer. A negative delay starts no
                        // timer, so the user stays remembered until resetUserContext is called
                        // through setProps.
                        if (remember_delay == 0) {
                            resetUserContext();
                        } else if (remember_delay > 0) {
                            // fires a new timer for reseting user context
                            current_timer = new Timer(remember_delay * 1000,
                                    current_frame);
                            current_timer.start();
                        }

                        // Cleared only now, after the UI is updated, so OK stays inert for the
                        // whole success path.
                        isAuthentificationDone = false;

                        // authentication failed on server side
                    } else {
                        // Display an error to the screen.
                        ImageIcon icon = new ImageIcon(getClass().getResource(
                                "/block_32.png"));
                        // The error dialog is modal; the password is cleared and refocused only
                        // after it is closed.
                        JOptionPane.showMessageDialog(current_frame, PopupUtils
                                .getBundledMessage("mp_authent_error", props
                                        .getLocale()),
                                PopupUtils.getBundledMessage("mp_error", props
                                        .getLocale()),
                                JOptionPane.ERROR_MESSAGE, icon);
                        jPasswordField.setText(null);
                        focusOnTextField(jPasswordField);
                    }
                } catch (InterruptedException ex) {
                } catch (ExecutionException ex) {
                    // Reached when doInBackground threw, for example from a REST call; the error
                    // is printed and logged, then the dialog is unlocked for another attempt.
                    Throwable cause = ex.getCause();
                    String why;
                    if (cause != null) {
                        why = cause.getMessage();
                    } else {
                        why = ex.getMessage();
                    }
                    ex.printStackTrace
                            (System.err);
                    PopupLogger.getInstance().getLogger()
                            .log(Level.WARNING,
                                    "Error validating authent: " + why);
                    // the validation failed, as a refused login does: the user may try again
                    isAuthentificationDone = false;
                    auth_user = "";
                }
            }
        };

        worker.execute();

    }

    /**
     * This method is called from the worker thread in authenticateOnGespage and shows a modal
     * yes/no question on the event thread, waiting for the answer. It returns true only for Yes.
     */
    private boolean askUserCreation
            () {
        // Starts as NO so that an interrupted or failed wait returns false; the one-element array
        // lets the Runnable store the answer.
        final int[] ret = {JOptionPane.NO_OPTION};
        try {
            // invokeAndWait blocks the worker until the dialog is answered; called on the event
            // thread it would throw an Error, so only the worker path uses it.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ret[0] = JOptionPane.showConfirmDialog(current_frame, PopupUtils
                            .getBundledMessage(
                                            "mp_user_creation_message", props
                                            .getLocale()), PopupUtils
                            .getBundledMessage(
                                            "mp_user_creation_title", props
                                            .getLocale()), JOptionPane.YES_NO_OPTION);
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            PopupLogger.getInstance().getLogger().log(Level.WARNING, "Error asking user creation: " + e.getMessage());
        }
        return (ret[0] == JOptionPane.YES_OPTION);
    }

    /**
     * Posts the credentials with the current authentication mode and turns the server's code into
     * a boolean, setting auth_user and re-pricing the jobs as side effects. Runs on the worker
     * thread of validateAuthent. Thanks to the short-circuit in the 404 branch, the creation
     * question is asked only in DYNAMICACCOUNT mode.
     */
    private boolean authenticateOnGespage(String user, String pwd) {

        // authenticate
        ReqPopup_Authent req_authent = new ReqPopup_Authent();
        req_authent.setUser
                (user);
        req_authent.setPassword
                (pwd);
        req_authent.setAuth_mode
                (props.getAuthentication());
        // A new REST client is built from the shared connection for each call.
        PopupRestClient rest_client = new PopupRestClient(server_connection);
        ResPopup_RetCode ret_code = rest_client.postAuthent(popup_token,
                req_authent);
        // A null reply goes straight to the final return false, leaving auth_user untouched.
        if (ret_code
                != null) {
            // Any code other than 404 records the returned user and refreshes the job list. Only
            // 200 counts as success, so for example 401 still updates auth_user (validateAuthent
            // clears it again) but returns false.
            if (ret_code.getRet_code() != 404) {
                auth_user = ret_code.getUser();

                // Refresh job list.
                job_frame.reevaluatePopupJobs(auth_user);

                // get the return code
                return (ret_code.getRet_code() == 200);
            } else {
                // If the server returns 404, either the user or the password was not found.
                // Account creation is offered only for a dynamic account popup,
                // after the user confirms it.
                if (props.getPopupMode() == PopupMode.DYNAMICACCOUNT && askUserCreation())
                {
                    // Create the account, with the password provided earlier.
                    ReqPopup_Account req_account = new ReqPopup_Account();
                    req_account.setUser(user);
                    req_account.setPassword(pwd);
                    req_account.setComment(PopupUtils
                            .getBundledMessage(
                                            "mp_popup_user_creation", props
                                            .getLocale()));
                    // Any reply other than 201 skips the second login and ends in return false.
                    ret_code = rest_client.postAccount(popup_token, req_account);

                    // If the client get the return code 201,
                    // they authenticate again with the newly-created account.
                    if (ret_code.getRet_code() == 201) {
                        // The second login repeats the first request; its reply is taken without
                        // the 404 test, and only 200 counts as success.
                        req_authent = new ReqPopup_Authent();
                        req_authent.setUser
                                (user);
                        req_authent.setPassword
                                (pwd);
                        req_authent.setAuth_mode
                                (props.getAuthentication());
                        ret_code = rest_client.postAuthent(popup_token,
                                req_authent);
                        auth_user = ret_code.getUser();

                        // Refresh job list.
                        job_frame.reevaluatePopupJobs(auth_user);

                        // get the return code
                        return (ret_code.getRet_code() == 200);
                    }
                }
            }
        }

        // Otherwise, return false.
        return false;
    }

    /**
     * Chooses which user to ask about, sends a context request and fills user_context from the
     * reply; it returns true only for code 200. Called from the constructor's worker, from
     * validateAuthent after a login and from fetchUserContext for a remembered user.
     */
    private boolean refreshUserContext() {
        boolean success = false;

        try {

            // get appropriate user depending on authentication mode
            String guser;
            // With authentication, the logged-in user is used even when it is empty. Without
            // authentication, the station user is used when no default user is configured, or when
            // the default is empty on an account popup; otherwise the default user is used. For
            // example, mode NONE with no default user gives the station user.
            if (props.getAuthentication() != GpePopupAuth.NONE) { // authentication only
                // if user is authenticated,
                // use specified user

                guser = auth_user;
            } else if (props.getDefaultUser() == null
                    || (props.getDefaultUser().isEmpty() && props
                    .isPopupAccount())) {
                // by default, use current
                // user
                guser = station_user;
            } else { // if user specified, use it
                guser = props.getDefaultUser();
            }

            PopupLogger
                    .logMessage(Level.FINEST,
                            "[TROUBLESHOOTING]" + getClass().getSimpleName()
                            + " refreshContext : current user is " + guser
                            + " current authentication mode is " + props
                            .getAuthentication());
            // send request for account context
            ReqPopup_Context req_context = new ReqPopup_Context();
            // suser always carries the station user and guser the chosen user, so the server
            // receives both.
            req_context.setSuser
                    (station_user);
            req_context.setHostname
                    (hostname);
            req_context.setGuser
                    (guser);
            PopupRestClient rest_client = new PopupRestClient(server_connection);
            ResPopup_Context res_context = rest_client.putContext(popup_token,
                    req_context);

            // Fill in user context from response data
            UserBillingCodesSingleton billingCodesSingleton = UserBillingCodesSingleton.getInstance(props);
            // A 200 counts as success even when no context is built below.
            if (res_context.getRet_code() == 200) {
                success = true;

                // Without a user to report on, the user context stays empty
                if (guser == null
                        || (guser.isEmpty() && props
                        .isPopupAccount())) {
                    // Same test as the user choice above: an empty user on an account popup gives
                    // success with a null context.
                    user_context = null;
                } else {
                    user_context = new PopupUserContext();

                    user_context.guser = guser;
                    user_context.display_name = res_context.getDisplay_name();
                    user_context.credit = res_context.getUser_credit();
                    user_context.credit_color = res_context.getUser_credit_color();
                    user_context.limited = res_context.getLimited();
                    user_context.acc_active = res_context.getAcc_active();
                    user_context.acc_last = res_context.getAcc_last();
                    user_context.userCreditColorEnable = res_context.getUserCreditColorEnable();
                    // Add to books account 
                    if (user_context.acc_last != null && false == user_context.acc_last
                            .trim().isEmpty() && billingCodesSingleton.isEmpty(guser)) {
                        // add the last active billing code when the user has none cached yet
                        billingCodesSingleton.addBillingCode(user_context.acc_last, guser);
                    }
                    user_context.print_code = res_context
                            .getPrint_code();

                }
            } else if (res_context.getRet_code() == 404) {
                // 404 means the server no longer knows this popup token; the log records the token
                // and the code.
                user_context = null;
                PopupLogger.getInstance().getLogger()
                        .log(Level.WARNING,
                                "Popup unregistered by server. Put context: token = {0}, return code = {1}, calling method = refreshUserContext()",
                                new Object[]{popup_token, res_context
                                    .getRet_code()});
            } else {
                user_context = null;
                PopupLogger.getInstance().getLogger()
                        .warning("Unable to get context information");
            }

        } catch (UniformInterfaceException e) {
            // Only UniformInterfaceException from the REST client is caught here; any other
            // exception propagates to the calling worker, where done() receives it as an
            // ExecutionException.
            user_context = null;
            PopupLogger.getInstance()
                    .getLogger()
                    .log(Level.WARNING,
                            "Unexpected HTTP return code in popup client : {0}", e
                            .getMessage());
        }

        // success is true iff no error occurs, in particular it is false during communication timeout for example
        return success;
    }

    /**
     * Updates the properties the frame is based on, and resets the user context.
     *
     * @param props the properties
     */
    public void setProps(PopupProperties props) {
        // The reset that follows drops any user remembered under the old settings.
        this.props = props;
        resetUserContext();
    }

    /**
     * Forgets the remembered user and its context, stops the remember timer and restores the
     * form's prefill, so the next fetchUserContext shows the dialog whenever authentication is
     * required. Called by actionPerformed on a timer tick, by validateAuthent's done() when the
     * delay is 0, and by setProps.
     */
    private void resetUserContext() {
        // reinitializes user input
        user_context = null;
        auth_user = "";
        // Stopping before dropping the reference matters, because a Swing timer repeats and an
        // unstopped one would keep firing.
        if (current_timer != null) {
            current_timer.stop();
            current_timer = null;
        }

        String default_user = props.getDefaultUser();

        if (default_user != null) {
            jPasswordFieldUser.setText(default_user);
        } else {
            jPasswordFieldUser.setText(station_user);
        }
        jPasswordField.setText("");
    }

    private JButton jButtonCancel;
    private JButton jButtonValid;
    private JLabel jLabel2;
    private JLabel jLabelInputHint;
    private JLabel jLabelPassword;
    private JLabel jLabelUser;
    private JPanel jPanelAuthent;
    private JPasswordField jPasswordField;
    /**
     * Holds the user name, print code or card number depending on the mode; being a password field
     * lets customizeComponents switch its echo on or off.
     */
    private JPasswordField jPasswordFieldUser;

}
