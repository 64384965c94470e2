/*
 * Runs one SMB operation in the background, chosen by setFunction, and reports the result to
 * Callbacks.fileSyncFinished. Only POST does work: it uploads the local file to the shared folder
 * under the network name. GET and DELETE return true without any action.
 */
package jp.co.velralio.ssdk.library.function.common;

import android.os.AsyncTask;

import java.io.File;

/**
 * Asynchronous operation: handle POST, GET & DELETE
 */
public class NetworkFileHandler extends AsyncTask<String, String, Boolean> {

	public enum REMOTE_FUNCTION { POST, GET, DELETE };
	
	private FileSelectFragment.Callbacks mFileSelectFragmentCallBack;
	private String mSharedFolder;
	private String mNetworkFilename;
	private String mLocalFilename;
	private String mUsername;
	private String mPassword;
	private String mLocalFolder;
	private REMOTE_FUNCTION mFunction;
	
	public NetworkFileHandler(String sharedFolder, String Username, String Password,
			FileSelectFragment.Callbacks fileSelectFragmentCallBack) {
		mSharedFolder = sharedFolder;
		mUsername = Username;
		mPassword = Password;
		mFileSelectFragmentCallBack = fileSelectFragmentCallBack;
	}

	/**
	 * Must be called before execute. If it is not, switching on a null mFunction throws, and the
	 * catch turns that into false.
	 */
	public void setFunction(REMOTE_FUNCTION function, String networkFilename, String localFilename) {
		mFunction = function;
		mNetworkFilename = networkFilename;
		mLocalFilename = localFilename;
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
	 * Performing the selected remote function
	 * */
	protected Boolean doInBackground(String... args) {
		try {

			switch (mFunction) {
			case POST:
				File f = new File(mLocalFilename);
				FileUtils.copyFileUsingJcifs("", mUsername, mPassword, f,
						mSharedFolder + mNetworkFilename);
				break;
			case GET:
				break;
			case DELETE:
				break;
			default:
				return false;
			}
			return true;

		} catch (Exception e) {
			// Any failure is reported as false rather than thrown.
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
