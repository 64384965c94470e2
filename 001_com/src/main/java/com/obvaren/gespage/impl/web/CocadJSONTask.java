/*
 * Sends one request to a web service over HTTP or HTTPS on an AsyncTask worker thread, decodes the
 * JSON reply into a map, and passes that map to a listener one second later through
 * ScheduledExecutorManager. Callers pass a positional Object array: URL, ssl flag, method,
 * command, event, JSON body, preformatted JSON string, listener, and an extra value used only by
 * some commands. Whichever request method runs stores the event and listener in fields that
 * onPostExecute reads afterwards. For the advance-scan upload event, the body is a binary stream
 * sent in 1024-byte chunks, after which the scanned file and its folders are deleted.
 */
package com.obvaren.gespage.impl.web;

import android.os.AsyncTask;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.data.AdvScanCenter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.tools.JSONTools;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.ScheduledExecutorManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;

/**
 * The raw Map returned by doInBackground on the worker thread is what AsyncTask later hands to
 * onPostExecute.
 */
public class CocadJSONTask extends AsyncTask<Object, Integer, Map> {

   // private class variable with "this" class's name for use for logging purpose
   private String className = this.getClass().getSimpleName();

   /**
    * Set from params[4] only after the URL parses, so a MalformedURLException leaves it at its
    * earlier value, which is null for a new task.
    */
   private CocadWebServiceName event;
   /**
    * Taken from params[7] at the same point as event; onPostExecute copies it before scheduling
    * the callback.
    */
   private ICocadWebService listener;

   /**
    * JSON key whose value hidePassword masks in logged request bodies.
    */
   public static final String PASSWORD = "password";


   /**
    * params[1] must be a non-null Boolean; unboxing null throws NullPointerException before any
    * request is made.
    */
   protected Map doInBackground(Object... params) {
      String strMethodSignature = "#" + "doInBackground";
      Logs.debug(className, "doInBackground", strMethodSignature);
      return ((boolean) params[1])? httpsCocadRequest(params): httpCocadRequest(params);
   }

   /**
    * A null map skips both the callback and super.onPostExecute, but neither request method ever
    * returns null.
    */
   protected void onPostExecute(final Map map) {
      String strMethodSignature = "#" + "onPostExecute";
      Logs.debug(className, "onPostExecute", strMethodSignature);
      ScheduledExecutorManager scheduledExecutorManager = ScheduledExecutorManager.getInstance();
      // A final local is needed so the anonymous Runnable can reach the listener; it holds the
      // value seen when onPostExecute ran.
      final ICocadWebService listenerForScheduledExecutorService = this.listener;
      Logs.info(className, "onPostExecute", "map: "+ map);
      if (map != null) {
         Logs.debug(className, "onPostExecute", "map size: " + map.size());
         scheduledExecutorManager.startScheduledExecutor(new Runnable() {
            public void run() {
               // The log line and the catch block read the listener field directly, not the
               // captured copy.
               Logs.info(className, "startSchedulexExecutor", "starting fire event: " + listener + " event: " + event);
               if (listenerForScheduledExecutorService != null) {
                  try {
                     Logs.debug(className, "startSchedulexExecutor", "listenerForScheduledExecutorService != null, event will be fired");
                     listenerForScheduledExecutorService.fireEvent(event, map);
                     Logs.debug(className, "startSchedulexExecutor", "listenerForScheduledExecutorService != null, event was fired");
                  } catch (Exception e) {
                     e.printStackTrace();
                     Logs.error(className, "startSchedulexExecutor", "listenerForScheduledExecutorService != null, EXCEPTIONNNNNNNNNNNNNNNNNNNNN !!!!!!!!!!!!" + e.getMessage() + e.getMessage());
                     // If fireEvent throws and the listener is an ETerminalSystem, the same event
                     // and map are fired once more; an exception from this second call is not
                     // caught here.
                     if(listener instanceof ETerminalSystem){
                        Logs.error(className, "startSchedulexExecutor", "ETerminalSystem -  start firing event manually");
                        ((ETerminalSystem)listener).fireEvent(event, map);
                        Logs.error(className, "startSchedulexExecutor", "ETerminalSystem -  end firing event manually");
                     }
                  }
               } else {
                  Logs.error(className, "startSchedulexExecutor", "listenerForScheduledExecutorService is null, event wont be sent");
               }
            }
         }, 1, TimeUnit.SECONDS);
         // Placed inside the null check, so the superclass hook only runs for a non-null map.
         super.onPostExecute(map);
      }
   }

   /**
    * Lines are joined without separators, so a reply of "a" newline "b" becomes "ab", which JSON
    * parsing tolerates. On IOException, the text read so far is returned. Closing the reader in
    * finally also closes the connection's input stream.
    */
   private String readStream(InputStream stream) {
      String strMethodSignature = "#" + "readStream";
      Logs.debug(className, "readStream", strMethodSignature);
      StringBuffer b = new StringBuffer();
      BufferedReader reader = null;
      try {
         reader = new BufferedReader(new InputStreamReader(stream));
         String line = "";
         while ((line = reader.readLine()) != null) {
            b.append(line);
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      return b.toString();
   }

   /**
    * Returns a map that is never null, either the decoded reply or a map holding an error
    * "ret_code". params[8] is read only for the register, releaseJob and deleteJob commands.
    */
   private Map httpCocadRequest(Object... params) {
      Map map = new HashMap();
      ErrorManager errMgr = ErrorManager.getInstance();
      ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
      // Read before the try so every catch block can log the command; a wrong type here is thrown
      // out of the method uncaught.
      String command = (String) params[3];
      HttpURLConnection urlConnection = null;
      boolean advancescan = false;
      try {
         URL url = new URL((String) params[0]);
         boolean ssl = (boolean) params[1];
         String method = (String) params[2];
         event = (CocadWebServiceName) params[4];
         JSONObject body = (JSONObject) params[5];
         String jsonRequest = (String) params[6];
         listener = (ICocadWebService) params[7];
         // Computed from the original body before any substitution, so it stays null when no body
         // was given.
         String bodyString = hidePassword(body);
         Logs.info(className, "httpCocadRequest", "ssl: "+ ssl+" method: "+method+" event: "+event+" body: "+bodyString+" json: "+jsonRequest);
         urlConnection = (HttpURLConnection)url.openConnection();
         // The upload writes its whole payload inside processScanBinaryData. The advancescan flag
         // then makes the method skip all JSON setup and writing and go straight to reading the
         // response code.
         if(CocadWebServiceName.UPLOAD_ADVANCE_SCAN.equals(event)){
            advancescan = true;
            processScanBinaryData(urlConnection);
         }
         if(!method.equals("GET")){
            if(!advancescan){
               // Only non-GET JSON requests on this plain HTTP path get a 15-second connect
               // timeout; the HTTPS path sets none.
               urlConnection.setConnectTimeout(15000);
               urlConnection.setDoInput(true);
               urlConnection.setDoOutput(true);
               urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf8");
            }
         }
         if(!advancescan) {
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod(method);
         }
         OutputStreamWriter wr = null;
         // A preformatted JSON string takes precedence; the else-if below only runs when no such
         // string is given.
         if(jsonRequest != null && !advancescan) {
            Logs.info(className, command, "By formated JSON"+ "- body == "+jsonRequest);
            wr = new OutputStreamWriter(urlConnection.getOutputStream(),"UTF-8");
            wr.write(jsonRequest);
            wr.flush();
         }
         else if(body == null && !advancescan) {
            Logs.info(className, "httpCocadRequest", command+" \t body == null"+ " then instanciate a new JSONObject");
            // instanciate JSONObject for requests that do not send any parameter
            body = new JSONObject();
         }
         // doOutput and doInput are set true above only for non-GET methods, so a GET request
         // sends no body here.
         if(body != null && urlConnection.getDoOutput() && urlConnection.getDoInput()&& !advancescan) {
            Logs.info(className, command, "request body == "+bodyString);
            wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
            wr.write(body.toString());
            wr.flush();
         }

         // Closing the writer finishes the request body before getResponseCode sends the request
         // and waits for the reply.
         if(wr != null){
            wr.close();
         }
         int responseCode = urlConnection.getResponseCode();
         // Only a 200 response is decoded; any other code is treated as a failure.
         if(responseCode == HttpURLConnection.HTTP_OK) {
            String value = readStream(urlConnection.getInputStream());
            Logs.debug(className, command, "body: " + value);
            // Transform output into map
            map = JSONTools.decode(value);
            boolean isRegisterCommand = "register".equals(command);
            if(isRegisterCommand){
               // params[8] must be a Boolean for "register" and a String for releaseJob or
               // deleteJob; it is copied into the reply map so the listener receives it with the
               // reply.
               map.put("register_dev_token", (boolean)params[8]);
            }
            else if("releaseJob".equals(command) || "deleteJob".equals(command)){
               map.put("delete_job_release_job", (String)params[8]);
            }
            Logs.info(className, command, "ret_code: " + map.get("ret_code"));

           // "ret_code" must be present as a String. A missing key makes parseInt(null) throw
           // NumberFormatException, and an Integer value throws ClassCastException. Both reach the
           // RuntimeException handler, which overwrites ret_code with GATEWAY_TIMEOUT in the
           // already-decoded map and clears both flags.
           int returnCode = Integer.parseInt((String) map.get("ret_code"));
           if ((JSONReturnCode.INVALID_DEVICE_TOKEN.getValue() == returnCode)) {
              eTerminalSystem.setHasValidCredential(false);
           }
         }else {
            // On this HTTP path the map is returned with no "ret_code" entry; only the two flags
            // record the failure.
            Logs.error(className, command, " Http request error code: " + responseCode+ " for COCAD query " + command);
            eTerminalSystem.setHasValidCredential(false);
            eTerminalSystem.setHasValidLicence(false);
         }

      } catch (java.net.ConnectException e) {
         map.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
         errMgr.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
         Logs.error(className, command, "ConnectException: " + e.getMessage());
         Logs.showConnectionErrorCause(className+".httpCocadRequest");
         eTerminalSystem.setHasValidCredential(false);
         eTerminalSystem.setHasValidLicence(false);
      } catch (MalformedURLException e) {
         map.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
         errMgr.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
         Logs.error(className, command, "MalformedURLException: " + e.getMessage());
      }catch (IOException e) {
         map.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
         errMgr.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
         Logs.showConnectionErrorCause(className+".httpCocadRequest");
         Logs.error(className, "httpCocadRequest."+command , "IOException: " + e.getMessage());
      } catch (RuntimeException e) {
         map.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
         errMgr.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
         Logs.error(className, command, "RuntimeException: " + e.getMessage());
         Logs.showConnectionErrorCause(className+".httpCocadRequest");
         eTerminalSystem.setHasValidCredential(false);
         eTerminalSystem.setHasValidLicence(false);
      }
      finally {
         if(urlConnection != null) {
            urlConnection.disconnect();
         }
         // Runs on every outcome, and also for requests that were not scans, so the scan-running
         // flag always ends up false.
         announceScanEnd();
      }
      return map;
   }

   private void announceScanEnd() {
      AdvScanCenter advScanCenter = DataAccessCenter.getInstance().getAdvScanCenter();
      advScanCenter.setScanRunning(false);
   }

   /**
    * Must run before the connection is opened, because the method, chunked streaming mode and
    * headers can't be changed after connecting. Any IOException from reading, writing or
    * connecting propagates to the caller's handlers.
    */
   protected void processScanBinaryData(HttpURLConnection urlConnection) throws IOException {
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");

      int chunkLen = 1024;
      urlConnection.setChunkedStreamingMode(chunkLen);

      DataAccessCenter dac = DataAccessCenter.getInstance();
      AdvScanCenter advScanCenter = dac.getAdvScanCenter();
      DevParam devParam = dac.getDevParam();

      InputStream data = advScanCenter.getBinaryDataSource();
      OutputStream buf = null;
      int bytesRead = 0;
      byte[] chunk = null;

      Logs.debug(className, "processScanBinaryData", "We want to send binary data "+data+" to target "+urlConnection);
      // A null stream is only logged; the read below then throws NullPointerException, which the
      // caller's RuntimeException handler reports as GATEWAY_TIMEOUT.
      if(data == null)
         Logs.error(className, "processScanBinaryData" , "data = null. Nothing to send...");

      urlConnection.setRequestProperty("Connection", "Keep-Alive");
      urlConnection.setRequestProperty("Content-Type", "multipart/form-data;");

      boolean doOP = urlConnection.getDoOutput();
      boolean doIP = urlConnection.getDoInput();
      // Both flags are set at the top of this method, so this branch is always taken.
      if ((doOP && doIP)){
         String fileExt = devParam.getScanUploadfileExtension();
         Logs.debug(className, "processScanBinaryData", "we shall send file "+ fileExt+ " behind stream "+ data);

         chunk = new byte[chunkLen];
         buf = urlConnection.getOutputStream();

         // Reads up to 1024 bytes per pass and writes only the bytes actually read, stopping once
         // read returns -1. For a 2500-byte stream, the passes read 1024, 1024, 452 and then -1,
         // giving three writes and four flushes.
         do{
            bytesRead = data.read(chunk);
            // Logs the buffer size, which is always 1024, not the number of bytes read.
            Logs.debug(className, "processScanBinaryData", "We read an array of "+chunk.length+" bytes. ");
            if (bytesRead > 0) {
               buf.write(chunk, 0, bytesRead);
            }
            buf.flush();
         } while (bytesRead > -1);
      }

      File scannedFile = advScanCenter.getScannedFile();

      // Closing the source stream before cleanUp lets the scanned file be deleted.
      try {
         data.close();
      } catch (IOException e) {
         Logs.error(className, "processScanBinaryData" , "unable to close input stream on "+scannedFile);
      }

      // Throwable is caught so that a failed deletion, including a NullPointerException for a file
      // with no parent folders, never aborts the upload. The finally block clears the scan-running
      // flag either way.
      try{
         cleanUp(scannedFile);
      }
      catch(Throwable throwable){
         Logs.error(className, "processScanBinaryData" , "unable to delete "+scannedFile+ " and its jobId-named folder. ");
      }
      finally {
         advScanCenter.setScanRunning(false);
      }
   }

   /**
    * Deletes the file first so that its folder can be empty. File.delete removes a directory only
    * when it is empty, so either folder stays if it still holds other entries; results are only
    * logged.
    */
   private void cleanUp(File scannedFile) {
      if(scannedFile != null){

         File folderToDelete = scannedFile.getParentFile();
         File superFolder = folderToDelete.getParentFile();
         boolean scannedFileDeleted = scannedFile.delete();

         Logs.debug(className, "cleanUp", "File "+scannedFile+ " deleted? "+scannedFileDeleted);
         boolean folderDeleted = folderToDelete.delete();
         Logs.debug(className, "cleanUp", "Folder "+folderToDelete+ " deleted? "+folderDeleted);
         boolean superFolderDeleted = superFolder.delete();
         Logs.debug(className, "cleanUp", "Folder "+superFolder+ " deleted? "+superFolderDeleted);
      }
   }

   /**
    * Follows the same steps as httpCocadRequest, with these differences: no connect timeout, a
    * GATEWAY_TIMEOUT ret_code on non-200 replies, and no showConnectionErrorCause calls. Casting
    * an http URL's connection to HttpsURLConnection throws ClassCastException, which ends in the
    * RuntimeException handler.
    */
   private Map httpsCocadRequest(Object... params) {
      Map map = new HashMap();
      ErrorManager errMgr = ErrorManager.getInstance();
      ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
      String command = (String) params[3];
      HttpsURLConnection urlConnection = null;
      boolean advancescan = false;
      try {
         URL url = new URL( (String) params[0]);
         boolean ssl = (boolean) params[1];
         String method = (String) params[2];
         event = (CocadWebServiceName) params[4];
         JSONObject body = (JSONObject) params[5];
         String jsonRequest  = (String) params[6];
         listener = (ICocadWebService) params[7];
         String bodyString = hidePassword(body);
         Logs.info(className, "httpsCocadRequest", "ssl: "+ ssl+" method: "+method+" event: "+event+" body: "+bodyString+" json: "+jsonRequest);
         urlConnection = (HttpsURLConnection)url.openConnection();
         if(CocadWebServiceName.UPLOAD_ADVANCE_SCAN.equals(event)){
            advancescan = true;
            processScanBinaryData(urlConnection);
         }
         if (!method.equals("GET")){
            if(!advancescan){
               urlConnection.setDoInput(true);
               urlConnection.setDoOutput(true);
               urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf8");
            }

         }
         if(!advancescan){
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod(method);
         }
         OutputStreamWriter wr = null;
         if(jsonRequest != null && !advancescan) {
            Logs.info(className, command, "By formated JSON"+ " - body == "+jsonRequest);
            wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
            wr.write(jsonRequest);
            wr.flush();
         }
         else if(body == null && !advancescan) {
            // For loadAdvscanList, the call hierarchy is only logged; the empty body is still
            // created and sent as for other commands.
            if("loadAdvscanList".equalsIgnoreCase(command)){
               Logs.debug(className, "httpsCocadRequest", command+": we don't want to erase current adv scan profiles. "+Logs.showCallHierarchy(""));
            }
            Logs.info(className, command, "body == null"+ " then instanciate a new JSONObject");
            // instanciate JSONObject for requests that do not send any parameter
            body = new JSONObject();
         }
         if(body != null && urlConnection.getDoOutput() && urlConnection.getDoInput() && !advancescan) {
            Logs.info(className, command, "sending request - bodyToDisplay == "+bodyString);
            wr = new OutputStreamWriter(urlConnection.getOutputStream(),"UTF-8");
            wr.write(body.toString());
            wr.flush();
         }
         if(wr != null){
            wr.close();
         }
         int responseCode = urlConnection.getResponseCode();
         if(responseCode == HttpURLConnection.HTTP_OK) {

            String value = readStream(urlConnection.getInputStream());
            // The reply body is logged only in debug mode, unlike the HTTP path.
            if(Logs.isDebugMode())
            Logs.info(className, command, "body: " + value);
            // Transform output into map
            map = JSONTools.decode(value);
            boolean isRegisterCommand = "register".equals(command);
            if(isRegisterCommand){
               map.put("register_dev_token", (boolean)params[8]);
            }
            else if("releaseJob".equals(command) || "deleteJob".equals(command)){
               map.put("delete_job_release_job", (String)params[8]);
            }
            Logs.info(className, command, "ret_code: " + map.get("ret_code"));
            int ret_code = Integer.parseInt((String) map.get("ret_code"));
            if (((JSONReturnCode.INVALID_DEVICE_TOKEN.getValue() == ret_code))) {
               eTerminalSystem.setHasValidCredential(false);
            }

         } else {
            // Unlike the HTTP path, a non-200 reply here yields a map with ret_code set to
            // GATEWAY_TIMEOUT.
            map.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
            Logs.info(className, command, " Http request error code: " + responseCode);
            eTerminalSystem.setHasValidCredential(false);
            eTerminalSystem.setHasValidLicence(false);
         }
      } catch (java.net.ConnectException e) {
         map.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
         errMgr.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
         Logs.error(className, command, "ConnectException: " + e.getMessage());
         eTerminalSystem.setHasValidCredential(false);
         eTerminalSystem.setHasValidLicence(false);
      } catch (MalformedURLException e) {
         map.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
         errMgr.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
         Logs.error(className, command, "MalformedURLException: " + e.getMessage());
      }catch (IOException e) {
         map.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
         errMgr.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
         Logs.error(className, "httpsCocadRequest."+command , "IOException: " + e.getMessage());
      }catch (RuntimeException e) {
         map.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
         errMgr.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
         Logs.error(className, command, "RuntimeException: " + e.getMessage());
         eTerminalSystem.setHasValidCredential(false);
         eTerminalSystem.setHasValidLicence(false);
      }
      finally {
         if (urlConnection != null) {
            urlConnection.disconnect();
         }
         announceScanEnd();
      }
      return map;
   }



   /**
    * Returns the event of the request this task ran, or null if no request has stored one yet.
    */
   public CocadWebServiceName getEvent() {
      return event;
   }

   /**
    * Returns the body's JSON text with every occurrence of the password value replaced by the same
    * number of asterisks. For example, a password "abc" becomes "***", and the same characters are
    * masked wherever they appear in other fields. A non-String password value throws
    * ClassCastException, which the request methods catch as a RuntimeException.
    */
   private String hidePassword(JSONObject body) {
      String ret = body == null ? null : body.toString();
      if(body!=null && !body.isEmpty() && body.containsKey(PASSWORD)){
         Logs.info(className, "hidePassword", " hiding password value");
         String passwordToHide = (String)body.get(PASSWORD);
         if(passwordToHide!=null){
            String hiddenSting = "";
            for(int i =0; i< passwordToHide.length(); i++)
               hiddenSting += "*";
            ret = ret.replace(passwordToHide, hiddenSting);
         }
      }
      return ret;

   }

   /**
    * Shows only the listener and event, which are null until a request method has stored them.
    */
   @Override
   public String toString() {
      return "CocadJSONTask{"
              + " listener=" + listener
              + ", event=" + event
              + "}";
   }
}
