/*
 * Holds the advanced-scan profiles received as a list of maps, the profile id currently selected,
 * and the scan's input stream, output file and running flag. handleAdvScanList replaces the list
 * and selects its first profile; clean empties the list and sets the id to -1.
 */
package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.Logs.Logs;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdvScanCenter {
	private final String CLASS_NAME = getClass().getSimpleName();
	/**
	 * Wrapped with Collections.synchronizedList, so single calls are thread-safe but iterating
	 * over it needs a lock on the list.
	 */
	private List<AdvScan> advScanList;
	/**
	 * Starting value stays until a non-empty profile list arrives, the setter is called or clean
	 * sets it to -1.
	 */
	private Integer scanProfileOid = 11;
	private InputStream binaryDataSource;
	private File scannedFile;
	private boolean scanRunning;

	public AdvScanCenter() {
		if (advScanList == null) {
			advScanList = Collections.synchronizedList(new LinkedList<AdvScan>());
		} else {
			Logs.info(CLASS_NAME, "constructor", " we want to erase content of " + advScanList);
			advScanList.clear();
		}
	}

	public void clean() {
		advScanList.clear();
		scanProfileOid = -1;
	}

	@SuppressWarnings("unchecked")
	public void handleAdvScanList(List advScanListParameter) {
		Logs.debug(CLASS_NAME, "handleAdvScanList", " we want to parse " + advScanListParameter + " \n\t\t " + Logs.showCallHierarchy("Find when and where the method is invoked."));
		// A null argument leaves both list and selection untouched; otherwise the old profiles are
		// dropped first.
		if (advScanListParameter != null) {			
			advScanList.clear();

			for (short i = 0; i < advScanListParameter.size(); i++) {
				Map advScanProfile = (Map)advScanListParameter.get(i);	
				if (advScanProfile != null) {
					AdvScan advScan = new AdvScan();
					// "oid" must be a String holding an integer; a missing or non-numeric value
					// throws NumberFormatException, ending the loop with the list only partly
					// filled.
					advScan.setOid(new Integer(Integer.parseInt((String) advScanProfile.get("oid"))));
					advScan.setTitle((String)advScanProfile.get("title"));
					advScan.setDescription((String)advScanProfile.get("description"));
					advScan.setType((String)advScanProfile.get("type"));
                    // The map key is "details", plural, while the setter is setDetail.
                    advScan.setDetail((String)advScanProfile.get("details"));
					advScanList.add(advScan);
					Logs.info(CLASS_NAME, "handleAdvScanList", " AdvScan profile " + advScan);
				} else {
					Logs.error(CLASS_NAME, "handleAdvScanList", "Could not parse map " + advScanProfile);
				}
			}

			Logs.info(CLASS_NAME, "handleAdvScanList", " AdvScanList " + advScanList);

			// An empty or all-null input leaves the list empty and keeps the previously selected
			// id.
			if (advScanList.size() >= 1) {
				scanProfileOid = advScanList.get(0).getOid();
			}
		}
	}

	public List getAdvScanList() {
		return advScanList;
	}

	public Integer getScanProfileOid() {
		return scanProfileOid;
	}

	public String getScanProfileOidString() {
		// A null id gives "0"; after clean this returns "-1".
		if (scanProfileOid != null) {
			return Integer.toString(scanProfileOid);
		} else {
			return "0";
		}
	}

	public void setScanProfileOid(Integer scanProfileOid) {
		this.scanProfileOid = scanProfileOid;
	}

	public boolean isEmpty() {
		// True for a null or an empty list.
		return advScanList == null || advScanList.isEmpty();
	}

	public InputStream getBinaryDataSource() {
		return binaryDataSource;
	}

	public void setBinaryDataSource(InputStream binaryDataSource) {
		this.binaryDataSource = binaryDataSource;
	}

	public File getScannedFile() {
		return scannedFile;
	}

	public void setScannedFile(File scannedFile) {
		this.scannedFile = scannedFile;
	}

	public boolean isScanRunning() {
		return scanRunning;
	}

	public void setScanRunning(boolean scanRunning) {
		this.scanRunning = scanRunning;
	}



}
