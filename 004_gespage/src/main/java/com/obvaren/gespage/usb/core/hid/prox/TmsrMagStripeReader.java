/*
 * Turns keyboard-style key codes from a magnetic stripe reader into a card string and passes it to
 * registered listeners. The constructor gives the superclass one inner CardListener. Its readByte
 * maps each nonzero code through KeyBoard, with code 02 marking the next key as shifted, until
 * code 28 ends the card. The listener Vector is guarded by synchronizing on itself and is shared
 * by addListener, removeListener and both callbacks.
 */
package com.obvaren.gespage.usb.core.hid.prox;

import com.obvaren.gespage.usb.prox.CardListener;

import java.util.Vector;

import javax.usb.UsbException;
import javax.usb.util.UsbUtil;

import jp.co.velralio.dsdk.util.EnergyControl;

public class TmsrMagStripeReader extends AbstractCardReader {
	
	private Vector listener = null;
	private StringBuffer str_data = null;
	private KeyBoard keyboard = null;
	
	public TmsrMagStripeReader() throws UsbException{
		System.out.println("Constructor TmsrMagStripeReader");
		
		listener = new Vector();
		str_data = new StringBuffer();
		keyboard = new KeyBoard();
		super.addListener(new CardListener() {
			
			@Override
			public void readByte(byte[] data) {
				// str_data is a field, so text keeps building across calls until an end code
				// arrives.
				boolean endflag = false;
				boolean badflag = false;
				boolean shiftOption = false;
				//キーボードになおしてカードIDに変換
				for (int i=0; i<data.length; i++) {
					String keyValue;
					if(UsbUtil.toHexString(data[i]).equals("28")){
						endflag = true;
					}
					// Bytes at index 6, 14, 22 and so on must be zero; a nonzero one discards the
					// partial string and no listener is called.
					if((i-6) % 8 == 0 && !UsbUtil.toHexString(data[i]).equals("00") ){
						endflag = true;
						badflag = true;
						str_data = new StringBuffer();
						System.out.println("System Error");
					}
					
					if(endflag) break;
					if(!UsbUtil.toHexString(data[i]).equals("00")){
						if(UsbUtil.toHexString(data[i]).equals("02")){
							shiftOption = true;
						}else{
							if(shiftOption){
								keyValue = keyboard.getData(UsbUtil.toHexString(data[i]), true);
							}else{
								keyValue = keyboard.getData(UsbUtil.toHexString(data[i]), false);
							}
							str_data.append(keyValue);
							shiftOption=false;
						}	
					}
				}
				if(!badflag && endflag){
				synchronized(listener){
					
					//Energy Control
					EnergyControl ec = EnergyControl.getInstance();
					Object lock = ec.lock();
					if(lock != null)
					   ec.unlock(lock);
					
					CardListener lis = null;
					byte[] b = str_data.toString().getBytes();
					// The bytes are taken before the reset so the next card starts from an empty
					// buffer.
					str_data = new StringBuffer();
					for(int i=0;i<listener.size();i++){
						if(listener.get(i) instanceof CardListener){
							lis = (CardListener)listener.get(i);
							lis.readByte(b);
							try {
								// Each delivery is followed by a one-second pause, so with three
								// listeners the callback holds the lock about three seconds.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}}
			}

			@Override
			public void disconnect() {
				synchronized(listener){
					CardListener lis = null;
					for(int i=0;i<listener.size();i++){
						if(listener.get(i) instanceof CardListener){
							lis = (CardListener)listener.get(i);
							lis.disconnect();
						}
					}
				}
			}});
	}
	
	/**
	 * Stores the listener in this class's own list rather than passing it to the superclass; the
	 * inner listener forwards to each one.
	 */
	public void addListener(CardListener lis){
		synchronized(listener){
			listener.add(lis);
		}
	}
	
	public void removeListener(CardListener lis){
		synchronized(listener){
			// Only the first entry identical to lis is removed, so a listener added twice stays
			// registered once.
			for(int i=0;i<listener.size();i++){
				CardListener cl=(CardListener)listener.get(i);
				if(cl==lis){
					listener.remove(i);
					break;
				}
			}
		}
	}
}
