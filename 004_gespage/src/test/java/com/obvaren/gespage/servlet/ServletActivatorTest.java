/*
 * Starts the card-reader bundle once, with stub USB services and the shared message manager, and
 * checks which messages reach the Xlet. A proxy BundleContext stands in for each party, and
 * ServerContext gives it its id and install path. The Xlet side registers a listener that queues
 * every message it gets. After a stub device reports, read polls that queue. All tests share the
 * static devices, the queue and the bundle's Xlet-ready state, and j4 swaps hid for a new device.
 */
package com.obvaren.gespage.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvaren.gespage.usb.DeviceController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.usb.UsbHostManager;

import jp.co.velralio.dsdk.osgi.service.comManager.ComManager;
import jp.co.velralio.dsdk.osgi.service.comManager.MessageListener;
import jp.co.velralio.dsdk.service.util.ServerContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import stubs.dsdk.usb.StubUsbDevice;
import stubs.dsdk.usb.StubUsbServices;

/**
 * The bundle's jobs as the host runs them: start, card reads, the Xlet status gate, hot-plug. The
 * bundle is started once (its managers are singletons, as on the device).
 */
public class ServletActivatorTest {

    /**
     * Every message delivered to the Xlet's listener lands here. read takes at most one per call,
     * so a message left unpolled would show up in a later read.
     */
    private static final BlockingQueue<Object> toXlet = new LinkedBlockingQueue<Object>();
    private static StubUsbServices usb;
    /**
     * Not final: j4 detaches it and puts a fresh device with the same ids in its place.
     */
    private static StubUsbDevice hid = new StubUsbDevice(0xffff, 0x0001, 0x0100);
    private static StubUsbDevice other = new StubUsbDevice(0x1234, 0x5678, 0);

    static BundleContext context(String id) {
        // Every BundleContext method of the proxy answers null. Only the properties set just below
        // through ServerContext give it content.
        BundleContext bc = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class[] {BundleContext.class}, (proxy, method, args) -> null);
        ServerContext.setProperty(bc, "id", id);
        ServerContext.setProperty(bc, "installpath", new File("target/classes").getAbsolutePath());
        return bc;
    }

    private static void send(String message) {
        ComManager.getInstance().sendMessage("cardreader", message);
    }

    /**
     * The reader sends the report; the message the Xlet got for it, or null.
     */
    private static Object read(StubUsbDevice reader, int... report) throws Exception {
        // The report is taken as ints so values like 0xff need no cast. The byte cast keeps the
        // low 8 bits, so 0xff becomes -1.
        byte[] data = new byte[report.length];
        for (int i = 0; i < report.length; i++) {
            data[i] = (byte) report[i];
        }
        reader.report(data);
        // Waits up to 10 s for the bundle to read the report. poll does not wait and gives null
        // when nothing is queued, which is how a held card shows.
        assertTrue(reader.awaitRead(10000));
        return toXlet.poll();
    }

    @BeforeClass
    public static void startWithReadersAndOtherDevice() throws Exception {
        BundleContext xlet = context("xlet1");
        // The Xlet is registered and listening before the bundle starts, so nothing the bundle
        // sends at start is lost.
        ComManager.getInstance().registry(xlet);
        ComManager.getInstance().addListener(xlet, (MessageListener) toXlet::add);
        usb = (StubUsbServices) UsbHostManager.getUsbServices();
        usb.attach(hid);
        usb.attach(other);
        BundleContext bc = context("cardreader");
        // xletID names the "xlet1" context registered above as the receiver of the card messages.
        ServerContext.setProperty(bc, "arguments", new String[] {"version:2.1", "xletID:xlet1"});
        new ServletActivator().start(bc);
    }

    @Test
    public void j1ReaderPluggedAtStartSendsCards() throws Exception {
        // Bytes 0x0a, 0xff, 0x00 must arrive as "CARD 0aff00", two lowercase hex digits per byte.
        assertEquals("CARD 0aff00", read(hid, 0x0a, 0xff, 0x00));
    }

    @Test
    public void j2MagStripeCardReachesXlet() throws Exception {
        StubUsbDevice msr = new StubUsbDevice(0xffff, 0x0002, 0);
        usb.attach(msr);
        msr.type(";1234=56?");
        assertTrue(msr.awaitRead(10000));
        assertEquals("CARD ;1234=56?", toXlet.poll());
    }

    @Test
    public void j3XletNotReadyHoldsCardsUntilReadyOrRetry() throws Exception {
        // With the Xlet marked not ready, card 0x01 is held back and read gets null.
        send("IS_XLET_READY:false");
        long notReady = System.currentTimeMillis();
        assertNull(read(hid, 0x01));
        // the retry opens sending again 10 s later, with no IS_XLET_READY:true
        Object card = null;
        // Reads card 0x02 again and again for up to 30 s. The assertions then need it to arrive,
        // and no sooner than 10 s after the gate closed.
        while (card == null && System.currentTimeMillis() - notReady < 30000) {
            card = read(hid, 0x02);
        }
        assertEquals("CARD 02", card);
        assertTrue(System.currentTimeMillis() - notReady >= 10000);
        // Closing the gate again holds card 0x03, and IS_XLET_READY:true lets card 0x04 through
        // right away.
        send("IS_XLET_READY:false");
        assertNull(read(hid, 0x03));
        send("IS_XLET_READY:true");
        assertEquals("CARD 04", read(hid, 0x04));
    }

    @Test
    public void j4HotPlugDetachAndAttach() throws Exception {
        usb.detach(other);
        usb.detach(hid);
        hid = new StubUsbDevice(0xffff, 0x0001, 0x0100);
        usb.attach(hid);
        assertEquals("CARD 06", read(hid, 0x06));
    }

    @Test
    public void j5ReaderStoppedAndStartedAgainSendsCards() throws Exception {
        StubUsbDevice reader = new StubUsbDevice(0xffff, 0x0001, 0x0100);
        // A controller built directly for a new device still reaches the Xlet's queue, since the
        // message manager is the same singleton.
        DeviceController controller = new DeviceController(reader.getUsbDevice());
        controller.startReader();
        assertEquals("CARD 07", read(reader, 0x07));
        controller.stopReader();
        Thread.sleep(500); // the stopped reader's thread ends
        controller.startReader();
        assertEquals("CARD 08", read(reader, 0x08));
    }
}
