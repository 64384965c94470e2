package jp.co.velralio.ssdk.library.function.scan;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import jp.co.velralio.ssdk.library.function.scan.attribute.ScanException;
import jp.co.velralio.ssdk.library.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.ssdk.library.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.ssdk.library.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.ssdk.library.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.ssdk.library.function.scan.attribute.standard.ScanJobStateReason;
import jp.co.velralio.ssdk.library.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.ssdk.library.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.ssdk.library.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.ssdk.library.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.ssdk.library.function.scan.event.ScanJobAttributeEvent;
import jp.co.velralio.ssdk.library.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.ssdk.library.function.scan.event.ScanJobEvent;
import jp.co.velralio.ssdk.library.function.scan.event.ScanJobListener;
import jp.co.velralio.ssdk.library.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.ssdk.library.function.scan.event.ScanServiceAttributeListener;

// Scanner
// This class takes care of the scan-related processing.
public class Scanner extends AsyncTask<String, String, String> {
	// Tag for Log output.
	private final static String TAG = "Scanner";
	
	// Error code reported when a scan fails, updated from the scanner state reasons.
	private ScanJobStateReason mScanErrorCode = ScanJobStateReason.OTHER_PROCESS_ERROR;
	
	// An object containing the attributes for the scan request.
	private final ScanRequestAttributeSet mRequestAttributes;
	
	// The scan listener responsible for reporting when the scan has completed or failed.
	private IScanListener mScanListener;
	
	// The number of pages that have been scanned.
	private int mScannedPages;
	
	// Constructor.
	public Scanner(ScanRequestAttributeSet requestAttributes, IScanListener scanListener)
	{
		mRequestAttributes = requestAttributes;
		mScanListener = scanListener;
	}
	
	// Executed if you execute execute().
	@Override
	protected String doInBackground(String... params) {
		// Start the scan.
		try {
			// startScan() reports failures through the listener itself, so this catch only sees
			// exceptions it lets escape, such as a failed service lookup.
			startScan();
		} catch (Exception e) {
			// The returned string goes to onPostExecute, which does nothing, so this error text is
			// not shown anywhere.
			return "Error : " + e.toString();
		}
		
		// Completed the process.
		return "Finished";
	}

	// Executed when this process is complete.
	@Override
	protected void onPostExecute(String result) {
	}

	// Executed when there is progress in this process.
	@Override
	protected void onProgressUpdate(String... values) {
	} 
	
	// Start the scan.
	public void startScan()
	{	
		// Log that we are going to start scanning.
		Log.i(TAG, "Initializing scanner");
		
		// Register the scan service listener.
		AddServiceAttributeListener(ScanService.getService());
		
		// Create the scan job.
		final ScanJob scanJob = new ScanJob();
		
		// Register the scan job listeners.
		scanJob.addScanJobAttributeListener(new ScanJobAttributeListener() {
			@Override
			// Executed when there is progress on the scan job.
			public void updateAttributes(ScanJobAttributeEvent scanJobAttributeEvent) {
				// Extract the scan progress.
				ScanJobScanningInfo scanJobScanningInfo = (ScanJobScanningInfo)(scanJobAttributeEvent.getUpdateAttributes().get(ScanJobScanningInfo.class));
				
				// Save the number of scanned pages.
				if (scanJobScanningInfo != null && scanJobScanningInfo.getScanningState() == ScanJobState.PROCESSING) {
					// Only counts reported while the job is PROCESSING are kept, so the value used
					// at completion is the latest in-progress count, not one read from the
					// completion event.
					mScannedPages = Integer.valueOf(scanJobScanningInfo.getScannedCount());
				}
				
				// The scanning state is read, but no action is taken on it.
				if (scanJobScanningInfo != null) {
					scanJobScanningInfo.getScanningState();
				}
			}
		});
		
		scanJob.addScanJobListener(new ScanJobListener() {
			
			// Executed when the scan job is pending.
			@Override
			public void jobPending(ScanJobEvent scanJobEvent) {
				// Log that the scan is pending.
				Log.i(TAG, "Scan pending");
			}
			
			// Executed when the scan job is processing.
			@Override
			public void jobProcessing(ScanJobEvent scanJobEvent) {
				// Log that the scan is processing.
				Log.i(TAG, "Scan processing");
			}
			
			// Executed when the scan job has completed normally.
			@Override
			public void jobCompleted(ScanJobEvent scanJobEvent) {	
				// Log that the scan completed.
				Log.i(TAG, "Scan complete");
				
				// Prepare the scan result.
				ScanImage scannedImage = new ScanImage(scanJob);
				// The array is sized from the last PROCESSING count seen by the attribute
				// listener; if no such update arrived, mScannedPages is 0 and an empty array is
				// reported as a completed scan.
				File[] scanResult = new File[mScannedPages];
				
				// For each page scanned, copy it to the respective result slot.
				for (int i = 1; i <= mScannedPages; ++i)
				{
					// Set the scan result to null.
					scanResult[i - 1] = null;
					
					// Retrieve the scanned image
					InputStream scannedImageStream = scannedImage.getImageInputStream(i);
					
					try {
						if (scannedImageStream == null) {
							Log.i(TAG, "Error: Couldn't get the image stream");
							// Returning here leaves the temporary files written for earlier pages
							// in place and skips deleteImage(), so a failure on page 3 keeps the
							// files from pages 1 and 2.
							onScanCancel(new ScanResult(ScanJobStateReason.NO_SCAN_IMAGE, null));
							return;
						}
						scanResult[i - 1] = copyStreamToTempFile(scannedImageStream); // Copy the scan to a temporary file.
					} catch (Exception e) {
						// If something goes wrong, cancel the scan.
						Log.i(TAG, "Error: Failed to get scan image: " + e.getMessage());
						// Same as the null-stream case: earlier temp files are kept, the scanned
						// image is not deleted, and the caller gets NO_SCAN_IMAGE with no files.
						onScanCancel(new ScanResult(ScanJobStateReason.NO_SCAN_IMAGE, null));
						return;
					}
				}
				
				// Delete the scanned image.
				scannedImage.deleteImage();
				
				// Notify that the scan has completed.
				onScanFinished(new ScanResult(ScanJobStateReason.SCAN_COMPLETED, scanResult));
			}
			
			// Executed when the scan job has been canceled.
			@Override
			public void jobCanceled(ScanJobEvent scanJobEvent) {
				// Log that the scan has been canceled.
				Log.i(TAG, "Scan canceled");
				// Cancel and abort both report through onScanCancel, using the job's first reason
				// or the last scanner error.
				onScanCancel(getScanResult(scanJobEvent)); // Notify that the scan has been canceled.
			}
			
			// Executed when there is an unexpected termination.
			@Override
			public void jobAborted(ScanJobEvent scanJobEvent) {
				// Log that the scan has been aborted.
				Log.i(TAG, "Scan aborted");
				onScanCancel(getScanResult(scanJobEvent)); // Notify that the scan has been canceled.
			}
			
			// Executed when a scan job stops processing.
			// A user interaction from the scanner is needed to continue the scan,
			// or an unexpected event has occurred.
			@Override
			public void jobProcessingStop(ScanJobEvent scanJobEvent) {
				// Extract the reason the scan stopped.
				ScanJobStateReasons reasons =
						(ScanJobStateReasons)
						scanJobEvent
						.getAttributeSet()
						.get(ScanJobStateReasons.class);
				
				// Triage what the scanner should do depending on the reason.
				if(reasons != null){
					// Check the reason.
					Set<ScanJobStateReason> reasonSet = reasons.getReasons();
					// Reasons are checked in this order: a preview wait wins over a next-original
					// wait, and any other reason set, including an empty one, cancels the job.
					if(reasonSet.contains(ScanJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)){
						// Nothing is done in this case.
					}else if(reasonSet.contains(ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE)){
						// Flag the scan as complete, so that we can assemble the scanned pages into the result later.
    					Log.i(TAG, "Scan finishing");
    					// Ending the job here, rather than cancelling, is what leads the job to
    					// jobCompleted, where the pages scanned so far are collected.
    					endScanJob();
					}else{
						// In other cases perform a scan cancel.
						cancelScanJob();
					}
				}else{
					// If we can't determine the reason we'll just cancel.
					Log.i(TAG, "Unexpected stop: Scan cancelled");
					cancelScanJob();
				}
			}
			
			// Method that will correctly transition the scan job to a completed state.
			private void endScanJob(){
				// A failure to end the job is only logged, so the caller gets no completion or
				// cancel callback from this path.
				try {
					// Attempt to end the scan.
					scanJob.endScanJob();
				} catch (ScanException e) {
					Log.e(TAG, "Failed to end the scan: " + e.getMessage());
				}
			}
			
			// Method that will correctly transition the scan job into a canceled state.
			private void cancelScanJob(){
				// A failure to cancel is only logged, so the caller may get no cancel callback
				// from this path.
				try {
					// Attempt to cancel the scan.
					scanJob.cancelScanJob();
				} catch (ScanException e) {
					Log.e(TAG, "Failed to cancel the scan: " + e.getMessage());
				}
			}
		});

		try {
			// Start the scan.
			scanJob.scan(mRequestAttributes);
		} catch (ScanException e) {
			// If the scan can't be started, check the reason.
			// If it's because we can't reach the scan service,
			// let the caller know that the connection failed.
			if(e.getMessage().compareTo("Can not start scan(), because SDKService doesn't return a response.") == 0){
				// Log the error.
				Log.e(TAG, "Error: Not connected");
				
				// Notify the caller that the service connection failed.
				onScanCancel(new ScanResult(ScanJobStateReason.INTERNAL_ERROR, null));
			}
			// In any other case, something happened with the scanner. Report the scanner state.
			else
			{
				// Log the error.
				Log.e(TAG, "Error starting scan: " + e.getMessage());
				
				// Notify the caller why the scan failed.
				onScanCancel(new ScanResult(mScanErrorCode, null));
			}
		}
	}
	
	// Private method that handles the scan service attribute events.
	// Takes care to update the appropriate error code if the scanner
	// stopped processing for some reason.
	private void AddServiceAttributeListener(ScanService scanService)
	{	
        // A new listener is added to the shared service every time startScan() runs, and none is
        // removed here, so repeated scans with one service stack listeners.
        scanService.addScanServiceAttributeListener(new ScanServiceAttributeListener() {
            @Override
            // On any scanner attribute update ...
            public void attributeUpdate(ScanServiceAttributeEvent scanServiceAttributeEvent) {

                // Check the new scanner state.
                ScannerState scannerState =
                        (ScannerState)scanServiceAttributeEvent.getAttributes().get(ScannerState.class);
                // A missing ScannerState in the event makes this switch throw a
                // NullPointerException, because switching on a null enum dereferences it.
                switch (scannerState) {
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
                    default:
                    	break;                     
                } 
                
                // Check the latest error level.
                OccuredErrorLevel occuredErrorLevel =
                        (OccuredErrorLevel)scanServiceAttributeEvent.getAttributes().get(OccuredErrorLevel.class);
                if (occuredErrorLevel != null) {
                    switch (occuredErrorLevel) {
                        case FATAL_ERROR:
                            Log.i(TAG, "Fatal Error");
                            break;
                        case ERROR:
                            Log.i(TAG, "Error");
                            break;
                        case WARNING:
                            Log.i(TAG, "Warning");
                            break;
                        case REPORT:
                            Log.i(TAG, "Report");
                            break;
                        default:
                            break;
                    }
                }
                
                // Get the reason the scanner stopped.
                ScannerStateReasons scannerStateReasons =
                		(ScannerStateReasons)scanServiceAttributeEvent.getAttributes().get(ScannerStateReasons.class);
                if (scannerStateReasons != null) {
                    // When several reasons arrive together, each overwrites mScanErrorCode in
                    // turn, so the last one in the set's iteration order decides the reported
                    // error.
                    for (ScannerStateReason reason : scannerStateReasons.getReasons()) {
                        switch (reason) {
                        	// If the user opened the cover.
                            case COVER_OPEN:
                            	// Log the reason for stopping.
                                Log.i(TAG, "Cover open");
                                mScanErrorCode = ScanJobStateReason.SCANNER_COVER_OPEN;
                                break;
                            // If the paper jammed.
                            case MEDIA_JAM:
                            	// Log the reason for stopping.
                                Log.i(TAG, "Media Jam");
                                mScanErrorCode = ScanJobStateReason.SCANNER_JAM;
                                break;
                             // If the service has been paused.
                            case PAUSED:
                            	// Log the reason for stopping.
                            	Log.i(TAG, "Paused");
                            	mScanErrorCode = ScanJobStateReason.PROCESSING_LATER;
                            	break;
                            // If the reason is reported as other.
                            case OTHER:
                            	// Log the reason for stopping.
                                Log.i(TAG, "Other");
                            	mScanErrorCode = ScanJobStateReason.OTHER_PROCESS_ERROR;
                                break;
                            // By default report that there is an unknown issue.
                            default:
                            	// Reasons not handled above still reset the code, so an earlier,
                            	// more specific error does not carry over to a later event.
                            	mScanErrorCode = ScanJobStateReason.OTHER_PROCESS_ERROR;
                                break;
                        }
                    }
                }
            }
        });
	}
	
	// Copies the contents of the InputStream to a temporary file.
	private File copyStreamToTempFile(InputStream is) throws IOException{
		// Each page gets its own uniquely named file in the default temp directory. Nothing here
		// deletes it, so ownership passes to the receiver of the ScanResult.
		File tempFile = File.createTempFile("ssdk_lib_scannedImage", ".img");
    	// The stream is closed in the finally block even when a read or write fails; the input
    	// stream is left open for the caller.
    	FileOutputStream fos = new FileOutputStream(tempFile.getAbsolutePath());
    	byte buffer[] = new byte[2048];
    	
    	try {
    		// The loop reads until the stream reports its end, writing each chunk as it arrives.
    		int len;
    		while ((len = is.read(buffer)) != -1){
    			fos.write(buffer, 0, len);
    		}
    	} finally {
    		fos.close();
    	}
    	
    	return tempFile;
	}
	
	// Forwards the scan results to the caller.
	private void onScanFinished(ScanResult result)
	{
		// The callback runs on whatever thread delivers the job event, not necessarily the UI
		// thread, since onPostExecute is not used for results.
		mScanListener.onScanFinished(result);
	}
	
	// Forwards any progress messages to the caller.
	private void onScanProgress(String message)
	{
		// Nothing in this class calls this method, so the listener's progress callback is not
		// triggered from here.
		mScanListener.onScanProgress(message);
	}
	
	// Forwards any cancel messages to the caller.
	private void onScanCancel(ScanResult result)
	{
		mScanListener.onScanCancel(result);
	}
	
	// Diagnoses the given ScanJobEvent, constructs the appropriate ScanResult,
	// and returns it.
	private ScanResult getScanResult(ScanJobEvent scanJobEvent)
	{
		// Initialize a new result variable.
		ScanResult result = null;
		
		// Extract the reasons the scan stopped.
		ScanJobStateReasons reasons = (ScanJobStateReasons)scanJobEvent.getAttributeSet().get(ScanJobStateReasons.class);
		
		// If we were given a reason for the stop, forward it to the caller.
		if(reasons != null)
		{
			// Use only the first reason, if there is one.
			Iterator<ScanJobStateReason> reasonsIterator = reasons.getReasons().iterator();
			// Only the first reason in the set's iteration order is used. If the set is empty,
			// result stays null and the listener is given null.
			for (; reasonsIterator.hasNext();) {
				ScanJobStateReason reason = reasonsIterator.next();
				result = new ScanResult(reason, null);
				break;
			}
		}
		// In any other case, use the error code populated by the scanner error handler.
		else {
			// A job event with no reasons falls back to the last scanner-level error recorded by
			// the service listener.
			result = new ScanResult(mScanErrorCode, null);
		}
		
		return result;
	}
}
