package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.impl.data.copies.Copy;
import com.obvaren.gespage.log.Logs;

/**
 * Process-wide singleton holding the session data shared by screens and services
 * (plain-Java copy of the Android app's DataAccessCenter, with the members the Xlet uses).
 */
public class DataAccessCenter {
    private String className = getClass().getSimpleName();

    private CocadClientService cocadClientService = new CocadClientService();
    private DevicesParams deviceParams = new DevicesParams();
    private GpUser gpUser = new GpUser();
    private Copy copy = new Copy();

    private DataAccessCenter() {
    }

    /**
     * The holder class builds the instance on the first getInstance(), and JVM class
     * initialisation makes that happen only once.
     */
    private static class DataAccessCenterHolder {
        private final static DataAccessCenter instance = new DataAccessCenter();
    }

    public static DataAccessCenter getInstance() {
        return DataAccessCenterHolder.instance;
    }

    public CocadClientService getCocadClientService() {
        return cocadClientService;
    }

    public DevicesParams getDeviceParams() {
        return deviceParams;
    }

    public GpUser getGpUser() {
        return gpUser;
    }

    public Copy getCopy() {
        return copy;
    }

    /**
     * Clears per-user data at the end of a session; the device params and the CocadClientService
     * settings read from the dalp arguments are kept.
     */
    public void clean() {
        Logs.debug(className, "clean", "-------------- Cleaning data for user " + gpUser + "--------------");
        // The Copy is cleared along with the user, so one user's counters and costs never reach
        // the next user's copyBody. The CocadClientService, with its device token, is kept.
        gpUser.clean();
        copy.clean();
    }
}
