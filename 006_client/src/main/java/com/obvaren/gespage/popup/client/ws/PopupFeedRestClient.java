/*
 * Jersey client for the popup feed. The constructor builds one Client aimed at the feed path, and
 * getNotif fetches a notification for a token. That Client is shared state: each getNotif resets
 * its read timeout from the reply, so the next call waits as long as the server last asked.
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

import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MediaType;

public class PopupFeedRestClient {
	private static final String SERVER_RELATIVE_PATH = "/pserver/popupfeed";
	private WebResource webResource;
	private Client client;

	/**
	 * timeout is in milliseconds, as Jersey expects, and serves as both connect and read timeout
	 * until the first getNotif replaces the read timeout.
	 */
	public PopupFeedRestClient(PopupServerConnection connection, Integer timeout) {
		ClientConfig config = new DefaultClientConfig();
		boolean serverSSL = connection.serverSSL;
		// SSL setup errors are logged and rethrown unchecked, so construction fails instead of
		// going on without HTTPS settings.
		if (serverSSL) {
			try {
				HostnameVerifier hv = PopupUtils.getHostnameVerifier();
				SSLContext ctx = PopupUtils.getSSLContext();
				config.getProperties().put(
						HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
						new HTTPSProperties(hv, ctx));
			} catch (Exception e) {
				PopupLogger.logMessage(Level.WARNING, "ERROR GPOPUP_00008", e);
				throw new RuntimeException("[GespagePopup] SSL setup failed", e);
			}
		}
		client = Client.create(config);
		client.setConnectTimeout(timeout);
		client.setReadTimeout(timeout);
		String connexion_uri = computeRestURI(connection.serverIP, serverSSL,
				(serverSSL ? connection.serverPortSSL : connection.serverPort));
		webResource = client.resource(connexion_uri);
	}

	public ResPopup_Notification getNotif(String popup_token)
			throws UniformInterfaceException {
		if (popup_token == null)
			throw new RuntimeException("[GespagePopup] Empty popup_token");
		ResPopup_Notification notif = webResource.path("notif")
				.queryParam("token", popup_token)
				.accept(MediaType.APPLICATION_JSON)
				.get(ResPopup_Notification.class);
		// The reply's timeout is multiplied by 1000 to get milliseconds, so 60 becomes 60000. This
		// changes the Client itself and holds for every later request.
		client.setReadTimeout(notif.timeout * 1000);
		return notif;
	}

	private String computeRestURI(String serverIP, Boolean serverSSL,
			Integer serverPort) {
		String URI;
		if (serverSSL.booleanValue())
			URI = "https://";
		else
			URI = "http://";
		URI = URI + serverIP + ":" + serverPort + PopupFeedRestClient.SERVER_RELATIVE_PATH;
		return URI;
	}
}
