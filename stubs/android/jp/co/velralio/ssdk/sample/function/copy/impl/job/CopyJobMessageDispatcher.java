/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.impl.job;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.HashCopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobState;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobStateReason;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobStateReasons;

/**
 * One copy job on the device. The copier is a device that can't be had here: a started or
 * continued job copies the original (PROCESSING), then stops and waits for the next one
 * (PROCESSING_STOPPED, WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE); end completes it, cancel cancels it.
 */
public class CopyJobMessageDispatcher {

    private static final AtomicInteger JOB_IDS = new AtomicInteger();

    private JobListener listener;
    private final CopyJobAttributeSet states = new CopyJobAttributeSet();

    public void setCopyJobListener(JobListener listener) {
        this.listener = listener;
    }

    public boolean verifyCopyJob(CopyRequestAttributeSet attributes) throws CopyException {
        return attributes != null;
    }

    public boolean requestStartCopyJob(CopyRequestAttributeSet attributes) throws CopyException {
        if (attributes == null) {
            throw new CopyException("no request attributes");
        }
        listener.setJobId("copy-" + JOB_IDS.incrementAndGet());
        report(CopyJobState.PROCESSING, CopyJobState.PROCESSING_STOPPED);
        return true;
    }

    public boolean requestContinueCopyJob(HashCopyRequestAttributeSet attributes) throws CopyException {
        report(CopyJobState.PROCESSING, CopyJobState.PROCESSING_STOPPED);
        return true;
    }

    public boolean requestEndCopyJob() throws CopyException {
        report(CopyJobState.COMPLETED);
        return true;
    }

    public boolean requestCancelCopyJob() throws CopyException {
        report(CopyJobState.CANCELED);
        return true;
    }

    public CopyJobAttributeSet requestJobStates() {
        synchronized (states) {
            CopyJobAttributeSet copy = new CopyJobAttributeSet();
            copy.addAll(states);
            return copy;
        }
    }

    public String getJobId() {
        return listener.getJobId();
    }

    public void destroyJob() {
        synchronized (states) {
            states.clear();
        }
    }

    /** The device answers on its own thread, one state after the other. */
    private void report(final CopyJobState... sequence) {
        final JobListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (CopyJobState state : sequence) {
                    CopyJobAttributeSet changed = new CopyJobAttributeSet();
                    changed.add(state);
                    if (state == CopyJobState.PROCESSING_STOPPED) {
                        changed.add(new CopyJobStateReasons(CopyJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE));
                    }
                    synchronized (states) {
                        states.add(state);
                    }
                    target.onChangeJobStatus(changed);
                }
            }
        }, "copy-job").start();
    }
}
