/*
 * Prepares the USB event handler first, then starts UsbDeviceService with the reader driver table
 * read from a raw properties resource. The handler must be initialized before the service can
 * deliver card input, because it ignores input until it has a context.
 */
package com.obvaren.gespage.impl.auth.usb;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.usb.UsbDeviceService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class UsbDeviceInitializer {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".")+1);

    public void register(GespageApplication gespageApplication, Context context) {
        Logs.info(className, "register", "register and try to start");
        UsbEventHandler.getInstance().init(gespageApplication, context);
        Intent intent = new Intent(context, UsbDeviceService.class);
        // The driver table goes to the service as a HashMap copy of the loaded key/value pairs,
        // under the "DRIVER_LIST" extra.
        intent.putExtra("DRIVER_LIST", new HashMap<>(getDriverList(context)));
        context.startService(intent);
    }

    /**
     * If loading fails, the error is logged and whatever was loaded, possibly nothing, is
     * returned. The stream is closed in every case, and a failed close is ignored.
     */
    private Properties getDriverList(Context context) {
        InputStream is = context.getResources().openRawResource(R.raw.usb_readers);
        Properties p = new Properties();
        try {
            p.load(is);
        } catch (IOException e) {
            Logs.error(className, "getDriverList", "failed to load usb drivers properties file.");
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return p;
    }
}
