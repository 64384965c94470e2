/*
 * Tests check four things through shared singletons: the Xlet's startup arguments, job charging
 * through AccountingListener, the permissions granted at login, and TimerManager delays.
 * DataAccessCenter, TimerManager, StatusManager and ServletConfig keep their state between calls,
 * so each test first sets up the data it needs. tearDown then clears the data and the timers after
 * every test. The expected numbers come from small inline price tables, so each assertion can be
 * worked out by hand.
 */
package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvaren.gespage.impl.AuthenticateExternalLoginModule;
import com.obvaren.gespage.impl.data.CocadClientService;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.copies.Copy;
import com.obvaren.gespage.impl.listeners.AccountingListener;
import com.obvaren.gespage.interfaces.listeners.ITimerListener;
import com.obvaren.gespage.manager.ServletConfig;
import com.obvaren.gespage.manager.StatusManager;
import com.obvaren.gespage.manager.TimerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import jp.co.velralio.dsdk.auth.Subject;
import jp.co.velralio.dsdk.auth.external.ColorModeName;
import jp.co.velralio.dsdk.auth.external.DetectionCopyEvent;
import jp.co.velralio.dsdk.auth.external.DetectionPrinterEvent;
import jp.co.velralio.dsdk.auth.external.DetectionScannerEvent;
import jp.co.velralio.dsdk.auth.external.DuplexModeName;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the Xlet's jobs rest on: dalp arguments, pricing, permissions, timers.
 */
public class XletRulesTest {

    /**
     * Every test reads and writes this one shared instance, so its contents outlive a test unless
     * cleared.
     */
    private final DataAccessCenter dac = DataAccessCenter.getInstance();

    /**
     * Clears the data and the timers, and puts terminal mode back to 0, so state from one test
     * cannot change another test's result.
     */
    @After
    public void tearDown() {
        dac.clean();
        TimerManager.getInstance().clean();
        dac.getDeviceParams().seteTerminalMode(0);
    }

    @Test
    public void argumentsSetServerPortSslServletAndMode() throws Exception {
        GespageXlet xlet = new GespageXlet();
        // Arguments are "key:value" strings. Port 0 is passed in both runs, yet the expected port
        // is 7181 with ssl and 7180 without, so a zero port is replaced by a default that depends
        // on ssl.
        xlet.initXlet(new TestXletContext("version:2.1", "serverIP:127.0.0.1", "ssl:true", "port:0", "servletID:reader", "mode:1"));
        CocadClientService ccs = dac.getCocadClientService();
        assertEquals("127.0.0.1", ccs.getServer());
        assertEquals("7181", ccs.getPort());
        assertTrue(ccs.isIsSsl());
        // a certificate for another host than the one asked for is refused
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("other.example", null));
        assertEquals("2.1", dac.getDeviceParams().getVersionFirmware());
        assertEquals("reader", ServletConfig.getInstance().getTargetId());
        // mode 1: no status poll
        StatusManager.getInstance().start();
        assertFalse(TimerManager.getInstance().isTimerRunningByEventObject("StatusEvent"));
        xlet.destroyXlet(true);

        // ccs is not fetched again, so the assertions below expect the second initXlet to update
        // the same client service object in place.
        xlet = new GespageXlet();
        xlet.initXlet(new TestXletContext("ssl:false", "port:0", "mode:0"));
        assertEquals("7180", ccs.getPort());
        assertFalse(ccs.isIsSsl());
        StatusManager.getInstance().start();
        assertTrue(TimerManager.getInstance().isTimerRunningByEventObject("StatusEvent"));
        xlet.destroyXlet(true);
    }

    @Test
    public void jobsArePricedByFormatAndInkWithFallbacksAndDuplexDiscount() {
        Copy copy = dac.getCopy();
        // Prices are keyed by format and ink. "duplex" is the discount taken off a two-sided job,
        // and the Default and SCAN entries serve as fallbacks.
        copy.parseJSON("[{format=A4, ink=bw, price=10, duplex=2, access=true}, {format=A4, ink=colour, price=40, duplex=4, access=true}, "
                + "{format=Default, ink=any, price=5, duplex=0, access=true}, {format=SCAN, ink=any, price=1, duplex=0, access=true}]");
        dac.getGpUser().setUserCredit(100f);
        AccountingListener listener = new AccountingListener();

        // "A4R" is charged at the A4 colour entry: 40 minus the duplex discount of 4 gives 36, so
        // credit falls from 100 to 64.
        listener.receive(new DetectionCopyEvent("1", ColorModeName.FULL_COLOR, "A4R", DuplexModeName.CHARGE_FACE_2));
        assertEquals(64f, dac.getGpUser().getUserCredit(), 0.001); // 40 - 4
        listener.receive(new DetectionPrinterEvent(ColorModeName.FULL_COLOR, "A3", DuplexModeName.CHARGE_FACE_1));
        assertEquals(59f, dac.getGpUser().getUserCredit(), 0.001); // A3_colour -> A3_bw -> A3_any -> Default_any
        listener.receive(new DetectionScannerEvent(ColorModeName.MONOCHROME, "A4"));
        assertEquals(58f, dac.getGpUser().getUserCredit(), 0.001); // SCAN_bw -> SCAN_any
        // The copy cost adds up all three charges: 36 + 5 + 1 = 42.
        assertEquals(42f, copy.getCostCopy(), 0.001);
        assertTrue(dac.getGpUser().isHadCopy());
        String counters = copy.getCounterInJSON();
        // The copy is counted as two faces with duplex true, under "A4" rather than "A4R". The
        // scan is recorded with the ink it asked for (bw), not with the "any" entry that priced
        // it.
        assertTrue(counters, counters.contains("{ \"ctr\" : 2, \"duplex\" : true, \"format\" : \"A4\", \"ink\" : \"colour\" }"));
        assertTrue(counters, counters.contains("\"format\" : \"SCAN\", \"ink\" : \"bw\""));
    }

    @Test
    public void loginGrantsPermissionsFromRightsAndCredit() {
        assertEquals("[CopyPermission, DocServerPermission, FaxPermission, ScanPermission]",
                permissions(true, 100, "copy_bw", "copy_colour", "fax", "scan_tofile"));
        // Without copy_colour, the copy permission is limited to MONOCHRO_COPY.
        // DocServerPermission shows up in each result that has a copy permission.
        assertEquals("[CopyPermission(MONOCHRO_COPY), DocServerPermission, ScanPermission]",
                permissions(true, 100, "copy_bw", "scan_tomail"));
        // low credit: only a free scan
        assertEquals("[ScanPermission]", permissions(true, 5, "copy_bw", "copy_colour", "fax", "scan_tofile"));
        // With credit 5 and no scan right, no permission is granted at all.
        assertEquals("[]", permissions(true, 5, "copy_bw", "copy_colour", "fax"));
        // low credit, not limited
        assertEquals("[CopyPermission, DocServerPermission]", permissions(false, 0, "copy_colour"));
    }

    /**
     * Builds a server-style answer that maps each given right to "true" under "access". It also
     * loads a table with A4 bw at 10 and SCAN at 0, then logs in with a fresh module. It returns
     * the first public credential as text, so login must put at least one credential on the
     * subject.
     */
    private String permissions(boolean limited, float credit, String... rights) {
        // Cleared here because the helper runs five times inside one test, while tearDown runs
        // only once at its end.
        dac.clean();
        Map access = new HashMap();
        for (String right : rights) {
            access.put(right, "true");
        }
        Map answer = new HashMap();
        answer.put("access", access);
        dac.getCopy().parseAccessRights(answer);
        dac.getCopy().parseJSON("[{format=A4, ink=bw, price=10, duplex=0, access=true}, {format=SCAN, ink=any, price=0, duplex=0, access=true}]");
        dac.getGpUser().setLimited(limited);
        dac.getGpUser().setUserCredit(credit);
        AuthenticateExternalLoginModule module = new AuthenticateExternalLoginModule();
        Subject subject = new Subject();
        module.initialize(subject, null, new HashMap(), new HashMap());
        assertTrue(module.login());
        return subject.getPublicCredentials().iterator().next().toString();
    }

    @Test
    public void timerRunsUntilItFiresAndResetPushesItBack() throws Exception {
        final CountDownLatch fired = new CountDownLatch(1);
        TimerManager tm = TimerManager.getInstance();
        // The latch drops to zero when the timer fires for this event name.
        tm.addTimer(new ITimerListener() {
            public void timerFireEvent(String event) {
                fired.countDown();
            }
        }, "deviceProcessing");
        tm.startTimerByEventObject("deviceProcessing", 2000);
        assertTrue(tm.isTimerRunningByEventObject("deviceProcessing"));
        Thread.sleep(500);
        long reset = System.currentTimeMillis();
        // At 500 ms into a 2000 ms timer, the timer has not fired yet.
        assertEquals(1, fired.getCount());
        tm.resetTimerByEventObject("deviceProcessing");
        assertTrue(fired.await(10, TimeUnit.SECONDS));
        // The timer fired at least 2000 ms after the reset, not 1500 ms, so a reset restarts the
        // full delay.
        assertTrue(System.currentTimeMillis() - reset >= 2000);
        // Once fired, the timer no longer counts as running; it fires only once.
        assertFalse(tm.isTimerRunningByEventObject("deviceProcessing"));
    }
}
