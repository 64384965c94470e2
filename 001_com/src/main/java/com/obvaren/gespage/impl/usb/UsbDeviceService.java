/*
 * Runs as a started Android service that requests USB permission for each attached device without
 * a mass-storage interface, and keeps one open driver per granted device. onStartCommand loads the
 * driver table into UsbDriverMap, registers the attach/detach and permission receivers, and scans
 * the devices already present. Later attach events and permission grants lead to createDriver, and
 * detach events lead to destroyDriver. Open drivers live in a map keyed by device name, which
 * onDestroy closes and empties before it unregisters both receivers.
 */
package com.obvaren.gespage.impl.usb;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashMap;
import java.util.Map;

public final class UsbDeviceService extends Service {

    public static final String EXTRA_DRIVER_LIST = "DRIVER_LIST";

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + ":UsbDevServ";
    /**
     * Open drivers keyed by UsbDevice.getDeviceName(); an entry is added only after driver.open(),
     * and both removal paths close the driver they take out.
     */
    private HashMap<String, UsbDriver> mUsbDriverMap = new HashMap<>();
    private UsbManager mUsbManager;

    /**
     * Answers to requestPermission arrive here: a grant builds a driver for the device carried in
     * the broadcast, while a denial is only logged and leaves the device without a driver.
     */
    private UsbDeviceUtil.UsbPermissionReceiver mUsbPermissionReceiver = new UsbDeviceUtil.UsbPermissionReceiver() {
        @Override
        void onPermissionGranted(UsbDevice device) {
            Logs.info(className, "onPermissionGranted", "permission ok");
            if (device == null) {
                Logs.info(className, "onPermissionGranted", "permission ok but failed to get usb device instance.");
                return;
            }
            Logs.info(className, "onPermissionGranted", "create driver");
            createDriver(device);
        }

        @Override
        void onPermissionDenied() {
            Logs.info(className, "onPermissionDenied", "permission denied for device ");
        }
    };

    private final UsbDeviceUtil.UsbEventBroadcastReceiver mUsbEventReceiver = new UsbDeviceUtil.UsbEventBroadcastReceiver() {
        @Override
        void onUsbAttached(UsbDevice device) {

            Logs.info(className, "onUsbAttached",
                    "device (deviceClass:" + device.getDeviceClass() + " productID:" + device.getProductId()
                            + " vendorID:" + device.getVendorId() + ") attached.");

            Logs.info(className, "onUsbAttached",
                    "productID in hex: " + Integer.toHexString(device.getProductId()) + ", vendorID in hex: " + Integer.toHexString(device.getVendorId()));
            // Mass-storage devices are never asked for permission, so no driver is ever created
            // for them.
            if (!UsbDriverMap.isMassStorage(device)) {
                Logs.info(className, "onUsbAttached", "is not a mass storage device");
                requestPermission(device);
            } else {
                Logs.info(className, "onUsbAttached", "is a mass storage device");
            }
        }

        @Override
        void onUsbDetached(UsbDevice device) {
            Logs.info(className, "onUsbDetached",
                    "device (deviceClass:" + device.getDeviceClass() + " productID:" + device.getProductId()
                            + " vendorID:" + device.getVendorId() + ") detached.");

            Logs.info(className, "onUsbDetached",
                    "productID in hex: " + Integer.toHexString(device.getProductId()) + ", vendorID in hex: " + Integer.toHexString(device.getVendorId()));

            // Closes and forgets the driver stored under this device name; a device that never got
            // a driver is ignored.
            destroyDriver(device);
        }
    };

    @Override
    public void onCreate() {
        Logs.info(className, "onCreate", "Service onCreate");


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logs.info(className, "onStartCommand", "Service onStartCommand");

        // With START_STICKY the system may restart the service with a null intent, and the table
        // set by an earlier start then stays in UsbDriverMap's static fields.
        if (intent != null) {
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_DRIVER_LIST);
            // A non-null intent must carry the driver list, otherwise the start fails with
            // IllegalArgumentException.
            if (map == null)
                throw new IllegalArgumentException("Driver map is not specified.");

            Logs.info(className, "onStartCommand", "configuration map ..|.. properties");

            if (Logs.isDebugMode()) {
                for (Map.Entry<String, String> e : map.entrySet())
                    Logs.debug(className, "onStartCommand", "key: " + e.getKey() + ", value: " + e.getValue());
            }
            UsbDriverMap.configureMap(map);
        }

        // Both receivers are registered before the scan, so the permission answers to the requests
        // made by createDrivers reach this service.
        mUsbEventReceiver.register(this);
        mUsbPermissionReceiver.register(this);
        mUsbManager = (UsbManager) getSystemService(USB_SERVICE);

        createDrivers();

        // Restarts the Service if Android shuts it down.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

        Logs.info(className, "onDestroy", "Service onDestroy");

        destroyDrivers();

        mUsbEventReceiver.unregister();
        mUsbPermissionReceiver.unregister();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Closes and clears existing drivers; drivers come back through permission
     * grants.
     */
    private synchronized void createDrivers() {
        destroyDrivers();
        Logs.info(className, "createDrivers", "creating driver");

        // getDeviceList maps device names to the devices now attached; each device only gets a
        // permission request here, and its driver is built later in onPermissionGranted.
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

        for (String key : deviceList.keySet()) {
            if (!UsbDriverMap.isMassStorage(deviceList.get(key))) {
                Logs.info(className, "createDrivers", "requesting permission: key: " + key + ", device: " + deviceList.get(key));

                requestPermission(deviceList.get(key));
            } else {
                Logs.info(className, "createDrivers", "do not request a permission for key: " + key + ", device: " + deviceList.get(key));
            }

        }

    }

    private synchronized void destroyDrivers() {
        for (UsbDriver driver : mUsbDriverMap.values()) {
            driver.close();
        }
        mUsbDriverMap.clear();
    }

    private void requestPermission(UsbDevice device) {

        Logs.info(className, "requestPermission", "requesting permission for the device: " + device.getDeviceName());

        // Every request uses the same broadcast PendingIntent, and the answering broadcast carries
        // the device, which is how onPermissionGranted knows which device was granted.
        PendingIntent intent =
                UsbDeviceUtil.UsbPermissionReceiver.createIntent(this);

        mUsbManager.requestPermission(device, intent);
    }

    private void createDriver(UsbDevice device) {

        Logs.info(className, "createDriver", "creating driver for device: " + device.getDeviceName());

        UsbDeviceConnection conn = mUsbManager.openDevice(device);
        if (conn == null) {
            Logs.info(className, "createDriver", "permission o.k but failed to get usb device connection instance.");

            return;
        }

        // check if we have not created a driver instance for the
        // same device yet.
        String deviceName = device.getDeviceName();

        Logs.info(className, "createDriver", "deviceName: " + deviceName);

        // A device name already in the map keeps its existing driver, so repeated grants for one
        // device do not create a second one.
        if (mUsbDriverMap.containsKey(deviceName))
            return;

        // create and open a driver.
        UsbDriver driver = UsbDriverMap.createDriver(device, conn);

        if (driver == null) {
            Logs.info(className, "createDriver", "cannot find driver");

            return;
        }
        driver.open();
        mUsbDriverMap.put(deviceName, driver);
    }

    private void destroyDriver(UsbDevice device) {
        String deviceName = device.getDeviceName();

        UsbDriver d = mUsbDriverMap.remove(deviceName);
        if (d != null)
            d.close();
    }
}
