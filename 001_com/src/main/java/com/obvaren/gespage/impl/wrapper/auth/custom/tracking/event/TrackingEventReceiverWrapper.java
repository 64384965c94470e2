/*
 * Keeps a single receiver that subscribes to six SDK event actions once the first tracking
 * listener is added, and forwards each received event to the matching event class's static
 * notifyEventReceived by comparing its action string. It also answers synchronous "is this
 * function busy" queries by calling the copy, scanner, fax and printer job-list services and
 * reading their responses. The four status checks are synchronized on the singleton, so a slow
 * service call delays any other check running at the same time. The printer check keeps a count of
 * consecutive 401 failures in instance state, so its answer depends on earlier calls.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.tracking.TrackingEventReceiver;
import com.obvaren.gespage.impl.common.SsdkEvent;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.common.Response;
import jp.co.velralio.ssdk.library.wrapper.rws.service.copy.Copy;
import jp.co.velralio.ssdk.library.wrapper.rws.service.copy.GetCopyStatusResponseBody;
import jp.co.velralio.ssdk.library.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.library.wrapper.rws.service.fax.GetFaxStatusResponseBody;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.GetJobListResponseBody;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.JobInfo;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.Printer;
import jp.co.velralio.ssdk.library.wrapper.rws.service.scanner.GetScannerStatusResponseBody;
import jp.co.velralio.ssdk.library.wrapper.rws.service.scanner.Scanner;

public class TrackingEventReceiverWrapper extends TrackingEventReceiver {

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Passed to register when the receiver subscribes; onReceiveEvent compares incoming actions
     * against these same literals, so an action added here also needs a branch there, or its
     * events are silently dropped.
     */
    private static final String[] TARGET_ACTIONS = {
            "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.DETECTION_EVENT",
            "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.CHANGE_USER_ID_EVENT",
            "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.USER_PERMISSIONS",
            "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.PRE_DETECTION_EVENT",
            "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION_RESULT",
            "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION_RESULT"
    };

    /**
     * Created when the class loads and reachable only through getInstance because the constructor
     * is private, so isRegistered and numUnauthorizedAttempts are shared by every caller.
     */
    private static TrackingEventReceiverWrapper mInstance = new TrackingEventReceiverWrapper();

    /**
     * Becomes true on the first notifyListenerAdded and is never cleared in this class, so
     * register runs at most once for the singleton.
     */
    private boolean isRegistered;
    /**
     * Counts consecutive 401 failures of the printer job-list call; any response that arrives,
     * whether 200 or another code, resets it to zero.
     */
    private int numUnauthorizedAttempts = 0;

    public static TrackingEventReceiverWrapper getInstance() {
        return mInstance;
    }

    private TrackingEventReceiverWrapper() {
    }

    /**
     * Treats "processing" or "stopped" as busy, and "maintenance" only when the reasons include
     * "paused"; for example maintenance with ["paused"] gives true, maintenance with ["jam"] gives
     * false, and a null or unknown status gives false because equals is called on the literal.
     */
    private static boolean isRunning(String status, List<String> statusReasons) {
        boolean maintenancePaused =
                "maintenance".equals(status) &&
                        statusReasons.contains("paused");
        return maintenancePaused ||
                "processing".equals(status) ||
                "stopped".equals(status);
    }

    /**
     * Builds a new Copy and Request on every call; a non-200 code, an IOException or an
     * InvalidResponseException all return false, so a failed query reads as "not running".
     */
    public synchronized boolean isCopierRunning() {
        Logs.info(this.className, "isCopierRunning", "----- check if Copier is running");
        boolean isRunning = false;

        try {
            Copy copy = new Copy();
            Request request = new Request();
            Response response = copy.getCopyStatus(request);
            Logs.info(this.className, "isCopierRunning", "----- copier is running status code : " + response.getStatusCode());
            if (response.getStatusCode() != 200) {
                Logs.warning(this.className, "isCopierRunning", "Failed to get copier status (code =" + response.getStatusCode() + ")");
                return isRunning;
            }

            // The cast relies on getCopyStatus returning a copy-status body when the code is 200.
            GetCopyStatusResponseBody responseBody = (GetCopyStatusResponseBody) response.getBody();
            String status = responseBody.getCopyStatus();
            List<String> statusReasons = getCopierStatusReasons(responseBody);

            Logs.info(this.className, "isCopierRunning", "----- Copier - status=" + status + " statusReasons=" + statusReasons);
            isRunning = isRunning(status, statusReasons);
        } catch (IOException | InvalidResponseException ignored) {
            return isRunning;
        }

        Logs.info(this.className, "isCopierRunning", "----- Copier - isRunning=" + isRunning);
        return isRunning;
    }

    /**
     * A missing reasons array gives an empty list rather than null, so the contains call in
     * isRunning is always safe to make.
     */
    private List<String> getCopierStatusReasons(GetCopyStatusResponseBody responseBody) {
        List<String> statusReasons = new ArrayList<>();
        GetCopyStatusResponseBody.CopyStatusReasonsArray array = responseBody.getCopyStatusReason();
        if (array != null) {
            for (GetCopyStatusResponseBody.CopyStatusReasons copyStatusReason : array) {
                statusReasons.add(copyStatusReason.getCopyStatusReason());
            }
        }
        return statusReasons;
    }

    /**
     * Same flow as isCopierRunning against the scanner status service: failures and non-200 codes
     * return false.
     */
    public synchronized boolean isScannerRunning() {
        Logs.info(this.className, "isScannerRunning", "----- check if Scanner is running");
        boolean isRunning = false;
        try {
            Scanner scanner = new Scanner();
            Request request = new Request();
            Response response = scanner.getScannerStatus(request);
            if (response.getStatusCode() != 200) {
                Logs.warning(this.className, "isScannerRunning", "Failed to get scanner status (code =" + response.getStatusCode() + ")");
                return isRunning;
            }

            GetScannerStatusResponseBody responseBody = (GetScannerStatusResponseBody) response.getBody();
            String status = responseBody.getScannerStatus();
            List<String> statusReasons = getScannerStatusReasons(responseBody);

            Logs.info(this.className, "isScannerRunning", "----- Scanner - status=" + status + " statusReasons=" + statusReasons);
            isRunning = isRunning(status, statusReasons);
        } catch (IOException | InvalidResponseException ignored) {
            return isRunning;
        }

        Logs.info(this.className, "isScannerRunning", "----- Scanner - isRunning=" + isRunning);
        return isRunning;
    }

    /**
     * Converts the optional scanner reasons array into plain strings, empty when the array is
     * absent.
     */
    private List<String> getScannerStatusReasons(GetScannerStatusResponseBody responseBody) {
        List<String> statusReasons = new ArrayList<>();
        GetScannerStatusResponseBody.ScannerStatusReasonsArray array = responseBody.getScannerStatusReasons();
        if (array != null) {
            for (GetScannerStatusResponseBody.ScannerStatusReasons copyStatusReason : array) {
                statusReasons.add(copyStatusReason.getScannerStatusReason());
            }
        }
        return statusReasons;
    }

    /**
     * Same flow against the fax status service, with identical failure handling.
     */
    public synchronized boolean isFaxRunning() {
        Logs.info(this.className, "isFaxRunning", "----- check if Fax is running");
        boolean isRunning = false;
        try {
            Fax fax = new Fax();
            Request request = new Request();
            Response response = fax.getFaxStatus(request);
            if (response.getStatusCode() != 200) {
                Logs.warning(this.className, "isFaxRunning", "Failed to get fax status (code =" + response.getStatusCode() + ")");
                return isRunning;
            }

            GetFaxStatusResponseBody responseBody = (GetFaxStatusResponseBody) response.getBody();
            String status = responseBody.getFaxStatus();
            List<String> statusReasons = getFaxStatusReasons(responseBody);

            Logs.info(this.className, "isFaxRunning", "----- Fax - status=" + status + " statusReasons=" + statusReasons);
            isRunning = isRunning(status, statusReasons);
        } catch (IOException | InvalidResponseException ignored) {
            return isRunning;
        }

        Logs.info(this.className, "isFaxRunning", "----- Fax - isRunning=" + isRunning);
        return isRunning;
    }

    /**
     * Converts the optional fax reasons array into plain strings, empty when the array is absent.
     */
    private List<String> getFaxStatusReasons(GetFaxStatusResponseBody responseBody) {
        List<String> statusReasons = new ArrayList<>();
        GetFaxStatusResponseBody.FaxStatusReasonsArray array = responseBody.getFaxStatusReasons();
        if (array != null) {
            for (GetFaxStatusResponseBody.FaxStatusReasons copyStatusReason : array) {
                statusReasons.add(copyStatusReason.getFaxStatusReason());
            }
        }
        return statusReasons;
    }

    /**
     * Decides from the printer job list rather than from a status value: busy means active jobs
     * owned by someone other than the current user. For example, job users {a} with current user a
     * gives false, {a, b} gives true even when a is current, and no active jobs gives false.
     */
    public synchronized boolean isUsbPrinterRunning() {
        Logs.info(this.className, "isUsbPrinterRunning", "----- check if USB printer is running");
        boolean isRunning = false;

        try {
            Printer printer = new Printer();
            Request request = new Request();
            Response response = printer.getJobList(request);
            if (response.getStatusCode() == 200) {
                // A successful call ends any streak of 401 failures.
                numUnauthorizedAttempts = 0;
                GetJobListResponseBody responseBody = (GetJobListResponseBody) response.getBody();
                Set<String> jobUsers = getJobUsers(responseBody);

                // getUsername is evaluated only when exactly one distinct user owns active jobs;
                // with two or more the size check already decides.
                GpUser user = DataAccessCenter.getInstance().getGpUser();
                if (jobUsers.size() > 1 ||
                        jobUsers.size() == 1 && !jobUsers.contains(user.getUsername()))
                    isRunning = true;

                Logs.warning(this.className, "isUsbPrinterRunning", "Printer - running=" + isRunning + ", users=" + jobUsers);
            } else {
                Logs.warning(this.className, "isUsbPrinterRunning", "Failed to get printer job list: code=" + response.getStatusCode());
                // A non-200 response also breaks the 401 streak, so only back-to-back 401s
                // accumulate.
                numUnauthorizedAttempts = 0;
            }
        } catch (IOException | InvalidResponseException e) {
            // On 401 Unauthorized, assume the printer is running for the
            // first two consecutive failed calls
            if (e instanceof InvalidResponseException &&
                    ((InvalidResponseException) e).getStatusCode() == 401 &&
                    ++numUnauthorizedAttempts < 3) {
                // With the pre-increment the first 401 makes the counter 1 and the second 2, both
                // below 3, so true is returned; the third and later 401s reach 3 or more and fall
                // through to false until a response resets the counter. IOExceptions and non-401
                // errors skip the increment and leave the counter unchanged.
                Logs.debug(this.className, "isUsbPrinterRunning", "401 Unauthorized - assuming USB printer is running for now");
                isRunning = true;
            }
            Logs.warning(this.className, "isUsbPrinterRunning", "Failed to get printer job list:" + e.getMessage());
        }
        return isRunning;
    }

    /**
     * Only jobs that are pending, processing or processing_stopped count, and the set collapses
     * many jobs from one user into a single entry, which is what the size checks in
     * isUsbPrinterRunning rely on.
     */
    private Set<String> getJobUsers(GetJobListResponseBody responseBody) {
        Set<String> userSet = new HashSet<>();
        for (JobInfo info : responseBody) {
            String status = info.getJobStatus();
            if ("pending".equals(status) ||
                    "processing".equals(status) ||
                    "processing_stopped".equals(status)) {
                userSet.add(info.getUserName());
            }
        }
        return userSet;
    }

    /**
     * Invoked by TrackingEventListenerSet.addListener on every add; only the context of the first
     * call is used for registration, and later contexts are ignored.
     */
    void notifyListenerAdded(Context context) {
        Logs.info(this.className, "onReceivedEvent", "notifyListenerAdded");

        if (!isRegistered) {
            register(context, TARGET_ACTIONS);
        }
        isRegistered = true;
    }

    /**
     * Events whose action matches none of the six strings are ignored without logging beyond the
     * first line.
     */
    @Override
    protected void onReceiveEvent(SsdkEvent ssdkEvent) {
        Logs.info(this.className, "onReceivedEvent", "event: " + ssdkEvent.getAction());
        if ("jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.DETECTION_EVENT".equals(ssdkEvent.getAction())) {
            JobEventDetectedEvent.notifyEventReceived(ssdkEvent);
        } else if ("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.CHANGE_USER_ID_EVENT".equals(ssdkEvent.getAction())) {
            UserInfoChangedEvent.notifyEventReceived(ssdkEvent);
        } else if ("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.USER_PERMISSIONS".equals(ssdkEvent.getAction())) {
            UserPermissionsEvent.notifyEventReceived(ssdkEvent);
        } else if ("jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.PRE_DETECTION_EVENT".equals(ssdkEvent.getAction())) {
            JobEventPreDetectedEvent.notifyEventReceived(ssdkEvent);
        } else if ("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION_RESULT".equals(ssdkEvent.getAction())) {
            TrackingOptionsSetResultEvent.notifyEventReceived(ssdkEvent);
        } else if ("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION_RESULT".equals(ssdkEvent.getAction())) {
            TrackingOptionsGetResultEvent.notifyEventReceived(ssdkEvent);
        }

    }
}
