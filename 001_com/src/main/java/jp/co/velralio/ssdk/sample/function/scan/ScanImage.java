package jp.co.velralio.ssdk.sample.function.scan;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.data.AdvScanCenter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.rws.service.scanner.Job;
import jp.co.velralio.ssdk.library.wrapper.rws.service.storage.Files;

public class ScanImage implements ICocadWebService {

	private static final String CLASS_NAME = "ScanImage";
	private Job mJob = null;
	private DataAccessCenter dac = DataAccessCenter.getInstance();
	private AdvScanCenter asc = dac.getAdvScanCenter();
	private static final String PREFIX = "scan:ScanImg:";
	private Files storage;
	
	public ScanImage (ScanJob job) {
		mJob = new Job(job.getCurrentJobId());
		storage = new Files();
	}
	
	/**
	 * Supposing a job is finished, this method is called to fetch the scanned file
	 * and upload it through the client service.
	 */
	public void sendScannedBinaryData () {
		File scannedFile = getScannedFile ();
		if (scannedFile == null) {
			Logs.error(getClass().getSimpleName(), "sendScannedBinaryData", "We can't determine any scanned file under job id " + mJob.getJobId());
			asc.setScanRunning(false);
			return;
		}
		
		Logs.info(getClass().getSimpleName(), "sendScannedBinaryData", "We want to retrieve scanned file " + scannedFile + " whose job id is " + mJob.getJobId() + " and size is " + scannedFile.length() + " bytes.");
		try {
			asc.setScannedFile (scannedFile);
			FileInputStream scanResult = new FileInputStream (scannedFile);
			// The stream is handed to the scan center and not closed here; whoever reads the
			// binary source owns closing it.
			asc.setBinaryDataSource(scanResult);
			// This object is passed as the callback, so the upload result arrives through
			// fireEvent.
			dac.getCocadClientService().uploadAdvscan(this, mJob.getJobId());
		}
		catch (IOException ioe) {
			Logs.error(getClass().getSimpleName(), "sendScannedBinaryData", "unable to instantiate input stream on " + scannedFile + " " + ioe);
		}
		finally {
			// Runs on every path after the null check, so the scan-running flag is cleared even
			// when opening the stream fails or the upload throws.
			asc.setScanRunning(false);
		}
	}
	
	/*
	 * Recursively searches a folder for the scanned file of the job, logging the folder content.
	 */
	private File showFolderContent (File aPath, boolean isRecursiveOn) {
		File outputFile = null;
		/*
		 * As we call ourself recursively, maybe we reached a file,
		 * not a folder. Return this file.
		 * With this test, basically, we can create a File object then
		 *  call this method with it and we will get the result that's all.
		 */
		if ((aPath != null) && (aPath.isFile() && ! aPath.isDirectory())) {
			Logs.info(CLASS_NAME, "showFolderContent", " we found file " + aPath);
			return aPath;
		}
		
		File[] folderContent = null;
		
		try {
			folderContent = aPath.listFiles();
			if ((folderContent == null) || (folderContent.length == 0)) {
				/* 
				 * folderContent is null if the path represents a file 
				 * or can't be listed, and empty if the folder is empty.
				 */
				Logs.error(CLASS_NAME, "showFolderContent", "\t The folder " + aPath + " can't be listed. ");
				return null;
			}
			if (isRecursiveOn) {
				Logs.info(CLASS_NAME, "showFolderContent", "\n The folder " + aPath  + " contains files " + Arrays.asList(folderContent));
			}

			for (File f : folderContent) {
				/*
				 * Lets make sure the file is the one we want in first place.
				 */
				if ((f != null && f.toString().contains(mJob.getJobId())) && f.isFile()) {
					outputFile = f;
					Logs.debug(CLASS_NAME, "showFolderContent", "We have found job id in scanned file " + outputFile + "'s path.");
					break;
				}
				// Each entry that is not a matching file is searched recursively, and the first
				// hit found stops the search.
				File found = showFolderContent(f, true);
				if (found != null) {
					outputFile = found;
					break;
				}
			}	
		}
		catch (Throwable t) {
			// Ignored; whatever was found so far is returned.
		}
		// If nothing was found, outputFile is null here and null is returned, like the listing
		// failure above.
		Logs.info(CLASS_NAME, "showFolderContent", "The scanned result is " + outputFile + " its size is " + (outputFile == null ? 0 : outputFile.length()) + " bytes");
		return outputFile;
	}
	
	/**
	 * Checks that the job folder exists and can be listed, then searches it
	 * for the scanned file of the job.
	 */
	private File getScannedFile () {
		String scannedFileHome = "/mnt/hdd/scanner/jobs/"+mJob.getJobId();
		File scannedFile = null;
		try {					
			scannedFile = new File (scannedFileHome);
			Logs.debug(CLASS_NAME, "getScannedFile", "we want to run listFiles() on object " + scannedFile);

			if (!scannedFile.exists()) {
				Logs.error(CLASS_NAME, "getScannedFile", "THe folder " + scannedFile + " does not exist." );
				return null;				
			}
			File[] upperLevelContent = scannedFile.listFiles();
			if (upperLevelContent == null) {
				Logs.error(CLASS_NAME, "getScannedFile", "listFiles() Unable to list folder " + scannedFile);
				return null;
			}
			else {
				Logs.debug(CLASS_NAME, "getScannedFile", " listFiles() on object " + scannedFile + " results in " + Arrays.asList(upperLevelContent));
				// The search starts at this job's folder, so only its own file can match; the
				// match relies on the job id appearing in the file path.
				scannedFile = showFolderContent(scannedFile, true);
			}
		}
		catch (Throwable t) {
			Logs.error(CLASS_NAME, "getScannedFile", "unable to list " + scannedFile + " because " + t.getMessage());			
		}
		return scannedFile;

	}
	
	@Override
	public void fireEvent(CocadWebServiceName aService, @SuppressWarnings("rawtypes") Map map) {
		Logs.info(CLASS_NAME, "fireEvent", "event: " + aService + " map: " + map);
		
		// A null map is treated as a failed call.
		if (map != null) {
			// ret_code is cast to String, so a value of another type throws ClassCastException.
			String retCode = (String)map.get("ret_code");
			if (aService == CocadWebServiceName.UPLOAD_ADVANCE_SCAN) {
				Logs.info(CLASS_NAME, "fireEvent", "We tried to uploaded scanned file with binary source " + dac.getAdvScanCenter().getBinaryDataSource()+ " result " + retCode);
			}
		}		
		else {
			Logs.info(CLASS_NAME, "fireEvent", "Show Error Screen");			
		}

	}

}
