/*
 * Runs a PDF print job on an AsyncTask background thread and reports progress, completion and
 * errors to an IPrintListener. doInBackground calls startPrint, which registers a printer-state
 * listener on the print service, opens the file as a PDF print file, attaches job-event and
 * job-attribute listeners, and then submits the job. The service listener stores the latest
 * printer state reason in mPrintErrorCode. Later error callbacks for a cancelled or aborted job, a
 * failed submission or an exception pass that stored reason on inside a PrintResult.
 */
package jp.co.velralio.ssdk.library.function.print;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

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

public class Printer extends AsyncTask<String, String, String> {

	private final static String TAG = "Printer";
	/**
	 * Starts as OTHER and is overwritten by each printer state reason the service reports. When
	 * one event carries several reasons, the last one iterated is kept. Error callbacks send
	 * whatever value the field holds at that moment.
	 */
	private PrinterStateReason mPrintErrorCode = PrinterStateReason.OTHER;

	private final PrintRequestAttributeSet mPrintRequestAttributeSet;
	private final String mPrintFilePath;
	private final IPrintListener mPrintListener;
	
	public Printer(PrintRequestAttributeSet printRequestAttributeSet, String printFilePath, IPrintListener printListener) {
		mPrintRequestAttributeSet = printRequestAttributeSet;
		mPrintFilePath = printFilePath;
		mPrintListener = printListener;
	}
	
	protected void onPreExecute() {

	}

	/**
	 * An exception escaping startPrint becomes an error callback carrying the current
	 * mPrintErrorCode. startPrint's own failure paths report their error and return normally, so
	 * in those cases the result is still "Finished". onPostExecute ignores the returned string.
	 */
	protected String doInBackground(String... strings) {
		try{
			startPrint();
			return "Finished";
		}
		catch (Exception e){
			onPrintError(new PrintResult(mPrintErrorCode));
			return "Error : " + e.toString();
		}
	}
	
	protected void onProgressUpdate(String... progress) {

	}

	protected void onPostExecute(String result) {

	}

	/**
	 * Each failure before submission reports INTERPRETER_RESOURCE_UNAVAILABLE and returns without
	 * creating a job submission.
	 */
	public void startPrint() {
		onPrintProgress("Starting print");

		// Every call to startPrint adds another service listener, and that listener keeps updating
		// mPrintErrorCode for as long as it stays registered.
		AddServiceAttributeListener(PrintService.getService());

		PrintJob printJob = new PrintJob();
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(mPrintFilePath);
		}catch (FileNotFoundException e) {
			// A missing file is reported twice: once as progress text and once as an error result.
			onPrintProgress("Error: Print document missing");
			onPrintError(new PrintResult(PrinterStateReason.INTERPRETER_RESOURCE_UNAVAILABLE));
			return;
		}

		PrintFile printFile;
		try {
			// The stream is always labelled PDF, whatever the file actually contains.
			printFile = new PrintFile.Builder().localFileInputStream(fileInputStream).pdl(
					PrintFile.PDL.PDF).build();
		} catch (PrintException e5) {
			Log.e(TAG, "Failed to create the print file: " + e5);
			onPrintError(new PrintResult(PrinterStateReason.INTERPRETER_RESOURCE_UNAVAILABLE));
			return;
		}

		// Completion maps to PRINTER_READY. Cancel and abort report the last recorded printer
		// reason; for example, they report COVER_OPEN if that was the latest reason the service
		// sent.
		printJob.addPrintJobListener(new PrintJobListener() {

			public void jobCanceled(PrintJobEvent event) {
				Log.w(TAG, "Job Cancelled");
				onPrintError(new PrintResult(mPrintErrorCode));
			}

			public void jobCompleted(PrintJobEvent event) {
				Log.v(TAG, "Job Complete");
				onPrintFinished(new PrintResult(PrinterStateReason.PRINTER_READY));
			}

			public void jobAborted(PrintJobEvent event) {
				Log.w(TAG, "Job Aborted");
				onPrintError(new PrintResult(mPrintErrorCode));
			}

			public void jobProcessing(PrintJobEvent event) {
				Log.i(TAG, "Job Processing");
				onPrintProgress("Print processing");
			}

			public void jobPending(PrintJobEvent event) {
				Log.i(TAG, "Job Pending");
				onPrintProgress("Print pending");
			}

			// A stopped job is cancelled rather than left waiting. If the cancel fails, the
			// failure is reported only as progress, not as an error result.
			public void jobProcessingStop(PrintJobEvent event) {
				Log.w(TAG, "Print job stopped, cancelling.");
				onPrintProgress("Print job stopped, cancelling print.");
				try {
					printJob.cancelPrintJob();
				} catch (PrintException e) {
					Log.w(TAG, "Failed to cancel print job: " + e);
					onPrintProgress("Failed to cancel print: " + e.getMessage());
				}
			}
		});
		printJob.addPrintJobAttributeListener(new PrintJobAttributeListener() {

			@Override
			public void updateAttributes(PrintJobAttributeEvent event) {
				Log.v(TAG, "Attributes updated");

				// Only the job state reasons attribute is read, and an update without it is
				// ignored. The listed reasons are only logged; they change neither mPrintErrorCode
				// nor the listener. Reasons not named in the switch are skipped without a log
				// line.
				jp.co.velralio.ssdk.library.function.print.attribute.standard.PrintJobStateReasons reasons = (jp.co.velralio.ssdk.library.function.print.attribute.standard.PrintJobStateReasons) event
						.getUpdateAttributes().get(
								jp.co.velralio.ssdk.library.function.print.attribute.standard.PrintJobStateReasons.class);
				if (reasons == null) {
					return;
				}
				for (PrintJobStateReason reason : reasons) {
					switch (reason) {
					case DOCUMENT_FORMAT_ERROR:
						Log.w(TAG, "Reason: " + reason.name());
						break;
					case JOB_CANCELED_AT_DEVICE:
						Log.w(TAG, "Reason: " + reason.name());
						break;
					case RESOURCES_ARE_NOT_READY:
						Log.w(TAG, "Reason: " + reason.name());
						break;
					case PERMISSION_DENIED:
						Log.w(TAG, "Reason: " + reason.name());
						break;
					case COMPRESSION_ERROR:
						Log.w(TAG, "Reason: " + reason.name());
						break;
					case PRINT_VOLUME_LIMIT:
						Log.w(TAG, "Reason: " + reason.name());
						break;
					case JOB_CANCELED_BY_USER:
						Log.w(TAG, "Reason: " + reason.name());
						break;
					case JOB_CANCELED_DURING_CREATING:
						Log.w(TAG, "Reason: " + reason.name());
						break;
					}
				}
			}
		});
		try {
			printJob.print(printFile, mPrintRequestAttributeSet);


		} catch (PrintException e4) {
			Log.e(TAG, "Error: " + e4.toString());
			// The exact no-response message from the service is matched to produce the shorter
			// "Not connected" text. Any other message is passed through as it is.
			if (e4.getMessage().compareTo(
					"Can not start print(), because SDKService doesn't return a response") == 0) {
				onPrintProgress("Error: Not connected");
			} else {
				onPrintProgress("Error starting print: " + e4.getMessage());
			}
			// Both branches end with the last printer reason, or OTHER if no service event has
			// arrived yet.
			onPrintError(new PrintResult(mPrintErrorCode));
		}


	}

	private void AddServiceAttributeListener(PrintService printService) {
		printService.addPrintServiceAttributeListener(new PrintServiceAttributeListener() {

			@Override
			public void attributeUpdate(PrintServiceAttributeEvent printServiceAttributeEvent) {
				// Printer state is only logged. A missing state skips the switch, but the reasons
				// below are still read.
				PrinterState printerState = (PrinterState) printServiceAttributeEvent.getAttributes().get(PrinterState.class);
				if (printerState != null)
				switch (printerState) {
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
				PrinterStateReasons printerStateReasons = (PrinterStateReasons) printServiceAttributeEvent.getAttributes().get(PrinterStateReasons.class);
				if (printerStateReasons != null) {
					for (PrinterStateReason printerStateReason : printerStateReasons.getReasons() ) {
						// Assigned before the switch, so every reason is recorded, including those
						// the switch doesn't log.
						mPrintErrorCode = printerStateReason;
						switch (printerStateReason) {
						case MEDIA_JAM:
							Log.i(TAG, "Media Jam");
							break;
						case PAUSED:
							Log.i(TAG, "Paused");
							break;
						case COVER_OPEN:
							Log.i(TAG, "Cover open");
							break;
						case OTHER:
							Log.i(TAG, "Other");
							break;
						}
					}
				}			
			}
		});
	}

	/**
	 * startPrint runs from doInBackground, so these forwards reach mPrintListener from a
	 * background thread rather than the main thread, and the listener must handle that.
	 */
	public void onPrintProgress(String message) {
		mPrintListener.onPrintProgress(message);
	}

	public void onPrintFinished(PrintResult result) {
		Log.v(TAG, "onPrintFinished");
		mPrintListener.onPrintFinished(result);
	}

	public void onPrintError(PrintResult result) {
		mPrintListener.onPrintError(result);
	}

	private PrintResult getPrintResult(PrintJobEvent printJobEvent) {
		PrintJobStateReasons reasons = (PrintJobStateReasons) printJobEvent.getAttributeSet().get(PrintJobStateReasons.class);
		return null;
	}
}
