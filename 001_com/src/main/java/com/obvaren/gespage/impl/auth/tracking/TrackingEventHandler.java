/*
 * Charges the logged-in user for copy, print and scan pages reported by detection events, and
 * turns the user's permission off once credit runs low. register attaches an inner EventHandler to
 * detected, pre-detected and user-info events, and a LoginEventListener to login changes; a new
 * login enables permission and resets the page counters. For a detected event, a price Counter is
 * resolved from paper format and ink, and processJob deducts it once per page from the GpUser and
 * adds it to the Copy session, both taken from DataAccessCenter. Pre-detection, when enabled, only
 * accumulates mPreCount and may disable permission early.
 */
package com.obvaren.gespage.impl.auth.tracking;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.copy.Counter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.JobEventDetectedEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.JobEventPreDetectedEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.UserInfoChangedEvent;
import com.obvaren.gespage.impl.wrapper.auth.data.AuthState;
import com.obvaren.gespage.impl.wrapper.auth.event.AuthStateChangedEvent;
import com.obvaren.gespage.manager.ErrorManager;

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DetectionEvent;

/**
 * TrackingEventHandler is an object that observe printing operation.
 */

public class TrackingEventHandler {

    private final ErrorManager errorManager = ErrorManager.getInstance();
    private String className = this.getClass()
            .getSimpleName();
    private final Context mContext;
    /**
     * Every permission change made by this class goes through this manager: enable on login, init
     * on user added, disable on low credit.
     */
    private final UserPermissionManager mManager;
    private String mLoginUserID;
    private static final int MAX_COUNT = 10;
    /**
     * Page counters for the current login; both are set to 0 when a different user logs in, and
     * mPreCount is compared with mCount during pre-detection.
     */
    private int mCount;
    private int mPreCount;
    private final EventHandler mEventHandler = new EventHandler();
    private final LoginEventListener mLoginEventListener = new LoginEventListener();
    /**
     * 30000 milliseconds, i.e. 30 seconds: the gap between two pre-detections after which
     * mPreCount is resynchronized with mCount.
     */
    private static final int DETECTION_LIMIT_TIME = 30000;

    private boolean mIsPredetectionEnabled;
    /**
     * Starts at 0, so the first pre-detection sees an elapsed time far above DETECTION_LIMIT_TIME
     * and always resynchronizes.
     */
    private long mPreDetectedTime = 0;

    /**
     * Constructor of EventHandler.
     *
     * @param context Application context. not null
     * @param manager UserPermissionManager to call method when event is received. not null
     */
    public TrackingEventHandler(final Context context, final UserPermissionManager manager) {
        // Only stores the references; no listener receives anything until register is called.
        mContext = context;
        mManager = manager;
    }

    /**
     * Register all necessary events to observe user event.
     */
    public void register() {
        Logs.info(className, "register", "registering TrackingEventHandler");
        mEventHandler.register();
        AuthStateChangedEvent.addListener(mContext, mLoginEventListener);
    }

    /**
     * Decides whether JobEventPreDetectedEvent is acted on; the field starts false, so
     * pre-detection is ignored until this is called with true.
     */
    public void enablePredetection(boolean isEnabled) {
        mIsPredetectionEnabled = isEnabled;
        Logs.info(className, "enablePredetection",
                "Predetection : " + mIsPredetectionEnabled);
    }

    /**
     * Observer class to observe login event.
     */
    private class LoginEventListener implements AuthStateChangedEvent.EventListener {

        @Override
        public void onReceiveEvent(AuthStateChangedEvent event) {
            AuthState state = event.getAuthState();

            Logs.info("LoginEventListener", "onReceiveEvent",
                    state.getLoginStatus() + ": " + state.getUserId());

            // Any other status clears the stored user id below, so a later login of the same user
            // counts as new.
            if (state.getLoginStatus().equals(AuthState.LOGIN_STATUS.LOGIN)) {
                if (state.getUserId()
                        .equals(mLoginUserID)) {
                    // Same user already logged in: nothing to do.
                    return;
                }
                // Only a different user id gets here: that user's permission is enabled by id and
                // both page counters restart.
                mLoginUserID = state.getUserId();
                mManager.enableUserPermission(mLoginUserID);

                // Reset copy counting
                mCount = 0;
                mPreCount = 0;
            } else {
                // Logging out leaves mCount and mPreCount as they are; they are reset only on the
                // next new login.
                mLoginUserID = null;
            }
        }
    }

    /**
     * Observer class to observe job event.
     */
    private class EventHandler
            implements JobEventDetectedEvent.EventListener, UserInfoChangedEvent.EventListener,
                       JobEventPreDetectedEvent.EventListener {

        /**
         * Register job event, user event.
         */
        public void register() {
            Logs.info(className, "register",
                    "register EventHandler for " + "JobEventDetectedEvent, UserInfoChangedEvent "
                    + "and JobEventPreDetectedEvent");
            JobEventDetectedEvent.addListener(mContext, this);
            UserInfoChangedEvent.addListener(mContext, this);
            JobEventPreDetectedEvent.addListener(mContext, this);
        }

        /**
         * Gets the now timestamp (in milliseconds) and writes it into the job center's
         * last usage time.
         *
         */
        private synchronized void updateLastUsageTime() {
            // Synchronized on the EventHandler instance; the stored value is wall-clock epoch
            // milliseconds.
            DataAccessCenter dataAccess = DataAccessCenter.getInstance();
            JobCenter jobCenter = dataAccess.getJobCenter();

            long now = System.currentTimeMillis();
            jobCenter.setLastUsageTime(now);
            Logs.info(className, "updateLastUsageTime", "set to " + jobCenter.getLastUsageTime());
        }

        @Override
        public void onReceiveEvent(JobEventDetectedEvent event) {
            DetectionEvent e = event.getDetectionEvent();
            DataAccessCenter dataAccess = DataAccessCenter.getInstance();
            // These shared objects are only read here; processJob fetches them again from
            // DataAccessCenter and updates them.
            GpUser gespageUser = dataAccess.getGpUser();
            Copy copy = dataAccess.getCopy();

            Logs.debug(className, "onReceiveEvent",
                    "Job detected [userID: " + e.getUserId() + " countType:" + e.getCountType()
                    + " count:" + e.getCount() + ", duplex mode = " + e.getDuplexMode() + "]");

            // No matter the type of Job, update the lastUsageTime field
            updateLastUsageTime();

            // Rejects a copy before any charge when a limited user's credit is strictly below the
            // cheapest copy price. Example: credit 0.05 with minimum 0.10 is rejected, but credit
            // exactly 0.10 passes here, is charged, and then loses permission in the <= check
            // further down. Print jobs never take this branch.
            if (gespageUser.isLimited() && e.getCount() > 0
                    && copy.getMinCopyUnitPrice() > gespageUser.getUserCredit()
                    && e.getCountType() == DetectionEvent.COUNT_TYPE_COPY) {
                Logs.error(className, "onReceiveEvent", "The user " + gespageUser
                                                        + " has no credit for any copy job. "
                                                        + "We shall cancel job and display error " +
                                                        "screen.");

                // The message is not put into the intent; it is handed over through errorManager,
                // and the broadcast only names the LOGIN_FAILED screen.
                String errorMsg = mContext.getResources()
                        .getString(R.string.no_credit);
                errorManager.setErrorText(errorMsg);
                errorManager.closeCopyDialog();
                Intent i = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
                i.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
                mContext.sendBroadcast(i);

                // Returning here skips both the charge and the later permission check.
                return;
            }

            // An event with a count of 0 or less only updates the last usage time.
            if (e.getCount() > 0) {
                String detailJobLog = "DETECTION_EVENT userId : " + e.getUserId();
                detailJobLog += ", gespage User " + gespageUser.getUsername();
                detailJobLog += ", countType : " + JobEventDetectedEvent
                        .getCountTypeDescFromId(e.getCountType());
                detailJobLog += ", count : " + e.getCount();
                detailJobLog += ", colorMode : " + e.getColorMode();
                detailJobLog += ", paperKind : " + e.getPaperKind();
                detailJobLog += ", paperSize : " + e.getPaperSize();
                detailJobLog += ", duplexMode : " + e.getDuplexMode();
                detailJobLog += ", scanSize : " + e.getScanSize();
                detailJobLog += ", sendCount : " + e.getSendCount();
                detailJobLog += ", sendTime : " + e.getSendTime();
                detailJobLog += ", lineType : " + e.getLineType();
                detailJobLog += ", billingCode : " + e.getBillingCode();
                detailJobLog += ", billingCodeLabel : " + e.getBillingCodeLabel();
                detailJobLog += ", paperWidth : " + e.getPaperWidth();
                detailJobLog += ", paperLength : " + e.getPaperLength();
                Logs.info(className, "onReceiveEvent",
                        "\t We have detected a significant consumption : " + detailJobLog);

                // Copy and print share one pricing path.
                if (e.getCountType() == DetectionEvent.COUNT_TYPE_COPY
                    || DetectionEvent.COUNT_TYPE_PRINT == e.getCountType()) {
                    Logs.info(className, "onReceiveEvent", "----- Copy event detected -----");

                    // Copies sent by Gespage are not charged here; each event lowers the pending
                    // count by its page count, and the flag is cleared once it drops below 1.
                    if (!copy.isPrintByGespage()) {
                        //The copy is not print by Gespage
                        String ink;
                        if (isJobColor(e.getColorMode())) {
                            ink = "colour";
                        } else {
                            ink = "bw";
                        }

                        // None of these helpers returns null, so the counter key below always has
                        // a format and an ink.
                        boolean duplex = isJobDuplex(e.getDuplexMode());
                        String format = getJobFormat(e.getPaperSize());

                        // The counter is looked up once for the whole event and may be null;
                        // processJob then treats every page as canceled.
                        Counter counter = getCount(format, ink);
                        Logs.info(className, "onReceiveEvent",
                                "Copy is not print by Gespage - count: "
                                + counter + ", format: " + format + ", ink: "
                                + ink + ", duplex: " + duplex);

                        // One processJob call per page, so a count of 3 deducts the unit price
                        // three times and increments the copy count three times.
                        for (int i = 0; i < e.getCount(); i++) {
                            processJob(counter, /*isCanceled*/false, format, ink, duplex);
                        }

                    } else { // gespage copy
                        Logs.info(className, "onReceiveEvent",
                                "Copy is print by Gespage - number of print in process: "
                                + copy.getNumberOfPrintByGespage());
                        // Example: 2 pages pending and an event of 3 leaves -1, which is below 1,
                        // so the flag is cleared; these pages are not charged.
                        copy.setNumberOfPrintByGespage(copy.getNumberOfPrintByGespage() - e.getCount());
                        Logs.info(className, "onReceiveEvent",
                                "Copy is print by Gespage - number of print minus " + e.getCount() + " in process: "
                                + copy.getNumberOfPrintByGespage());
                        if (copy.getNumberOfPrintByGespage() < 1) {
                            Logs.info(className, "onReceiveEvent",
                                    "Set print by Gespage to false");
                            copy.setPrintByGespage(false);
                        }
                    }

                } else if (DetectionEvent.COUNT_TYPE_SCAN == e.getCountType()) {
                    Logs.info(className, "onReceiveEvent", "----- Scan event detected -----");

                    String ink;
                    if (isJobColor(e.getColorMode())) {
                        ink = "colour";
                    } else {
                        ink = "bw";
                    }

                    String format = getJobFormat(e.getPaperSize());
                    Logs.info(className, "onReceiveEvent",
                            "Scan format information: " + format);

                    // Scans never get the duplex discount, and the paper format is only logged.
                    // The counter key uses "SCAN" as format, e.g. "SCAN_colour", and then falls
                    // back through getCount.
                    boolean duplex = false;
                    Counter counter = getCount("SCAN", ink);

                    Logs.info(className, "onReceiveEvent",
                            "count: " + counter + ", format: SCAN, ink: "
                            + ink + ", duplex: " + duplex);

                    for (int i = 0; i < e.getCount(); i++) {
                        processJob(counter, /*isCanceled*/false, "SCAN", ink, duplex);
                    }

                } else if (DetectionEvent.COUNT_TYPE_FAX_SEND == e.getCountType()) {
                    // Fax sends and receipts are not charged, but they still reach the credit
                    // check below.
                    Logs.info(className, "onReceiveEvent", "----- Fax send event detected -----");

                } else if (DetectionEvent.COUNT_TYPE_FAX_RECEIVE == e.getCountType()) {
                    Logs.info(className, "onReceiveEvent",
                            "----- Fax received event detected -----");
                }

                Logs.info(className, "onReceiveEvent", "Check user credit: "
                                                       + gespageUser.getUserCredit()
                                                       + " min copy unit price = "
                                                       + copy.getMinCopyUnitPrice()
                                                       + " , user limited = " + gespageUser
                                                               .isLimited());

                // Uses <=, so credit equal to the minimum price already disables permission; an
                // unlimited user is never disabled here, whatever the credit.
                if (gespageUser.getUserCredit() <= copy.getMinCopyUnitPrice()
                    && gespageUser.isLimited()) {
                    Logs.info(className, "onReceiveEvent",
                            "User credit is under minimum copy price : disable user permission");
                    // Permission is disabled by the GpUser username, while login enabled it by the
                    // AuthState user id.
                    mManager.disableUserPermission(gespageUser.getUsername());
                } else {
                    Logs.info(className, "onReceiveEvent",
                            "User have enough credit to release job");
                }
            }
        }

        @Override
        public void onReceiveEvent(UserInfoChangedEvent event) {
            Logs.info(className, "onReceiveEvent",
                    event.getClass().getSimpleName() + " received. type:" + event.getKind());

            // Only ADDED acts, by asking the manager to set up the new user's permission.
            switch (event.getKind()) {
                case ADDED:
                    Logs.info(className, "onReceiveEvent", "event kind=ADDED. init user permission");
                    mManager.initUserPermission(event.getTargetUserId());
                    break;

                case CHANGED:
                    Logs.info(className, "onReceiveEvent", "event kind=CHANGED. nothing to do");
                    break;

                case DELETED:
                    Logs.info(className, "onReceiveEvent", "event kind=DELETED. nothing to do");
                    break;
            }
        }

        @Override
        public void onReceiveEvent(JobEventPreDetectedEvent preEvent) {
            DetectionEvent e = preEvent.getPreDetectionEvent();
            Logs.info(className, "onReceiveEvent",
                    "Job pre-detected [userID: " + e.getUserId() + " countType:" + e.getCountType()
                    + " count:" + e.getCount() + "]");

            // Checked before anything else, so nothing is counted while pre-detection is off.
            if (!mIsPredetectionEnabled) {
                Logs.error(className, "onReceiveEvent", "predetection is disabled");
                return;
            }

            // An event with a missing user id or a non-positive count is dropped without a log.
            if (UtilsString.isNullOrEmpty(e.getUserId()) || e.getCount() <= 0) {
                return;
            }

            String detailJobLog = "DETECTION_EVENT userId : " + e.getUserId();
            detailJobLog += ", countType : " + JobEventDetectedEvent
                    .getCountTypeDescFromId(e.getCountType());
            detailJobLog += ", count : " + e.getCount();
            detailJobLog += ", colorMode : " + e.getColorMode();
            detailJobLog += ", paperKind : " + e.getPaperKind();
            detailJobLog += ", paperSize : " + e.getPaperSize();
            detailJobLog += ", duplexMode : " + e.getDuplexMode();
            detailJobLog += ", scanSize : " + e.getScanSize();
            detailJobLog += ", sendCount : " + e.getSendCount();
            detailJobLog += ", sendTime : " + e.getSendTime();
            detailJobLog += ", lineType : " + e.getLineType();
            detailJobLog += ", billingCode : " + e.getBillingCode();
            detailJobLog += ", billingCodeLabel : " + e.getBillingCodeLabel();
            detailJobLog += ", paperWidth : " + e.getPaperWidth();
            detailJobLog += ", paperLength : " + e.getPaperLength();
            Logs.info(className, "onReceiveEvent", detailJobLog);

            // Scans and faxes get no handling during pre-detection.
            if (e.getCountType() == DetectionEvent.COUNT_TYPE_COPY
                || DetectionEvent.COUNT_TYPE_PRINT == e.getCountType()) {
                Logs.info(className, "onReceiveEvent", "----- Copy pre event detected -----");

                DataAccessCenter dataAccess = DataAccessCenter.getInstance();
                GpUser gespageUser = dataAccess.getGpUser();
                Copy copy = dataAccess.getCopy();

                // Pre-detection never changes the pending count read by isPrintByGespage; only
                // detected events decrease it.
                if (!copy.isPrintByGespage()) {
                    Logs.info(className, "onReceiveEvent",
                            "this isn't a gespage type so process");

                    // mPreCount is raised to at least mCount before the new pages are added.
                    if (mPreCount < mCount) {
                        mPreCount = mCount;
                        Logs.info(className, "onReceiveEvent",
                                "Count must be less than precount. " + "precount: " + mPreCount
                                + " -> " + mCount);
                    }

                    long current = System.currentTimeMillis();
                    long elapsed = current - mPreDetectedTime;

                    // Example: if the previous pre-detection was 40 s ago, elapsed is 40000 >=
                    // 30000 and mPreCount restarts from mCount. If it was 10 s ago, the pages keep
                    // accumulating on top of the earlier ones.
                    if (elapsed >= DETECTION_LIMIT_TIME) {
                        // Too long since the last pre-detection: resynchronize precount with count
                        Logs.info(className, "onReceiveEvent",
                                "Time between pretracking notification : " + elapsed);
                        Logs.info(className, "onReceiveEvent",
                                "Synchronize pre and normal " + "count. " + "precount: " + mPreCount
                                + " -> " + mCount);

                        mPreCount = mCount;
                    }

                    // Recorded on every accepted pre-detection, so a stream of events each under
                    // 30 s apart never resynchronizes.
                    mPreDetectedTime = current;
                    mPreCount = mPreCount + e.getCount();
                    Logs.info(className, "onReceiveEvent",
                            "precount: " + mPreCount + " / " + MAX_COUNT);
                    Logs.info(className, "onReceiveEvent",
                            "credit user: " + gespageUser.getUserCredit());
                    // Check if user have enough credits to be allow to continue print
                    if (gespageUser.getUserCredit() <= copy.getMinCopyUnitPrice()
                        && gespageUser.isLimited()) {
                        Logs.info(className, "onReceiveEvent", "disable permission");
                        mManager.disableUserPermission(gespageUser.getUsername());
                    }
                } else {
                    Logs.info(className, "onReceiveEvent", "print by gespage");
                }
            }
        }

        /**
         * Return true if the job must be count as color.
         *
         * @param color the colorMode of the job
         * @return true if the job must be count as color.
         */
        private boolean isJobColor(String color) {
            // Only "two_color" and "color" count as color; "monochrome", "single_color", null and
            // any other value give false. Calling equals on the literal keeps null from throwing.
            boolean isColorJob = false;
            if ("monochrome".equals(color)
                || "single_color".equals(color)) {
                isColorJob = false;
            } else if ("two_color".equals(color)
                       || "color".equals(color)) {
                isColorJob = true;
            }
            return isColorJob;
        }

        /**
         * Return true if the job must be count as duplex.
         *
         * @param duplexMode the duplex mode of the job
         * @return true if the job must be count as duplex, false otherwise
         */
        private boolean isJobDuplex(String duplexMode) {
            // Only the exact value "face2" is duplex; null and every other value give false.
            boolean isDuplex = false;
            if ("face2".equals(duplexMode)) {
                isDuplex = true;
            }
            return isDuplex;
        }

        /**
         * Return the format of the job.
         *
         * @param paperSize the paperSize of the job
         * @return the format of the job
         */
        private String getJobFormat(String paperSize) {
            // Null, empty and unmatched sizes, such as any size outside iso_a0 to iso_a7, yield
            // "A4". Portrait and landscape names map to the same format, e.g. "iso_a3_landscape"
            // to "A3".
            String format = "A4";

            if (!UtilsString.isNullOrEmpty(paperSize)) {
                if ("iso_a0".equals(paperSize) || "iso_a0_landscape".equals
                        (paperSize)) {
                    format = "A0";
                } else if ("iso_a1".equals(paperSize) || "iso_a1_landscape".equals
                        (paperSize)) {
                    format = "A1";
                } else if ("iso_a2".equals(paperSize) || "iso_a2_landscape".equals
                        (paperSize)) {
                    format = "A2";
                } else if ("iso_a3".equals(paperSize) || "iso_a3_landscape".equals
                        (paperSize)) {
                    format = "A3";
                } else if ("iso_a4".equals(paperSize) || "iso_a4_landscape".equals
                        (paperSize)) {
                    format = "A4";
                } else if ("iso_a5".equals(paperSize) || "iso_a5_landscape".equals
                        (paperSize)) {
                    format = "A5";
                } else if ("iso_a6".equals(paperSize) || "iso_a6_landscape".equals
                        (paperSize)) {
                    format = "A6";
                } else if ("iso_a7".equals(paperSize) || "iso_a7_landscape".equals
                        (paperSize)) {
                    format = "A7";
                }
            }
            return format;
        }

        /**
         * Return the counter found for this format and ink specified. If no counter with this format
         * and ink specified is found, return the closest counter that has the same format or the
         * same ink.
         *
         * @param format Format of the counter you want : A0, A1, A2.... not null non empty
         * @param ink Type of ink to print : colour, bw or any. not null non empty
         * @return the counter founded, null if no counter match ink parameter or if all
         * format and ink specified have no counter associated.
         */
        private Counter getCount(String format, String ink) {
            Counter counter = null;
            // Format and ink joined by an underscore, e.g. "A3_colour".
            String keyCount = format + "_" + ink;

            Logs.info(className, "getCount", "keyCount: " + keyCount);

            counter = DataAccessCenter.getInstance()
                    .getCopy()
                    .getCocadCounter(keyCount);

            // On a miss the key is relaxed one step and looked up again: colour becomes bw, bw
            // becomes any, then format becomes Default. Example: A3_colour, A3_bw, A3_any,
            // Default_any, then null, at most four lookups. Default_colour and Default_bw are
            // never tried, and an ink outside these three returns null after one lookup.
            if (counter == null) {
                if (ink.equals("colour")) {
                    ink = "bw";
                } else if (ink.equals("bw")) {
                    ink = "any";
                } else if (ink.equals("any") && !format.equals("Default")) {
                    format = "Default";
                } else {
                    Logs.warning(className, "getCount",
                            "No Counter are found for this key: " + keyCount);
                    return null;
                }

                counter = getCount(format, ink);
            }

            return counter;
        }

        /**
         * Update and save Gespage user and copy session with job information.
         *
         * @param counter Counter that store unit price of the job. can be null if error during
         * getting the counter
         * @param isCanceled Boolean that indicate if the job is canceled or not.
         * @param format Format of the job.
         * @param ink Ink used for this job.
         * @param duplex Is the job duplex or not.
         */
        private void processJob(Counter counter, boolean isCanceled, String format, String ink,
                                boolean duplex) {
            Logs.info(className, "processJob", "Copy session need to be updated");

            // A null counter is replaced by an empty one and the page is marked canceled, so
            // nothing is charged and only the cancel is logged.
            if (counter == null) {
                Logs.error(className, "processJob", "counter is null! Cancel "
                                                    + "job to prevent app crash.");
                counter = new Counter();
                isCanceled = true;
            }

            float unitPrice = counter.getPrice();
            Logs.info(className, "processJob", "price: " + unitPrice);

            DataAccessCenter dataAccess = DataAccessCenter.getInstance();
            GpUser gespageUser = dataAccess.getGpUser();
            Copy copy = dataAccess.getCopy();

            if (!isCanceled) {
                float discount = counter.getDiscount();
                // The duplex discount is subtracted once per call, that is per page. Example: price
                // 0.10 and discount 0.02 charge 0.08.
                if (duplex && discount > 0.0f) {
                    Logs.info(className, "processJob", "is duplex: " + counter.isDuplex());
                    Logs.info(className, "processJob",
                            "price: " + unitPrice + " discount: " + discount);
                    unitPrice = unitPrice - discount;
                    Logs.info(className, "processJob", "price: " + unitPrice + " after discount");
                }

                // The stored record keeps the requested format and ink, not those of a fallback
                // counter, plus the undiscounted price and its discount. Example: if A3_colour
                // fell back to A3_bw, the record says colour ink at the bw price.
                Counter storeCounter = new Counter();
                storeCounter.setFormat(format);
                storeCounter.setInk(ink);
                storeCounter.setDuplex(duplex);
                storeCounter.setPrice(counter.getPrice());
                storeCounter.setDiscount(counter.getDiscount());
                storeCounter.setAccess(counter.isAccess());

                // isCanceled is false in this branch, so this always records that the user made a
                // copy.
                gespageUser.setHadCopy(!isCanceled);
                // Credit has no floor and can go negative; both credit and costCopy take the
                // discounted price.
                gespageUser.setUserCredit(gespageUser.getUserCredit() - unitPrice);
                Logs.info(className, "processJob", "costCopy: " + copy.getCostCopy());
                copy.setCostCopy(copy.getCostCopy() + unitPrice);
                Logs.info(className, "processJob", "costCopy: " + copy.getCostCopy());
                // Pages are stored and counted one at a time, matching the per-page calls from
                // onReceiveEvent.
                copy.addCopyToCounter(storeCounter);
                copy.incrementCopy();

            } else {
                Logs.info(className, "processJob", "Job cancelled.");
            }
        }
    }
}
