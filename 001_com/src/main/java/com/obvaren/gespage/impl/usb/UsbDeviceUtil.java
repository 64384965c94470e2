/*
 * Provides two abstract broadcast receivers that the USB service subclasses. One turns system
 * attach and detach broadcasts into onUsbAttached and onUsbDetached calls. The other turns the
 * answer to a USB permission request into onPermissionGranted or onPermissionDenied. Each keeps
 * the context passed to register so that unregister can detach it from that same context, which
 * means register has to run before unregister.
 */
package com.obvaren.gespage.impl.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvaren.gespage.Logs.Logs;

public class UsbDeviceUtil {

    private final String className = getClass().getSimpleName();

    abstract static class UsbEventBroadcastReceiver extends BroadcastReceiver {
        private final static String USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
        private final static String USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";

        private Context mContext;

        void register(Context context) {
            mContext = context;

            IntentFilter filter = new IntentFilter();
            filter.addAction(USB_ATTACHED);
            filter.addAction(USB_DETACHED);
            context.registerReceiver(this, filter);
        }

        void unregister() {
            mContext.unregisterReceiver(this);
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Attach and detach broadcasts both carry the device in UsbManager.EXTRA_DEVICE; any
            // other action is ignored.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (USB_ATTACHED.equals(action)) {
                onUsbAttached(device);
            } else if (USB_DETACHED.equals(action)) {
                onUsbDetached(device);
            }

        }

        abstract void onUsbAttached(UsbDevice device);

        abstract void onUsbDetached(UsbDevice device);
    }


    /**
     * The permission answer arrives as a broadcast with the action of createIntent's
     * PendingIntent, which is the action register listens for.
     */
    abstract static class UsbPermissionReceiver extends BroadcastReceiver {
        private static final String ACTION_USB_PERMISSION =
                "com.android.example.USB_PERMISSION";
        private Context mContext;

        /**
         * Request code 0 with only the mutable flag, so every call returns the same PendingIntent
         * for this action.
         */
        static PendingIntent createIntent(Context context) {

            Intent intent = new Intent(ACTION_USB_PERMISSION);
            // Limiting the intent to this package keeps the broadcast inside the app, where the
            // receiver registered for ACTION_USB_PERMISSION picks it up.
            intent.setPackage(context.getPackageName());

            // Mutable so the system can add the device and grant-result extras to the intent when
            // it sends the answer.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent, PendingIntent.FLAG_MUTABLE);
            return pendingIntent;
        }

        void register(Context context) {

            mContext = context;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            context.registerReceiver(this, filter);
        }

        void unregister() {
            mContext.unregisterReceiver(this);
        }

        public void onReceive(Context context, Intent intent) {
            Logs.info("UsbDeviceUtil::UsbPermissionReceiver", "onReceive", "intent: " + intent.getAction() + " permission granted or not?");
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // A missing EXTRA_PERMISSION_GRANTED counts as a denial because of the false
                // default.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    Logs.info("UsbDeviceUtil::UsbPermissionReceiver", "onReceive", " permission granted");
                    // The device is null if the extra is absent, so the subclass has to check for
                    // that.
                    onPermissionGranted((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                } else {
                    Logs.info("UsbDeviceUtil::UsbPermissionReceiver", "onReceive", " permission denied");
                    onPermissionDenied();
                }
            } else {
                Logs.info("UsbDeviceUtil::UsbPermissionReceiver", "onReceive", " well this isn't an ACTION_USB_PERMISSION");
            }
        }

        abstract void onPermissionGranted(UsbDevice device);

        abstract void onPermissionDenied();
    }
}
