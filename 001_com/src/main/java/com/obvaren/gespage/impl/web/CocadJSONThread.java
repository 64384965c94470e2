/*
 * Sends one JSON request to a configured URL and turns the server reply, or any failure, into a
 * map whose "ret_code" entry is a decimal string. run picks the HTTPS or plain HTTP method by
 * isSsl, and both write the body, check for HTTP 200, decode the reply and classify exceptions
 * into return codes. Both methods share two singletons: they set the error text in ErrorManager
 * and clear the credential and licence flags in ETerminalSystem when the server cannot be reached
 * or answers with a non-200 status.
 */
package com.obvaren.gespage.impl.web;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.tools.JSONTools;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.manager.ErrorManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;

public class CocadJSONThread implements Runnable {
	
	private final String CLASS_NAME = getClass().getSimpleName();
	String url;
	boolean isSsl;
	String method;
	String cocadRequestName;
	CocadWebServiceName cocadWebServiceName;
	JSONObject body;
	String formatedJSON;
	
	/**
	 * Stores the arguments as given, with no checks; the request methods read only url, isSsl,
	 * method and body.
	 */
	public CocadJSONThread(String url, boolean isSsl, String method, String cocadRequestName, CocadWebServiceName cocadWebServiceName, JSONObject body, String formatedJSON) {
		this.url = url;
		this.isSsl = isSsl;
		this.method = method;
		this.cocadRequestName = cocadRequestName;
		this.cocadWebServiceName = cocadWebServiceName;
		this.body = body;
		this.formatedJSON = formatedJSON;
	}

	@Override
	public void run() { 
	    // The transport follows isSsl, not the URL scheme: an http URL with isSsl true fails at
	    // the HttpsURLConnection cast and ends in the RuntimeException branch.
	    if(this.isSsl)
	    	httpsCocadRequest();
	    else
	    	httpCocadRequest();
	}

	/**
	 * Joins the lines of the reply with their line breaks removed, decoding with the platform
	 * default charset rather than the UTF-8 used for the request.
	 */
	private String readStream(InputStream is) {
	    StringBuffer buffer = null;
	    BufferedReader reader = null ;
	    
	    buffer = new StringBuffer();
	    try {
	        reader = new BufferedReader(new InputStreamReader(is)) ;
	        String line = "";
	        while ((line = reader.readLine()) != null) {
	            buffer.append(line);
	        }
	    } catch (IOException e) {
	        // On a read error, the text gathered so far is still returned, so a cut-off reply is
	        // passed on to JSONTools.decode.
	        e.printStackTrace();
	    } finally {
	         if (reader != null)
	             try {
	                 reader.close(); ;
	             } catch (IOException e) {
	                 e.printStackTrace();
	             }
	    }
	    return buffer.toString();
	}
	
	private Map httpCocadRequest(){
		Map postResponse = new HashMap<String, String>();
		ErrorManager err = ErrorManager.getInstance();
		ETerminalSystem eTerminaleSysteme = ETerminalSystem.getInstance();
		
		HttpURLConnection urlConnection = null;
		try {
			/* create a connection to url */
			URL url = new URL(this.url);
			urlConnection = (HttpURLConnection) url.openConnection();
			// A 15000 ms (15 s) connect and read limit applies to this plain HTTP path and to the
			// HTTPS path alike.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			// Headers and the method must be set before getOutputStream opens the connection,
			// because HttpURLConnection refuses them once it is connected.
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf8");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestMethod(this.method);

			/** write request into output stream **/ 
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
			wr.write(this.body.toString());
			wr.flush();
			// Closing the writer finishes the request body before getResponseCode waits for the
			// reply.
			if (wr != null)
				wr.close();
			
			// Any status other than 200, such as 404 or 500, is reported as GATEWAY_TIMEOUT and
			// clears both flags without reading the body.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				postResponse.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
				eTerminaleSysteme.setHasValidCredential(false);
				eTerminaleSysteme.setHasValidLicence(false);
				return postResponse;
			}

            /** response from cocad backEnd */
			String jsonString = readStream(urlConnection.getInputStream());
			// The decoded map replaces the local one, so the caller gets every field of the reply.
			// Its "ret_code" must be a String: a missing one makes parseInt throw
			// NumberFormatException and a non-String one gives ClassCastException. Both go to the
			// RuntimeException branch, which overwrites "ret_code" in the decoded map.
			postResponse = JSONTools.decode(jsonString);
			Integer ret_code = Integer.parseInt((String) postResponse.get("ret_code")); 
			// Only the credential flag is cleared here; the licence flag keeps its value.
			if (JSONReturnCode.INVALID_DEVICE_TOKEN.getValue() == ret_code)
				eTerminaleSysteme.setHasValidCredential(false);
			return postResponse;
		} catch (ConnectException e) {
			// This catch must come before IOException, since ConnectException is a subclass and
			// would otherwise be caught by the broader branch.
			postResponse.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
			err.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
			eTerminaleSysteme.setHasValidCredential(false);
			eTerminaleSysteme.setHasValidLicence(false);
			Logs.showConnectionErrorCause(this.CLASS_NAME + ".httpCocadRequest");
			return postResponse;
		} catch (MalformedURLException e) {
			// Both this branch and the IOException branch return INTERNAL_SERVER_ERROR and leave
			// the flags unchanged. A read timeout throws SocketTimeoutException, which is an
			// IOException rather than a ConnectException, so after 15 s with no reply the code is
			// INTERNAL_SERVER_ERROR, not GATEWAY_TIMEOUT.
			postResponse.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
			err.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
			Logs.showConnectionErrorCause(this.CLASS_NAME + ".httpCocadRequest");
		} catch (IOException e) {
			postResponse.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
			err.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
			Logs.showConnectionErrorCause(this.CLASS_NAME + ".httpCocadRequest");
		} catch (RuntimeException e) {
			// This branch catches a null body, a failed cast and a bad or missing "ret_code", and
			// treats them all like an unreachable server.
			postResponse.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
			err.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
			Logs.showConnectionErrorCause(this.CLASS_NAME + ".httpCocadRequest");
			eTerminaleSysteme.setHasValidCredential(false);
			eTerminaleSysteme.setHasValidLicence(false);			
		} finally {
			// Runs after the early returns as well, so the connection is released on every path.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return postResponse;
	}
	
	/**
	 * Same flow, timeouts and return codes as httpCocadRequest.
	 */
	private Map httpsCocadRequest() {
		Map postResponse = new HashMap<String, String>();
		ErrorManager err = ErrorManager.getInstance();
		ETerminalSystem eTerminaleSysteme = ETerminalSystem.getInstance();
		
		HttpsURLConnection urlConnection = null;
		try {
			/** create a connection to url */
			URL url = new URL(this.url);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf8");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestMethod(this.method);

			/** write request into output stream **/ 
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
			wr.write(this.body.toString());
			wr.flush();
			if (wr != null)
				wr.close();
			
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				postResponse.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
				eTerminaleSysteme.setHasValidCredential(false);
				eTerminaleSysteme.setHasValidLicence(false);
				return postResponse;
			}

            /** response from cocad backEnd */
			String jsonString = readStream(urlConnection.getInputStream());
			postResponse = JSONTools.decode(jsonString);
			Integer ret_code = Integer.parseInt((String) postResponse.get("ret_code")); 
			if (JSONReturnCode.INVALID_DEVICE_TOKEN.getValue() == ret_code)
				eTerminaleSysteme.setHasValidCredential(false);
			return postResponse;
		} catch (ConnectException e) {
			// This branch matches the plain HTTP path except that no Logs call is made here or in
			// the branches below.
			postResponse.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
			err.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
			eTerminaleSysteme.setHasValidCredential(false);
			eTerminaleSysteme.setHasValidLicence(false);
			return postResponse;
		} catch (MalformedURLException e) {
			postResponse.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
			err.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
		} catch (IOException e) {
			postResponse.put("ret_code", Integer.toString(JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()));
			err.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
		} catch (RuntimeException e) {
			postResponse.put("ret_code", Integer.toString(JSONReturnCode.GATEWAY_TIMEOUT.getValue()));
			err.setErrorText(GespageApplication.getmApplicationContext().getResources().getString(R.string.serverUnreachable));
			eTerminaleSysteme.setHasValidCredential(false);
			eTerminaleSysteme.setHasValidLicence(false);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Reached only after the MalformedURLException, IOException or RuntimeException branches,
		// since every other path returns earlier.
		return postResponse;
	}
}
