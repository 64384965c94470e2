/*
 * Checks the rules the card readers rest on: KeyBoard's usage table, how TmsrMagStripeReader and
 * GeneralCardReader turn raw report bytes into card data, how CardReaderManager picks a reader
 * class from vendor and product ids, and that ObvarenTimer can be scheduled again after its task
 * has run. The feed helper drives a reader with one report and collects what reaches a listener
 * added for the test.
 */
package com.obvaren.gespage.usb.core.hid.prox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvaren.gespage.impl.data.timer.ObvarenTimer;
import com.obvaren.gespage.manager.CardReaderManager;
import com.obvaren.gespage.manager.ConfigManager;
import com.obvaren.gespage.usb.prox.CardListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import javax.usb.UsbException;

import jp.co.velralio.dsdk.service.util.ServerContext;

import org.junit.Test;
import org.osgi.framework.BundleContext;

import stubs.dsdk.usb.StubUsbDevice;

/**
 * The rules the card jobs rest on: the HID key table, report decoding, the reader table and the
 * status retry timer.
 */
public class CardReaderRulesTest {

    /**
     * Adds a collecting listener, passes the report to the first entry of the reader's lis list,
     * and returns one string per readByte the collector got; each int is cut to a byte, so 0xff
     * becomes -1.
     */
    private static List<String> feed(AbstractCardReader reader, int... report) {
        final List<String> cards = new ArrayList<String>();
        reader.addListener(new CardListener() {
            public void readByte(byte[] data) {
                cards.add(new String(data));
            }

            public void disconnect() {
            }
        });
        byte[] data = new byte[report.length];
        for (int i = 0; i < report.length; i++) {
            data[i] = (byte) report[i];
        }
        ((CardListener) reader.lis.get(0)).readByte(data);
        return cards;
    }

    @Test
    public void keyBoardTypesUsageCodes() {
        KeyBoard keyboard = new KeyBoard();
        // Worked case: "1d" with shift is 0x1d - 0x04 = 25 in the shifted table, 'Z'; keypad "5f"
        // is 0x5f - 0x54 = 11, '7'.
        assertEquals("a", keyboard.getData("04", false));
        assertEquals("Z", keyboard.getData("1d", true));
        assertEquals("!", keyboard.getData("1e", true));
        assertEquals("0", keyboard.getData("27", false));
        assertEquals(";", keyboard.getData("33", false));
        assertEquals("?", keyboard.getData("38", true));
        assertEquals("7", keyboard.getData("5f", false));
        // assertSame holds because getData returns its string literals themselves, and equal
        // literals are one interned object.
        assertSame("", keyboard.getData("00", false));
        assertSame("ENTER", keyboard.getData("28", true));
        assertSame("Keypad ENTER", keyboard.getData("58", false));
        // 0x29 falls on a '\0' slot, and 0xe1 is outside both ranges.
        assertNull(keyboard.getData("29", false));
        assertNull(keyboard.getData("e1", false));
    }

    @Test
    public void magStripeDecodesKeysUpToEnterAndDropsBadReports() throws Exception {
        // Five 8-byte reports, modifier first and key third: shift+0x04 'A', 0x1e '1', 0x2e '=',
        // then Enter; the 0x05 after Enter is expected not to reach the card.
        assertEquals("[A1=]", feed(new TmsrMagStripeReader(), 2, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0x1e, 0, 0, 0, 0, 0,
                0, 0, 0x2e, 0, 0, 0, 0, 0, 0, 0, 0x28, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0).toString());
        // The first report has a non-zero byte at offset 6, and the test expects no card at all.
        assertEquals("[]", feed(new TmsrMagStripeReader(), 0, 0, 4, 0, 0, 0, 1, 0, 0, 0, 0x28, 0, 0, 0, 0, 0).toString());
        // The general reader is expected to give the raw bytes as lower-case two-digit hex.
        assertEquals("[0aff00]", feed(new GeneralCardReader(), 0x0a, 0xff, 0).toString());
    }

    @Test
    public void readerTableByVendorAndProduct() throws Exception {
        // Every proxy method returns null; only installpath is set, and the shared ConfigManager
        // singleton gets the context only if it has none yet.
        BundleContext bc = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class[] {BundleContext.class}, (proxy, method, args) -> null);
        ServerContext.setProperty(bc, "installpath", new File("target/classes").getAbsolutePath());
        if (ConfigManager.getInstance().getBundleContext() == null) {
            ConfigManager.getInstance().setBundleContext(bc);
        }
        CardReaderManager readers = CardReaderManager.getInstance();
        assertTrue(readers.getCardReaderService(new StubUsbDevice(0xffff, 0x0001, 0x0100).getUsbDevice()) instanceof GeneralCardReader);
        assertTrue(readers.getCardReaderService(new StubUsbDevice(0xffff, 0x0002, 0).getUsbDevice()) instanceof TmsrMagStripeReader);
        try {
            readers.getCardReaderService(new StubUsbDevice(0x0001, 0xffff, 0).getUsbDevice());
            fail("no reader for 0001:ffff");
        } catch (UsbException e) {
            assertEquals("CardReader is not registered.", e.getMessage());
        }
    }

    /**
     * Each round waits at most 1000 × 10 ms for the timer to stop, then expects exactly one more
     * run.
     */
    @Test
    public void retryTimerCanBeArmedAgainAfterItRan() throws Exception {
        ObvarenTimer timer = new ObvarenTimer(true);
        final int[] runs = {0};
        for (int i = 1; i <= 2; i++) {
            timer.schedule(new TimerTask() {
                public void run() {
                    runs[0]++;
                }
            }, 10);
            for (int wait = 0; timer.isIsRunning() && wait < 1000; wait++) {
                Thread.sleep(10);
            }
            assertFalse(timer.isIsRunning());
            assertEquals(i, runs[0]);
        }
    }
}
