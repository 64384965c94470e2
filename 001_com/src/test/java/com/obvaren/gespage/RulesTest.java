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
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the initialisation and the accounting rest on: server codes to messages, copy prices and counters. */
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
        assertEquals(Collections.singletonList("com.obvaren.gespage.impl.web.cocad.CANNOT_REACH_SERVER"), actions(app));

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
            shadowOf(app).clearBroadcastIntents();
            terminal.fireEvent((CocadWebServiceName) c[0], Collections.singletonMap("ret_code", (String) c[1]));
            assertEquals(c[0] + " " + c[1], app.getString((Integer) c[2]), ErrorManager.getInstance().getErrorText());
            assertEquals(Collections.singletonList("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN"), actions(app));
        }
        assertFalse(terminal.isMfpAttached());
        assertTrue(terminal.anomalyDetected());
    }

    @Test
    public void copiesArePricedAndCounted() {
        Copy copy = new Copy();
        copy.parseJSON("[{format=A4, ink=bw, price=10, duplex=2, access=true}, {format=A3, ink=colour, price=100, duplex=10, access=false},"
                + " {format=SCAN, ink=any, price=0, duplex=0, access=true}, {format=FAX, ink=any, price=5, duplex=0, access=true}]");
        Counter a4 = copy.getCocadCounter("A4_bw");
        assertEquals(10f, a4.getPrice(), 0f);
        assertEquals(2f, a4.getDiscount(), 0f);
        assertFalse(copy.getCocadCounter("A3_colour").isAccess());
        // The cheapest copy leaves scan and fax out; a scan at 0 is free.
        assertEquals(10f, copy.getMinCopyUnitPrice(), 0f);
        assertTrue(copy.isFreeScan());

        // A face counted one-sided, then the sheet found two-sided: one two-sided sheet of two faces.
        copy.addCopyToCounter(face("A4", "bw", false));
        copy.addCopyToCounter(face("A4", "bw", true));
        copy.addCopyToCounter(face("A3", "colour", false));
        String counters = copy.getCounterInJSON();
        assertTrue(counters, counters.contains("{ \"ctr\" : 2, \"duplex\" : true, \"format\" : \"A4\", \"ink\" : \"bw\" }"));
        assertTrue(counters, counters.contains("{ \"ctr\" : 1, \"duplex\" : false, \"format\" : \"A3\", \"ink\" : \"colour\" }"));
        assertFalse(counters, counters.contains("\"duplex\" : false, \"format\" : \"A4\""));
        copy.setCostCopy(17.5f);
        assertEquals("18", copy.getCostCopiesInJSON());
    }

    private static Counter face(String format, String ink, boolean duplex) {
        Counter c = new Counter();
        c.setFormat(format);
        c.setInk(ink);
        c.setDuplex(duplex);
        return c;
    }

    private static List<String> actions(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.stream().map(Intent::getAction).collect(java.util.stream.Collectors.toList());
    }
}
