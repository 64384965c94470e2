package jp.co.velralio.ssdk.library.function.scan;

/**
 * Receives notifications about the progress and the end of scanning
 */
public interface IScanListener {

    /**
     * It is called when the process based on the type of scanning is finished
     *
     * @param scanResult result of the process with the number of pages scanned and the
     *                   store files
     */
    void onScanFinished(ScanResult scanResult);

    /**
     * It is called to report the progress of scanning
     */
    void onScanProgress(String destinationName);

    /**
     * it is called when the process has been cancelled
     *
     * @param scanResult the results of processing, number of scans, files stored, etc.
     */
    void onScanCancel(ScanResult scanResult);
}
