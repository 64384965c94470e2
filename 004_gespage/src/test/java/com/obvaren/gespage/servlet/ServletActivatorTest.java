package com.obvaren.gespage.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.usb.UsbHostManager;

import jp.co.velralio.dsdk.osgi.service.comManager.ComManager;
import jp.co.velralio.dsdk.osgi.service.comManager.MessageListener;
import jp.co.velralio.dsdk.service.util.ServerContext;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.BundleContext;

import stubs.dsdk.usb.StubUsbDevice;
import stubs.dsdk.usb.StubUsbServices;

/**
 * The bundle's jobs, in order, as the host runs them: start, card reads, the Xlet status gate,
 * hot-plug.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServletActivatorTest {

    private static final BlockingQueue<Object> toXlet = new LinkedBlockingQueue<Object>();
    private static StubUsbServices usb;
    private static StubUsbDevice hid = new StubUsbDevice(0xffff, 0x0001, 0x0100);
    private static StubUsbDevice other = new StubUsbDevice(0x1234, 0x5678, 0);

    static BundleContext context(String id) {
        BundleContext bc = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class[] {BundleContext.class}, (proxy, method, args) -> null);
        ServerContext.setProperty(bc, "id", id);
        ServerContext.setProperty(bc, "installpath", new File("target/classes").getAbsolutePath());
        return bc;
    }

    private static void send(String message) {
        ComManager.getInstance().sendMessage("cardreader", message);
    }

    @Test
    public void j1StartWithReadersAndOtherDevice() throws Exception {
        BundleContext xlet = context("xlet1");
        ComManager.getInstance().registry(xlet);
        ComManager.getInstance().addListener(xlet, (MessageListener) toXlet::add);
        usb = (StubUsbServices) UsbHostManager.getUsbServices();
        usb.attach(hid);
        usb.attach(other);
        BundleContext bc = context("cardreader");
        ServerContext.setProperty(bc, "arguments", new String[] {"version:2.1", "xletID:xlet1"});
        new ServletActivator().start(bc);
        hid.report(new byte[] {0x0a, (byte) 0xff, 0x00});
        assertEquals("CARD 0aff00", toXlet.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void j2MagStripeCardReachesXlet() throws Exception {
        StubUsbDevice msr = new StubUsbDevice(0xffff, 0x0002, 0);
        usb.attach(msr);
        msr.type(";1234=56?");
        assertEquals("CARD ;1234=56?", toXlet.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void j3XletNotReadyHoldsCardsUntilReadyOrRetry() throws Exception {
        send("IS_XLET_READY:false");
        long notReady = System.currentTimeMillis();
        hid.report(new byte[] {0x01});
        assertNull(toXlet.poll(1500, TimeUnit.MILLISECONDS));
        Thread.sleep(10500 - (System.currentTimeMillis() - notReady));
        hid.report(new byte[] {0x02});
        assertEquals("CARD 02", toXlet.poll(3, TimeUnit.SECONDS));
        send("IS_XLET_READY:false");
        hid.report(new byte[] {0x03});
        assertNull(toXlet.poll(1500, TimeUnit.MILLISECONDS));
        send("IS_XLET_READY:true");
        hid.report(new byte[] {0x04});
        assertEquals("CARD 04", toXlet.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void j4HotPlugDetachAndAttach() throws Exception {
        usb.detach(other);
        usb.detach(hid);
        hid.report(new byte[] {0x05});
        assertNull(toXlet.poll(1500, TimeUnit.MILLISECONDS));
        hid = new StubUsbDevice(0xffff, 0x0001, 0x0100);
        usb.attach(hid);
        hid.report(new byte[] {0x06});
        assertEquals("CARD 06", toXlet.poll(5, TimeUnit.SECONDS));
    }
}
