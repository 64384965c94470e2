package com.obvaren.gespage.manager;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.interfaces.ui.IJobScreen;
import com.obvaren.gespage.interfaces.ui.IScreen;
import com.obvaren.gespage.log.Logs;

/**
 * Logs the user out, once the device has finished processing: a logout asked for while a job is
 * processed is kept (isTryToLogout) and carried out when processing ends.
 */
public class LogoutManager {

    /**
     * The one instance shared by all callers.
     */
    private static final LogoutManager instance = new LogoutManager();

    /**
     * Volatile because the mark is set on the thread that asks for the logout and read on others;
     * the tests poll isTryToLogout from their own thread.
     */
    private volatile boolean tryToLogout;

    public static LogoutManager getInstance() {
        return instance;
    }

    public boolean isTryToLogout() {
        return tryToLogout;
    }

    public void logout() {
        if (SessionManager.getInstance().getProcessingState().isProcessing()) {
            Logs.info("[LogoutManager]", "logout", "device processing: logout when it ends");
            tryToLogout = true;
            return;
        }
        // Cleared before logging out, so a pending mark never outlives the logout it asked for.
        tryToLogout = false;
        LoginManager.getInstance().logout();
    }

    /**
     * After a charged job: a limited user whose credit no longer covers the cheapest copy is
     * logged out, unless free scans keep him his scan permission; the jobs screen shows the new balance.
     */
    public void refresh() {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        GpUser user = dac.getGpUser();
        // Example: a limited user with credit 5, cheapest copy 10, is logged out, unless scans are
        // free and he may scan.
        if (user.isLimited() && user.getUserCredit() < dac.getCopy().getMinCopyUnitPrice()
                && !(dac.getCopy().isFreeScan() && user.isAccessScan())) {
            Logs.info("[LogoutManager]", "refresh", "credit exhausted: " + user.getUserCredit());
            // While the device processes, this only sets the pending mark; the screen refresh
            // below still runs.
            logout();
        }
        IScreen screen = ScreenManager.getInstance().getScreen();
        if (screen instanceof IJobScreen) {
            ((IJobScreen) screen).onRefresh();
        }
    }
}
