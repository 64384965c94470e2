/*
 * Checks the rules under the job screens without a server: each test builds its objects directly
 * (the ETerminalSystem singleton, the SrvParam of the DataAccessCenter, a fresh AccCenter,
 * JobCenter, Copy and GpUser) and asserts on what they return. Robolectric runs them on a plain
 * Application, whose shadow records the broadcasts the terminal sends. The singletons keep their
 * state between calls inside a test, so the order of the steps matters. job and counter build the
 * smallest inputs the JobCenter and the Copy accept, and actions lists what has been broadcast so
 * far.
 */
package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.copy.Counter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.Job;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsMaths;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the jobs rest on: server codes to messages, prices, billing code pages, the job selection, copy
 * counting and credit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulesTest {

    @Test
    public void terminalCodesGiveTheirMessages() {
        Application app = RuntimeEnvironment.getApplication();
        ETerminalSystem terminal = ETerminalSystem.getInstance();
        terminal.setmContext(app);

        // Unreachable during the first sequence: a retry, no error screen.
        terminal.fireEvent(CocadWebServiceName.CREDENTIALS, Collections.singletonMap("ret_code", "504"));
        // A single-element list: this first 504 for CREDENTIALS sent no request to show the error
        // screen.
        assertEquals(Collections.singletonList("com.obvaren.gespage.impl.web.cocad.CANNOT_REACH_SERVER"), actions(app));

        // Each row holds the service, the ret_code it answers and the string resource expected as
        // the ErrorManager's error text; unlike the first CREDENTIALS 504, the PUT_DEV_PARAMS 504
        // is expected to show the error screen.
        Object[][] cases = {
            {CocadWebServiceName.CREDENTIALS, "403", R.string.forbidden_error},
            {CocadWebServiceName.CREDENTIALS, "490", R.string.invalid_device_token},
            {CocadWebServiceName.CREDENTIALS, "401", R.string.unauthorized_error},
            {CocadWebServiceName.SRV_PARAMS, "409", R.string.mfpNotAttached},
            {CocadWebServiceName.SRV_PARAMS, "404", R.string.notFound_error},
            {CocadWebServiceName.GET_DEV_PARAMS, "500", R.string.server_error},
            {CocadWebServiceName.PUT_DEV_PARAMS, "504", R.string.serverUnreachable},
        };
        for (Object[] c : cases) {
            // Clearing before each event leaves actions(app) with only that event's broadcasts, so
            // the check below asks for exactly one show-screen request per case.
            shadowOf(app).clearBroadcastIntents();
            terminal.fireEvent((CocadWebServiceName) c[0], Collections.singletonMap("ret_code", (String) c[1]));
            // The message names the failing case, e.g. "SRV_PARAMS 409".
            assertEquals(c[0] + " " + c[1], app.getString((Integer) c[2]), ErrorManager.getInstance().getErrorText());
            assertEquals(Collections.singletonList("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN"), actions(app));
        }
        // After the 409 on SRV_PARAMS the terminal is expected to report no attached MFP, and the
        // error cases to leave an anomaly flagged.
        assertFalse(terminal.isMfpAttached());
        assertTrue(terminal.anomalyDetected());
    }

    @Test
    public void pricesAreScaledAndShownWithTheServersDecimals() {
        // The SrvParam is shared through the DataAccessCenter singleton; after clean() at the end
        // the number of decimals falls back to 1.
        SrvParam srv = DataAccessCenter.getInstance().getSrvParam();
        srv.setPriceScale(100);
        srv.setLocale("en");
        // The decimals follow the price scale: 100 gives 2 and 1000 gives 3, so 180 at scale 100
        // is 1.80; the locale picks the separator, a point for "en" and a comma for "fr".
        assertEquals(2, srv.getNumberOfDecimal());
        assertEquals("1.80", UtilsMaths.toFixedStringFloat(UtilsMaths.getScaledPrice(180, srv.getPriceScale()), srv.getNumberOfDecimal()));
        srv.setLocale("fr");
        assertEquals("1,80", UtilsMaths.toFixedStringFloat(UtilsMaths.getScaledPrice(180, srv.getPriceScale()), srv.getNumberOfDecimal()));
        srv.setPriceScale(1000);
        assertEquals(3, srv.getNumberOfDecimal());
        srv.clean();
        assertEquals(1, srv.getNumberOfDecimal());
    }

    @Test
    public void billingCodesArePagedBySeven() {
        // Seven codes per page: 12 codes need two pages (7 + 5), 14 exactly two, 15 three, and
        // zero codes still give one page; the count is accepted as a String, an int or a long.
        AccCenter acc = new AccCenter();
        acc.setAccNumber("12");
        assertEquals(2, acc.getTotalPages());
        acc.setAccNumber(14);
        assertEquals(2, acc.getTotalPages());
        acc.setAccNumber(15L);
        assertEquals(3, acc.getTotalPages());
        acc.setAccNumber(0);
        assertEquals(1, acc.getTotalPages());
        // With 12 codes, two toNextPage calls leave the current page at 2, and one toPreviousPage
        // brings it back to 1, whose offset is 0.
        acc.setAccNumber(12);
        acc.toNextPage();
        acc.toNextPage();
        assertEquals(2, acc.getCurrentPage());
        acc.toPreviousPage();
        assertEquals(1, acc.getCurrentPage());
        assertEquals(0, acc.getOffset());
    }

    @Test
    public void theSelectionFollowsTheListedJobs() {
        // Each job of a handled list is selected, and getSelectedJobIds keeps the order of the
        // list.
        JobCenter jobs = new JobCenter();
        jobs.handleJobList(Arrays.asList(job("1", "60"), job("2", "200"), job("3", "10")));
        assertEquals(Arrays.asList("1", "2", "3"), jobs.getSelectedJobIds());
        Job second = jobs.getJobById("2");
        jobs.unselect(second);
        assertFalse(jobs.isAllJobsSelected());
        assertEquals(Arrays.asList("1", "3"), jobs.getSelectedJobIds());
        jobs.select(second);
        assertTrue(jobs.isAllJobsSelected());

        // Listed again with a new price (black and white enforced): same place, same selection.
        jobs.handleJobList(Arrays.asList(job("2", "40")));
        // A list holding only job 2 updates job 2 in place, at index 1, and keeps jobs 1 and 3, so
        // three jobs stay selected.
        assertEquals(40f, ((Job) jobs.getJobList().get(1)).getPrice(), 0f);
        assertEquals(3, jobs.getSelectedJobSize());
        jobs.removeJob(jobs.getJobById("1"));
        // The expected order 3 then 2 shows the re-listed job 2 now after job 3 in the selection,
        // although its place in the list is unchanged.
        assertEquals(Arrays.asList("3", "2"), jobs.getSelectedJobIds());
        jobs.unselectAllJobs();
        assertEquals(0, jobs.getSelectedJobSize());
        // unselectAllJobs empties the selection but not the list: both remaining jobs are still
        // listed.
        assertEquals(2, jobs.getJobList().size());
    }

    @Test
    public void copiesAreCountedPerFormatInkAndSide() {
        Copy copy = new Copy();
        // The prices come in key=value form, one entry per format and ink, each found again under
        // a key such as "A4_colour"; the duplex value of an entry becomes its counter's discount,
        // 2 for A4_bw.
        copy.parseJSON("[{format=A4, ink=bw, price=10, duplex=2, access=true}, {format=A4, ink=colour, price=50, duplex=5, "
                + "access=false}, {format=SCAN, ink=any, price=0, duplex=0, access=true}, "
                + "{format=FAX, ink=any, price=5, duplex=0, access=true}]");
        assertFalse(copy.getCocadCounter("A4_colour").isAccess());
        // The cheapest copy leaves scan and fax out; a scan at 0 is free.
        assertEquals(10f, copy.getMinCopyUnitPrice(), 0f);
        assertTrue(copy.isFreeScan());
        // The A4 black and white entry was given duplex=2, read back here as its discount.
        assertEquals(2f, copy.getCountByKey("A4_bw").getDiscount(), 0f);

        // A recto counted single-sided, then the sheet turns out two-sided: two duplex faces.
        copy.addCopyToCounter(counter("A4", "bw", false));
        copy.addCopyToCounter(counter("A4", "bw", true));
        copy.addCopyToCounter(counter("A4", "colour", false));
        String counters = copy.getCounterInJSON();
        // The two black and white adds merge into one two-sided counter at 2 with no single-sided
        // black and white entry left, while colour stays a single-sided count of 1.
        assertTrue(counters, counters.contains("{ \"ctr\" : 2, \"duplex\" : true, \"format\" : \"A4\", \"ink\" : \"bw\" }"));
        assertTrue(counters, counters.contains("{ \"ctr\" : 1, \"duplex\" : false, \"format\" : \"A4\", \"ink\" : \"colour\" }"));
        assertFalse(counters, counters.contains("\"duplex\" : false, \"format\" : \"A4\", \"ink\" : \"bw\""));
        copy.setCostCopy(19.6f);
        // A cost of 19.6 is sent rounded, as "20".
        assertEquals("20", copy.getCostCopiesInJSON());

        GpUser user = new GpUser();
        user.setUserCredit("10");
        // The copy check passes at a credit of 10 and fails at 9.5; a scan still passes at 9.5
        // because scans are free here, and a user who is not limited passes whatever the credit.
        assertTrue(user.hasCreditForCopy(copy));
        user.setUserCredit("9.5");
        assertFalse(user.hasCreditForCopy(copy));
        assertTrue(user.hasCreditForScan(copy));
        user.setLimited(false);
        assertTrue(user.hasCreditForCopy(copy));
    }

    /**
     * A job row as the server's list gives it, every value a string, with the three environmental
     * impacts set to 1.0.
     */
    private static Map<String, Object> job(String id, String price) {
        Map<String, Object> m = new HashMap<>();
        m.put("jobid", id);
        m.put("price", price);
        m.put("title", "Job " + id);
        m.put("time", "1700000000");
        m.put("pages_nb", "1");
        m.put("pages_col", "0");
        m.put("duplex", "false");
        m.put("acc_codes", "");
        for (String env : new String[] {"env_impact_diox", "env_impact_energy", "env_impact_water"}) {
            m.put(env, "1.0");
        }
        return m;
    }

    /**
     * A counter for one page of the given format, ink and side.
     */
    private static Counter counter(String format, String ink, boolean duplex) {
        Counter c = new Counter();
        c.setFormat(format);
        c.setInk(ink);
        c.setDuplex(duplex);
        return c;
    }

    /**
     * The actions of the broadcasts sent since the last clear, in the order they were sent.
     */
    private static List<String> actions(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.stream().map(Intent::getAction).collect(java.util.stream.Collectors.toList());
    }
}
