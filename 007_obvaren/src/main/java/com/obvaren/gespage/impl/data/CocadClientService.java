package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.impl.tools.OGespageContainerFactory;
import com.obvaren.gespage.log.Logs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Client of the server's CoCaD web services (plain-Java, synchronous counterpart of the Android
 * app's CocadClientService, with the calls the Xlet makes). Each call answers the parsed JSON
 * map; its "ret_code" is "500" when the server can't be reached or its answer can't be read.
 * The device is known to the server by a token, asked for (dev_token) with the device's serial
 * number before the first call, the device being registered first when the server doesn't know it.
 */
public class CocadClientService {

	private String className = this.getClass().getSimpleName();

	public final static String PROD_NAME = "xlet";
	public final static String COMMONS_PATH = "pserver/rs/cocad";
	private static final String CREDENTIAL_ID = PROD_NAME;
	private static final String CREDENTIAL_SECRET = "YOUR_COCAD_CREDENTIAL_SECRET";
	/**
	 * An empty token means none is held, so the next request asks dev_token for one before making
	 * its own call.
	 */
	private String devToken = "";
	private boolean isSsl;
	private String DEV_ID = "";
	private String SERVER = "", HTTP = "http://", PORT = "7180";

	public void setDeviceID(final String deviceID) {
		this.DEV_ID = deviceID;
	}

	public String getServer() {
		return SERVER;
	}

	public String getPort() {
		return PORT;
	}

	public void setServer(final String server) {
		// A token from the old server would not be known to the new one, so clearing it forces a
		// fresh dev_token on the next request.
		devToken = "";
		SERVER = server;
	}

	public void setPort(final String port) {
		PORT = port;
	}

	public void setHttp(final String http) {
		HTTP = http;
	}

	public boolean isIsSsl() {
		return isSsl;
	}

	public void setIsSsl(boolean isSsl) {
		this.isSsl = isSsl;
	}

	/**
	 * Authenticates a user: loginType keypad_up (username and password), keypad_u (username),
	 * keypad_p (print code as password) or card (card id).
	 */
	public Map authenticate(String loginType, String username, String password, String cardId) {
		JSONObject content = new JSONObject();
		content.put("login_type", loginType);
		// Null arguments are left out of the JSON rather than sent as null values.
		if (username != null) {
			content.put("username", username);
		}
		if (password != null) {
			content.put("password", password);
		}
		if (cardId != null) {
			content.put("cardid", cardId);
		}
		// The authentication call carries the device token but no user token.
		return request("POST", "authentication", content.toJSONString());
	}

	/**
	 * Opens the copy session of the logged-in user: prices and credit.
	 */
	public Map openCopySession() {
		return request("PUT", "copy_session/" + token(), "{\"acc\":\"\",\"counters\":[]}");
	}

	/**
	 * Reports the copies made so far in the session.
	 */
	public String copyStatus() {
		return retCode(request("PUT", "copy_status/" + token(), copyBody()));
	}

	/**
	 * Ends the copy session, reporting its copies and debit.
	 */
	public String endCopySession() {
		return retCode(request("PUT", "end_copy_session/" + token(), copyBody()));
	}

	public Map getJobList() {
		// The body is null, so call opens no output stream for this GET.
		return request("GET", "joblist/" + token(), null);
	}

	public String releaseJob(String jobId) {
		return retCode(request("PUT", "release_job/" + token() + "/" + jobId, "{\"acc\":\"\",\"options\":[]}"));
	}

	/**
	 * Tells the server the device is alive.
	 */
	public String status() {
		return retCode(request("PUT", "status", "{\"status\":\"ok\",\"desc\":\"\"}"));
	}

	private String token() {
		return DataAccessCenter.getInstance().getGpUser().getUserToken();
	}

	private String copyBody() {
		DataAccessCenter dac = DataAccessCenter.getInstance();
		// Counters are sent only when the session had copies. Both a false hadCopy and an empty
		// counter text become an empty list "[]".
		String counters = dac.getGpUser().isHadCopy() ? dac.getCopy().getCounterInJSON() : "";
		return "{\"account_debit\":\"" + dac.getCopy().getCostCopiesInJSON() + "\",\"card_debit\":\"0\",\"acc\":\"\",\"counters\":"
				+ ("".equals(counters) ? "[]" : counters) + "}";
	}

	/**
	 * Never null here, because call always puts a ret_code. A non-string value comes back as its
	 * text.
	 */
	private static String retCode(Map result) {
		return String.valueOf(result.get("ret_code"));
	}

	private Map request(String method, String service, String body) {
		// If the device is unknown (404), it is registered and the token asked for once more. If
		// that still isn't 200, devToken stays empty, the call below goes out with "dev=" empty,
		// and the next request tries again.
		if ("".equals(devToken)) {
			String credential = "{\"id\":\"" + CREDENTIAL_ID + "\",\"secret\":\"" + CREDENTIAL_SECRET + "\"}";
			Map answer = call("POST", "dev_token/" + PROD_NAME + "/" + DEV_ID, credential, DEV_ID);
			if ("404".equals(answer.get("ret_code"))) {
				call("PUT", "register", "{}", DEV_ID);
				answer = call("POST", "dev_token/" + PROD_NAME + "/" + DEV_ID, credential, DEV_ID);
			}
			if ("200".equals(answer.get("ret_code"))) {
				devToken = (String) answer.get("dev");
			}
		}
		Map result = call(method, service, body, devToken);
		// A 490 answer clears the token so the next request fetches a new one. This call is not
		// retried, and the 490 result is returned as it is.
		if ("490".equals(result.get("ret_code"))) {
			devToken = "";
		}
		return result;
	}

	private Map call(String method, String service, String body, String dev) {
		String url = HTTP + SERVER + ":" + PORT + "/" + COMMONS_PATH + "/" + service + "?dev=" + dev + "&prod=" + PROD_NAME;
		Logs.info(className, "request", method + " " + url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				// UTF-8 here matches the charset declared in Content-Type.
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// For statuses of 400 and above the error stream is read, so a JSON error body from
			// the server is still parsed.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			Map result = (Map) new JSONParser().parse(new InputStreamReader(in, "UTF-8"), new OGespageContainerFactory());
			in.close();
			// A ret_code in the body wins. The HTTP status is filled in only when it is missing,
			// as a string so the "200"/"404"/"490" comparisons match.
			if (!result.containsKey("ret_code")) {
				result.put("ret_code", String.valueOf(connection.getResponseCode()));
			}
			return result;
		} catch (Exception e) {
			Logs.error(className, "request", service + ": " + e);
			Map result = new HashMap();
			result.put("ret_code", "500");
			return result;
		}
	}
}
