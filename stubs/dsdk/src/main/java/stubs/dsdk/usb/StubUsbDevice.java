package stubs.dsdk.usb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.usb.UsbClaimException;
import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbEndpointDescriptor;
import javax.usb.UsbException;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbIrp;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;
import javax.usb.util.DefaultUsbIrp;

/**
 * Stand-in for a USB device of the printer: one configuration with one interface whose only
 * endpoint is interrupt IN 0x81, like a HID card reader. The reports it sends come from report()
 * or, for a keyboard-style reader, type(); awaitRead() waits until the reader has handled them.
 * One object answers as the device, its descriptor, configuration, interface, endpoint and pipe;
 * the members that nothing calls throw.
 */
public class StubUsbDevice implements InvocationHandler {

    /** Keys of a US keyboard from usage 0x04 on, without and with shift ('\0': no character). */
    private static final String PLAIN = "abcdefghijklmnopqrstuvwxyz1234567890\0\0\0\0 -=[]\\\0;'`,./";
    private static final String SHIFT = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()\0\0\0\0 _+{}|\0:\"~<>?";

    private final short vendor;
    private final short product;
    private final short bcdDevice;
    private final boolean hub;
    private final Object proxy;
    final List<StubUsbDevice> attached = new CopyOnWriteArrayList<StubUsbDevice>();
    private final LinkedList<byte[]> reports = new LinkedList<byte[]>();
    private final LinkedList<UsbIrp> submitted = new LinkedList<UsbIrp>();
    private boolean connected = true;
    private boolean claimed = false;
    private boolean open = false;

    public StubUsbDevice(int vendor, int product, int bcdDevice) {
        this(vendor, product, bcdDevice, false);
    }

    StubUsbDevice(int vendor, int product, int bcdDevice, boolean hub) {
        this.vendor = (short) vendor;
        this.product = (short) product;
        this.bcdDevice = (short) bcdDevice;
        this.hub = hub;
        this.proxy = Proxy.newProxyInstance(UsbDevice.class.getClassLoader(), new Class[] {hub ? UsbHub.class : UsbDevice.class,
            UsbDeviceDescriptor.class, UsbConfiguration.class, UsbInterface.class, UsbEndpoint.class, UsbEndpointDescriptor.class,
            UsbPipe.class}, this);
    }

    public UsbDevice getUsbDevice() {
        return (UsbDevice) proxy;
    }

    /**
     * Sends one interrupt-IN report: it completes the oldest pending transfer, or waits for one.
     */
    public synchronized void report(byte[] data) {
        reports.add(data);
        deliver();
    }

    /**
     * Types the text as a keyboard does: one 8-byte boot report per key (modifier 0x02 for shift),
     * each followed by a key-up report, then Enter (0x28).
     */
    public void type(String text) {
        for (char c : (text + "\n").toCharArray()) {
            int plain = c == '\n' ? 0x24 : PLAIN.indexOf(c);
            int shifted = SHIFT.indexOf(c);
            if (c == '\0' || (plain < 0 && shifted < 0)) {
                throw new IllegalArgumentException("no key types '" + c + "'");
            }
            report(new byte[] {(byte) (plain < 0 ? 2 : 0), 0, (byte) (4 + (plain < 0 ? shifted : plain)), 0, 0, 0, 0, 0});
            report(new byte[8]);
        }
    }

    /**
     * Waits, at most the given time, until the reader has taken every report sent and asks for the
     * next one, that is until it has handled them; false if it has not by then.
     */
    public synchronized boolean awaitRead(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!reports.isEmpty() || submitted.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    synchronized void unplug() {
        connected = false;
        deliver();
    }

    private void deliver() {
        while (!submitted.isEmpty() && (!reports.isEmpty() || !connected)) {
            UsbIrp irp = submitted.removeFirst();
            if (irp.isComplete()) {
                continue;
            }
            if (connected) {
                byte[] data = reports.removeFirst();
                int length = Math.min(data.length, irp.getLength());
                System.arraycopy(data, 0, irp.getData(), irp.getOffset(), length);
                irp.setActualLength(length);
            } else {
                irp.setUsbException(new UsbException("device detached"));
            }
            irp.complete();
        }
    }

    public synchronized Object invoke(Object self, Method method, Object[] args) throws Exception {
        String name = method.getName();
        if (!connected && method.getDeclaringClass() == UsbPipe.class && !name.startsWith("is") && !name.equals("close")) {
            throw new UsbDisconnectedException("device detached");
        }
        switch (name) {
            case "isUsbHub":
            case "isRootUsbHub":
                return hub;
            case "getAttachedUsbDevices":
                List<UsbDevice> devices = new ArrayList<UsbDevice>();
                for (StubUsbDevice device : attached) {
                    devices.add(device.getUsbDevice());
                }
                return devices;
            case "getUsbDeviceDescriptor":
            case "getActiveUsbConfiguration":
            // getUsbInterface ignores its interface number here and always answers with this one
            // interface, while javax.usb gives null for a number the configuration does not have.
            case "getUsbInterface":
            case "getUsbEndpointDescriptor":
            case "getUsbPipe":
                return self;
            case "getUsbEndpoints":
                return Collections.singletonList(self);
            case "idVendor":
                return vendor;
            case "idProduct":
                return product;
            case "bcdDevice":
                return bcdDevice;
            case "getType":
                return UsbConst.ENDPOINT_TYPE_INTERRUPT;
            case "getDirection":
                return UsbConst.ENDPOINT_DIRECTION_IN;
            case "bEndpointAddress":
                return (byte) 0x81;
            case "isActive":
                return connected;
            case "isClaimed":
                return claimed;
            case "claim":
                if (claimed) {
                    throw new UsbClaimException("interface already claimed");
                }
                claimed = true;
                return null;
            case "isOpen":
                return open;
            // The pipe opens here whether or not the interface was claimed, while javax.usb throws
            // UsbNotClaimedException when the interface is not claimed.
            case "open":
                open = true;
                return null;
            // close never throws here, even on a pipe that is not open or has transfers pending,
            // while javax.usb throws in both cases.
            case "close":
                open = false;
                return null;
            case "createUsbIrp":
                return new DefaultUsbIrp();
            case "asyncSubmit":
                if (!open) {
                    throw new UsbNotOpenException("pipe not open");
                }
                submitted.add((UsbIrp) args[0]);
                deliver();
                notifyAll();
                return null;
            case "toString":
                return String.format("stand-in USB device %04x:%04x", vendor, product);
            case "hashCode":
                return System.identityHashCode(self);
            case "equals":
                return self == args[0];
            default:
                throw new UnsupportedOperationException(name + " is not in the stand-in");
        }
    }
}
