/*
 * Lazily created singleton that, when built, walks the USB tree from the root hub, collecting
 * every non-hub device, then builds one DeviceController per device and starts them all. A
 * services listener keeps the device list and controller list in step as devices are attached or
 * detached. Both lists are shared by the constructor, the listener callbacks and the public start,
 * stop and clean methods. If construction throws UsbException, getInstance logs it and returns
 * null, and the next call tries again.
 */
package com.obvaren.gespage.manager;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.usb.DeviceController;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.usb.UsbDevice;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesEvent;
import javax.usb.event.UsbServicesListener;

/**
 *
 * This class controls the USB Devices.
 */
public class UsbDeviceManager {

    private static UsbDeviceManager instance = null;
    private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
    /**
     * services of the manager.
     */
    private UsbServices services = null;
    /**
     * devices of the manager.
     */
    private Vector devices = null;
    /**
     * device controllers.
     */
    private List deviceControllerList = null;

    private UsbServicesListener usl = null;
    private StringBuffer usbData = null;

    /**
     * It gets the instance of UsbDeviceManger.
     * @return the instance of this class.
     */
    public static UsbDeviceManager getInstance() {
        if (instance == null) {
            try {
                // On failure instance stays null, so callers must handle a null result; a later
                // call repeats the whole scan.
                instance = new UsbDeviceManager();
            } catch (UsbException e) {
                Logs.error("UsbDeviceManager", "getInstance", "Could not instanciate UsbDeviceManager: " + e.getMessage());
            }
        }

        return instance;
    }

    /**
     * The constructor.
     * @throws UsbException thrown if a USB exception ocurrs.
     */
    private UsbDeviceManager() throws UsbException {
        devices = new Vector();
        deviceControllerList = new LinkedList<DeviceController>();

        services = UsbHostManager.getUsbServices();
        UsbHub rootHub = services.getRootUsbHub();

        // Fills devices from the tree before the listener exists; controllers for these devices
        // are built further down, after the listener is registered.
        init(rootHub);

        usl = new UsbServicesListener() {
            @Override
            public void usbDeviceAttached(UsbServicesEvent use) {
                Logs.info(className, "usbDeviceAttached", "device attached");
                UsbDevice ud = use.getUsbDevice();
                // Hubs are neither stored nor given a controller; a new non-hub device gets its
                // reader started at once, unlike startup devices, which are started together at
                // the end of the constructor.
                if (!ud.isUsbHub()) {
                    devices.add(ud);
                    DeviceController controller = new DeviceController(ud);
                    deviceControllerList.add(controller);
                    controller.startReader();
                }
            }

            @Override
            public void usbDeviceDetached(UsbServicesEvent use) {
                Logs.info(className, "usbDeviceDetached", "device detached");
                UsbDevice ud = use.getUsbDevice();
                // Vector removal uses equals, while the controller search below compares
                // references, so it needs the same UsbDevice object that was stored on attach.
                if (devices.contains(ud)) {
                    devices.remove(ud);
                }
                DeviceController controller = null;
                for (int i = 0; i < deviceControllerList.size(); i++) {
                    DeviceController candidate = (DeviceController) deviceControllerList.get(i);
                    if (candidate.getDevice() == ud) {
                        controller = candidate;
                        break;
                    }
                }

                if (controller != null) {
                    // Removed from the list before being stopped, so later start, stop or clean
                    // calls over the list no longer reach it.
                    deviceControllerList.remove(controller);
                    controller.stopReader();
                }
            }
        };

        services.addUsbServicesListener(usl);

        for (int i = 0; i < devices.size(); i++) {
            Logs.info(className, "Constructor", "adding device controller");
            DeviceController controller = new DeviceController((UsbDevice) devices.get(i));
            // Whether a controller counts as already present depends on how DeviceController
            // defines equality.
            if (!deviceControllerList.contains(controller)) {
                deviceControllerList.add(controller);
            }
        }
        startDeviceController();
    }

    /**
     * it gets the USB Data.
     * @return the USB data.
     */
    public StringBuffer getUsbData() {
        return usbData;
    }

    /**
     * It sets the USB data.
     * @param usbData to be set.
     */
    public void setUsbData(StringBuffer usbData) {
        this.usbData = usbData;
    }

    /**
     * Get the devices of the Manager.
     * @return List of devices.
     */
    public List getDevices() {
        // Returns the live Vector, not a copy: callers see attach and detach changes, and any
        // change they make alters this manager's list.
        return devices;
    }

    /**
     * It initializes the Manager.
     * @param device to initialize.
     */
    private void init(UsbDevice device) {
        // Depth-first recursion, so for root hub to hub to reader only the reader is stored,
        // however deep the nesting.
        if (device.isUsbHub()) {
            UsbHub hub = (UsbHub) device;
            List attachedDevices = hub.getAttachedUsbDevices();
            for (int i = 0; i < attachedDevices.size(); i++) {
                init((UsbDevice) attachedDevices.get(i));
            }
        } else {
            devices.add(device);
        }
    }

    /**
     * It starts the DeviceController.
     */
    public void startDeviceController() {
        Logs.info(className, "startDeviceController", "start device controller");
        for (int i = 0; i < deviceControllerList.size(); i++) {
            DeviceController controller = (DeviceController) deviceControllerList.get(i);
            controller.startReader();
        }
    }

    /**
     * It stops the DeviceController.
     */
    public void stopDeviceController() {
        Logs.info(className, "stopDeviceController", "stop device controller");
        for (int i = 0; i < deviceControllerList.size(); i++) {
            DeviceController controller = (DeviceController) deviceControllerList.get(i);
            // Uses cleanReader and keeps controllers in the list, so a later startDeviceController
            // calls startReader on the same controllers.
            controller.cleanReader();
        }
    }

    /**
     * It cleans the current statuses of the UsbDeviceManager.
     */
    public void clean() {
        Logs.info(className, "clean", "clean");
        // The listener is removed first so attach and detach events no longer change the lists
        // while controllers are cleaned and the lists cleared.
        services.removeUsbServicesListener(usl);
        usl = null;

        for (int i = 0; i < deviceControllerList.size(); i++) {
            DeviceController controller = (DeviceController) deviceControllerList.get(i);
            controller.clean();
        }
        Logs.info(className, "stopDeviceController", "devices.clear");
        // The singleton remains with empty lists and no listener, and getInstance returns it as is
        // without a new scan.
        devices.clear();
        Logs.info(className, "stopDeviceController", "deviceControllerList.clear");
        deviceControllerList.clear();
    }
}
