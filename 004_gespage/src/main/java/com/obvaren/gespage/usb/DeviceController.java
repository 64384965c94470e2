/*
 * Wraps one attached USB device as a card reader that relays each card read to the Xlet side. The
 * constructor asks CardReaderManager for a CardReaderService and registers an anonymous
 * CardListener on it. That listener turns each data array into a string and sends it as a "CARD
 * ..." message, and on disconnect it unregisters itself. The other methods start, stop and detach
 * the reader and release its USB interface.
 */
package com.obvaren.gespage.usb;

import com.obvaren.gespage.impl.listener.XletStatueListener;
import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.CardReaderManager;
import com.obvaren.gespage.usb.prox.CardListener;
import com.obvaren.gespage.usb.prox.CardReaderService;

import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbException;

public class DeviceController {
    private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
    private static final long serialVersionUID = 1L;
    private UsbDevice device = null;
    private UsbDeviceInfo udi;
    private CardReaderService reader;
    private CardListener listener = null;
    /**
     * Holds the most recent card data received by the listener, as text.
     */
    private String devicedata = "";


    boolean anotherUser = false;


    public DeviceController(UsbDevice dev) {

        Logs.info(this.className, "Constructor", "");
        device = dev;
        udi = new UsbDeviceInfo(device);
        CardReaderManager crm = CardReaderManager.getInstance();
        Logs.info(this.className, "Constructor", "device information: " + udi.toString());
        /** set the reader */
        try {
            // On UsbException the error is logged and reader stays null, which makes startReader,
            // stopReader, cleanReader and clean do nothing.
            reader = crm.getCardReaderService(device);
        } catch (UsbException e) {
            Logs.error(this.className, "Constructor", "UsbException: " + ((Throwable) e).getMessage());

        }

        try {
            /** card listener */
            if (listener == null) {
                // Created once per controller; its callbacks run on the thread the reader uses to
                // deliver data.
                listener = new CardListener() {
                    public void readByte(byte[] data) {


                        // The bytes are decoded with the platform default charset; for a reader
                        // that delivers hex text, the bytes of "1234" become the message "CARD
                        // 1234".
                        devicedata = new String(data);


                        Logs.info(className, "readByte", "result: " + devicedata);


                        Logs.info(className, "readByte", "sending card data: " + devicedata);
                        XletStatueListener.sendMessage("CARD " + devicedata);


                    }

                    public void disconnect() {

                        Logs.info(className, "disconnect", "");

                        // Detaching on disconnect leaves no callback of this controller registered
                        // with a reader whose device is gone.
                        reader.removeListener(listener);
                    }
                };
                /** add listener */
                reader.addListener(listener);
            }
        } catch (Exception e) {

            // If reader is null, registering the listener throws and this catch logs it, so
            // construction still completes.
            Logs.error(this.className, "Constructor", "Exception: " + e.getMessage());
        }
    }

    public UsbDevice getDevice() {
        return this.device;
    }

    /**
     * isReading assumes the reader was created. startReader and stopReader skip a device that is
     * no known reader (null reader).
     */
    public boolean isReading() {
        return this.reader.isReading();
    }

    /** Starts reader */
    public void startReader() {
        if (this.reader != null && !this.reader.isReading())
            this.reader.startReader();
    }

    public void stopReader() {
        if (this.reader != null && this.reader.isReading())
            this.reader.stopReader();
    }

    /** cleans reader */
    public void cleanReader() {
        // Reading is stopped first, then the same listener object registered by the constructor is
        // removed from the reader.
        if (this.reader != null) {
            /** Stop Reading */
            stopReader();
            /** reader removes the registered listener */
            this.reader.removeListener(this.listener);
        }
    }

    public void clean() {
        Logs.info(this.className, "releaseUsbInterface", "clean");
        /** release interface  */
        if (this.reader != null) {
            try {

                // Failures are logged and not thrown, so exceptions from releasing do not reach
                // the caller.
                this.reader.releaseUsbInterface();
            } catch (UsbException e) {
                Logs.error(this.className, "releaseUsbInterface", "UsbException: " + ((Throwable) e).getMessage());
            } catch (UsbDisconnectedException e) {
                Logs.error(this.className, "releaseUsbInterface", "UsbDisconnectedException: " + ((Throwable) e).getMessage());
            } catch (Exception e) {
                Logs.error(this.className, "releaseUsbInterface", "Exception: " + e.getMessage());
            }
        }
    }
}
