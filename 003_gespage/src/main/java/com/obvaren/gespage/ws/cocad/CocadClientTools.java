/*
 * Sends HTTP requests to the CoCaD server and turns the JSON replies into string maps, and
 * reshapes JSON text for CoCaD. The five-argument httpCocadRequest delegates to the six-argument
 * one with resultAsList false. That worker opens an HttpURLConnection, writes a JSON body for
 * non-GET methods, reads the reply only on HTTP 200 and decodes it with JSONTools.decode. Most
 * failures become a ret_code entry instead of an exception. formatFromJSONObjectToJSONCocad works
 * purely on strings, and the class holds no state.
 */
package com.obvaren.gespage.ws.cocad;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.ws.JSONReturnCode;
import com.obvaren.gespage.ws.JSONTools;
import com.springsource.json.writer.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * tools for CoCaD client http requests
 *
 */
public abstract class CocadClientTools {

    /**
     * http request to CoCaD
     *
     * @param cocadRequestName as CocadServiceID
     * @param url
     * @param method as GET, POST, PUT
     * @param body
     * @param formatedJson
     * @return a map of value from the request
     */
    protected Map<String, String> httpCocadRequest(String cocadRequestName, String url, String method, JSONObject body, String formatedJson) {
        // Passing false means the reply is decoded as it is, with no list entry extracted.
        return httpCocadRequest(cocadRequestName, url, method, body, formatedJson, false);
    }

    /**
     * http request to CoCaD
     *
     * @param cocadRequestName as CocadServiceID
     * @param url
     * @param method as GET, POST, PUT
     * @param body
     * @param formatedJson
     * @param resultAsList true if we want to add a list of values in the result map
     * @return a map of value from the request
     */
    protected Map<String, String> httpCocadRequest(String cocadRequestName, String url, String method, JSONObject body, String formatedJson, boolean resultAsList) {

        // On success this map is replaced by the decoded reply; on the failure paths it stays
        // empty or holds only the ret_code entry set below.
        Map<String, String> map = new HashMap<String, String>();
        int responseCode = -1;
        HttpURLConnection httpConnection = null;
        
        try {
            final URL putUrl = new URL(url);
            // the request body is not logged as it may carry credentials
            GpLogger.debug("CocadClientTools", "httpCocadRequest", method + " " + url);

            httpConnection = (HttpURLConnection) putUrl.openConnection();
            
            // Only non-GET requests enable output and declare a JSON content type; for GET, output
            // stays disabled, so the body-writing step below is skipped.
            if(!method.equals("GET")) {
            	httpConnection.setDoInput(true);
            	httpConnection.setDoOutput(true);
            	httpConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            
            httpConnection.setRequestProperty("Accept", "application/json");
            
            httpConnection.setRequestMethod(method);
            
            OutputStreamWriter wr;
            
            // The preformatted string is written first; when it is absent and body is null, an
            // empty JSONObject is substituted so that a non-GET request still carries a body.
            if (formatedJson != null) {
            	wr = new OutputStreamWriter(httpConnection.getOutputStream(), "utf-8");
            	
                wr.write(formatedJson);
                wr.flush();
            } else if (body == null) {
                body = new JSONObject();
            }

            // The body is written only when output was enabled above, which happens for every
            // method except GET.
            if(body != null && httpConnection.getDoOutput() && httpConnection.getDoInput())
            {
            	wr = new OutputStreamWriter(httpConnection.getOutputStream(), "utf-8");
            	
                wr.write(body.toString());
                wr.flush();
            }

            // getResponseCode sends the request and waits for the status line; every code but 200,
            // including 204, is mapped to GATEWAY_TIMEOUT below.
            responseCode = httpConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                final BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "utf-8"));
                String output;
                // Lines are joined without separators, so the reply's line breaks are dropped
                // before logging and decoding.
                String fullBody = "";
                while ((output = responseBuffer.readLine()) != null) {
                    if (output != null) {
                        fullBody += output;
                    }
                }
                GpLogger.debug("CocadClientTools", "httpCocadRequest", "Response body : " + fullBody);
                
                // In list mode the whole reply is still decoded, and then the raw JSON text of one
                // array is cut out and stored as a string under its key.
                if(resultAsList) {
                	map = JSONTools.decode(fullBody);
                	
                	int startIndex = 0;
                	int endIndex = -1;
                	String listKey = "";
                	
                	// The joblist key is searched first; the access key is tried only when joblist
                	// does not appear.
                	startIndex = fullBody.indexOf("\"" + GpeCocadParam.JOBLIST.getValue() + "\":");
                	
                	if(startIndex != -1) {
                		// Adding the key length plus 3 (two quotes and the colon) points just past
                		// the colon: for {"joblist":[{"a":1}],...} the match is at 1, and 1+7+3 =
                		// 11 is the index of '['.
                		startIndex = startIndex + GpeCocadParam.JOBLIST.getValue().length() + 3;
                		listKey = GpeCocadParam.JOBLIST.getValue();
                	} else {
                		startIndex = fullBody.indexOf("\"" + GpeCocadParam.USER_ACCESS.getValue() + "\":");
                		
                		if(startIndex != -1) {
                			startIndex = startIndex + GpeCocadParam.USER_ACCESS.getValue().length() + 3;
                    		listKey = GpeCocadParam.USER_ACCESS.getValue();
                		}
                	}
                	
                	// The end is the first "]," anywhere in the reply, falling back to the first
                	// "},"; the search does not start from startIndex.
                	endIndex = fullBody.indexOf("],");
                	
                	if(endIndex == -1)
                		endIndex = fullBody.indexOf("},");
                	
                	String joblist = "";
                	
                	// The substring runs to endIndex + 1 so the closing bracket is kept, giving
                	// [{"a":1}] in the example above; if either bound is missing, an empty string
                	// is stored.
                	if(startIndex != -1 && endIndex != -1)
                		joblist = fullBody.substring(startIndex, endIndex + 1);
                	
                	// When neither key was found, listKey is still the empty string, and the entry
                	// is stored under that key.
                	map.put(listKey, joblist);
                } else {
                	map = JSONTools.decode(fullBody);
                }
            } else {
                // A non-200 reply is reported as GATEWAY_TIMEOUT, so this value alone does not
                // tell it apart from a timeout.
                map.put(GpeCocadParam.RET_CODE.getValue(), JSONReturnCode.GATEWAY_TIMEOUT);
            }
        } catch (ConnectException e) {
        	// ConnectException must be caught before its superclass IOException, or Java rejects
        	// the second catch; a refused connection is reported as GATEWAY_TIMEOUT.
        	map.put(GpeCocadParam.RET_CODE.getValue(), JSONReturnCode.GATEWAY_TIMEOUT);
        } catch (IOException e) {
        	// Other I/O failures return the map as it stands, with no ret_code added; the finally
        	// block still disconnects.
        	return map;
        } catch (RuntimeException e) {
            map.put(GpeCocadParam.RET_CODE.getValue(), JSONReturnCode.GATEWAY_TIMEOUT);
        } finally {
            // disconnect runs on every path, including the early return above.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return map;
    }

    /**
     * Format a message in string format after JSON decoding when reading the message.
     *
     * @param toJsoned a JSON decoded message
     * @return the formatted JSON string
     */
    protected String formatFromJSONObjectToJSONCocad(String toJsoned) {
        String jsoned = toJsoned;
        // Undoes the escaping of quotes, apostrophes and slashes, so backslash-quote becomes a
        // plain quote.
        jsoned = StringUtils.replace(jsoned, "\\\"", "\"");
        jsoned = StringUtils.replace(jsoned, "\\'", "'");
        jsoned = StringUtils.replace(jsoned, "\\/", "/");
        // unquote the list arrays for cocad
        int index = jsoned.indexOf(":\"[");
        // Only the first :"[ is handled: the quote after the colon is dropped, so {"ids":"[1,2]"}
        // becomes {"ids":[1,2]"}.
        if (index != -1) {
            jsoned = jsoned.substring(0, index + 1) + jsoned.substring(index + 2);
        }
        index = jsoned.indexOf("]\",");
        // In the same way, only the first ]", loses its quote; this closes an array that is
        // followed by another field.
        if (index != -1) {
            jsoned = jsoned.substring(0, index + 1) + jsoned.substring(index + 2);
        }
        index = jsoned.indexOf("]\"}");
        if (index != -1) {
            // For an array that ends the object, the quote is replaced by a space, so
            // {"ids":[1,2]"} becomes {"ids":[1,2] }.
            jsoned = jsoned.substring(0, index + 1) + " " + jsoned.substring(index + 2);
        }
        return jsoned;
    }
}
