package com.obvaren.gespage.usb.prox;

import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbException;

/**
 * A USB card reader. The device must be set before the reader is started, and the interface is
 * released when the reader is finished with.
 */
public interface CardReaderService {
	
	/* register listener */
	public void addListener(CardListener lis);
	
	/* un register listener */
	public void removeListener(CardListener lis);
	
	/* set Device */
	public void setDevice(UsbDevice deviceToUse) throws UsbException;
	
	/* get device */
	public UsbDevice getDevice();
	
	/* start reader */
	public void startReader();
	
	/* stop reader */
	public void stopReader();
	
	//is reading usb data
	public boolean isReading();
	
	/* release UsbInterface */
	public void releaseUsbInterface() throws UsbException, UsbDisconnectedException;
}
