/*
 * Base for USB HID card readers. It claims interface 0 of a device, opens an interrupt IN pipe on
 * it, and runs a background thread that keeps submitting read requests and hands every non-zero
 * report to the listeners in lis. setDevice must come first, because init sets up the interface
 * and pipe that startReader and releaseUsbInterface use. stop_flag is the run flag shared between
 * callers and the read thread, and irpIn is the pending request that stopReader completes by hand
 * to wake a blocked read. A read failure releases the interface, ends the loop and sends
 * disconnect to every listener.
 */
package com.obvaren.gespage.usb.core.hid.prox;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.usb.prox.CardListener;
import com.obvaren.gespage.usb.prox.CardReaderService;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.usb.UsbClaimException;
import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbIrp;
import javax.usb.UsbNotActiveException;
import javax.usb.UsbPipe;
import javax.usb.util.UsbUtil;

abstract class AbstractCardReader implements CardReaderService {
    private UsbDevice device = null;
    UsbPipe pipe = null;
    private UsbInterface interf = null;
    /**
     * Most recent request submitted by the read thread; flushBuffer completes it from another
     * thread.
     */
    UsbIrp irpIn = null;
    /**
     * Listeners that receive raw reports, guarded by its own monitor when adding and dispatching.
     */
    Vector lis = null;
    private final byte SCHOMAKER_ENDPOINT_ADDR = -127;

    /**
     * The char literal widens to 4096, the byte size of each read request's buffer.
     */
    int buffer_size = '\u1000';
    String className = "[" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "]";

    public AbstractCardReader() {
        this.lis = new Vector();
    }

    /**
     * True while the read loop should keep going; the read thread sets it itself, so isReading
     * reports false until that thread has begun.
     */
    boolean stop_flag = false;
    /**
     * Set by flushBuffer so the copy after a forced completion takes exactly 8 bytes instead of
     * the request's actual length.
     */
    boolean isFlushed = false;

    /**
     * The device is stored before init runs, since init reads it; a UsbException from init reaches
     * the caller.
     */
    public void setDevice(UsbDevice device) throws UsbException {
        this.device = device;
        init();
    }

    protected void init() throws UsbException {
        String functionName = "init";
        Logs.debug(this.className, functionName, "");

        UsbConfiguration config = this.device.getActiveUsbConfiguration();
        Logs.debug(this.className, functionName, "got USB configuration");

        UsbEndpoint endptIn = null;
        UsbEndpoint ep = null;
        if (config != null) {
            this.interf = config.getUsbInterface((byte) 0);
        }
        Logs.debug(this.className, functionName, "got USB interface");

        // Claim failures are only logged, so init goes on to look for endpoints whether or not the
        // interface was claimed here.
        try {
            if (!(this.interf.isClaimed())) {
                this.interf.claim();
                Logs.debug(this.className, functionName, "interface is claimed");
            }
        } catch (UsbClaimException e) {
            Logs.error(this.className, functionName, "UsbClaimException was catched, but the processing go on");
        } catch (UsbNotActiveException e) {
            Logs.error(this.className, functionName, "UsbNotActiveException was catched, but the processing go on");
        } catch (UsbDisconnectedException e) {
            Logs.error(this.className, functionName, "UsbDisconnectedException was catched, but the processing go on");
        }

        List eps = this.interf.getUsbEndpoints();

        // First pass: an interrupt IN endpoint whose address equals -127 is preferred.
        boolean foundEp = false;
        for (int j = 0; j < eps.size(); ++j) {
            ep = (UsbEndpoint) eps.get(j);
            int t = ep.getType();
            if (t == UsbConst.ENDPOINT_TYPE_INTERRUPT) {
                if (ep.getDirection() == UsbConst.ENDPOINT_DIRECTION_IN) {
                    if (ep.getUsbEndpointDescriptor().bEndpointAddress() == -127) {
                        endptIn = ep;
                        foundEp = true;
                        break;
                    }
                }
            }
        }

        // Second pass, run when no such endpoint exists: the first interrupt IN endpoint in the
        // list is used.
        if (!(foundEp)) {
            for (int j = 0; j < eps.size(); ++j) {
                ep = (UsbEndpoint) eps.get(j);
                int t = ep.getType();
                if ((t == UsbConst.ENDPOINT_TYPE_INTERRUPT) &&
                        (ep.getDirection() == UsbConst.ENDPOINT_DIRECTION_IN)) {
                    endptIn = ep;
                    foundEp = true;
                    break;
                }
            }

        }
        Logs.debug(this.className, functionName, "endpoint information = " + endptIn.getUsbEndpointDescriptor());
        this.pipe = endptIn.getUsbPipe();
        Logs.debug(this.className, functionName, "got pipe");

        // An already open pipe is reused rather than opened again.
        if (!(this.pipe.isOpen())) {
            this.pipe.open();
            Logs.debug(this.className, functionName, "open pipe");
        }
    }

    public abstract void removeListener(CardListener listener);

    /**
     * Adds to lis under its lock, so the read thread never dispatches while the vector is being
     * changed.
     */
    public void addListener(CardListener listener) {
        synchronized (this.lis) {
            this.lis.add(listener);
        }
    }

    public UsbDevice getDevice() {
        return this.device;
    }

    /**
     * Clearing the flag alone would leave the thread blocked in waitUntilComplete, so flushBuffer
     * completes the pending request and the loop can observe the flag. Requires a prior read, so
     * that irpIn exists.
     */
    public void stopReader() {
        this.stop_flag = false;

        flushBuffer();
    }

    public boolean isReading() {
        return this.stop_flag;
    }

    public void releaseUsbInterface() throws UsbException, UsbDisconnectedException {
        Logs.info(this.className, "releaseUsbInterface", "");

        // Nothing is done unless init found an interface; pipe errors are logged and rethrown to
        // the caller.
        if (this.interf != null) {
            if (this.pipe.isOpen()) {
                try {
                    this.pipe.close();
                } catch (UsbException e) {
                    Logs.error(this.className, "closePipe", "close pipe");
                    throw e;
                } catch (UsbDisconnectedException e) {
                    Logs.error(this.className, "closePipe", "UsbDisconnectedException: " + ((Throwable) e).getMessage());
                    throw e;
                }
            }

            // After closing, the claimed interface is only inspected and its active state logged.
            if ((this.interf.isClaimed()) && (!(this.pipe.isOpen()))) {
                if (this.interf.isActive())
                    Logs.info(this.className, "releaseUsbInterface", "release interf");
                else {
                    Logs.info(this.className, "releaseUsbInterface", "interf not active");
                }
            }
        }

        Logs.info(this.className, "releaseUsbInterface", "end");
    }

    public void closePipe() throws UsbException, UsbDisconnectedException {
    }

    /**
     * Each call starts a new thread, and the thread sets stop_flag itself before looping.
     */
    public void startReader() {
        new Thread() {
            public void run() {
                String functionName = "startReader - run";
                byte[] buffer;
                stop_flag = true;
                while (stop_flag) {
                    try {
                        if (stop_flag) {
                            // A fresh buffer is made for each request; waitUntilComplete blocks
                            // until the device sends a report or flushBuffer completes the
                            // request.
                            byte[] temp = new byte[buffer_size];
                            irpIn = pipe.createUsbIrp();
                            irpIn.setData(temp);
                            pipe.asyncSubmit(irpIn);
                            irpIn.waitUntilComplete();

                            // After a flush the copy length is fixed at 8 bytes and the flag is
                            // reset for the next request; otherwise it is the length the device
                            // actually sent.
                            if (isFlushed) {
                                buffer = new byte[8];

                                Arrays.fill(buffer, (byte) 1);
                                buffer[5] = 0;
                                buffer[6] = 0;
                                buffer[7] = 0;

                                isFlushed = false;
                            } else {
                                buffer = new byte[irpIn.getActualLength()];
                            }

                            // Reports made only of zero bytes are dropped: an 8-byte all-zero copy
                            // reaches no listener, while any byte other than 00 is logged and
                            // makes the report go out.
                            boolean bufferAtZero = true;

                            for (int i = 0; i < buffer.length; ++i) {
                                buffer[i] = temp[i];
                                if (!(UsbUtil.toHexString(buffer[i]).equals("00"))) {
                                    bufferAtZero = false;
                                    Logs.debug(className, functionName, i + ": 0x" + UsbUtil.toHexString(buffer[i]));
                                }
                            }

                            if (!(bufferAtZero)) {

                                // Dispatch runs on this thread while holding lis, so a slow
                                // listener delays the next request.
                                synchronized (lis) {

                                    for (int j = 0; j < lis.size(); ++j) {
                                        CardListener local_lis = (CardListener) lis.get(j);
                                        local_lis.readByte(buffer);
                                    }

                                }

                            }

                        }

                    } catch (Exception e) {
                        // On any failure the interface is released, the loop is ended, and each
                        // listener is told of the disconnect.
                        Logs.error(className, functionName, "exception of send command: " + e.getMessage());
                        try {
                            AbstractCardReader.this.releaseUsbInterface();
                        } catch (UsbException ex) {
                            ((Throwable) ex).printStackTrace();
                        } catch (UsbDisconnectedException ex) {
                            Logs.error(className, "releaseUsbInterface", "UsbDisconnectedException: " + ((Throwable) ex).getMessage());
                            ((Throwable) ex).printStackTrace();
                        }
                        stop_flag = false;

                        synchronized (lis) {
                            for (int j = 0; j < lis.size(); ++j) {
                                CardListener local_lis = (CardListener) lis.get(j);

                                local_lis.disconnect();
                            }
                        }
                    }
                }
            }
        }
                .start();
    }

    /**
     * Marks the next copy as a flush and completes the pending request by hand, which wakes the
     * read thread from waitUntilComplete.
     */
    private void flushBuffer() {
        Logs.info(this.className, "flushBuffer", "");
        this.isFlushed = true;
        this.irpIn.setComplete(true);
        this.irpIn.complete();
    }
}
