package jp.co.velralio.ssdk.library.function.scan;

import java.io.File;

import jp.co.velralio.ssdk.library.function.scan.attribute.standard.ScanJobStateReason;

/**
 * Summary of the information stored and scanned the result of scanning
 */
public class ScanResult {

    /**
     * The cause of the scan termination
     */
    public enum Result {
        /**
         * Successful end
         */
        Success,

        /**
         * Canceled
         */
        Cancelled,

        /**
         * An error occurred
         */
        Error,

        /**
         * Aborted
         */
        Aborted,

        /**
         * Opened the top cover
         */
        OpenCover,

        /**
         * Paper jam
         */
        PaperJam,

        /**
         * The size of the original is not detected
         */
        CannotDetectOriginalSize,

        /**
         * The size of the original is too large
         */
        TooLargeSize,

        /**
         * The size of the original is too small
         */
        TooSmallSize,

        /**
         * An error occurred by setting the original
         */
        OriginalSetError,
        
        /**
         * The direction of the document is not possible
         */
        NotSuitableOrientation,

        /**
         * Exceeded maximum page count
         */
        ExceededMaxPageCount,
    }

    /** Reasons of job completion */
    private final ScanJobStateReason scanResult;

    /** Captured file */
    private final File[] mFiles;

    /** Number of pages */
    private final int mTotal;

    /**
     * Constructor
     *
     * @param scanResult reasons of job completion
     * @param files array of captured files
     */
    ScanResult(ScanJobStateReason scanResult, File[] files) {
        this.scanResult = scanResult;
        // A null or empty array both collapse to "no files": mFiles is null and mTotal is 0, so
        // callers never see an empty array and must go through getFile and getTotal.
        if (files != null && files.length != 0) {
            mFiles = files;
            // The array is kept as passed, so the page count is fixed when the result is built;
            // for three files, pages 0 to 2 are valid and page 3 returns null.
            mTotal = files.length;
        } else {
            mFiles = null;
            mTotal = 0;
        }
    }

    /**
     * Get the file path of the page number of the specified page
     *
     * @param page page number (starting from zero)
     * @return file path or {@code null} if a page number beyond the last page is specified
     */
    public File getFile(int page) {
        // Only the upper bound is checked, so with no files every page returns null instead of
        // touching the null array. A negative page still indexes the array directly.
        if (page >= mTotal) {
            return null;
        }
        return mFiles[page];
    }

    /**
     * Get the reason of job completion
     *
     * @return reason of job completion
     */
    public ScanJobStateReason getResult() {
        return scanResult;
    }

    /**
     * Get the total number of pages of stored files
     *
     * @return Total number of pages of stored files
     */
    public int getTotal() {
        return mTotal;
    }
}
