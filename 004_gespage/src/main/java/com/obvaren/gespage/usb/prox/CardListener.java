package com.obvaren.gespage.usb.prox;

/**
 * Receives card data and disconnect events from a reader.
 */
public interface CardListener {
	
	/* Read data */
	public void readByte(byte[] data);
	
	/* On Disconnect */
	public void disconnect();
}
