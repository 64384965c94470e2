/*
 * Jersey client for the popup REST service. The constructor builds one Client and WebResource
 * rooted at the popup path. Each method appends a sub-path, usually adds the token query
 * parameter, and sends or reads a JSON body. Every method except putRegister rejects a null token
 * before any request. Jersey raises UniformInterfaceException for error statuses, but
 * putReleaseJoblist and putReevaluateJobs catch every failure and return null or an empty result
 * instead.
 */
package com.obvaren.gespage.popup.client.ws;

import com.obvaren.gespage.popup.client.core.PopupLogger;
import com.obvaren.gespage.popup.client.core.PopupServerConnection;
import com.obvaren.gespage.popup.client.core.PopupUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

public class PopupRestClient {
	private static final String SERVER_RELATIVE_PATH = "/pserver/rs/popup";
	/**
	 * Equals 30000 ms, used as both connect and read timeout for every request.
	 */
	private static final int REST_CLIENT_TIMEOUT = 30 * 1000;  // Timeout

	private WebResource webResource;
	private Client client;

	/**
	 * Picks HTTPS and serverPortSSL when the connection asks for SSL, and plain HTTP and
	 * serverPort otherwise. SSL setup failures are logged and rethrown unchecked, so construction
	 * fails.
	 */
	public PopupRestClient(PopupServerConnection connection) {
		ClientConfig config = new DefaultClientConfig();
		boolean serverSSL = connection.serverSSL;
		if (serverSSL) {
			try {
				HostnameVerifier hv = PopupUtils.getHostnameVerifier();
				SSLContext ctx = PopupUtils.getSSLContext();
				config.getProperties().put(
						HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
						new HTTPSProperties(hv, ctx));
			} catch (Exception e) {
				PopupLogger.logMessage(Level.WARNING, "ERROR GPOPUP_00011", e);
				throw new RuntimeException("[GespagePopup] Unable to set up secure connection", e);
			}
		}
		client = Client.create(config);
		client.setConnectTimeout(REST_CLIENT_TIMEOUT);
		client.setReadTimeout(REST_CLIENT_TIMEOUT);
		String connexion_uri = computeRestURI(connection.serverIP, serverSSL,
				(serverSSL ? connection.serverPortSSL : connection.serverPort));
		webResource = client.resource(connexion_uri);
	}

	/*
	 * PUT Register
	 */
	public ResPopup_Context putRegister(ReqPopup_Context context)
			throws UniformInterfaceException {
		// The only call sent without a token; its reply type, ResPopup_Context, has a token field.
		return webResource.path("register")
				.accept(MediaType.APPLICATION_JSON)
				.put(ResPopup_Context.class, context);
	}

	/*
	 * PUT Context
	 */
	public ResPopup_Context putContext(String popup_token,
			ReqPopup_Context context) throws UniformInterfaceException {
		// A null token fails locally with an unchecked exception, while an empty string is sent as
		// it is.
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		return webResource.path("context").queryParam("token", popup_token)
				.accept(MediaType.APPLICATION_JSON)
				.put(ResPopup_Context.class, context);
	}

	
	/*
	 * GET Events
	 */
	public ResPopup_Events getEvents(String popup_token)
			throws UniformInterfaceException {
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		// A GET with no body; the events list in the reply is null when the server sends none.
		return webResource.path("events")
				.queryParam("token", popup_token)
				.accept(MediaType.APPLICATION_JSON)
				.get(ResPopup_Events.class);
	}

	/*
	 * GET Params
	 */
	public ResPopup_Params getParams(String popup_token)
			throws UniformInterfaceException {
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		return webResource.path("params")
				.queryParam("token", popup_token)
				.accept(MediaType.APPLICATION_JSON)
				.get(ResPopup_Params.class);
	}

	
	/*
	 * POST Authent
	 */
	public ResPopup_RetCode postAuthent(String popup_token,
			ReqPopup_Authent auth) throws UniformInterfaceException {
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		return webResource.path("authentication")
				.queryParam("token", popup_token)
				.accept(MediaType.APPLICATION_JSON)
				.post(ResPopup_RetCode.class, auth);
	}

	/*
	 * POST account
	 */
	public ResPopup_RetCode postAccount(String popup_token,
			ReqPopup_Account account)
			throws UniformInterfaceException {
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		return webResource.path("account")
				.queryParam("token", popup_token)
				.accept(MediaType.APPLICATION_JSON)
				.post(ResPopup_RetCode.class, account);
	}

	/*
	 * GET acc_codes
	 */
	public ResPopup_AccCodes getAccCodes(String popup_token, Integer limit,
			Integer offset, String start_str, String search_str)
			throws UniformInterfaceException {
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		// Only token is always sent; the rest are added only when non-zero or non-empty. For
		// example, limit 20, offset 0, start empty and search "ab" send token, limit=20 and
		// search=ab.
		MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
		queryParams.add("token", popup_token);
		// Any error while adding parameters is printed to standard error, and the request still
		// goes out with the parameters added so far.
		try {
			// Compares the unboxed value, so a limit of zero means the parameter is left out.
			if (limit != 0)
				queryParams.add("limit", limit.toString());
			if (offset != 0)
				queryParams.add("offset", offset.toString());
			if ((start_str != null) && (!start_str.isEmpty()))
				queryParams.add("start", start_str);
			if ((search_str != null) && (!search_str.isEmpty()))
				queryParams.add("search", search_str);
		} catch (Throwable th) {
			th.printStackTrace(System.err);
		}
		return webResource.path("acc_codes").queryParams(queryParams)
				.accept(MediaType.APPLICATION_JSON)
				.get(ResPopup_AccCodes.class);
	}

	// PUT Release Job List
	public ResPopup_RetCode putReleaseJoblist(String popup_token,
			ReqPopup_ReleaseJobList req) throws UniformInterfaceException {
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		// Stays null if the request throws, so callers must check for null rather than expect an
		// exception.
		ResPopup_RetCode retCode = null;
		try {
			retCode = webResource.path("release_job_list")
					.queryParam("token", popup_token)
					.accept(MediaType.APPLICATION_JSON)
					.put(ResPopup_RetCode.class, req);
		} catch (Throwable th) {
			th.printStackTrace(System.err);
		}
		return retCode;
	}
	
	public ResPopup_ReevaluateJobs putReevaluateJobs(String popup_token, ReqPopup_ReevaluateJobs req) throws UniformInterfaceException {
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		// Starts as an empty reply so that a failed request returns this object instead of null;
		// the failure shows only on standard error.
		ResPopup_ReevaluateJobs r = new ResPopup_ReevaluateJobs();
		try {
			r = webResource.path("reevaluate_jobs")
					.queryParam("token", popup_token)
					.accept(MediaType.APPLICATION_JSON)
					.put(ResPopup_ReevaluateJobs.class, req);
		} catch (Throwable th) {
			th.printStackTrace(System.err);
		}
		return r;
	}

	// PUT Delete Job List
	public ResPopup_RetCode putDeleteJoblist(String popup_token,
			ReqPopup_DeleteJobList req) throws UniformInterfaceException {

		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		// Unlike the release and reevaluate calls, failures here reach the caller as exceptions.
		return webResource.path("delete_job_list")
				.queryParam("token", popup_token)
				.accept(MediaType.APPLICATION_JSON)
				.put(ResPopup_RetCode.class, req);
	}

	private String computeRestURI(String serverIP, Boolean serverSSL,
			Integer serverPort) {
		String URI;
		if (serverSSL.booleanValue())
			URI = "https://";
		else
			URI = "http://";
		URI = URI + serverIP + ":" + serverPort + PopupRestClient.SERVER_RELATIVE_PATH;
		return URI;
	}
}
