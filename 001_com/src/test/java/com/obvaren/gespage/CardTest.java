package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;
import android.widget.EditText;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.usb.UsbDeviceService;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbRequest;

/**
 * Cards read by the USB keyboard-type reader (UsbDeviceService, HidKsrDriver, UsbEventHandler)
 * with a PIN (card_n): an unknown card associated by user and password, a card while logged in
 * logging out, a wrong PIN (then a login by password), and a refused card when the server allows
 * no association.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardTest.Reader.class)
public class CardTest {

    /**
     * Prefix of the SDK's custom-UI actions.
     */
    private static final String UI = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.";

    /**
     * The reader's interrupt endpoint as Android serves it: each report is written from the start
     * of the buffer (Robolectric's own shadow appends).
     */
    @Implements(UsbRequest.class)
    public static class Reader extends ShadowUsbRequest {
        /**
         * Set when the app's USB code initializes its request and read by the test's waits.
         * Volatile so a write made on another thread is seen.
         */
        static volatile UsbDeviceConnection connection;

        @Implementation
        protected boolean initialize(UsbDeviceConnection c, UsbEndpoint endpoint) {
            connection = c;
            return super.initialize(c, endpoint);
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            // The buffer goes back to position 0 before each queue. Without this, the shadow would
            // write each report after the previous one.
            buffer.clear();
            return super.queue(buffer, length);
        }
    }

    @Test
    public void logsInAndOutByCard() throws Exception {
        final Device d = new Device();
        try {
            int port = d.startServer(0);
            // The card login type is set before the setup file and boot, so the device gets it
            // with its first parameters.
            d.admin("POST", "params", "{\"srv_params\":{\"login_types\":[\"keypad_up\",\"card_n\"]}}");
            d.writeSetup(port);
            d.boot(null);
            d.await("login screen", () -> d.shown().equals("LoginRootScreen"));
            // The reader is plugged in only once the login screen is up.
            plugReader(d);

            // An unknown card: its PIN is refused, the card is offered for association; carol
            // gives her user name and password and is logged in with it.
            swipe(d, "04C0FFEE", "0000");
            d.await("association screen", () -> d.shown().equals("AssociationRootScreen"));
            ((EditText) d.view(R.id.userEditText)).setText("carol");
            ((EditText) d.view(R.id.passwordEditText)).setText("carol-pw");
            d.view(R.id.connexionButton).performClick();
            assertEquals("carol", d.request(UI + "REQ_LOGIN").getStringExtra("USER_ID"));
            // The association is stored on the server with the card number as read.
            assertTrue(d.admin("GET", "user/carol", null).contains("\"card\":\"04C0FFEE\""));

            // The card again while logged in: logout.
            swipe(d, "04C0FFEE", null);
            d.request(UI + "REQ_LOGOUT");
            d.awaitLoggedOut();

            // bob's card with a wrong PIN; he logs in with his password instead, his card logs him
            // out; then his card with his PIN.
            swipe(d, "04B0B0B0", "1111");
            d.await("login failed", () -> d.shown().equals("LoginFailedScreen"));
            assertTrue(d.texts(), d.texts().contains(d.app.getString(R.string.loginNError)));
            d.view(R.id.btn_ok).performClick();
            d.await("login screen", () -> d.shown().equals("LoginRootScreen"));
            ((EditText) d.view(R.id.userEditText)).setText("bob");
            ((EditText) d.view(R.id.passwordEditText)).setText("bob-pw");
            d.view(R.id.connexionButton).performClick();
            assertEquals("bob", d.request(UI + "REQ_LOGIN").getStringExtra("USER_ID"));
            swipe(d, "04B0B0B0", null);
            d.awaitLoggedOut();
            // The same card with its right PIN logs bob in without a password.
            swipe(d, "04B0B0B0", "5678");
            assertEquals("bob", d.request(UI + "REQ_LOGIN").getStringExtra("USER_ID"));
            swipe(d, "04B0B0B0", null);
            d.awaitLoggedOut();

            // No association on the server: an unknown card is refused as a wrong PIN.
            d.admin("POST", "params", "{\"srv_params\":{\"self_association\":\"none\"}}");
            // The status button makes the app fetch its parameters again. The wait below holds
            // until the new value is read.
            d.view(R.id.statusButton).performClick();
            d.await("the new parameters", () -> "none".equals(DataAccessCenter.getInstance().getSrvParam().getSelfAssociation()));
            swipe(d, "04DEAD00", "0000");
            d.await("login failed", () -> d.shown().equals("LoginFailedScreen"));
            assertTrue(d.texts(), d.texts().contains(d.app.getString(R.string.loginNError)));
        } finally {
            d.stop();
        }
    }

    /** The reader plugged in: Android starts the app's USB service and grants its permission. */
    private static void plugReader(Device d) throws InterruptedException {
        // An 8-byte interrupt endpoint, matching the 8-byte reports written in swipe.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10);
        UsbInterface hid = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_HID, 1, 1);
        hid.setEndpoints(new Parcelable[] {in});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
        configuration.setInterfaces(new Parcelable[] {hid});
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0xffff, 1, 0, 0, 0, "Obvaren", "Reader", "1.0",
                new UsbConfiguration[] {configuration}, "R1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "R1";
                    }
                });
        shadowOf((UsbManager) d.app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
        Intent started;
        // Skips other started services until the USB service.
        do {
            started = shadowOf(d.app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UsbDeviceService.class.getName()));
        // Robolectric only records a started service, so the service is built and started here
        // from that intent.
        Robolectric.buildService(UsbDeviceService.class, started).create().startCommand(0, 1);
        // The permission answer, as a broadcast carrying the device and the grant.
        d.app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, reader)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The connection is set once the app has opened the reader and set up its read request.
        d.await("reader", () -> Reader.connection != null);
    }

    /**
     * A card read: one key report per character (upper case with the right shift) and its release,
     * then the keypad Enter; then its PIN typed on the panel when one is given.
     */
    private static void swipe(Device d, String card, String pin) throws InterruptedException {
        // Prompts are counted before the card, so the wait below needs a new one.
        int asked = prompts(d);
        for (char c : (card + "\n").toCharArray()) {
            // Key codes: letters from 0x04, 1 to 9 from 0x1e, 0 after 9. For example 'C' is 0x06,
            // '4' is 0x21, '0' is 0x27.
            int key = c == '\n' ? 0x58 : c == '0' ? 0x27 : Character.isDigit(c) ? 0x1e + c - '1' : 0x04 + c - 'A';
            // The first byte is the modifier: 32 for an upper-case letter, none for a digit. The
            // third byte is the key.
            shadowOf(Reader.connection).writeIncomingData(new byte[] {(byte) (Character.isUpperCase(c) ? 32 : 0), 0, (byte) key, 0, 0, 0, 0, 0});
            // A release between keys, so a repeated character such as "FF" is sent as two presses.
            shadowOf(Reader.connection).writeIncomingData(new byte[8]);
        }
        if (pin != null) {
            d.await("PIN prompt", () -> prompts(d) > asked);
            EditText field = d.view(R.id.cardEditText);
            field.setText(pin);
            // 6 is EditorInfo.IME_ACTION_DONE, which submits the PIN as the panel's Done key
            // would.
            field.onEditorAction(6);
        }
    }

    private static int prompts(Device d) {
        int n = 0;
        // Counts every PIN prompt the app has broadcast since the start of the test.
        for (Intent sent : shadowOf(d.app).getBroadcastIntents()) {
            n += "com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND".equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }
}
