/*
 * Runs one print job off the UI thread by copying a PDF from a network share into a local
 * temporary file and submitting it to the print service. doInBackground creates the temp file and
 * calls startPrint, which fetches the document with the stored domain and credentials, wraps it as
 * a PDF PrintFile and calls print with the request attributes. Listeners on the service and on the
 * job pass events to the IPrintListener as progress, finish or error calls. The service listener
 * stores printer state reasons in mPrintErrorCode, and the job's cancel, abort and submit-failure
 * paths later report that value. onPostExecute deletes the temp file once doInBackground has
 * returned.
 */
package jp.co.velralio.ssdk.library.function.print;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import jp.co.velralio.ssdk.library.function.common.FileUtils;
import jp.co.velralio.ssdk.library.function.print.attribute.PrintException;
import jp.co.velralio.ssdk.library.function.print.attribute.PrintRequestAttributeSet;
import jp.co.velralio.ssdk.library.function.print.attribute.standard.PrintJobStateReason;
import jp.co.velralio.ssdk.library.function.print.attribute.standard.PrintJobStateReasons;
import jp.co.velralio.ssdk.library.function.print.attribute.standard.PrinterState;
import jp.co.velralio.ssdk.library.function.print.attribute.standard.PrinterStateReason;
import jp.co.velralio.ssdk.library.function.print.attribute.standard.PrinterStateReasons;
import jp.co.velralio.ssdk.library.function.print.event.PrintJobAttributeEvent;
import jp.co.velralio.ssdk.library.function.print.event.PrintJobAttributeListener;
import jp.co.velralio.ssdk.library.function.print.event.PrintJobEvent;
import jp.co.velralio.ssdk.library.function.print.event.PrintJobListener;
import jp.co.velralio.ssdk.library.function.print.event.PrintServiceAttributeEvent;
import jp.co.velralio.ssdk.library.function.print.event.PrintServiceAttributeListener;

/**
 * The String execute parameters and the String progress type are not used by this class; only the
 * File result matters, and it carries the temp file to onPostExecute for deletion.
 */
public class PrinterEx extends AsyncTask<String, String, File> {
    private static final String TAG = "Printer";
    /**
     * Location of the document on the share; it is passed as is to FileUtils.getFileUsingJcifs.
     */
    private final String mPrintFilePath;
    private final PrintRequestAttributeSet mPrintRequestAttributeSet;
    /**
     * Must not be null, because onPrintProgress, onPrintFinished and onPrintError call it without
     * a check.
     */
    private final IPrintListener mPrintListener;
    /**
     * The domain, user name and password are used only to fetch the document, never for the print
     * job itself.
     */
    private final String mDomain;
    private final String mUserName;
    private final String mPassword;

    /**
     * Only stores the arguments; no fetch or printing starts until the task is executed.
     */
    public PrinterEx(PrintRequestAttributeSet attributeSet, String aPrintFilePath, String domain, String userName, String password, IPrintListener listener) {
        this.mPrintRequestAttributeSet = attributeSet;
        this.mPrintFilePath = aPrintFilePath;
        this.mPrintListener = listener;
        this.mDomain = domain;
        this.mUserName = userName;
        this.mPassword = password;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * The params are ignored. If createTempFile throws, null is returned. If startPrint throws,
     * the exception is discarded and the file is still returned, so it can be deleted afterwards.
     */
    @Override
    protected File doInBackground(String... params) {
        File tempFile = null;
        try {
            // Creates an empty file in the default temp directory; its name starts with the prefix
            // and ends in ".pdf", with a unique part in between.
            tempFile = File.createTempFile("SSDK_LibTest_jcifs", ".pdf");
            this.startPrint(tempFile);
        } catch (Exception e) {

        }
        return tempFile;
    }

    @Override
    protected void onProgressUpdate(String... progress) {

    }

    /**
     * Runs on the UI thread with doInBackground's result. A null result means no temp file was
     * made, so nothing is deleted. Any exception during deletion is discarded.
     */
    @Override
    protected void onPostExecute(File tempFile) {
        try {
            if (tempFile != null) {
                if (tempFile.isFile()) {
                    tempFile.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts as OTHER and is overwritten by every reason in every printer service update. It
     * therefore holds the last reason of the latest update that had reasons. For example, an
     * update listing COVER_OPEN and then MEDIA_JAM leaves MEDIA_JAM here. That value is what
     * jobCanceled, jobAborted and a failed print() report.
     */
    private PrinterStateReason mPrintErrorCode = PrinterStateReason.OTHER;

    /**
     * Called from doInBackground, so its direct listener calls run on the background thread. The
     * order matters: the service listener is registered before submission so that printer reasons
     * can be captured. The document must be fetched and wrapped before the job listeners are added
     * and print is called. Each early failure reports an error and returns before print.
     */
    public void startPrint(File tempFile) {
        this.onPrintProgress("Starting print");

        PrintService service = PrintService.getService();
        // A new service listener is added on every call to startPrint; none is removed here.
        AddServiceAttributeListener(service);

        // Create the print job and fetch the document into the temporary file
        PrintJob printJob = new PrintJob();
        FileInputStream input = null;
        try {
            // Copies the remote document into tempFile. A FileNotFoundException from this fetch or
            // from opening the stream takes the "document missing" branch. Any other exception
            // takes the generic branch.
            FileUtils.getFileUsingJcifs(mDomain, mUserName, mPassword, mPrintFilePath, tempFile);
            input = new FileInputStream(tempFile);
        } catch (FileNotFoundException e1) {
            this.onPrintProgress("Error: Print document missing");
            // Fetch failures always report INTERPRETER_RESOURCE_UNAVAILABLE, not the stored
            // mPrintErrorCode.
            this.onPrintError(new PrintResult(PrinterStateReason.INTERPRETER_RESOURCE_UNAVAILABLE));
            return;
        } catch (Exception e1) {
            Log.e(TAG, "Failed to fetch the print document: " + e1);
            this.onPrintProgress("Error fetching print document: " + e1.getMessage());
            this.onPrintError(new PrintResult(PrinterStateReason.INTERPRETER_RESOURCE_UNAVAILABLE));
            return;
        }

        PrintFile file;
        try {
            // Wraps the open stream of the local copy and declares it as PDF. A PrintException
            // from build reports the same resource-unavailable reason, without a progress message.
            file = new PrintFile.Builder()
                       .localFileInputStream(input)
                       .pdl(PrintFile.PDL.PDF)
                       .build();
        } catch (PrintException e1) {
            Log.e(TAG, "Failed to create the print file: " + e1);
            this.onPrintError(new PrintResult(PrinterStateReason.INTERPRETER_RESOURCE_UNAVAILABLE));
            return;
        }

        // Job completion reports PRINTER_READY through onPrintFinished. Cancel and abort report
        // the last printer reason through onPrintError. Pending and processing only send progress
        // text.
        printJob.addPrintJobListener(new PrintJobListener() {
                                         @Override
                                         public void jobCanceled(PrintJobEvent printJobEvent) {
                                             Log.w(TAG, "Job Cancelled");
                                             PrinterEx.this.onPrintError(new PrintResult(mPrintErrorCode));
                                         }

                                         @Override
                                         public void jobCompleted(PrintJobEvent printJobEvent) {
                                             Log.v(TAG, "Job Complete");
                                             PrinterEx.this.onPrintFinished(new PrintResult(PrinterStateReason.PRINTER_READY));
                                         }

                                         @Override
                                         public void jobAborted(PrintJobEvent printJobEvent) {
                                             Log.w(TAG, "Job Aborted");
                                             PrinterEx.this.onPrintError(new PrintResult(mPrintErrorCode));
                                         }

                                         @Override
                                         public void jobProcessing(PrintJobEvent printJobEvent) {
                                             Log.i(TAG, "Job Processing");
                                             PrinterEx.this.onPrintProgress("Print processing");
                                         }

                                         @Override
                                         public void jobPending(PrintJobEvent printJobEvent) {
                                             Log.i(TAG, "Job Pending");
                                             PrinterEx.this.onPrintProgress("Print pending");
                                         }

                                         @Override
                                         public void jobProcessingStop(PrintJobEvent printJobEvent) {
                                             // A stopped job is not resumed here; the code asks
                                             // the job to cancel itself instead. If that cancel
                                             // fails, the failure is only logged and sent as
                                             // progress, with no error callback.
                                             Log.w(TAG, "Print job stopped, cancelling.");
                                             PrinterEx.this.onPrintProgress("Print job stopped, cancelling print.");
                                             try {
                                                 // Attempt to cancel the stopped job.
                                                 printJob.cancelPrintJob();
                                             } catch (PrintException e) {
                                                 Log.w(TAG, "Failed to cancel print job: " + e);
                                                 PrinterEx.this.onPrintProgress("Failed to cancel print: " + e.getMessage());
                                             }
                                         }
                                     }

        );

        // Only logs job state reasons. It changes neither mPrintErrorCode nor the callbacks to the
        // listener.
        printJob.addPrintJobAttributeListener(new PrintJobAttributeListener() {
                                                  @Override
                                                  public void updateAttributes(PrintJobAttributeEvent printJobAttributeEvent) {
                                                      // Log the reasons reported for the print job's state.
                                                      Log.v(TAG, "Attributes updated");
                                                      // The update may not include job state reasons; in
                                                      // that case there is nothing to log.
                                                      final PrintJobStateReasons stateReasons = (PrintJobStateReasons) printJobAttributeEvent.getUpdateAttributes().get(PrintJobStateReasons.class);
                                                      if (null == stateReasons) {
                                                          return;
                                                      }
                                                      // Each listed reason is logged as a warning by its
                                                      // enum name; reasons not in the case list are
                                                      // skipped silently.
                                                      for (PrintJobStateReason jobStateReason : stateReasons) {
                                                          switch (jobStateReason) {
                                                              case COMPRESSION_ERROR:
                                                              case DOCUMENT_FORMAT_ERROR:
                                                              case JOB_CANCELED_AT_DEVICE:
                                                              case RESOURCES_ARE_NOT_READY:
                                                              case PERMISSION_DENIED:
                                                              case PRINT_VOLUME_LIMIT:
                                                              case JOB_CANCELED_BY_USER:
                                                              case JOB_CANCELED_DURING_CREATING:
                                                                  Log.w(TAG, "Reason: " + jobStateReason.name());
                                                                  break;
                                                          }
                                                      }
                                                  }
                                              }

        );

        // Submits the wrapped PDF with the caller's request attributes. Success here only means
        // the job was started; completion arrives later through jobCompleted.
        try {
            printJob.print(file, mPrintRequestAttributeSet);
        } catch (PrintException e) {
            Log.e(TAG, "Error: " + e.toString());
            // The message is compared for an exact match with a fixed text to tell an unreachable
            // service apart from other failures. For example, that exact message produces "Error:
            // Not connected", while any other message is passed on after "Error starting print: ".
            if (e.getMessage().compareTo("Can not start print(), because SDKService doesn't return a response") == 0) {
                this.onPrintProgress("Error: Not connected");
            } else {
                this.onPrintProgress("Error starting print: " + e.getMessage());
            }

            // Reports whatever the service listener last stored, or OTHER if no printer update
            // with reasons has arrived yet.
            this.onPrintError(new PrintResult(mPrintErrorCode));
        }

    }

    /**
     * Registers the listener that records printer state reasons into mPrintErrorCode for later
     * error reporting.
     */
    private void AddServiceAttributeListener(PrintService service) {
        service.addPrintServiceAttributeListener(new PrintServiceAttributeListener() {
                                                     @Override
                                                     public void attributeUpdate(PrintServiceAttributeEvent printServiceAttributeEvent) {

                                                         // The printer state is only logged; it does not
                                                         // affect mPrintErrorCode or any callback.
                                                         PrinterState pState = (PrinterState) printServiceAttributeEvent.getAttributes().get(PrinterState.class);
                                                         switch (pState) {
                                                             case IDLE:
                                                                 Log.i(TAG, "Idle!");
                                                                 break;
                                                             case MAINTENANCE:
                                                                 Log.i(TAG, "Maintenance");
                                                                 break;
                                                             case PROCESSING:
                                                                 Log.i(TAG, "Processing");
                                                                 break;
                                                             case STOPPED:
                                                                 Log.i(TAG, "Stopped");
                                                                 break;
                                                             case UNKNOWN:
                                                                 Log.i(TAG, "Unknown");
                                                                 break;
                                                         }

                                                         // When an update has no reasons, the method returns
                                                         // and mPrintErrorCode keeps its earlier value.
                                                         PrinterStateReasons pStateReason = (PrinterStateReasons) printServiceAttributeEvent.getAttributes().get(PrinterStateReasons.class);
                                                         if (pStateReason == null) {
                                                             return;
                                                         }

                                                         // Log the reasons the printer is in its current state
                                                         for (PrinterStateReason thisReason : pStateReason.getReasons()) {
                                                             // Save the error code for reporting when the job ends
                                                             mPrintErrorCode = thisReason;
                                                             // Only these four reasons are logged, but every
                                                             // reason has already been stored in mPrintErrorCode
                                                             // above.
                                                             switch (thisReason) {
                                                                 case COVER_OPEN:
                                                                     Log.i(TAG, "Cover open");
                                                                     break;
                                                                 case MEDIA_JAM:
                                                                     Log.i(TAG, "Media Jam");
                                                                     break;
                                                                 case OTHER:
                                                                     Log.i(TAG, "Other");
                                                                     break;
                                                                 case PAUSED:
                                                                     Log.i(TAG, "Paused");
                                                                     break;
                                                             }
                                                         }

                                                     }

                                                 }

        );

    }

    /**
     * Passes text straight to the listener; it runs on the thread of the caller, which is the
     * background thread or whatever thread delivers the print event.
     */
    public void onPrintProgress(String text) {
        this.mPrintListener.onPrintProgress(text);
    }

    /**
     * Called only from jobCompleted, always with PRINTER_READY as the reason.
     */
    public void onPrintFinished(PrintResult result) {
        Log.v(TAG, "onPrintFinished");
        this.mPrintListener.onPrintFinished(result);
    }

    /**
     * Every failure path in startPrint and the cancel and abort callbacks end here.
     */
    public void onPrintError(PrintResult result) {
        this.mPrintListener.onPrintError(result);
    }

    /**
     * Reads the job state reasons from the event but always returns null; the reasons it looks up
     * do not affect the result.
     */
    private PrintResult getPrintResult(PrintJobEvent printJobEvent) {
        final PrintJobStateReasons stateReasons = (PrintJobStateReasons) printJobEvent.getAttributeSet().get(PrintJobStateReasons.class);
        return null;
    }
}
