/*
 * Turns raw reader reports into hex text for card listeners. The constructor registers one
 * converter in the base class's list through super.addListener. This class's addListener and
 * removeListener work on a separate vector, so outside listeners only ever see the converted text.
 * Disconnect notices are forwarded the same way.
 */
package com.obvaren.gespage.usb.core.hid.prox;

import com.obvaren.gespage.usb.prox.CardListener;

import java.util.Vector;

import javax.usb.UsbException;
import javax.usb.util.UsbUtil;

import jp.co.velralio.dsdk.util.EnergyControl;

public class GeneralCardReader extends AbstractCardReader {
    private Vector listener = null;
    /**
     * Collects the hex text of the current report between reads.
     */
    private StringBuffer str_data = null;

    public GeneralCardReader() throws UsbException {
        this.listener = new Vector();
        this.str_data = new StringBuffer();

        super.addListener(new CardListener() {

            /*
             * Converts the data to a hex string and forwards it
             * to the registered listeners
             */
            public void readByte(byte[] data) {

                // Each byte becomes its hex digits, so a report of 0x12 and 0x34 becomes "1234",
                // and getBytes below hands listeners the four character bytes.
                for (int i = 0; i < data.length; ++i) {
                    str_data.append(UsbUtil.toHexString(data[i]));
                }

                synchronized (listener) {
                    EnergyControl ec = EnergyControl.getInstance();
                    // The lock is taken and, when granted, released at once before dispatch.
                    Object lock = ec.lock();

                    if (lock != null) {
                        ec.unlock(lock);
                    }
                    System.out.println("str_data is = " + str_data.toString());
                    byte [] b = str_data.toString().getBytes();
                    // The buffer is reset once, so every listener receives the same card data.
                    str_data = new StringBuffer();
                    for (int i = 0; i < listener.size(); ++i) {
                        if (listener.get(i) instanceof CardListener) {
                            CardListener lis = (CardListener) listener.get(i);
                            lis.readByte(b);
                            try {
                                // Each listener call is followed by a one-second pause on the read
                                // thread, so three listeners hold up the next read by about three
                                // seconds.
                                Thread.sleep(1000);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            public void disconnect() {
                synchronized (listener) {
                    for (int i = 0; i < listener.size(); ++i) {
                        if (listener.get(i) instanceof CardListener) {
                            CardListener lis = (CardListener) listener.get(i);
                            lis.disconnect();
                        }
                    }
                }
            }
        });
    }


    public void addListener(CardListener lis) {
        synchronized (this.listener) {
            this.listener.add(lis);
        }
    }


    public void removeListener(CardListener lis) {


        synchronized (this.listener) {

            for (int i = 0; i < this.listener.size(); ++i) {

                CardListener cl = (CardListener) this.listener.get(i);


                // Compares by identity and removes only the first match, so a listener added twice
                // stays registered once.
                if (cl == lis) {

                    /** remove the listener */

                    this.listener.remove(i);


                    break;
                }

            }

        }

    }
}
