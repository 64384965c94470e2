/*
 * Reads the extension's XML descriptor from a per-package folder on a background thread and copies
 * its server, port and SSL settings into the shared CocadClientService. Before parsing, the task
 * blocks until the machine reports its device description, then sets the service's device ID to
 * the serial number from it. Values are recorded only for server, port and ssl tags found inside
 * an app-extension element. When the task ends, a broadcast is sent whether loading worked or not.
 */
package com.obvaren.gespage.impl.dalpparse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import jp.co.velralio.ssdk.library.wrapper.rws.property.GetDeviceInfoResponseBody;
import com.obvaren.gespage.system.MachineInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DalpParseLogic {

	private static final String PATH = "/data/ricoh/extension/";
	private static final String FILE_NAME = "Gespage.dalp";

	private static final String TAG_APP_EXTENSION = "app-extension";
	private static final String TAG_SERVER = "server";
	private static final String TAG_PORT = "port";
	private static final String TAG_SSL = "ssl";

	/**
	 * Simple class name used as the log tag, e.g. "DalpParseLogic".
	 */
	private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

	private String mPackageName;

	//-------------------------------------------------------------------------------------------
	public DalpParseLogic(String packageName) {
		super();
		// The package name picks the subfolder, e.g. "com.obvaren.gespage" gives
		// "/data/ricoh/extension/com.obvaren.gespage".
		mPackageName = packageName;
	}

	/**
	 * Get working directory.
	 */
	public String getWorkingDirectory() {
		// Joined with no separator, so PATH must keep its trailing slash; callers add "/" +
		// FILE_NAME themselves.
		return PATH + mPackageName;
	}

	//-------------------------------------------------------------------------------------------

	/**
	 * Async LoadFromFile.
	 */
	public void asyncLoadFromFile(Context ctx) {
		// Returns at once: parsing runs on the AsyncTask background thread and onPostExecute on
		// the main thread. An AsyncTask instance can be executed only once, so each call builds a
		// new task.
		LoadFromFileTask task = new LoadFromFileTask(ctx);
		task.execute();
	}

	/**
	 * AsyncTask.
	 */
	private class LoadFromFileTask extends AsyncTask<Void, Void, String> {
		private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

		/**
		 * Kept only to send the completion broadcast from onPostExecute.
		 */
		private Context mContext;

		LoadFromFileTask(Context context) {
			mContext = context;
		}

		/**
		 * Recursively logs every path below the given file; for a plain file only its own path is
		 * logged. A null from listFiles, which it returns for an unreadable directory or an I/O
		 * error, is logged as a read error.
		 */
		private void listeRepertoire(File repertoire) {
			Logs.info(className, "listeRepertoire", repertoire.getAbsolutePath());
			if (repertoire.isDirectory()) {
				File[] listefichiers = repertoire.listFiles();
				if (listefichiers != null) {
					Logs.info(className, "listeRepertoire", "size list: " + listefichiers.length);
					for (int i = 0; i < listefichiers.length; i++) {
							listeRepertoire(listefichiers[i]);
					}
				}
				else {
					Logs.error(className, "listeRepertoire", repertoire + " : Erreur de lecture.");
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			Logs.debug(className, "doInBackground", "loadFromFile start");


			// A missing file ends the task early: no device ID is set, nothing is parsed, "No
			// Files" is returned and the broadcast is still sent.
			File f = new File(getWorkingDirectory() + "/" + FILE_NAME);
			if (!f.exists()) {
				Logs.info(className, "doInBackground", "loadFromFile file not found. " + f.getPath());
				return "No Files";
			} else {
				Logs.info(className, "doInBackground", "loadFromFile file found. " + f.getPath());
			}

			FileInputStream fs;
			BufferedReader br = null;

			try {

				// This is the singleton's shared instance, so every value set below is seen by all
				// other users of DataAccessCenter.
				CocadClientService c = DataAccessCenter.getInstance().getCocadClientService();

				Logs.info(className, "doInBackground", "loading machinedeviceId ");
				MachineInformation machineInfo = new MachineInformation(GespageApplication.getProductId());
				GetDeviceInfoResponseBody.DeviceDescription dd = machineInfo.getDeviceDescription();
				// waits until the device description is available
				while (dd == null) {
					Logs.warning(className, "doInBackground", "Device serial number cannot be retrieve !! It is mandatory for cocad ws !!!");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dd = machineInfo.getDeviceDescription();
				}
				String serialNumber = dd.getSerialNumber();
				Logs.debug(className, "doInBackground", "serialNumber: " + serialNumber);

				// The device ID is set before the file is opened, so it stays set even if parsing
				// later fails.
				c.setDeviceID(serialNumber);
				Logs.info(className, "doInBackground", "loading dalp infos ");

				fs = new FileInputStream(f);

				try {

					// Decoded explicitly as UTF-8 instead of the platform default charset.
					br = new BufferedReader(new InputStreamReader(fs, "UTF-8"));
					XmlPullParser xpp = Xml.newPullParser();
					xpp.setInput(br);
					int eventType = xpp.getEventType();
					// Parse state: strKey names the setting whose text is awaited, readTag says
					// the next TEXT event belongs to it, and isInApp says the parser is inside
					// app-extension.
					String strKey = "";
					boolean readTag = false;
					boolean isInApp = false;
					while (XmlPullParser.END_DOCUMENT != eventType) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								Logs.debug(className, "doInBackground", "START_DOCUMENT");
								break;
							case XmlPullParser.START_TAG:
								Logs.debug(className, "doInBackground", "START_TAG");
								String name = xpp.getName();
								Logs.debug(className, "doInBackground", "tag: <" + name + ">");

								if (name.equals(TAG_APP_EXTENSION)) {
									if (!isInApp) {
										isInApp = true;
									}
								}

								// Tags outside app-extension are ignored, e.g. a server element
								// placed before app-extension is never applied.
								if (isInApp) {
									if (name.equals(TAG_SERVER)) {
										strKey = TAG_SERVER;
										Logs.debug(className, "doInBackground", "strKey = " + strKey);
										readTag = true;
									}
									else if (name.equals(TAG_PORT)) {
										strKey = TAG_PORT;
										Logs.debug(className, "doInBackground", "strKey = " + strKey);
										readTag = true;
									}
									else if (name.equals(TAG_SSL)) {
										strKey = TAG_SSL;
										Logs.debug(className, "doInBackground", "strKey = " + strKey);
										readTag = true;
									}
								}

								break;
							case XmlPullParser.END_TAG:
								Logs.debug(className, "doInBackground", "END_TAG");
								name = xpp.getName();
								Logs.debug(className, "doInBackground", "tag: </" + name + ">");
								if (name.equals(TAG_APP_EXTENSION)) {
									isInApp = false;
								}
								// Any end tag clears readTag, so text after a closing tag is not
								// taken as a value, and an empty element such as port with no text
								// sets nothing.
								readTag = false;
								break;
							case XmlPullParser.TEXT:
								Logs.debug(className, "doInBackground", "TEXT");
								// Only the first TEXT event after a matching start tag is used,
								// then the state is reset; the raw text is passed on as is,
								// including any whitespace inside the element.
								if (!strKey.equals("") && readTag) {
									if (strKey.equals(TAG_SERVER)) {
										Logs.debug(className, "doInBackground", "server = " + xpp.getText());
										c.setServer(xpp.getText());
									} else if (strKey.equals(TAG_PORT)) {
										Logs.debug(className, "doInBackground", "port = " + xpp.getText());
										c.setPort(xpp.getText());
									} else if (strKey.equals(TAG_SSL)) {
										Logs.debug(className, "doInBackground", "ssl = " + xpp.getText());
										boolean isSsl = UtilsString.isTrue(xpp.getText());
										c.setIsSsl(isSsl);
										c.setHttp(isSsl ? "https://" : "http://");
									}
									strKey = "";
									readTag = false;
								}

								break;
							default:
								break;
						}

						// Parse errors raised while advancing surface as XmlPullParserException
						// and are caught below.
						eventType = xpp.next();
					}


				} catch (XmlPullParserException e) {
					Logs.error(className, "doInBackground", "loadFromFile catch exeption: " + e.toString());
					return "File load failed" + "\n" + e.toString();
				} catch (IOException e) {
					Logs.error(className, "doInBackground", "loadFromFile catch exeption: " + e.toString());
					return "File load failed" + "\n" + e.toString();
				} finally {
					// Closes both the reader and the underlying stream, ignoring close errors.
					if (br != null) {
						try {
							br.close();
						} catch (IOException ignore) {
						}
					}
					if (fs != null) {
						try {
							fs.close();
						} catch (IOException ignore) {
						}
					}
				}
			} catch (IOException e) {
				Logs.error(className, "doInBackground", "loadFromFile catch exeption: " + e.toString());
				return "File load failed" + "\n" + e.toString();
			}

			Logs.debug(className, "doInBackground", "loadFromFile finish, setting serial number");

			// Null signals success to onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Logs.info(className, "onPostExecute", "result : " + result);

			// Sent for success and failure alike; the result is only logged, so receivers cannot
			// tell the outcome from this intent.
			Intent broadcastIntent = new Intent("com.obvaren.gespage.app.ACTION_SEND_DALP_FILE_PARSED");
			mContext.sendBroadcast(broadcastIntent);


		}
	}

}
