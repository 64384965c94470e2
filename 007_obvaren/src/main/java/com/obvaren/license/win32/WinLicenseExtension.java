/*
 * Specializes the Windows license for a single extension product type. It behaves like WinLicense,
 * except that the registration key is read from a value named after that type and decoded as a
 * device registration. All other reads, writes and computations come from the parent unchanged.
 */
package com.obvaren.license.win32;

import com.obvaren.license.EncodingUtils;
import com.obvaren.license.LicRegDevices;
import com.obvaren.license.LicenseException;
import com.obvaren.license.enumeration.GpeLicExtType;

import java.io.UnsupportedEncodingException;

import jnacontrib.win32.Registry;
import jnacontrib.win32.Registry.REGISTRY_ROOT_KEY;

public class WinLicenseExtension extends WinLicense {

	private GpeLicExtType exttype = null;

	/**
	 * exttype is assigned after super() returns, but the parent constructor only resolves the
	 * server id and hostname and never reads it.
	 */
	public WinLicenseExtension(String regKeyPath, String installKeyPath, byte[] xorKey, String license_secret, Integer reg_limit, String version, Integer trial_days, GpeLicExtType exttype) {
		super(regKeyPath, installKeyPath, xorKey, license_secret, reg_limit, version, trial_days);

		this.exttype = exttype;
	}

	@Override
	public void readLicenseReg() throws LicenseException {
		lic_reg = null;
		try {

			String exttypekey = LicRegDevices.getRegKeyName(exttype);

			String key = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE, regKeyPath, EncodingUtils.stringCodec(exttypekey, false));
			if (key == null) {
				throw new LicenseException("No registration license registered for device product [" + exttype + "]");
			}
			lic_reg = new LicRegDevices(exttype);
			lic_reg.decodeKey(key, licenseSecret);
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("Error while reading registry for registered license for device product [" + exttype + "]", e);
		}
	}

}
