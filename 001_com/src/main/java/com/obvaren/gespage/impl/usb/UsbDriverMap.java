/*
 * Chooses and builds a driver for a USB device from a configurable table that maps a
 * vendor_product key to a driver class name. configureMap has to run first to install the table.
 * createDriver then looks up the key, loads the named class by reflection, instantiates it and
 * calls init with the device and its connection. isMassStorage lets callers skip mass-storage
 * devices before they ask for a driver.
 */
package com.obvaren.gespage.impl.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashMap;
import java.util.Map;

public class   UsbDriverMap {

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") +
            1) + ":UsbDriverMap";
    /**
     * Static, so one table is shared by all callers across service starts; configureMap replaces
     * it with the caller's own map object rather than a copy.
     */
    private static Map<String, String> mDriverMap = new HashMap<>();
    private static String mDefaultDriverClassName;



    static void configureMap(Map<String, String> ofMap) {

        if (ofMap == null)
            throw new NullPointerException("Driver list is not specified.");
        mDriverMap = ofMap;

        // The value under the key "default" is kept separately and is null when the table has no
        // such entry.
        mDefaultDriverClassName = mDriverMap.get("default");
        Logs.info("UsbDriverMap", "configureMap", "default driver : " + mDefaultDriverClassName);

    }

    static UsbDriver createDriver(UsbDevice device,
                                  UsbDeviceConnection connection) {
        UsbDriver driver = null;
        int deviceId = device.getDeviceId();
        int productId = device.getProductId();
        int vendorId = device.getVendorId();
        // The decimal key is tried first, then the unpadded lowercase hex key: vendor 1234 and
        // product 5678 give "1234_5678", then "4d2_162e".
        String key = vendorId + "_" + productId;

        String className = mDriverMap.get(key);
        if(className == null) {
            Logs.info("UsbDriverMap", "createDriver", "app does not support this usb device (" + deviceId + ") : [productId,vendorId] : " + "[" + productId + "," + vendorId + "]. Switching to hex value");
            String vendorHex = Integer.toHexString(vendorId);
            String productHex = Integer.toHexString(productId);
            key = vendorHex + "_" + productHex;
            className = mDriverMap.get(key);

            if(className == null) {
                Logs.info("UsbDriverMap", "createDriver", "app does not support this usb device (" + deviceId + ") : [productId,vendorId] : " + "[" + vendorHex + "," + productHex + "].");
                // Null tells the service to skip the device without creating a driver.
                return null;
            }



        }

        driver = createDriver(className, device, connection);
        return driver;
    }

    public static boolean isMassStorage(UsbDevice device) {
        int interfaceCount = device.getInterfaceCount();

        // Returns true as soon as any interface has the mass-storage class; a device with no
        // interfaces returns false.
        for(int i = 0; i < interfaceCount; i++) {

            if(device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {

                Logs.info("UsbDriverMap", "isMassStorage", "USB_CLASS_MASS_STORAGE");

                return true;
            } else {

                Logs.info("UsbDriverMap", "isMassStorage", "not a usb mass storage");
            }
        }

        return false;
    }

    private static UsbDriver createDriver(String className, UsbDevice device,
                                          UsbDeviceConnection connection) {
        Class<?> cls = null;
        try {
            // Loads the fully qualified name taken from the table; each failure below is logged
            // and returns null instead of throwing.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logs.error("UsbDriverMap", "createDriver", "failed to load a driver class : " + className
                    + " because of class not found.");
            return null;
        }
        UsbDriver driver = null;
        if (cls != null) {
            try {
                // newInstance needs an accessible no-argument constructor in the driver class.
                driver = (UsbDriver) cls.newInstance();
                Logs.info("UsbDriverMap", "createDriver", "successfully create a driver instance of " + className);
            } catch (InstantiationException e) {
                Logs.error("UsbDriverMap", "createDriver", "failed to instantiate driver object because InstantiationException occurs.");
                return null;
            } catch (IllegalAccessException e) {
                Logs.error("UsbDriverMap", "createDriver", "failed to instantiate driver object because IllegalAccessException occurs.");
                return null;
            }
            // init runs before the driver is returned, so the caller only has to call open next.
            driver.init(device, connection);

        }
        return driver;
    }

}
