/*
 * Reads HID keyboard reports from a USB card reader on a background thread and maps each key code
 * to text with KeyBoard. It collects characters until an ENTER key, then passes the collected
 * string to UsbEventHandler. init builds the reader from the device and connection, and must come
 * before open. open starts the read thread and records the device in UsbDevices. close signals the
 * thread to stop and removes the device.
 */
package com.obvaren.gespage.impl.auth.usb.driver;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.usb.UsbDevices;
import com.obvaren.gespage.impl.auth.usb.UsbEventHandler;
import com.obvaren.gespage.impl.usb.UsbDriver;
import com.obvaren.gespage.usb.core.hid.prox.KeyBoard;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.usb.util.UsbUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class HidKsrDriver implements UsbDriver {

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".")+1);
    private DataReader dataReader;
    private String deviceName;

    /**
     * Pause in milliseconds after a failed read before the loop tries again.
     */
    private static final long WATCH_WAIT_TIME = 1000l;

    @Override
    public void init(final UsbDevice mDevice, final UsbDeviceConnection mConnection) {
        // The device name is kept so that open and close can add it to and remove it from
        // UsbDevices.
        deviceName = mDevice.getDeviceName();
        dataReader = new DataReader(mDevice, mConnection, UsbEventHandler.getInstance());
    }

    @Override
    public void open() {
        // The read loop runs on its own thread, so open returns immediately.
        new Thread(dataReader).start();
        UsbDevices.getInstance().onDeviceStarted(deviceName);
    }

    @Override
    public void close() {
        // Calling close before init does nothing. shutdown only sets a flag, so the thread stops
        // once its current blocking wait returns.
        if (dataReader != null) {
            dataReader.shutdown();
            UsbDevices.getInstance().onDeviceStopped(deviceName);
        }
    }

    private class DataReader implements Runnable{
    	private final static int POSITION_SHIFT = 0;
		private final static int POSITION_KEY_CODE = 2;
		/**
		 * Values in the modifier byte that are treated as Shift being held.
		 */
		private final static byte SHIFT_KEY_PRESSED_1 = 2;
		private final static byte SHIFT_KEY_PRESSED_2 = 32;
        private UsbDevice mDevice;
        private UsbDeviceConnection mConnection;
        private UsbEventHandler listener;

        DataReader(UsbDevice mDevice, UsbDeviceConnection mConnection, UsbEventHandler listener) {
            this.mDevice = mDevice;
            this.mConnection = mConnection;
            this.listener = listener;
        }

        @Override
        public void run() {
            UsbInterface iface = mDevice.getInterface(0);
            // Claims interface 0 with force set, so the connection takes the interface even if
            // another driver holds it.
            mConnection.claimInterface(iface, true);

            UsbEndpoint ue = getUsbEndpoint(iface);
            if(ue == null){
				Logs.error(className, "run", "UsbEndpoint was not found.");
				return;
			}
            UsbRequest ur = new UsbRequest();
            ur.initialize(mConnection, ue);
            // One buffer, sized to the endpoint's maximum packet, is reused for every report.
            final ByteBuffer buffer = ByteBuffer.allocate(ue.getMaxPacketSize());

            // A failed read is logged and followed by a one-second pause. The loop ends only when
            // the shutdown flag is set.
            while (!shutdown) {
            	try {
	            	detectCard(buffer, ur);
            	}catch(Exception e){
            		Logs.error(className, "run", "Failed to continue detection: "+ e);
	            	try {
						Thread.sleep(WATCH_WAIT_TIME);
					} catch (InterruptedException inte) {
						Logs.error(className, "run", inte.getMessage());
					}
	            }
            }

            // The reader owns the connection. It releases the interface and closes the connection
            // once the loop ends.
            mConnection.releaseInterface(iface);
            mConnection.close();
        }

        /**
         * Returns the first interrupt-type endpoint, or null if the interface has none.
         */
        private UsbEndpoint getUsbEndpoint(UsbInterface iface){

        	for (int i = 0; i < iface.getEndpointCount(); i++) {
                UsbEndpoint ue = iface.getEndpoint(i);
                // Must be an interrupt endpoint
                if (ue.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    return ue;
                }
            }
        	return null;
        }

    	private void detectCard(ByteBuffer buffer, UsbRequest request)
				throws DeviceException {
    		Logs.info(className, "detectCard", "buffer: "+ buffer.toString()+ ", request: "+ request);

			// A queue failure is reported with code 3 and a wait mismatch with code 4. Both are
			// thrown and caught by the loop in run.
			if (!request.queue(buffer, buffer.limit())) {
				throw new DeviceException("read request error.",
						3);
			}

				// requestWait blocks until some queued request completes. A request other than
				// this one counts as a read error.
				if (mConnection.requestWait() != request) {
					throw new DeviceException("read error.",
							4);
				}

			Logs.debug(className, "detectCard", "buffer.get(0): "+ buffer.get(0));
			Logs.debug(className, "detectCard", "buffer.get(2): "+ buffer.get(2));
			Logs.debug(className, "detectCard", "key found at " + UsbUtil.toHexString(buffer.get(POSITION_KEY_CODE)) + " with shift: " + keyboard.getData(UsbUtil.toHexString(buffer.get(POSITION_KEY_CODE)), true));
			Logs.debug(className, "detectCard", "key found at " + UsbUtil.toHexString(buffer.get(POSITION_KEY_CODE)) + " without shift: " + keyboard.getData(UsbUtil.toHexString(buffer.get(POSITION_KEY_CODE)), false));
			String keyCodeValue = null;
			// Byte 0 decides which mapping is used. For example, byte 0 = 2 with a key code at
			// byte 2 gives the shifted character, and byte 0 = 0 gives the unshifted one.
			if(buffer.get(POSITION_SHIFT) == SHIFT_KEY_PRESSED_1 || buffer.get(POSITION_SHIFT) == SHIFT_KEY_PRESSED_2){
				keyCodeValue = keyboard.getData(UsbUtil.toHexString(buffer.get(POSITION_KEY_CODE)), true);
			}else{
				keyCodeValue = keyboard.getData(UsbUtil.toHexString(buffer.get(POSITION_KEY_CODE)), false);
			}
			Logs.debug(className, "detectCard", "bufferArray :" + Arrays.toString(buffer.array()));
			// An empty mapping is skipped, an ENTER key ends the card string, any other non-null
			// text is appended, and null is ignored. For example, reports mapping to "1", "2" and
			// "ENTER" deliver "12".
			if(keyCodeValue == ""){
				Logs.debug(className, "detectCard", "ignore because this is key = 0");
			}else if(keyCodeValue == "Keypad ENTER" || keyCodeValue == "ENTER") {
				String cardInputData = strBuf.toString();
				// The buffer is replaced before dispatch, so the next card starts from empty.
				strBuf = new StringBuffer();
				listener.handleInputData(cardInputData);
				Logs.info(className, "detectCard", "cardInputData: "+ cardInputData);
			}else if(keyCodeValue != null) {
				strBuf.append(keyCodeValue);
				Logs.debug(className, "detectCard", "strbuf: "+ strBuf.toString());
			}
		}

        /**
         * Volatile so that a stop requested from another thread is seen by the read loop.
         */
        private volatile boolean shutdown = false;
        /**
         * Collects characters across reports until ENTER. Only the read thread touches it.
         */
        private StringBuffer strBuf = new StringBuffer();
        private KeyBoard keyboard = new KeyBoard();
        public void shutdown() {
            shutdown = true;
        }
    }
}
