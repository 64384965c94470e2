package com.obvaren.gespage.timer;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.config.GespageConfigHandler;
import com.obvaren.gespage.config.GpeEventName;
import com.obvaren.gespage.container.DevicesParams;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.ws.JSONReturnCode;
import com.obvaren.gespage.ws.cocad.CocadClientService;

import java.util.Date;

import net.xoaframework.ui.local.definition.eventmanager.EventManager;

/**
 * Status information task.
 */
public class StatusTask {

    /**
     * Short class name used as the log prefix, e.g. "[StatusTask]".
     */
    private final String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
    /** Variable representing the event name. */
    public final GpeEventName eventName = GpeEventName.STATUS_EVENT;

    /** Variable for event manager. */
    private EventManager eventManager;

    /**
     * Method invoked for status information fire event.
     */
    public void fireEvent() {
        // Entry point for the status timer; the checks below must all pass before any network call
        // is made.
        GpLogger.debug(className, "timerFireEvent", "fire event " + eventName + " at " + new Date());

        // get Data Access Center
        final DataAccessCenter dac = DataAccessCenter.getInstance();
        final DevicesParams dp = dac.getDeviceParams();

        // An unregistered server has no device token to send a status with.
        if (!dp.isIsRegistered()) {
            // Do not put status if the server is not registered.
            GpLogger.debug(className, "statusServer", "Do not put status if server is not registered");
            return;
        }

        if (!dp.isHasValidCredential()) {
            // Do not put status if we don't have a valid credential.
            GpLogger.debug(className, "statusServer", "Do not put status if credential are not valid");
            return;
        }

        // Skipped while a user is logged in, so a status cycle cannot reload the login page during
        // a session.
        if (dac.getGpUser().isConnected()) {
            // Do not put status during user session
            GpLogger.debug(className, "statusServer", "Do not put status during user session");
            return;
        }
        // Status
        statusServer();
    }

    /**
     * Make status call. Invoked from timer.
     */
    private void statusServer() {

        // get Gespage config handler
        final GespageConfigHandler confHandler = GespageConfigHandler.getInstance();

        // get Data Access Center
        final DataAccessCenter dac = DataAccessCenter.getInstance();
        // get Error Manager
        final ErrorManager em = ErrorManager.getInstance();
        // get CoCaD client service
        final CocadClientService ccs = dac.getCocadClientService();
        // get device parameters info
        final DevicesParams dp = dac.getDeviceParams();

        // The in-progress flag is cleared in every branch below, so a new branch must clear it as
        // well.
        ccs.setStatusInProgress(true);
        final String statusCode = ccs.status();

        if (JSONReturnCode.OK.equals(statusCode)) {

            // Server parameters are fetched only when the server has flagged them as changed.
            if (dp.isFlagSrvParams()) {
                GpLogger.debug(className, "statusServer", "update srv params");
                ccs.getSrvParams();
            }
            // Device parameters are not fetched while an error is pending.
            if (!em.isHasError() && dp.isFlagDevParams()) {
                GpLogger.debug(className, "statusServer", "update dev params");
                ccs.getDevParams();
            }
            // The flag is cleared before any login page reload, so the reload runs after the
            // status cycle has ended.
            ccs.setStatusInProgress(false);

            // A pending error also forces a reload, so the login page can show the current error
            // state.
            if (dp.isLoginPageOutOfDate() || em.isHasError()) {
                // reload login page
                GpLogger.debug(className, "statusServer", "login page must be reloaded");
                // The flag is reset before the reload, so the next status call does not reload
                // again.
                dp.setLoginPageOutOfDate(false);
                eventManager.getEventProcessor().processEvent("loginCard", "reload", "");
            }

        } else if (JSONReturnCode.INVALID_DEVICE_TOKEN.equals(statusCode)) {
            // Invalid device token: re-initialize the server connection.
            confHandler.initServerConnection(1, true, false);
            // Cleared after re-initializing the connection, so the flag stays set while that
            // happens.
            ccs.setStatusInProgress(false);

        } else {
            // Any other code, including the GATEWAY_TIMEOUT that the HTTP helper reports on
            // failure, ends with a login page reload.
            ccs.setStatusInProgress(false);
            GpLogger.debug(className, "statusServer", "Put status failed");
            // all other cases, reload login page
            eventManager.getEventProcessor().processEvent("loginCard", "reload", "");
        }
    }

    /**
     * Set event manager instance.
     *
     * @param eventManager event manager
     */
    public void setEventManager(EventManager eventManager) {
        // Must be set before fireEvent reaches a reload; otherwise processEvent is called on null.
        this.eventManager = eventManager;
    }
}
