/*
 * Starts the gespage Spring context once on the XoaPlatform of the stubs package and points it at
 * a PrintServer on loopback. It then gives the tests helpers that drive the bundle the way the
 * device would. start brings up the server, writes the device and application configuration,
 * starts the bundle, cancels its status timer and makes the platform's bind calls. The other
 * helpers run access decisions and local UI pages, the login filter and logout events, draining of
 * UI events, whole quota jobs, and calls to the server's admin API that create users and jobs. All
 * state is static and shared by every test, so a test that changes it must put it back.
 */
package com.obvaren.gespage;

import com.obvaren.gespage.aa.activator.AutoSettingActivator;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.springsource.json.writer.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.servlet.Filter;

import net.xoaframework.aa.AaManager;
import net.xoaframework.app.application.Application;
import net.xoaframework.app.application.configuration.AppConfigDescriptor;
import net.xoaframework.app.application.configuration.AppConfigKind;
import net.xoaframework.app.application.configuration.AppConfiguration;
import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByRequest;
import net.xoaframework.dci.jobs.quotas.QuotaRequestCounts;
import net.xoaframework.dci.jobs.quotas.QuotaRequestResults;
import net.xoaframework.dci.jobs.quotas.QuotaSession;
import net.xoaframework.dci.print.PrintCountImpressionsPrinted;
import net.xoaframework.mfptypes.PaperSize;
import net.xoaframework.mfptypes.SimplePlex;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristic;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristicValues;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristics;
import net.xoaframework.mfptypes.media.MediaBaseCharacteristic;
import net.xoaframework.quotas.QuotaContextProvider;
import net.xoaframework.quotas.QuotaJobType;
import net.xoaframework.ui.local.definition.controller.PageDisplayController;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.AccessDecisionManager;
import org.springframework.security.AccessDeniedException;
import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.intercept.web.FilterInvocation;

import stubs.server.PrintServer;
import stubs.xoa.XoaPlatform;

/**
 * The bundle as a device runs it: its Spring context on the platform stand-in, bound as the
 * platform binds it, talking to the server stand-in on loopback. Started once: its managers are
 * singletons.
 */
final class OnDevice {
	static final XoaPlatform platform = new XoaPlatform();
	/**
	 * These are set by start and stay null until it has run.
	 */
	static PrintServer server;
	static ConfigurableApplicationContext bundle;
	static AppConfiguration config;
	static final DataAccessCenter dac = DataAccessCenter.getInstance();
	/**
	 * Numbers the users that newUser creates, so that each login is unique within the JVM.
	 */
	private static final AtomicInteger users = new AtomicInteger();

	/**
	 * The method is synchronized and guarded by bundle, so only the first call does any work;
	 * later calls, one per test, return at once. The server is started first so that its port can
	 * be written into the configuration the bundle starts with.
	 */
	static synchronized void start() throws Exception {
		if (bundle != null) {
			return;
		}
		server = PrintServer.start(null, 0);
		// The serial number the bundle registers the device under; one XoaJobsTest test switches
		// it to XOA-T2.
		platform.configuration.getSystemConfiguration().put("device.serialNumber", "XOA-T1");
		platform.configuration.getBundleConfiguration("XOA_GeneralSetupLUI").put("language", "en");
		Application app = new Application("GespageSamsung");
		config = app.addConfiguration(new AppConfigDescriptor("Gespage", "Gespage", null, AppConfigKind.APP, null, null));
		config.put("serverIp", "127.0.0.1");
		config.put("serverPort", Integer.toString(server.getPort()));
		app.getConfigurations().add(config);
		// The application and its configuration go into the app container before startBundle,
		// which comes next.
		platform.appContainer.getAllApplications().add(app);
		bundle = platform.startBundle("META-INF/spring/gespage-context.xml");
		((Timer) bean("statusTimer")).cancel(); // the tests fire the status task themselves
		bind();
	}

	/** The platform's bind calls, as its service listeners make them. */
	static void bind() {
		// Hands the AA provider, the quota provider and the login UI beans to the activator, each
		// with an empty property map. It can be called again, as XoaJobsTest does after changing
		// the serial number.
		AutoSettingActivator activator = bean("autoSettingActivator");
		activator.setProvider(bean("gpAaProvider"), new HashMap<String, Object>());
		activator.setQuotaProvider(bean("gpQuotaProvider"), new HashMap<String, Object>());
		activator.setLoginUI(bean("aaLoginUIForLUI"), new HashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	static <T> T bean(String id) {
		// The cast is unchecked, so a bean of the wrong type fails only where the caller assigns
		// the result.
		return (T) bundle.getBean(id);
	}

	static boolean allowed(String url) {
		try {
			// Runs the bundle's access decision for a GET of url with the current authentication,
			// which is null when nobody is logged in. decide returning normally means granted; an
			// AccessDeniedException means refused.
			AccessDecisionManager adm = bean("gpAccessDecisionManager");
			adm.decide(SecurityContextHolder.getContext().getAuthentication(),
					new FilterInvocation(new MockHttpServletRequest("GET", url), new MockHttpServletResponse(), new MockFilterChain()), null);
			return true;
		} catch (AccessDeniedException e) {
			return false;
		}
	}

	/** A local UI page (e.g. "login" for /gespage/login.xoa), once the access control lets it show. */
	static Map<Object, Object> page(String name, String command) {
		if (!allowed("/gespage/" + name + ".xoa")) {
			throw new AccessDeniedException(name);
		}
		// The controller bean is the page name in camel case plus "Controller": each underscore
		// and the character after it become that character in upper case. For example,
		// "pending_jobs" becomes pendingJobsController and "card_asso" becomes cardAssoController.
		String controller = Pattern.compile("_(.)").matcher(name).replaceAll(m -> m.group(1).toUpperCase()) + "Controller";
		return ((PageDisplayController) bean(controller)).display(new JSONObject(command));
	}

	/** The login form posted to /authenticate; answers the redirection. */
	static MockHttpServletRequest login(String params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/authenticate");
		// Each pair is split at its first '=' and taken without URL decoding, so every pair must
		// contain '='.
		for (String param : params.split("&")) {
			request.addParameter(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Filter) bean("authenticationProcessingFilter")).doFilter(request, response, new MockFilterChain());
		// The filter's redirect target is the result the tests check: a page on success,
		// /gespage/login.xoa on failure.
		request.setAttribute("redirect", response.getRedirectedUrl());
		// The success event is posted only when the filter has left an authentication in the
		// security context, so a failed login produces no event.
		if (SecurityContextHolder.getContext().getAuthentication() != null) {
			platform.postEvent("system/AAAQ/AuthenticationEvent/AuthenticationSuccessEv", new HashMap<String, Object>());
		}
		return request;
	}

	static void logout() {
		// The authentication is read before the context is cleared, so the logout event still
		// carries the user who left.
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("AaUI", AaManager.AaUI.LUI);
		if (auth != null) {
			props.put("Authentication", auth);
		}
		SecurityContextHolder.clearContext();
		platform.postEvent("system/AAAQ/AuthenticationEvent/LogoutEv", props);
	}

	/** The events sent to the local UI pages since the last call, as "page event data". */
	static List<String> events() {
		List<String> events = new ArrayList<String>();
		// Drains the platform's event queue. Each entry joins page, event and data with spaces, so
		// empty data leaves a trailing space, as in "loginCard reload ".
		for (String[] e; (e = platform.eventManager.getEventProcessor().poll()) != null;) {
			events.add(e[0] + " " + e[1] + " " + e[2]);
		}
		return events;
	}

	/** A job of the logged-in user asking its quota, confirming what it got, and ending. */
	static QuotaRequestResults quota(QuotaJobType type, CountableItem item, Integer... groups) throws Exception {
		QuotaContextProvider provider = bean("gpQuotaProvider");
		// Runs a job's whole quota lifecycle for the logged-in user: connect, allocate, request
		// the page groups, confirm every unit granted, then disconnect.
		QuotaSession session = provider.getQuotaContext(SecurityContextHolder.getContext().getAuthentication(), type).connect();
		QuotaAllocationByRequest allocation = session.allocateByRequest(item);
		QuotaRequestResults result = allocation.request(new QuotaRequestCounts(Arrays.asList(groups)));
		allocation.confirm(result.allocatedUnits);
		session.disconnect();
		return result;
	}

	static PrintCountImpressionsPrinted copy(PaperSize size, boolean colour, boolean duplex) {
		// Describes a printed copy by media size, whether colour was used, and simplex or duplex
		// plex.
		Map<Object, Object> values = new HashMap<Object, Object>();
		values.put(MediaBaseCharacteristic.MEDIA_SIZE_CHAR, size);
		values.put(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR, colour);
		values.put(ImageAccountingCharacteristic.IMAGE_PLEX_USED_CHAR, duplex ? SimplePlex.SP_DUPLEX : SimplePlex.SP_SIMPLEX);
		return new PrintCountImpressionsPrinted(new ImageOnMediaAccountingCharacteristics(new ImageOnMediaAccountingCharacteristicValues(values)));
	}

	/** A new server user from the given fields (login and password added); answers its login. */
	static String newUser(String fields) throws Exception {
		String login = "u" + users.incrementAndGet();
		// The fields are spliced in as raw JSON members after login and password, so they must
		// form valid JSON members themselves; every user gets the password "pw".
		admin("POST", "user", "{\"login\":\"" + login + "\",\"password\":\"pw\"," + fields + "}");
		return login;
	}

	/** A call to the server stand-in's admin API. */
	static org.json.JSONObject admin(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/admin/" + path).openConnection();
		c.setRequestMethod(method);
		// A body is written, as UTF-8, only when one is given; GET calls pass null.
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection throws from getInputStream on an error status, so a rejected admin
		// call fails the test instead of returning JSON.
		try (InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
