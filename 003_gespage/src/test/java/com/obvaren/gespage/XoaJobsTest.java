/*
 * End-to-end tests of the bundle running through OnDevice against the PrintServer. They cover
 * start-up binding, device registration, the status task, the login variants and their failures,
 * card association and reader events, URL access rules, quota for copy, scan and fax, audit-log
 * debits, pending print jobs, the configuration pages and the portal entry. Each test starts after
 * a login page display with the UI event queue drained. It ends by logging out any user still
 * connected and draining events again. Tests create their own server users, and several put
 * changed device or server settings back in finally blocks.
 */
package com.obvaren.gespage;

import static com.obvaren.gespage.OnDevice.admin;
import static com.obvaren.gespage.OnDevice.allowed;
import static com.obvaren.gespage.OnDevice.bean;
import static com.obvaren.gespage.OnDevice.copy;
import static com.obvaren.gespage.OnDevice.dac;
import static com.obvaren.gespage.OnDevice.events;
import static com.obvaren.gespage.OnDevice.login;
import static com.obvaren.gespage.OnDevice.logout;
import static com.obvaren.gespage.OnDevice.newUser;
import static com.obvaren.gespage.OnDevice.page;
import static com.obvaren.gespage.OnDevice.platform;
import static com.obvaren.gespage.OnDevice.quota;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvaren.gespage.controller.ConfigController;
import com.obvaren.gespage.lui.message.GpMessage;
import com.obvaren.gespage.rui.message.GpGetMessage;
import com.obvaren.gespage.timer.StatusTask;

import java.util.Arrays;
import java.util.Map;

import net.xoaframework.aa.AaManager;
import net.xoaframework.audit.LogType;
import net.xoaframework.audit.SystemLog;
import net.xoaframework.audit.job.JobAuditProperty;
import net.xoaframework.audit.job.JobStatus;
import net.xoaframework.audit.job.SheetCount;
import net.xoaframework.audit.job.SheetCountList;
import net.xoaframework.audit.job.UsedColor;
import net.xoaframework.dci.fax.FaxSendCountImagesSent;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByRequest;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationResult;
import net.xoaframework.dci.jobs.quotas.QuotaRequestCounts;
import net.xoaframework.dci.jobs.quotas.QuotaSession;
import net.xoaframework.documentcreation.storing.StoreCountImpressionsStored;
import net.xoaframework.idreader.device.IdReader;
import net.xoaframework.idreader.event.IdReaderEvent;
import net.xoaframework.mfptypes.PaperSize;
import net.xoaframework.quotas.QuotaContextProvider;
import net.xoaframework.quotas.QuotaJobType;
import net.xoaframework.ui.local.definition.controller.PageDisplayController;
import net.xoaframework.ui.local.plugin.LUI_02;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.Authentication;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.LockedException;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.ProviderNotFoundException;
import org.springframework.security.ui.AbstractProcessingFilter;
import org.springframework.web.servlet.ModelAndView;

/** The bundle's jobs, each as the device runs it against the server stand-in. */
public class XoaJobsTest {
	/**
	 * A4 given as width and height in millimetres.
	 */
	private static final PaperSize A4 = new PaperSize(210, 297);
	private static final String READER = "system/idreader/IdReaderEvent/";

	@Before
	public void start() throws Exception {
		OnDevice.start();
		// Showing the login page first, then draining its events, means each test's events() calls
		// see only what that test caused.
		page("login", "{}");
		events();
	}

	@After
	public void logoutIfLoggedIn() {
		// Logging out is done only for a connected user, so tests that never logged in, or already
		// logged out, post no extra event.
		if (dac.getGpUser().isConnected()) {
			logout();
		}
		events();
	}

	private static String user() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		return auth == null ? null : auth.getName();
	}

	@Test
	public void startBindsTheProvidersAndTheBundleHeaders() {
		assertEquals("Gespage", platform.aaManager.getCurrentAaProvider());
		assertEquals(AaManager.AaMode.DEVICE, platform.aaManager.getAuthenticationMode());
		assertEquals("Gespage", platform.quotaManager.getCurrentQuotaContextProvider());
		assertEquals("Gespage", platform.aaManager.getCurrentAaLoginUiForLUI());
		assertEquals("GespageSamsung", ((PageDisplayController) bean("loginController")).getValueContainer().get("appName"));
	}

	@Test
	public void loginPageRegistersANewDeviceWithTheServer() throws Exception {
		platform.configuration.getSystemConfiguration().put("device.serialNumber", "XOA-T2");
		// After the serial change, the binding is redone and the stored device parameters are
		// cleared. Showing the login page then has to register XOA-T2 as a new device, and the
		// server's token for it must match the one the device now holds.
		OnDevice.bind();
		dac.getDeviceParams().clean();
		Map<Object, Object> data = page("login", "{}");
		org.json.JSONObject device = admin("GET", "device/XOA-T2", null);
		assertEquals(device.getString("token"), dac.getDeviceParams().getDeviceToken());
		assertEquals(1, device.getJSONArray("startups").length());
		assertEquals(true, data.get("isConfigOk"));
		assertEquals("card", data.get("typeCard"));
		assertEquals("keypad_up", data.get("typeKeypad"));
	}

	@Test
	public void statusReloadsTheLoginPageWhenTheServerParamsChange() throws Exception {
		admin("POST", "params", "{\"srv_params\":{\"login_types\":[\"keypad_p\",\"card\"]}}");
		try {
			((StatusTask) bean("statusTask")).fireEvent();
			assertEquals("keypad_p", dac.getDeviceParams().getTypeKeypad());
			// The reload event carries no data, hence the trailing space.
			assertEquals(Arrays.asList("loginCard reload "), events());
		} finally {
			// The server's parameters are put back and the task is fired again, so later tests see
			// keypad_up.
			admin("POST", "params", "{\"srv_params\":{\"login_types\":[\"keypad_up\",\"card\"]}}");
			((StatusTask) bean("statusTask")).fireEvent();
		}
	}

	@Test
	public void loginByUserAndPasswordOpensTheUserSession() throws Exception {
		String u = newUser("\"credit\":500,\"limited\":true,\"rights\":{\"print_bw\":true,\"copy_bw\":true}");
		assertEquals("/gespage/pending_jobs.xoa", login("j_username=" + u + "&j_password=pw").getAttribute("redirect"));
		// Authenticated names carry the GESPAGE\ domain prefix.
		assertEquals("GESPAGE\\" + u, user());
		String authorities = Arrays.toString(SecurityContextHolder.getContext().getAuthentication().getAuthorities());
		// The rights print_bw and copy_bw map to the print and mono authorities, while admin and
		// fax authorities are absent because the user lacks those rights.
		assertTrue(authorities.contains("AUTHORITY_PRINT") && authorities.contains("AUTHORITY_COLOR_MODE_MONO"));
		assertFalse(authorities.contains("AUTHORITY_ADMIN_SETTING") || authorities.contains("AUTHORITY_FAX"));
		assertEquals(500, dac.getGpUser().getUserCredit());
		// Login also loads the server's price table into the copy session; an entry for "A4_bw" is
		// there.
		assertNotNull(dac.getGpCopySession().getPriceByFormat().get("A4_bw"));
	}

	@Test
	public void loginByPrintCodeUserNameAndPublic() throws Exception {
		String u = newUser("\"print_code\":\"4711\",\"rights\":{\"print_bw\":true}");
		try {
			// Which fields a login needs depends on the device's keypad type: keypad_p takes a
			// print code alone, keypad_u a user name alone, and public mode a j_public flag.
			dac.getDeviceParams().setTypeKeypad("keypad_p");
			login("j_printcode=4711");
			assertEquals("GESPAGE\\" + u, user());
			logout();
			dac.getDeviceParams().setTypeKeypad("keypad_u");
			login("j_username=" + u);
			assertEquals("GESPAGE\\" + u, user());
			logout();
			dac.getDeviceParams().setPublicMode(true);
			login("j_public=1");
			assertEquals("GESPAGE\\public", user());
		} finally {
			dac.getDeviceParams().setTypeKeypad("keypad_up");
			dac.getDeviceParams().setPublicMode(false);
		}
	}

	@Test
	public void loginFailuresMapServerCodesToSecurityExceptions() throws Exception {
		String noRights = newUser("\"rights\":{}");
		// A user with no rights is refused as locked even with the right password, while a wrong
		// password gives BadCredentials. The LOCAL domain finds no provider at all.
		assertLoginFails("j_username=" + noRights + "&j_password=pw", LockedException.class);
		assertLoginFails("j_username=" + noRights + "&j_password=wrong", BadCredentialsException.class);
		assertLoginFails("j_domain=LOCAL&j_username=x&j_password=y", ProviderNotFoundException.class);
	}

	private static void assertLoginFails(String params, Class<?> exception) throws Exception {
		MockHttpServletRequest request = login(params);
		assertEquals("/gespage/login.xoa", request.getAttribute("redirect"));
		// A failed login leaves its exception in the HTTP session under Spring Security's
		// last-exception key.
		assertEquals(exception, request.getSession().getAttribute(AbstractProcessingFilter.SPRING_SECURITY_LAST_EXCEPTION_KEY).getClass());
	}

	@Test
	public void unknownCardIsAssociatedAtTheNextLogin() throws Exception {
		String u = newUser("\"rights\":{\"print_bw\":true}");
		// A card the server does not know sends the user to the association page instead of
		// logging in.
		assertEquals("/gespage/card_asso.xoa", login("j_card=CAFE0001").getAttribute("redirect"));
		assertEquals("keypad_up", page("card_asso", "{}").get("assoType"));
		// Logging in with j_asso=1 links the card swiped before to this user, and the server then
		// stores it on the user.
		login("j_asso=1&j_username=" + u + "&j_password=pw");
		assertEquals("GESPAGE\\" + u, user());
		assertEquals("CAFE0001", admin("GET", "user/" + u, null).getString("card"));
	}

	@Test
	public void cardReaderLogsInAndOut() throws Exception {
		IdReader reader = new IdReader(Map.of("DeviceType", "Serial Smart Card Reader"), Map.<String, Class<?>>of("baud", int.class));
		platform.idReaderManager.addIdReader("r1", reader);
		platform.postEvent(READER + "IdReaderConnectedEv", Map.<String, Object>of("idReaderDeviceId", "r1"));
		// When the reader connects, the bundle sets the reader's baud parameter to 115200.
		assertEquals(115200, reader.getConfiguration().get("baud"));

		String u = newUser("\"card\":\"CAFE0002\",\"rights\":{\"print_bw\":true}");
		Map<String, Object> swipe = Map.<String, Object>of("idReaderDataType", IdReaderEvent.IdReaderDataType.String, "idReaderData", "CAFE0002");
		platform.postEvent(READER + "IdReaderDataReceiveEv", swipe);
		// A swipe while nobody is logged in is handed to the loginCard page as submitCardno with
		// the card number.
		assertEquals(Arrays.asList("loginCard submitCardno CAFE0002"), events());
		login("j_card=CAFE0002");
		assertEquals("GESPAGE\\" + u, user());
		platform.postEvent(READER + "IdReaderDataReceiveEv", swipe);
		// A swipe while a user is logged in asks the page to log out instead.
		assertEquals(Arrays.asList("loginCard goLogout "), events());
		logout();
		assertFalse(dac.getGpUser().isConnected());
		// Logout reports the session to the server, whose history for the user then contains
		// "copied".
		assertTrue(admin("GET", "user/" + u, null).getJSONArray("history").toString().contains("copied"));

		platform.postEvent(READER + "IdReaderDataReceiveEv", Map.<String, Object>of("idReaderDataType", IdReaderEvent.IdReaderDataType.ByteArray,
				"idReaderData", new byte[] {(byte) 0x9A, 0x01}));
		// Byte-array data is sent as lowercase hex left-padded with zeros to 40 characters: the
		// two bytes become "9a01" after 36 zeros.
		assertEquals(Arrays.asList("loginCard submitCardno " + "0".repeat(36) + "9a01"), events());
	}

	@Test
	public void pagesNeedTheAuthorityOfTheirUrl() throws Exception {
		assertTrue(allowed("/gespage/login.xoa"));
		// Without a login only the login page passes. A print user reaches pending jobs but
		// neither the local config page nor the remote one, and an admin reaches both.
		assertFalse(allowed("/gespage/pending_jobs.xoa"));
		login("j_username=" + newUser("\"rights\":{\"print_bw\":true}") + "&j_password=pw");
		assertTrue(allowed("/gespage/pending_jobs.xoa"));
		assertFalse(allowed("/gespage/config.xoa"));
		assertFalse(allowed("/GespageXOAConfig/gespageConfig.sws"));
		logout();
		login("j_username=" + newUser("\"rights\":{\"admin\":true}") + "&j_password=pw");
		assertTrue(allowed("/gespage/config.xoa"));
		assertTrue(allowed("/GespageXOAConfig/gespageConfig.sws"));
	}

	@Test
	public void copyScanAndFaxAreCheckedAgainstTheCreditAndDebited() throws Exception {
		String u = newUser("\"credit\":100,\"limited\":true,\"rights\":{\"copy_bw\":true,\"scan_tofile\":true,\"fax\":true}");
		login("j_username=" + u + "&j_password=pw");
		// A5 has no price, and the server's table no Default one: copied free.
		assertEquals(2, quota(QuotaJobType.QJT_COPY, copy(new PaperSize(148, 210), false, false), 2).allocatedUnits);
		assertEquals(3, quota(QuotaJobType.QJT_COPY, copy(A4, false, false), 3).allocatedUnits);
		assertEquals(7, quota(QuotaJobType.QJT_COPY, copy(A4, false, false), 7).allocatedUnits);
		// After the 3 + 7 A4 pages the credit no longer covers even one more page, so the copy is
		// denied.
		assertEquals(QuotaAllocationResult.QAR_DENIED, quota(QuotaJobType.QJT_COPY, copy(A4, false, false), 1).result);
		assertEquals(2, quota(QuotaJobType.QJT_SEND_EMAIL, new StoreCountImpressionsStored(), 2).allocatedUnits);
		assertEquals(2, quota(QuotaJobType.QJT_FAX_IMAGE_SEND, new FaxSendCountImagesSent(), 2).allocatedUnits);
		// Scan and fax are still granted after that denial, so 110 is debited against a credit of
		// 100.
		assertEquals("110", dac.getGpCopySession().getAccountDebitInJSON());
		logout();
		// On logout the server takes the debit: 100 − 110 = −10.
		assertEquals(-10, admin("GET", "user/" + u, null).getLong("credit"));
	}

	@Test
	public void scansPricedForOneInkAreChargedPerPage() throws Exception {
		String u = newUser("\"credit\":100,\"limited\":true,\"rights\":{\"scan_tofile\":true}");
		login("j_username=" + u + "&j_password=pw");
		dac.getGpCopySession().parseCounterPricesByFormat("[{\"format\":\"SCAN\",\"ink\":\"bw\",\"price\":\"5\",\"duplex\":\"0\"}]");
		assertEquals(3, quota(QuotaJobType.QJT_SEND_EMAIL, new StoreCountImpressionsStored(), 3).allocatedUnits);
		// The only scan price is bw at 5, and 3 pages at 5 give 15.
		assertEquals("15", dac.getGpCopySession().getAccountDebitInJSON());
	}

	@Test
	public void twoCopyJobsAtOnceAreEachCharged() throws Exception {
		String u = newUser("\"credit\":100,\"limited\":true,\"rights\":{\"copy_bw\":true}");
		login("j_username=" + u + "&j_password=pw");
		QuotaContextProvider provider = bean("gpQuotaProvider");
		QuotaSession first = provider.getQuotaContext(SecurityContextHolder.getContext().getAuthentication(), QuotaJobType.QJT_COPY).connect();
		QuotaSession second = provider.getQuotaContext(SecurityContextHolder.getContext().getAuthentication(), QuotaJobType.QJT_COPY).connect();
		QuotaAllocationByRequest three = first.allocateByRequest(copy(A4, false, false));
		QuotaAllocationByRequest two = second.allocateByRequest(copy(A4, false, false));
		three.request(new QuotaRequestCounts(Arrays.asList(3)));
		two.request(new QuotaRequestCounts(Arrays.asList(2)));
		// The first job ends while the second still runs: the second's pages stay its own.
		three.confirm(3);
		first.disconnect();
		two.confirm(2);
		second.disconnect();
		// 50 covers all 3 + 2 pages, so each job's pages are debited once, even though the first
		// job's confirmation came while the second job was still open.
		assertEquals("50", dac.getGpCopySession().getAccountDebitInJSON());
	}

	@Test
	public void completedCopyLogsAreDebitedOnTheLastBillingCode() throws Exception {
		String u = newUser("\"credit\":100,\"limited\":true,\"acc_active\":true,\"acc_last\":\"B-7\",\"rights\":{\"copy_bw\":true}");
		login("j_username=" + u + "&j_password=pw");
		for (String type : new String[] {"Copy Job", "Print Job"}) {
			SheetCountList sheets = new SheetCountList();
			// A4 sheets fed landscape.
			sheets.add(new SheetCount(new PaperSize(297, 210), 2, UsedColor.Mono, true));
			SystemLog log = new SystemLog();
			log.put(JobAuditProperty.JOB_STATUS, JobStatus.Completed);
			log.put(JobAuditProperty.LOG_TYPE, new LogType(type));
			log.put(JobAuditProperty.SHEET_COUNT_LIST, sheets);
			// Each completed job log reaches the bundle as a JobLogModifiedEv audit event, here
			// one Copy Job log and one Print Job log.
			platform.postEvent("system/systemaudit/AuditEvent/JobLogModifiedEv", Map.<String, Object>of("AuditEventLog", log));
		}
		assertEquals("36", dac.getGpCopySession().getAccountDebitInJSON());
		logout();
		org.json.JSONObject server = admin("GET", "user/" + u, null);
		// The server's credit falls by the 36 debited: 100 − 36 = 64. The history records the
		// user's last billing code.
		assertEquals(64, server.getLong("credit"));
		assertTrue(server.getJSONArray("history").toString().contains("\"acc\":\"B-7\""));
	}

	@Test
	public void pendingJobsAreListedPricedReleasedAndDeleted() throws Exception {
		String u = newUser("\"credit\":1000,\"limited\":true,\"rights\":{\"print_bw\":true,\"print_colour\":true}");
		// Jobs a and b hold only bw pages, and c holds only colour pages.
		String a = job(u, "\"pages_nb\":2"), b = job(u, "\"pages_nb\":3"), c = job(u, "\"pages_nb\":0,\"pages_col\":2");
		login("j_username=" + u + "&j_password=pw");
		Map<Object, Object> data = page("pending_jobs", "{}");
		assertEquals(3, data.get("totalRow"));
		// Costs are shown as credit divided by 100: releasing a and b later takes 50 off the
		// credit and they show as 0.50, and the three jobs together show 1.50.
		assertEquals("1.50", data.get("totalCost"));
		data = page("pending_jobs", "{\"action\":\"submit\",\"bwBtnValue\":\"p\",\"selectedIds\":\"['" + c + "']\"}");
		assertEquals("0.20", data.get("totalCost"));
		data = page("pending_jobs", "{\"action\":\"submit\",\"bwBtnValue\":\"n\",\"selectedIds\":\"['" + a + "','" + b + "']\"}");
		assertEquals("2", data.get("nbSelected"));
		assertEquals("0.50", data.get("totalCost"));
		// Releasing a and b leaves only c, and debits 1000 − 950 = 50.
		assertEquals(1, page("pending_jobs", "{\"todo\":\"release\",\"jobIds\":\"" + a + "," + b + "\"}").get("totalRow"));
		assertEquals(950, dac.getGpUser().getUserCredit());
		// Deleting c charges nothing: the server keeps 950 and has no pending job left.
		assertEquals(0, page("pending_jobs", "{\"todo\":\"delete\",\"jobIds\":\"" + c + "\"}").get("totalRow"));
		org.json.JSONObject server = admin("GET", "user/" + u, null);
		assertEquals(950, server.getLong("credit"));
		assertEquals(0, server.getJSONArray("pending").length());
	}

	private static String job(String user, String fields) throws Exception {
		// The server answers the new job's numeric id, which becomes the string id used in
		// selections and actions.
		return Long.toString(admin("POST", "job", "{\"user\":\"" + user + "\"," + fields + "}").getLong("jobid"));
	}

	@Test
	public void serverAddressIsSavedFromTheLocalAndTheRemotePage() throws Exception {
		// The port the bundle really uses is kept so it can be restored, because every later test
		// has to reach the server on it.
		String port = OnDevice.config.getString("serverPort");
		login("j_username=" + newUser("\"rights\":{\"admin\":true}") + "&j_password=pw");
		try {
			page("config", "{\"ip\":\"127.0.0.1\",\"port\":\"7999\"}");
			assertEquals("7999", OnDevice.config.getString("serverPort"));
			// Saving the server address from the local page sends the login UI a goLogout.
			assertEquals(Arrays.asList("loginCard goLogout "), events());
			assertEquals("7999", page("config", "{}").get("configPortValue"));

			// The remote page takes the IP and port as f_textID1 and f_textID2; here it saves the
			// original port back.
			MockHttpServletRequest request = new MockHttpServletRequest("POST", "/GespageXOAConfig/gespageConfig.sws");
			request.addParameter("f_textID1", "127.0.0.1");
			request.addParameter("f_textID2", port);
			ModelAndView view = ((ConfigController) bean("gespageConfigController")).configPageView(request, new MockHttpServletResponse());
			assertEquals("gespageConfig", view.getViewName());
			assertEquals(port, ((Map<?, ?>) view.getModel().get("settings")).get("serverPort"));
			assertEquals(port, OnDevice.config.getString("serverPort"));
		} finally {
			// The port is restored even if an assertion failed, so later tests still reach the
			// server.
			OnDevice.config.put("serverPort", port);
		}
	}

	@Test
	public void portalEntryAdminPageAndMessagesShow() {
		LUI_02 portal = bean("registerMeToPortal");
		assertEquals("/gespage/pending_jobs.xoa", portal.getUrl());
		for (String image : new String[] {portal.getNormalImage(), portal.getPressedImage()}) {
			// Image paths start with the /gespage URL prefix, and without it they must resolve as
			// classpath resources.
			assertNotNull(image, getClass().getResource(image.substring("/gespage".length())));
		}
		assertEquals("1.0.0", page("admin_login", "{}").get("bundleVersion"));
		// Messages come out in English because start sets the general setup language to en.
		assertEquals("Duplex", GpMessage.getString("duplex"));
		assertEquals("Gespage server address", GpGetMessage.getGpMessage(new MockHttpServletRequest(), "serverIp"));
	}
}
