/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.event;

/** Told when a copy job changes state. */
public interface CopyJobListener {
    void jobPending(CopyJobEvent event);

    void jobProcessing(CopyJobEvent event);

    void jobProcessingStop(CopyJobEvent event);

    void jobCompleted(CopyJobEvent event);

    void jobCanceled(CopyJobEvent event);

    void jobAborted(CopyJobEvent event);
}
