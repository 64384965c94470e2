/*
 * Answers external login requests from the device's custom authentication logic and handles web
 * service results for job lists and scan profiles. register() attaches the inner EventHandler to
 * ExtAuthReqEvent using the stored context. Each request reads the shared user and server
 * parameters from the DataAccessCenter singleton, writes the request id onto that user and sends
 * back an ExtLoginResponse through ExternalAuthResponseCommand. The same handler implements
 * ICocadWebService: fireEvent routes result maps by service name to the job center or the advanced
 * scan center. A null map is answered with a failed login response for the request id that
 * onReceiveEvent last stored.
 */
package com.obvaren.gespage.impl.auth.logic;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.data.AdvScanCenter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.command.ExternalAuthResponseCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginRequest;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginResponse;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.event.ExtAuthReqEvent;
import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterPermission;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogicEventHandler {

    /**
     * Context
     */
    private final Context context;
    /**
     * Event handler
     */
    private final EventHandler eventHandler = new EventHandler();
    /**
     * Class name
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * Constructor
     *
     * @param context
     */
    public LogicEventHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * Register the ExtAuth event
     */
    public void register() {
        // No authentication events reach this object until this is called.
        this.eventHandler.register();
    }

    /**
     * Custom authentication request event handler
     */
    private class EventHandler implements ExtAuthReqEvent.EventListener, ICocadWebService {

        /**
         * Supplicant request application PRINT
         */
        private static final String SUPPLICANT_REQUEST_APPLICATION_TYPE_PRINT = "print";

        /**
         * Supplicant terminal type REMOTE
         */
        private static final String SUPPLICANT_TERM_TYPE_REMOTE = "remote";

        /**
         * Register the ExtAuthReqEvent
         */
        public void register() {
            // The listener is registered with the outer class's context, so the context given to
            // the constructor must stay valid while events can arrive.
            ExtAuthReqEvent.addListener(LogicEventHandler.this.context, this);
            Logs.info(className, "register", "register ExtAuthReqEvent");
        }

        /**
         * {@inheritDoc}
         *
         * @see ExtAuthReqEvent.EventListener#onReceiveEvent(ExtAuthReqEvent)
         */
        @Override
        public void onReceiveEvent(ExtAuthReqEvent extAuthReqEvent) {
            Logs.info(className, "onReceiveEvent", "receiving event: " + extAuthReqEvent.getAction());

            // Taken from the shared user's connected flag; it alone picks between the logged-in
            // branch and the anonymous branches.
            boolean isConnected;

            // request id
            ExtLoginRequest extLoginRequest = extAuthReqEvent.getExtLoginRequest();
            // The request id is carried into every response below, so the device can match the
            // answer to this request.
            String requestID = extLoginRequest.getRequestID();

            // log in state
            DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            // This is the shared user object, so setting the request id on it is seen later by
            // fireEvent when it answers a null result.
            GpUser gpUser = dataAccessCenter.getGpUser();
            // set request ID
            gpUser.setReqId(requestID);

            SrvParam srvParam = dataAccessCenter.getSrvParam();

            isConnected = gpUser.isConnected();

            // The keypad type only decides whether the PIN replaces the password in the response.
            String type = srvParam.getTypeKeypad();
            String username = gpUser.getUsername();
            String displayName = gpUser.getDisplayName();

            String password = gpUser.getPassword();
            String email = gpUser.getEmail();

            // With the PIN keypad the PIN is sent as password
            if (type.equals("keypad_p")) {
                password = gpUser.getPin();
            }

            MfpFunctionPermissions mfpFunctionPermissions = gpUser.getMfpFunctionPermissions();

            // If a user is logged in, authenticate the job with his permissions
            if (isConnected) {
                Logs.debug(className, "onReceiveEvent", "*** LOGED IN AUTHENTIFICATION PRINT MODE ***");
                Logs.info(className, "onReceiveEvent", "exLogin(" + gpUser.getUsername() + ") result: " + isConnected);

                // Create extLoginResponse
                ExtLoginResponse extLoginResponse = new ExtLoginResponse(requestID, isConnected, username, username, displayName, password,
                        email, mfpFunctionPermissions);

                // Execute the command to send back the response
                new ExternalAuthResponseCommand(extLoginResponse).execute(context);
            } else {
                // Without a logged-in user, a request is accepted only when the supplicant
                // application is "print" and the terminal type is "remote". The constants are on
                // the left of equals, so a null field in the request fails the test instead of
                // throwing.
                ExtLoginResponse extLoginResponse;

                // If supplicant request applicaiton is print, and supplicant terminal type is remote,
                // authenticated successfully with default permission.
                if (SUPPLICANT_REQUEST_APPLICATION_TYPE_PRINT.equals(extLoginRequest.getSupplicantReqApp()) && SUPPLICANT_TERM_TYPE_REMOTE
                        .equals(extLoginRequest.getSupplicantTermType())) {
                    // DIRECT PRINT
                    Logs.debug(className, "onReceiveEvent", "*** DIRECT PRINT MODE ***");
                    Logs.info(className, "onReceiveEvent", "** No user connected, using default printer permission ***");

                    // The default permissions allow all printer functions and all three color
                    // modes, monochrome, full color and two-color.
                    MfpFunctionPermissions mfpDefaultFunctionPermissions = new MfpFunctionPermissions();
                    HashMap<PrinterColorModePermission, Boolean> colors = new HashMap<>();
                    colors.put(PrinterColorModePermission.MONOCHRO, true);
                    colors.put(PrinterColorModePermission.FULLCOLOR, true);
                    colors.put(PrinterColorModePermission.TWOCOLOR, true);
                    mfpDefaultFunctionPermissions.setPrinterPermission(PrinterPermission.ALL);
                    mfpDefaultFunctionPermissions.setPrinterColorModePermission(colors);

                    // Success is reported with no username, display name, password or email, only
                    // the default permissions.
                    extLoginResponse = new ExtLoginResponse(requestID, true, null, null, null, null, null, mfpDefaultFunctionPermissions);
                } else {
                    Logs.debug(className, "onReceiveEvent", "*** AUTHENTICATION FAILED ***");
                    // Any other anonymous request is refused, with every identity field and the
                    // permissions set to null.
                    extLoginResponse = new ExtLoginResponse(requestID, false, null, null, null, null, null, null);
                }

                // Execute the command to send back the response
                new ExternalAuthResponseCommand(extLoginResponse).execute(context);
            }
        }

        /**
         * {@inheritDoc}
         *
         * @see ICocadWebService#fireEvent(CocadWebServiceName, Map)
         */
        @Override
        public void fireEvent(CocadWebServiceName event, Map result) {
            Logs.info(className, "fireEvent", "event: " + event + " map: " + result);

            if (result != null) {
                // This value is used here only for logging; each handler below reads and parses
                // ret_code again.
                Object returnedCode = result.get("ret_code");
                // Service names other than these three are logged above and otherwise ignored.
                if (event == CocadWebServiceName.JOBLIST) {
                    Logs.info(className, "copy_session", "jobs fired, return code: " + returnedCode);
                    fireJobListEvent(result);
                } else if (event == CocadWebServiceName.ADVANCE_SCAN_LIST) {
                    fireScanProfileListEvent(result);
                } else if (event == CocadWebServiceName.UPLOAD_ADVANCE_SCAN) {
                    Logs.info(className, "fireEvent", "We want to upload a scanned file...");

                    fireUploadScanEvent(result);
                }
            } else {
                Logs.info(className, "fireEvent", "Show Error Screen");

                DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
                GpUser gpUser = dataAccessCenter.getGpUser();

                // Create extLoginResponse with null values
                Logs.info(className, "fireEvent", "ExtLoginResponse with parameters at null");
                // This answers the request whose id onReceiveEvent last wrote on the shared user,
                // with a refusal.
                ExtLoginResponse extLoginResponse = new ExtLoginResponse(gpUser.getReqId(), false, null, null, null, null, null, null);

                // Execute the command to send back the response
                new ExternalAuthResponseCommand(extLoginResponse).execute(context);
            }
        }

        /**
         * Fire joblist event
         *
         * @param result
         */
        private void fireJobListEvent(Map result) {
            JobCenter jobCenter = DataAccessCenter.getInstance().getJobCenter();

            if (result != null) {

                // ret_code must be a String holding an integer; a missing key or a non-numeric
                // value makes parseInt throw out of this method before the job center is touched.
                int returnedCode = Integer.parseInt((String) result.get("ret_code"));

                Logs.info(className, "fireJobListEvent", "returned code from json body: " + returnedCode + ", map = " + result);

                // OK and NO_CONTENT both refresh the job center, so an empty job list still resets
                // prices, counts and impact figures from the map.
                if (JSONReturnCode.OK.getValue() == returnedCode || JSONReturnCode.NO_CONTENT.getValue() == returnedCode) {

                    jobCenter.setJobPendingPrice((String) result.get("job_prices"));

                    // The key is read as "has_More", with a capital M.
                    jobCenter.setHas_more(UtilsString.isTrue((String) result.get("has_More")));

                    try {
                        // A missing or non-numeric "number" falls back to one pending job, so a
                        // bad count does not stop the rest of the update.
                        jobCenter.setJobPendingNumber(Integer.parseInt((String) result.get("number")));
                    } catch (Exception e) {
                        Logs.error(className, "fireJobListEvent", "Exception: " + e.getMessage());
                        jobCenter.setJobPendingNumber(1);
                    }

                    // The three figures are parsed in order, so if the water value fails, diox and
                    // energy are already set while water keeps its previous value.
                    try {
                        jobCenter.setEnvImpactDiox(Float.parseFloat((String) result.get("env_impact_diox")));
                        jobCenter.setEnvImpactEnergy(Float.parseFloat((String) result.get("env_impact_energy")));
                        jobCenter.setEnvImpactWater(Float.parseFloat((String) result.get("env_impact_water")));
                    } catch (Exception e) {
                        Logs.error(className, "fireJobListEvent", "Can't get environmental information");
                    }

                    // The job list is passed on as the raw map value, without a cast.
                    if (result.get("joblist") != null) {
                        jobCenter.handleJobList(result.get("joblist"));
                    }
                }

                // Only OK is silent here, so a NO_CONTENT result is logged as an error even though
                // it was applied above.
                if (JSONReturnCode.OK.getValue() != returnedCode) {
                    Logs.error(className, "fireJobListEvent", "returned code from json body: " + returnedCode);
                }
            }
        }

        /**
         * Fire scan profile list event
         *
         * @param result
         */
        @SuppressWarnings("unchecked")
        private void fireScanProfileListEvent(Map result) {
            AdvScanCenter advScanCenter = DataAccessCenter.getInstance().getAdvScanCenter();

            Logs.info(className, "fireScanProfileListEvent", "returned json map = " + result);

            // The map must contain "adv_scans"; a map with only ret_code goes to the else branch
            // and is logged as unparseable.
            if (result != null && result.containsKey("adv_scans")) {
                int returnCode = Integer.parseInt((String) result.get("ret_code"));

                if (JSONReturnCode.OK.getValue() == returnCode || JSONReturnCode.NO_CONTENT.getValue() == returnCode) {
                    // The scan list is handed over as a raw List, which the unchecked warning
                    // suppression above covers.
                    advScanCenter.handleAdvScanList((List) result.get("adv_scans"));
                }
                if (JSONReturnCode.OK.getValue() != returnCode) {
                    Logs.error(className, "fireScanProfileListEvent", "returned code from json body: " + returnCode);
                }
            } else {
                Logs.error(className, "fireScanProfileListEvent", "Unable to parse map " + result);
            }
        }

        /**
         * Fire upload scan event
         *
         * @param result
         */
        private void fireUploadScanEvent(Map result) {
            DataAccessCenter dataAccess = DataAccessCenter.getInstance();
            AdvScanCenter advScanCenter = dataAccess.getAdvScanCenter();

            Logs.info(className, "fireUploadScanEvent", "returned json map = " + result);

            // The upload result is only checked and logged here; nothing else is updated.
            if (result != null && result.containsKey("ret_code")) {
                int returnCode = Integer.parseInt((String) result.get("ret_code"));

                if (JSONReturnCode.OK.getValue() != returnCode) {
                    Logs.error(className, "fireUploadScanEvent", "returned code from json body: " + returnCode);
                }
            } else {
                Logs.error(className, "fireUploadScanEvent", "Unable to parse map " + result);
            }
        }
    }

}
