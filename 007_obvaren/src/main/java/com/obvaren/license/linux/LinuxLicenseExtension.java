package com.obvaren.license.linux;

import com.obvaren.license.EncodingUtils;
import com.obvaren.license.LicRegDevices;
import com.obvaren.license.LicenseException;
import com.obvaren.license.enumeration.GpeLicExtType;

import java.io.File;

/**
 * Registration backend for one product extension. It reads that product's own registration file in
 * place of the main one.
 */
public class LinuxLicenseExtension extends LinuxLicense {

    private GpeLicExtType productType;

    /**
     * The powa argument is passed through as the registration version.
     */
    public LinuxLicenseExtension(String owner, Integer powa, String osVersion, Integer trialDays, GpeLicExtType productType) {
        super(owner, powa, osVersion, trialDays);
        this.productType = productType;
    }

    @Override
    public void readLicenseReg() throws LicenseException {
        // reads the registration license
        this.lic_reg = null;
        // root folder of registration licenses
        String registrationFile = EncodingUtils.stringCodec(RGY_KEY_ROOT, false);
        // path of the extension's registration file
        String registrationDevicesPath = registrationFile + File.separator + ".lic_" + EncodingUtils.stringCodec(LicRegDevices.getRegKeyName(productType), false) + ".lic";
        // reads the file content
        String sKey = getFileContent(registrationDevicesPath);

        if (sKey != null) {
            // get the license information to manage this product family
            this.lic_reg = new LicRegDevices(productType);
            // decodes the license file content
            this.lic_reg.decodeKey(sKey, this.owner);
        } else { // Cannot read registration. Check remote
            // path of the extension's remote registration file
            String registrationExtendedPath = registrationFile + File.separator + ".gp_reg.lic_remote" + File.separator + ".lic_" + EncodingUtils.stringCodec(LicRegDevices.getRegKeyName(productType), false) + ".lic";
            // reads the file content
            sKey = getFileContent(registrationExtendedPath);

            if (sKey != null) {
                this.lic_reg = new LicRegDevices(productType);
                this.lic_reg.decodeKey(sKey, this.owner);
            } else {
                throw new LicenseException("No registration license registered for device product [" + productType + "]");
            }
        }

    }

}
