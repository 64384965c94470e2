package stubs.dsdk.usb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.usb.UsbHub;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesEvent;
import javax.usb.event.UsbServicesListener;

/**
 * Stand-in for the printer's javax.usb implementation (declared in javax.usb.properties): a root
 * hub to which the host plugs stand-in devices; each plug and unplug is told to the services
 * listeners, as the hot-plug of a real device is.
 */
public class StubUsbServices implements UsbServices {

    private final StubUsbDevice root = new StubUsbDevice(0, 0, 0, true);
    private final List<UsbServicesListener> listeners = new CopyOnWriteArrayList<UsbServicesListener>();

    public UsbHub getRootUsbHub() {
        return (UsbHub) root.getUsbDevice();
    }

    public void addUsbServicesListener(UsbServicesListener listener) {
        listeners.add(listener);
    }

    public void removeUsbServicesListener(UsbServicesListener listener) {
        listeners.remove(listener);
    }

    public String getApiVersion() {
        return "1.0.2";
    }

    public String getImpVersion() {
        return "1.0";
    }

    public String getImpDescription() {
        return "stand-in USB devices of the printer";
    }

    /**
     * Plugs a device into the root hub.
     */
    public void attach(StubUsbDevice device) {
        root.attached.add(device);
        for (UsbServicesListener listener : listeners) {
            listener.usbDeviceAttached(new UsbServicesEvent(this, device.getUsbDevice()));
        }
    }

    /**
     * Unplugs a device: its pending transfers fail, and then the listeners are told.
     */
    public void detach(StubUsbDevice device) {
        root.attached.remove(device);
        device.unplug();
        for (UsbServicesListener listener : listeners) {
            listener.usbDeviceDetached(new UsbServicesEvent(this, device.getUsbDevice()));
        }
    }
}
