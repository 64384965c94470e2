/*
 * Copies files from an SMB share into a local folder in the background and reports success to
 * Callbacks.fileSyncFinished on the UI thread. A remote file is skipped when a local file with the
 * same name, ignoring case, has the same length. Otherwise it is downloaded, and a differing local
 * copy is deleted first.
 */
package jp.co.velralio.ssdk.library.function.common;

import android.os.AsyncTask;

import java.io.File;

import jcifs.smb.SmbFile;

/**
 * Asynchronous operation: synchronize Share with local folder
 */
public class FileSynchronizer extends AsyncTask<String, String, Boolean> {
	private FileSelectFragment.Callbacks mFileSelectFragmentCallBack;
	private String mSharedFolder;
	private String mUsername;
	private String mPassword;
	private String mLocalFolder;
	
	public FileSynchronizer(String sharedFolder, String Username, String Password, String localFolder, FileSelectFragment.Callbacks fileSelectFragmentCallBack) {
		mSharedFolder		=	sharedFolder;
		mUsername		= Username;
		mPassword		= Password;
		mLocalFolder	= localFolder;
		mFileSelectFragmentCallBack	=	fileSelectFragmentCallBack;
	}
	
    /**
     * Before starting background thread
     * */
    @Override
    protected void onPreExecute() {
    }
    
    protected void onProgressUpdate(String... args) {
    }

    /**
     * Getting files from the share
     * */
    protected Boolean doInBackground(String... args) {
		try {
			// determine remote file content
			File[] l_Files		= new File(mLocalFolder).listFiles();
			
			// The domain is passed as an empty string. mSharedFolder and mLocalFolder are joined
			// to names by plain concatenation, so each must end with a separator.
			SmbFile[] r_Files	= FileUtils.getFileListUsingJcifs("", mUsername, mPassword, mSharedFolder);
			if (r_Files == null || r_Files.length < 0) return false;
			
			// check files to download
			for (SmbFile r : r_Files) {
				// a local file with the same name is replaced only if its size differs
				File targetFile	= null;
				Boolean download	= true;
				for (File l : l_Files) {
					// Only the first local name match is considered.
					if (l.getName().equalsIgnoreCase(r.getName())) {
						if (l.length() != r.length()) targetFile	= new File(mLocalFolder + l.getName()); 
						else download	= false;
						break;
					}
				}
				
				if (download) {
					if (targetFile!= null) {
						// The old copy is deleted before the download writes a new file under the
						// same name.
						targetFile.delete();
						FileUtils.getFileUsingJcifs("", mUsername, mPassword, mSharedFolder + targetFile.getName(), targetFile);
					}
					else {
						String name	= r.getName();
						File file	= new File(mLocalFolder + name);
						FileUtils.getFileUsingJcifs("", mUsername, mPassword, mSharedFolder + name, file);
					}
				}
			}
			return true;
		}			
		catch (Exception e) {
			return false;
		}
    }
 
    /**
     * After completing background task 
     * **/
    @Override
    protected void onPostExecute(Boolean result) {
    	
    	mFileSelectFragmentCallBack.fileSyncFinished(result);
    } 
}
