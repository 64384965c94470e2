/*
 * Keeps the app's shared state in one process-wide object: the web client service, device and
 * server parameters, job and account centers, advanced-scan data, the current user, copy settings,
 * the Context and the app icon. getInstance returns that single instance, created on first use.
 * clean resets only the per-user parts; server parameters have their own cleanSrvParam, and the
 * client service, device parameters, context and icon keep their values.
 */
package com.obvaren.gespage.impl.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.web.CocadClientService;

public class DataAccessCenter {
    private String className = getClass().getSimpleName();

    private CocadClientService cocadClientService = new CocadClientService();
    private DevicesParams deviceParams = new DevicesParams();
    private JobCenter jobCenter = new JobCenter();
    private AccCenter accCenter = new AccCenter();
    private AdvScanCenter advScanCenter = new AdvScanCenter();

    private Context context;

    //this variable holds the app icon bitmap
    private Bitmap icon;

    private GpUser gpUser = new GpUser();

    private Copy copy = new Copy();

    private DevParam devParam;
    private SrvParam srvParam;

    private DataAccessCenter() {
        devParam = new DevParam();
        srvParam = new SrvParam();
    }

    /**
     * Holder-class idiom: the instance is built when this nested class is first loaded, and JVM
     * class initialization makes that thread-safe without locking.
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

    public JobCenter getJobCenter() {
        return jobCenter;
    }

    public GpUser getGpUser() {
        return gpUser;
    }

    public Copy getCopy() { return copy; }
    /**
     * The replacement object is the one clean() later cleans.
     */
    public void setCopy(Copy currentCopy) { this.copy = currentCopy; }

    public AccCenter getAccCenter() {
        return accCenter;
    }

    public DevParam getDevParam() {
        return devParam;
    }

    public SrvParam getSrvParam() {
        return srvParam;
    }

    public Bitmap getIcon() { return icon; }
    public void setIcon(Bitmap icon) { this.icon = icon; }

    private Object nextScreen;

    public void clean() {
        // The user is logged before gpUser.clean() runs, so the log shows who is being cleared.
        Logs.debug(className, "clean", "-------------- Cleaning data for user " + gpUser + "--------------");
        jobCenter.clean();
        accCenter.clean();
        gpUser.clean();
        copy.clean();
        advScanCenter.clean();
    }

    public void cleanSrvParam() {
        srvParam.clean();
    }

    public void setNextScreen(Object value) {
        this.nextScreen = value;
    }

    public AdvScanCenter getAdvScanCenter() {
        return advScanCenter;
    }

    /**
     * Runs only if the garbage collector finalizes this object; it clears the scan list and logs
     * the message of any Throwable instead of rethrowing it.
     */
    protected void finalize() {
        try {
            super.finalize();
            if (advScanCenter != null) {
                advScanCenter.clean();
            }
        } catch (Throwable e) {
            Logs.error(className, "finalize", e.getMessage());
        }

    }

    public Context getContext() {
        return context;
    }

    /**
     * Must be set before getPackageName can return a real name.
     */
    public void setContext(Context context) {
        this.context = context;
    }


    public String getPackageName() {

        if (context != null) {

            return context.getPackageName();

        } else {
            Logs.error(className, "getPackageName", "context is null! unable to determine package name");
            // Callers get "UNDEFINED" rather than null when no context has been set.
            return "UNDEFINED";
        }
    }

}
