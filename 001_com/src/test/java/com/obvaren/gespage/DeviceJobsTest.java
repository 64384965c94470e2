/*
 * Drives one long Robolectric scenario through the device-side setup of the app. It writes a dalp
 * file and then a setup file on the HDD, and reads the port, SSL flag and server back from the
 * shared client service after each one is parsed. It then holds a lockDevice thread while the
 * copier status is "processing", and plays attach, permission and detach broadcasts for a built
 * HID reader against the started UsbDeviceService. It ends by opening the scan screen. The helpers
 * missing and remove work as a pair, so that only folders the test itself creates are deleted
 * afterwards.
 */
package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;
import android.widget.TextView;

import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.auth.usb.UsbDeviceInitializer;
import com.obvaren.gespage.impl.auth.usb.UsbDevices;
import com.obvaren.gespage.impl.dalpparse.DalpParseLogic;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.usb.UsbDeviceService;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.command.GetConfigHddCommand;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.velralio.isdk.sdkservice.SdkService;
import jp.co.velralio.ssdk.library.wrapper.rws.service.copy.Copy;
import jp.co.velralio.ssdk.sample.app.scan.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device side of the app: the server address from the device's dalp file and from the setup
 * file on the HDD, the busy device holding a logout back, the card reader listed in
 * raw/usb_readers getting its driver, and the sample scan screen showing the scanner's state.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Test
    public void readsTheServerAddressWatchesTheDeviceAndStartsTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SdkService(app).start();
        // The same service reference is read after both loads, so the second set of assertions
        // shows the setup file's values replacing the dalp file's.
        CocadClientService ccs = DataAccessCenter.getInstance().getCocadClientService();

        DalpParseLogic dalp = new DalpParseLogic(app.getPackageName());
        File dalpFile = new File(dalp.getWorkingDirectory(), "Gespage.dalp");
        File setup = new File("/mnt/hdd/" + app.getPackageName() + "/GespageSetupFile.properties");
        // This must run before write, which creates the folders; afterwards missing would find
        // every folder present and return null.
        File[] made = {missing(dalpFile), missing(setup)};
        try {
            write(dalpFile, "<jnlp><app-extension><server>127.0.0.1</server><port>7443</port><ssl>true</ssl></app-extension></jnlp>");
            dalp.asyncLoadFromFile(app);
            // A null screen matches any broadcast with this action, whatever its extras.
            Device.until("the dalp file", () -> sent("com.obvaren.gespage.app.ACTION_SEND_DALP_FILE_PARSED", null));
            assertEquals("7443", ccs.getPort());
            assertTrue(ccs.isIsSsl());
            assertEquals(Device.serial(), ccs.getDeviceID());

            // Port 7180 and ssl false differ from the dalp values (7443, true), so the assertions
            // below can only pass if this file was applied.
            write(setup, "ip:127.0.0.1\nport:7180\nssl:false\n");
            new GetConfigHddCommand().execute(app);
            Device.until("the setup file", () -> sent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN", ScreenKind.COCAD_INITIALIZATION));
            assertEquals("7180", ccs.getPort());
            assertFalse(ccs.isIsSsl());
            assertEquals("127.0.0.1", ccs.getServer());
        } finally {
            remove(dalpFile, made[0]);
            remove(setup, made[1]);
        }

        // A logout waits while the device's copier is busy.
        JobCenter jobs = DataAccessCenter.getInstance().getJobCenter();
        assertFalse(jobs.isJobInProgress());
        Copy.setStatus("processing");
        // lockDevice runs on its own thread so the test can watch it block instead of blocking
        // itself.
        Thread logout = new Thread(jobs::lockDevice);
        try {
            logout.start();
            // join(500) returns after at most 500 ms; if the thread is still alive, the logout is
            // waiting on the busy copier.
            logout.join(500);
            assertTrue(logout.isAlive());
        } finally {
            // The status is reset in finally, so the thread can finish even when the isAlive
            // assertion fails.
            Copy.setStatus("idle");
        }
        // Once the copier is idle, the logout should end within 2 s.
        logout.join(2000);
        assertFalse(logout.isAlive());

        // The card reader: its driver starts when the device is attached and allowed, stops when detached.
        new UsbDeviceInitializer().register((GespageApplication) app, app);
        Intent start;
        do {
            // Takes recorded startService intents one at a time until it reaches the one aimed at
            // UsbDeviceService; earlier ones are dropped.
            start = shadowOf(app).getNextStartedService();
        } while (!UsbDeviceService.class.getName().equals(start.getComponent().getClassName()));
        // Passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(UsbDeviceService.class, start).create().startCommand(0, 1);
        UsbDevice reader = reader(0xffff, 1);
        // The true argument grants USB permission for this device in the shadow manager.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
        Device.idle(100);
        // Carries the device and a granted flag, the same extras a real permission reply holds.
        app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, reader)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        Device.until("the reader's driver", () -> UsbDevices.getInstance().isDeviceConnected());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
        Device.until("the reader's removal", () -> !UsbDevices.getInstance().isDeviceConnected());

        // The sample scan screen shows the scanner's state.
        MainActivity scan = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.until("scanner state", () -> "Ready".equals(((TextView) scan.findViewById(R.id.text_state)).getText().toString()));
    }

    /** A keyboard-type card reader: one HID interface with an interrupt endpoint. */
    private static UsbDevice reader(int vendor, int product) {
        // Address 0x81 has bit 7 set, so this is IN endpoint number 1, with an 8-byte max packet
        // and interval 10.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10);
        UsbInterface hid = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[] {in});
        UsbConfiguration config = new UsbConfiguration(1, "reader", 0, 50);
        config.setInterfaces(new Parcelable[] {hid});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendor, product, 0, 0, 0, "test", "reader", "1.0",
                new UsbConfiguration[] {config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private static boolean sent(String action, Object screen) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The expected screen is compared against the SCREEN_KIND serializable extra, so it
            // must equal the value the app put there.
            if (action.equals(i.getAction()) && (screen == null || screen.equals(i.getSerializableExtra("SCREEN_KIND")))) {
                return true;
            }
        }
        return false;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The topmost folder above the file that does not exist yet (to be removed afterwards), or null. */
    private static File missing(File file) {
        File top = null;
        // Example: for /mnt/hdd/pkg/GespageSetupFile.properties, where /mnt/hdd exists and
        // /mnt/hdd/pkg does not, the loop sets top to /mnt/hdd/pkg and stops at /mnt/hdd. If the
        // parent already exists, the result is null.
        for (File d = file.getParentFile(); d != null && !d.exists(); d = d.getParentFile()) {
            top = d;
        }
        return top;
    }

    /** Removes the file and the folders up to the given one (none when null). */
    private static void remove(File file, File top) {
        file.delete();
        // The match is a string prefix. With top /mnt/hdd/pkg, the loop deletes /mnt/hdd/pkg and
        // then stops at /mnt/hdd. File.delete leaves a non-empty folder in place, returning false.
        for (File d = file.getParentFile(); top != null && d.getPath().startsWith(top.getPath()); d = d.getParentFile()) {
            d.delete();
        }
    }
}
