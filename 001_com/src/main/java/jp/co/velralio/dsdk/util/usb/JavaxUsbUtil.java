/*
 * Walks the javax.usb device tree from the root hub and calls reset on the first interface of each
 * non-hub device. reset() fetches the root hub and hands it to traverse, which recurses through
 * hubs depth-first. At each leaf device that has an active configuration, traverse takes interface
 * 0 and passes it to reset(UsbInterface), which calls reset on the com.ibm.jusb implementation
 * object. Errors are swallowed, and the shared static tracing flag decides whether they and each
 * device descriptor are printed.
 */
package jp.co.velralio.dsdk.util.usb;

import com.ibm.jusb.UsbInterfaceImp;

import java.util.List;

import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbNotActiveException;

public class JavaxUsbUtil {

    /**
     * Shared by all calls and off by default; it only gates console output and never changes which
     * devices are reset.
     */
    private static boolean tracing = false;

    public static void reset() {

        UsbHub usbHubRoot = null;
        try {
            // If looking up the root hub fails, usbHubRoot stays null and nothing is
            // traversed.
            usbHubRoot = UsbHostManager.getUsbServices().getRootUsbHub();
        } catch (SecurityException e) {
            if (tracing) {
                System.out.println("[SDK_N_JXUSB]SecurityException occurs");
                e.printStackTrace();
            }
        } catch (UsbException e) {
            if (tracing) {
                System.out.println("[SDK_N_JXUSB]UsbException occurs");
                e.printStackTrace();
            }
        }
        if (usbHubRoot != null) {
            traverse(usbHubRoot);
        }
    }

    /**
     * The interface must be a UsbInterfaceImp for the cast to succeed; exceptions from its reset
     * propagate to the caller.
     */
    public static void reset(javax.usb.UsbInterface ui) throws UsbException,
            UsbNotActiveException, UsbDisconnectedException {
        UsbInterfaceImp iface = (UsbInterfaceImp) ui;
        iface.reset();
    }

    public static void setTracing(boolean echo) {
        tracing = echo;
    }

    /**
     * Hubs are only recursed into, never reset themselves; children are visited in the order the
     * hub lists them.
     */
    private static byte[] traverse(UsbDevice device) {

        UsbDeviceDescriptor descriptor = device.getUsbDeviceDescriptor();
        if (tracing) {
            System.out.println("[SDK_N_JXUSB]device descriptor = " + descriptor);
        }

        if (device.isUsbHub()) {
            // Recurse for attached devices
            List<UsbDevice> children = ((UsbHub) device).getAttachedUsbDevices();
            for (int i = 0; i < children.size(); i++) {
                traverse(children.get(i));
            }
        } else {
            // A device with no active configuration, or whose configuration has no interface
            // numbered 0, is skipped; other interface numbers are never touched.
            UsbConfiguration ucf = device.getActiveUsbConfiguration();
            if (ucf != null) {
                UsbInterface ui = ucf.getUsbInterface((byte) 0x00);
                if (ui != null) {
                    // Failures are caught per device, so one failing reset does not stop the walk
                    // over the remaining devices.
                    try {
                        reset(ui);
                    } catch (UsbNotActiveException e) {
                        if (tracing) {
                            System.out.println("[SDK_N_JXUSB]UsbNotActiveException occurs");
                            e.printStackTrace();
                        }
                    } catch (UsbDisconnectedException e) {
                        if (tracing) {
                            System.out.println("[SDK_N_JXUSB]UsbDisconnectedException occurs");
                            e.printStackTrace();
                        }
                    } catch (UsbException e) {
                        if (tracing) {
                            System.out.println("[SDK_N_JXUSB]UsbException occurs");
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (tracing) {
                        System.out.println("[SDK_N_JXUSB]ui == null");
                    }
                }
            } else {
                if (tracing) {
                    System.out.println("[SDK_N_JXUSB]ucf == null");
                }
            }
        }
        return null;
    }
}
