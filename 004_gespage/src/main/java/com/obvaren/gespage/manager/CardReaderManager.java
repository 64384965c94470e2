/*
 * Maps a USB device to a card reader handler class named in a properties file under the install
 * path, then instantiates that class and binds it to the device. The singleton is built when the
 * class initializes, and its constructor reads the BundleContext from ConfigManager, so that
 * context must be set before this class is first touched. Lookups try a vendor, product and device
 * release key first, then fall back to vendor and product only. If the file cannot be read, the
 * properties stay empty and every lookup ends in UsbException.
 */
package com.obvaren.gespage.manager;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.usb.prox.CardReaderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.usb.UsbDevice;
import javax.usb.UsbException;
import javax.usb.util.UsbUtil;

import jp.co.velralio.dsdk.service.util.ServerContext;

import org.osgi.framework.BundleContext;

/**
 *
 * This class represents the manager of the card readers.
 */
public class CardReaderManager {

    private static final String property_file = "card.reader.properties";
    private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
    private Properties pro = null;
    /**
     * Created eagerly during class initialization, so the getInstance null check only matters if
     * this field were cleared.
     */
    private static CardReaderManager instance = new CardReaderManager();

    /**
     * Method that gets the card reader manager instance.
     * @return the CardReaderManager instance.
     */
    public static CardReaderManager getInstance() {
        if (instance == null) {
            instance = new CardReaderManager();
        }
        return instance;
    }

    /**
     * Constructor.
     */
    private CardReaderManager() {
        InputStream in = null;
        pro = new Properties();
        ConfigManager configManager = ConfigManager.getInstance();
        BundleContext bundleContext = configManager.getBundleContext();

        Logs.info(className, "getInstance", "HOME: " + ServerContext.getProperty(bundleContext, "home"));
        Logs.info(className, "getInstance", "INSTALLPATH: " + ServerContext.getProperty(bundleContext, "installpath"));
        Logs.info(className, "getInstance", "PRODUCTID: " + ServerContext.getProperty(bundleContext, "productId"));

        try {
            in = new FileInputStream(new File(ServerContext.getProperty(bundleContext, "installpath") + File.separator + property_file));
            pro.load(in);
            Logs.info(className, "getInstance", "file: " + property_file + " open");
        } catch (IOException e) {
            // Catches any IOException, so a file that exists but fails to load is reported as not
            // found too; the constructor still completes with empty properties.
            Logs.error(className, "getInstance", "file: " + ServerContext.getProperty(bundleContext, "installpath") + File.separator + property_file + " not found");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * This method gets the card reader service registered for the given device.
     * @param device the device which is linked.
     * @return a reference to the service.
     * @throws UsbException if no card reader handler could be set up for the device.
     */
    public CardReaderService getCardReaderService(UsbDevice device) throws UsbException {
        String functionName = "getCardReaderService";
        CardReaderService lise = null;
        // Each descriptor field is formatted as hex by UsbUtil, and the three values are joined by
        // commas to form the lookup keys.
        String vender_id = UsbUtil.toHexString(device.getUsbDeviceDescriptor().idVendor());
        String product_id = UsbUtil.toHexString(device.getUsbDeviceDescriptor().idProduct());
        String bcdDevice = UsbUtil.toHexString(device.getUsbDeviceDescriptor().bcdDevice());

        String clazzName = null;

        // An entry for this exact device release takes precedence over a vendor and product entry
        // that covers every release.
        clazzName = pro.getProperty(vender_id + "," + product_id + "," + bcdDevice);
        if (null == clazzName || "".equals(clazzName)) {
            Logs.debug(className, functionName, vender_id + "," + product_id + "," + bcdDevice + " not found.");
            Logs.debug(className, functionName, "new try with: " + vender_id + "," + product_id);
            clazzName = pro.getProperty(vender_id + "," + product_id);
        }
        if (null != clazzName && !"".equals(clazzName)) {
            // Properties.load strips only leading whitespace from a value, so trailing spaces are
            // removed here before the class is loaded.
            clazzName = clazzName.trim();
            Logs.debug(className, functionName, "className: " + clazzName);
            try {
                // Loaded through this class's own class loader, so the handler must be visible to
                // it, and newInstance needs a no-argument constructor it can reach.
                Class clazz = CardReaderManager.class.getClassLoader().loadClass(clazzName);
                Logs.info(className, functionName, "class: " + clazz);
                Object classObj = clazz.newInstance();
                Logs.info(className, functionName, "classObj: " + classObj);
                // An instance of a class that does not implement CardReaderService is dropped
                // without a log entry and ends in the exception below.
                if (classObj instanceof CardReaderService) {
                    lise = (CardReaderService) classObj;
                    lise.setDevice(device);
                }
            } catch (Exception e) {
                Logs.error(className, functionName, "Unable to setup card reader handler: " + clazzName + ". " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Callers never get null: a missing mapping, a load or instantiation failure and a wrong
        // type all end in UsbException.
        if (lise == null) {
            throw new UsbException("CardReader is not registered.");
        }
        return lise;
    }
}
