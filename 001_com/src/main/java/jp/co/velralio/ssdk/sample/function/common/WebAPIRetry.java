/*
 * Decides whether a failed web API call should be retried, counting only connect and socket
 * timeouts, thrown directly or as the exception's cause. The first such timeout starts a clock,
 * and each one after that sleeps for interval and returns true until maxTryTime has passed since
 * that start. startTime is never reset, so one instance covers one retry window.
 */
package jp.co.velralio.ssdk.sample.function.common;

import android.os.SystemClock;
import android.util.Log;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class WebAPIRetry {
    private static final String PREFIX ="common:WebAPIRetry:";
    /**
     * 120000 ms, two minutes.
     */
    private static final long DEFAULT_MAX_TRY_TIME = 2 * 60 * 1000;
    private static final long DEFAULT_INTERVAL = 3 * 1000;
    private long startTime = 0L;
    private String tagName = "";

//default
    private long maxTryTime = DEFAULT_MAX_TRY_TIME;
    private long interval = DEFAULT_INTERVAL;

    public boolean isNeedRetry(Exception e){
        Throwable t = e.getCause();
        if(e instanceof ConnectTimeoutException
                || e instanceof SocketTimeoutException
                || (t != null && (t instanceof ConnectTimeoutException
                || t instanceof SocketTimeoutException))){

            // Zero marks that no retry window has started yet.
            if(startTime == 0){
                startTime = SystemClock.elapsedRealtime();
                Log.i(SmartSDKApplication.getTagName(), PREFIX + tagName + "retry start, " + e.toString());
            }

            // With the start at 10000 ms and the default window, a timeout at 125000 ms (elapsed
            // 115000) retries, and one at 130001 ms gives up.
            if((SystemClock.elapsedRealtime() - startTime) < maxTryTime){
                try {
                    // Blocks the calling thread; an interrupted sleep is only logged and the retry
                    // still goes ahead.
                    Thread.sleep(interval);
                }catch(InterruptedException ex){
                    Log.w(SmartSDKApplication.getTagName(), PREFIX + tagName + ex.toString());
                }

                return true;
            }
            Log.i(SmartSDKApplication.getTagName(), PREFIX + tagName + "give up the retry.");
        }
        return false;
    }

    /**
     * set maxTryTime
     * @param maxTime
     */
    public void setMaxTryTime(long maxTime){
        if(maxTime < 0){
            Log.w(SmartSDKApplication.getTagName(), PREFIX  + tagName + "maxTryTime cannot be negative. ");
            return;
        }
        maxTryTime = maxTime;
        Log.i(SmartSDKApplication.getTagName(), PREFIX + tagName + "set maxTryTime:" + maxTime + "ms");
    }

    /**
     * set retry interval
     * @param retryInterval
     */
    public void setInterval(long retryInterval){
        // DEFAULT_INTERVAL / 3 is 1000 ms, so shorter intervals are rejected and the old value is
        // kept.
        if(retryInterval < DEFAULT_INTERVAL /3 ){
            Log.w(SmartSDKApplication.getTagName(), PREFIX + tagName + "interval cannot be less than 1s. ");
            return;
        }
        interval = retryInterval;
        Log.i(SmartSDKApplication.getTagName(), PREFIX + tagName + "set interval:" + retryInterval + "ms");
    }

    /**
     * set the tag name for the log
     * @param name
     */
    public void setTagName(String name){
        if(name == null){
            return;
        }
        tagName = name + ":";
    }
}
