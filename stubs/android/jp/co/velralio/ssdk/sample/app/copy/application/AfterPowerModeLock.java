/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.copy.application;

/** Retries the power-mode lock once a second until it holds or the job finishes. */
public class AfterPowerModeLock {

    private final CopySampleApplication mApplication;
    private Thread mThread;

    public AfterPowerModeLock(CopySampleApplication application) {
        mApplication = application;
    }

    public synchronized void start() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted() && !Boolean.TRUE.equals(mApplication.lockPowerMode())) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "power-mode-lock");
        mThread.start();
    }

    public synchronized void finish() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
}
