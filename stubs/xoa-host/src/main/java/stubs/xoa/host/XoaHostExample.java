/*
 * Example host of the Gespage bundle, a stand-in of the printer (a host that can't be had): it starts
 * the bundle's own Spring context on the platform stand-in, calls the bind methods the platform calls,
 * shows the login page, then reads the platform's events from standard input, one a line, and prints what the bundle answers.
 *
 *   page NAME [JSON]        show a local UI page (login, pending_jobs, config, card_asso, admin_login)
 *   login PARAMS            post the login form to /authenticate (j_card=..&j_username=..&j_password=..)
 *   card TEXT | cardbytes HEX   card data from the id reader
 *   reader ID               a serial card reader is connected
 *   logout                  the user logs out
 *   quota copy|scan|fax PAGES [A4|A3] [color] [duplex]   a job asks its quota, uses it and ends
 *   audit copy|scan|fax SHEETS [A4|A3] [Mono|Color|Both] [duplex]   the job log of a completed job
 *   status                  the status timer fires
 *   rui [f_textID1=IP&f_textID2=PORT]   the remote UI configuration page
 *   portal                  the bundle's portal entry
 *
 * Arguments: [server address] [server port] (default 127.0.0.1 7180), [device serial] (default XOA-0001).
 */
package stubs.xoa.host;

import com.obvaren.gespage.aa.activator.AutoSettingActivator;
import com.obvaren.gespage.aa.provider.GpAaProvider;
import com.obvaren.gespage.controller.ConfigController;
import com.obvaren.gespage.quota.GpQuotaProvider;
import com.springsource.json.writer.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.Filter;

import net.xoaframework.aa.AaLoginUI;
import net.xoaframework.aa.AaManager;
import net.xoaframework.app.application.Application;
import net.xoaframework.app.application.configuration.AppConfigDescriptor;
import net.xoaframework.app.application.configuration.AppConfigKind;
import net.xoaframework.app.application.configuration.AppConfiguration;
import net.xoaframework.audit.LogType;
import net.xoaframework.audit.SystemLog;
import net.xoaframework.audit.job.JobAuditProperty;
import net.xoaframework.audit.job.JobStatus;
import net.xoaframework.audit.job.SheetCount;
import net.xoaframework.audit.job.SheetCountList;
import net.xoaframework.audit.job.UsedColor;
import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.dci.fax.FaxSendCountImagesSent;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByRequest;
import net.xoaframework.dci.jobs.quotas.QuotaContext;
import net.xoaframework.dci.jobs.quotas.QuotaRequestCounts;
import net.xoaframework.dci.jobs.quotas.QuotaRequestResults;
import net.xoaframework.dci.jobs.quotas.QuotaSession;
import net.xoaframework.dci.print.PrintCountImpressionsPrinted;
import net.xoaframework.documentcreation.storing.StoreCountImpressionsStored;
import net.xoaframework.idreader.device.IdReader;
import net.xoaframework.idreader.event.IdReaderEvent;
import net.xoaframework.mfptypes.PaperSize;
import net.xoaframework.mfptypes.SimplePlex;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristic;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristicValues;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristics;
import net.xoaframework.mfptypes.media.MediaBaseCharacteristic;
import net.xoaframework.quotas.QuotaJobType;
import net.xoaframework.ui.local.definition.controller.PageDisplayController;
import net.xoaframework.ui.local.plugin.LUI_02;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.AccessDeniedException;
import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.intercept.web.FilterInvocation;
import org.springframework.web.servlet.ModelAndView;

import stubs.xoa.XoaPlatform;

public class XoaHostExample {

    private final XoaPlatform platform = new XoaPlatform();
    private final PrintStream out;
    private ConfigurableApplicationContext bundle;

    public XoaHostExample(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        XoaHostExample host = new XoaHostExample(System.out);
        System.setOut(System.err); // the bundle's own log lines
        host.start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? args[1] : "7180", args.length > 2 ? args[2] : "XOA-0001");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                host.handle(line.trim());
            }
        }
        host.bundle.close();
    }

    /** The device's settings, the bundle's start and the platform's bind calls. */
    public void start(String serverIp, String serverPort, String serial) throws Exception {
        platform.configuration.getSystemConfiguration().put("device.serialNumber", serial);
        platform.configuration.getBundleConfiguration("XOA_GeneralSetupLUI").put("language", "en");
        Application app = new Application("GespageSamsung");
        AppConfiguration config = app.addConfiguration(new AppConfigDescriptor("Gespage", "Gespage", null, AppConfigKind.APP, null, null));
        config.put("serverIp", serverIp);
        config.put("serverPort", serverPort);
        app.getConfigurations().add(config);
        platform.appContainer.getAllApplications().add(app);

        bundle = platform.startBundle("META-INF/spring/gespage-context.xml");
        AutoSettingActivator activator = (AutoSettingActivator) bundle.getBean("autoSettingActivator");
        Map<String, Object> props = new HashMap<String, Object>();
        activator.setProvider((GpAaProvider) bundle.getBean("gpAaProvider"), props);
        activator.setQuotaProvider((GpQuotaProvider) bundle.getBean("gpQuotaProvider"), props);
        activator.setLoginUI((AaLoginUI) bundle.getBean("aaLoginUIForLUI"), props);
        out.println("started: aa provider " + platform.aaManager.getCurrentAaProvider() + ", quota provider "
                + platform.quotaManager.getCurrentQuotaContextProvider() + ", login UI " + platform.aaManager.getCurrentAaLoginUiForLUI());
        page("login", "{}"); // the device shows the login page of the login UI
    }

    public void handle(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = w.length > 1 ? line.substring(w[0].length()).trim() : "";
        if ("page".equals(w[0])) {
            page(w[1], w.length > 2 ? w[2] : "{}");
        } else if ("login".equals(w[0])) {
            login(arg);
        } else if ("card".equals(w[0]) || "cardbytes".equals(w[0])) {
            Map<String, Object> props = new HashMap<String, Object>();
            boolean bytes = "cardbytes".equals(w[0]);
            props.put("idReaderDataType", bytes ? IdReaderEvent.IdReaderDataType.ByteArray : IdReaderEvent.IdReaderDataType.String);
            props.put("idReaderData", bytes ? new BigInteger(arg, 16).toByteArray() : arg);
            platform.postEvent("system/idreader/IdReaderEvent/" + IdReaderEvent.IdReaderEventType.IdReaderDataReceiveEv, props);
        } else if ("reader".equals(w[0])) {
            Map<String, Class<?>> options = new HashMap<String, Class<?>>();
            for (String option : new String[] {"baud", "databits", "stopbits", "parity"}) {
                options.put(option, int.class);
            }
            IdReader reader = new IdReader(Map.of("DeviceType", "Serial Smart Card Reader"), options);
            platform.idReaderManager.addIdReader(arg, reader);
            platform.postEvent("system/idreader/IdReaderEvent/" + IdReaderEvent.IdReaderEventType.IdReaderConnectedEv,
                    Map.<String, Object>of("idReaderDeviceId", arg));
            out.println("reader " + arg + " " + reader.getConfiguration());
        } else if ("logout".equals(w[0])) {
            logout();
        } else if ("quota".equals(w[0])) {
            quota(line.split("\\s+"));
        } else if ("audit".equals(w[0])) {
            audit(line.split("\\s+"));
        } else if ("status".equals(w[0])) {
            ((com.obvaren.gespage.timer.StatusTask) bundle.getBean("statusTask")).fireEvent();
            out.println("status sent");
        } else if ("rui".equals(w[0])) {
            MockHttpServletRequest request = request("GET", "/GespageXOAConfig/gespageConfig.sws", arg);
            if (allowed(request)) {
                ModelAndView view = ((ConfigController) bundle.getBean("gespageConfigController")).configPageView(request, new MockHttpServletResponse());
                out.println("rui " + view.getViewName() + " " + view.getModel());
            }
        } else if ("portal".equals(w[0])) {
            LUI_02 entry = (LUI_02) bundle.getBean("registerMeToPortal");
            out.println("portal " + entry.getName() + " " + entry.getVersion() + " " + entry.getUrl() + " " + entry.getStatus() + " " + entry.getNormalImage());
        } else {
            out.println("unknown command: " + line);
        }
        pageEvents();
    }

    /** Shows a page, when the access control lets the current user see it. */
    private void page(String name, String command) {
        if (allowed(request("GET", "/gespage/" + name + ".xoa", ""))) {
            String bean = Pattern.compile("_(.)").matcher(name).replaceAll(m -> m.group(1).toUpperCase()) + "Controller";
            Map<Object, Object> data = ((PageDisplayController) bundle.getBean(bean)).display(new JSONObject(command));
            if (data.get("jobList") instanceof Object[]) {
                data.put("jobList", Arrays.toString((Object[]) data.get("jobList")));
            }
            out.println("page " + name + " " + data);
        }
    }

    private boolean allowed(MockHttpServletRequest request) {
        try {
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            ((GpAaProvider) bundle.getBean("gpAaProvider")).getAccessDecisionManager()
                    .decide(auth, new FilterInvocation(request, new MockHttpServletResponse(), new MockFilterChain()), null);
            return true;
        } catch (AccessDeniedException e) {
            out.println("access denied: " + request.getRequestURI() + " (" + e.getMessage() + ")");
            return false;
        }
    }

    /** The login form posted to the bundle's authentication filter; follows its redirection. */
    private void login(String params) throws Exception {
        MockHttpServletRequest request = request("POST", "/authenticate", params);
        MockHttpServletResponse response = new MockHttpServletResponse();
        ((Filter) bundle.getBean("authenticationProcessingFilter")).doFilter(request, response, new MockFilterChain());
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        out.println("login " + (auth != null ? auth.getName() + " " + Arrays.toString(auth.getAuthorities()) : "failed") + " -> " + response.getRedirectedUrl());
        if (auth != null) {
            platform.postEvent("system/AAAQ/AuthenticationEvent/AuthenticationSuccessEv", new HashMap<String, Object>());
        }
        String target = response.getRedirectedUrl();
        if (target != null && target.startsWith("/gespage/") && target.endsWith(".xoa")) {
            page(target.substring("/gespage/".length(), target.length() - ".xoa".length()), "{}");
        }
    }

    private void logout() {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("AaUI", AaManager.AaUI.LUI);
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth != null) {
            props.put("Authentication", auth);
        }
        platform.aaManager.logoutForLUI();
        platform.postEvent("system/AAAQ/AuthenticationEvent/LogoutEv", props);
        out.println("logout");
    }

    /** A copy, scan or fax job of the current user: quota request, confirmation of what it got, end. */
    private void quota(String[] w) throws Exception {
        GpQuotaProvider provider = (GpQuotaProvider) bundle.getBean("gpQuotaProvider");
        if (!provider.getProviderName().equals(platform.quotaManager.getCurrentQuotaContextProvider())) {
            out.println("quota: no provider");
            return;
        }
        String kind = w[1];
        QuotaJobType type = "copy".equals(kind) ? QuotaJobType.QJT_COPY : "scan".equals(kind) ? QuotaJobType.QJT_SEND_EMAIL : QuotaJobType.QJT_FAX_IMAGE_SEND;
        QuotaContext context = provider.getQuotaContext(SecurityContextHolder.getContext().getAuthentication(), type);
        if (context == null) {
            out.println("quota " + kind + ": no quota context");
            return;
        }
        CountableItem item = new FaxSendCountImagesSent();
        if ("copy".equals(kind)) {
            Map<Object, Object> values = new HashMap<Object, Object>();
            values.put(MediaBaseCharacteristic.MEDIA_SIZE_CHAR, has(w, "A3") ? new PaperSize(297, 420) : new PaperSize(210, 297));
            values.put(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR, has(w, "color"));
            values.put(ImageAccountingCharacteristic.IMAGE_PLEX_USED_CHAR, has(w, "duplex") ? SimplePlex.SP_DUPLEX : SimplePlex.SP_SIMPLEX);
            item = new PrintCountImpressionsPrinted(new ImageOnMediaAccountingCharacteristics(new ImageOnMediaAccountingCharacteristicValues(values)));
        } else if ("scan".equals(kind)) {
            item = new StoreCountImpressionsStored();
        }
        QuotaSession session = context.connect();
        QuotaAllocationByRequest allocation = session.allocateByRequest(item);
        QuotaRequestResults result = allocation.request(new QuotaRequestCounts(Arrays.asList(Integer.parseInt(w[2]))));
        allocation.confirm(result.allocatedUnits);
        session.disconnect();
        out.println("quota " + kind + " " + result);
    }

    /** The job log of a completed copy, scan or fax job. */
    private void audit(String[] w) {
        SheetCountList sheets = new SheetCountList();
        UsedColor color = has(w, "Both") ? UsedColor.Both : has(w, "Color") ? UsedColor.Color : UsedColor.Mono;
        sheets.add(new SheetCount(has(w, "A3") ? new PaperSize(297, 420) : new PaperSize(210, 297), Integer.parseInt(w[2]), color, has(w, "duplex")));
        SystemLog log = new SystemLog();
        log.put(JobAuditProperty.JOB_STATUS, JobStatus.Completed);
        log.put(JobAuditProperty.LOG_TYPE, new LogType(Character.toUpperCase(w[1].charAt(0)) + w[1].substring(1) + " Job"));
        log.put(JobAuditProperty.SHEET_COUNT_LIST, sheets);
        platform.postEvent("system/systemaudit/AuditEvent/JobLogModifiedEv", Map.<String, Object>of("AuditEventLog", log));
        out.println("audit " + w[1] + " logged");
    }

    /** Events sent to the local UI pages, handled as the login page does. */
    private void pageEvents() throws Exception {
        for (String[] e; (e = platform.eventManager.getEventProcessor().poll()) != null;) {
            out.println("event " + e[0] + " " + e[1] + " " + e[2]);
            if ("submitCardno".equals(e[1])) {
                login("j_domain=GESPAGE&j_card=" + e[2]);
            } else if ("goLogout".equals(e[1])) {
                logout();
            } else if ("reload".equals(e[1])) {
                page("login", "{\"todo\":\"reload\"}");
            }
        }
    }

    private static MockHttpServletRequest request(String method, String uri, String params) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
        for (String param : params.split("&")) {
            if (param.contains("=")) {
                request.addParameter(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
            }
        }
        return request;
    }

    private static boolean has(String[] words, String word) {
        return Arrays.asList(words).contains(word);
    }
}
