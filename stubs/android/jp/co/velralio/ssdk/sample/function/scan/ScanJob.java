/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttributeSet;

/**
 * One scan job on the device. The scanner is a device that can't be had here: a scan stores one
 * blank PDF page in the job's folder under the device's scan store, as the device does.
 */
public class ScanJob {

    /** The device's scan store: one folder per job id. */
    public static final String JOBS_DIR = "/mnt/hdd/scanner/jobs";

    private static final AtomicInteger JOB_IDS = new AtomicInteger();

    private String jobId;

    public synchronized boolean scan(ScanRequestAttributeSet attributes) throws IOException {
        jobId = "scan-" + System.currentTimeMillis() + "-" + JOB_IDS.incrementAndGet();
        File folder = new File(JOBS_DIR, jobId);
        if (!folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, jobId + ".pdf"))) {
            out.write(BLANK_PAGE.getBytes(StandardCharsets.US_ASCII));
        }
        return true;
    }

    public synchronized String getCurrentJobId() {
        return jobId;
    }

    private static final String BLANK_PAGE = "%PDF-1.4\n"
            + "1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";
}
