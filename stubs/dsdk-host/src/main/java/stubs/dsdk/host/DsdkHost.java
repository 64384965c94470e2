package stubs.dsdk.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.usb.UsbHostManager;

import jp.co.velralio.dsdk.osgi.service.comManager.ComManager;
import jp.co.velralio.dsdk.service.util.ServerContext;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import stubs.dsdk.usb.StubUsbDevice;
import stubs.dsdk.usb.StubUsbServices;

/**
 * Stand-in for the printer that hosts the card-reader bundle (004_gespage). It plugs a HID card
 * reader and a magnetic stripe reader into the stand-in USB root hub, registers the Xlet's id with
 * ComManager, loads the bundle from its classes folder (argument 1, which also serves as its
 * install path, holding card.reader.properties) in a class loader of its own over the shared SDK
 * stand-in, starts it with the arguments version and xletID, then reads commands, one a line:
 * <pre>
 *   hid 04 a1 b2 c3           the HID card reader sends this report (hex bytes)
 *   msr ;1234=5678?           the magnetic stripe reader types this text, then Enter
 *                             (the host waits until the bundle has handled the card)
 *   attach hid|msr|other      plugs a new HID reader, stripe reader, or a device that is no reader
 *   detach hid|msr|other      unplugs the last plugged device of that kind
 *   ready true|false          the Xlet sends "IS_XLET_READY:true|false" to the bundle
 *   quit                      (or the end of the input) stops the host
 * </pre>
 * ComManager prints each message that reaches it, e.g. "[ComManager] message to gespage-xlet: CARD ...".
 * With a second argument (the Xlet module's target folder), the Xlet runs in the same host in a
 * class loader of its own instead of the bare registration of its id, and takes the commands of
 * XletHost too (panel buttons, soft keyboard, hard keys, copy/print/scan, life cycle).
 */
public class DsdkHost {

    static final String BUNDLE_ID = "card-reader-bundle";
    static final String XLET_ID = "gespage-xlet";

    private final StubUsbServices usb;
    private XletHost xlet;
    private final Map<String, LinkedList<StubUsbDevice>> plugged = new HashMap<String, LinkedList<StubUsbDevice>>();

    DsdkHost() throws Exception {
        usb = (StubUsbServices) UsbHostManager.getUsbServices();
    }

    public static void main(String[] args) throws Exception {
        DsdkHost host = new DsdkHost();
        host.attach("hid");
        host.attach("msr");
        // The Xlet's part: the Xlet (argument 2, the Xlet module's target folder) in its own class loader.
        if (args.length > 1) {
            host.xlet = new XletHost(new File(args[1]), XLET_ID, BUNDLE_ID);
        } else {
            ComManager.getInstance().registry(context(XLET_ID));
        }
        host.startBundle(new File(args[0]), "com.obvaren.gespage.servlet.ServletActivator", BUNDLE_ID,
                "version:1.0", "xletID:" + XLET_ID);
        host.run(new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }

    /**
     * A bundle context: the host's values for it are kept by ServerContext; "id" names it in
     * ComManager.
     */
    static BundleContext context(final String id) {
        // Every method but toString gets null from this proxy, so getBundle gives null here,
        // whereas a BundleContext from an OSGi framework gives the bundle it belongs to; the
        // host's values for the bundle are reached through ServerContext instead.
        BundleContext bc = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class[] {BundleContext.class}, (proxy, method, args) -> "toString".equals(method.getName()) ? "bundle " + id : null);
        ServerContext.setProperty(bc, "id", id);
        return bc;
    }

    /**
     * Loads a bundle from its folder in a class loader of its own and starts its activator.
     */
    BundleContext startBundle(File folder, String activator, String id, String... arguments) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {folder.toURI().toURL()}, DsdkHost.class.getClassLoader());
        BundleContext bc = context(id);
        ServerContext.setProperty(bc, "arguments", arguments);
        ServerContext.setProperty(bc, "installpath", folder.getAbsolutePath());
        ServerContext.setProperty(bc, "home", System.getProperty("user.dir"));
        ServerContext.setProperty(bc, "productId", "stand-in");
        ((BundleActivator) loader.loadClass(activator).getDeclaredConstructor().newInstance()).start(bc);
        return bc;
    }

    void attach(String kind) {
        int[] ids = "hid".equals(kind) ? new int[] {0xffff, 0x0001} : "msr".equals(kind) ? new int[] {0xffff, 0x0002} : new int[] {0xfffe, 0x0001};
        StubUsbDevice device = new StubUsbDevice(ids[0], ids[1], 0x0100);
        plugged.computeIfAbsent(kind, k -> new LinkedList<StubUsbDevice>()).add(device);
        usb.attach(device);
    }

    void run(BufferedReader in) throws Exception {
        for (String line; (line = in.readLine()) != null && !"quit".equals(line.trim());) {
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                if ("hid".equals(words[0]) || "msr".equals(words[0])) {
                    StubUsbDevice reader = plugged.get(words[0]).getLast();
                    if ("hid".equals(words[0])) {
                        String[] hex = rest.split("\\s+");
                        byte[] report = new byte[hex.length];
                        for (int i = 0; i < hex.length; i++) {
                            report[i] = (byte) Integer.parseInt(hex[i], 16);
                        }
                        reader.report(report);
                    } else {
                        reader.type(rest);
                    }
                    // The card is handled (and the Xlet has logged its user in) before the next command.
                    reader.awaitRead(10000);
                    if (xlet != null) {
                        xlet.command("panel", "");
                    }
                } else if ("attach".equals(words[0])) {
                    attach(rest);
                } else if ("detach".equals(words[0])) {
                    usb.detach(plugged.get(rest).removeLast());
                } else if ("ready".equals(words[0])) {
                    ComManager.getInstance().sendMessage(BUNDLE_ID, "IS_XLET_READY:" + rest);
                } else if (xlet != null && xlet.command(words[0], rest)) {
                    continue;
                } else if (!words[0].isEmpty()) {
                    System.out.println("unknown command: " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("cannot do \"" + line + "\": " + e);
            }
        }
    }
}
