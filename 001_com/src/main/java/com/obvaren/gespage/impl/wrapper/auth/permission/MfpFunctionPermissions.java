/*
 * A mutable set of per-function permissions, filled by setters and read by getters. No field is
 * initialised, so every getter returns null until its setter runs. Functions with one level take a
 * single enum value, while colour modes and SDK/J applications take maps, so each mode or
 * application can be allowed or denied on its own. toString prints every field for logging.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

import java.util.Map;

/**
 * What a user may use on the device: copier, fax, scanner, printer, document server and browser,
 * the colour modes of copier and printer, and each SDK/J application by its name. A permission
 * left unset (null) is not sent to the SDK.
 */
public class MfpFunctionPermissions {

    private CopierPermission copierPermission;
    /**
     * The setter stores the caller's map itself, not a copy, so any later change to that map shows
     * up here.
     */
    private Map<CopierColorModePermission, Boolean> copierColorModePermission;
    private DocumentServerPermission docServerPermission;
    private FaxPermission faxPermission;
    private ScannerPermission scannerPermission;
    private PrinterPermission printerPermission;
    /**
     * Holds the same kind of map as the copier colour modes, keyed by printer colour mode, and is
     * likewise stored without copying.
     */
    private Map<PrinterColorModePermission, Boolean> printerColorModePermission;
    private BrowserPermission browserPermission;
    /**
     * Keyed by application name; each value allows ALL or NONE for that one application, apart
     * from the device functions above.
     */
    private Map<String, SdkjApplicationPermission> sdkjAppPermissions;

    public CopierPermission getCopierPermission() {
        return copierPermission;
    }

    public void setCopierPermission(CopierPermission copierPermission) {
        this.copierPermission = copierPermission;
    }

    public Map<CopierColorModePermission, Boolean> getCopierColorModePermission() {
        return copierColorModePermission;
    }

    /**
     * Storing null here leaves the copier colour modes unset, the same as never calling this
     * setter.
     */
    public void setCopierColorModePermission(Map<CopierColorModePermission, Boolean> copierColorModePermission) {
        this.copierColorModePermission = copierColorModePermission;
    }

    public DocumentServerPermission getDocServerPermission() {
        return docServerPermission;
    }

    public void setDocServerPermission(DocumentServerPermission docServerPermission) {
        this.docServerPermission = docServerPermission;
    }

    public FaxPermission getFaxPermission() {
        return faxPermission;
    }

    public void setFaxPermission(FaxPermission faxPermission) {
        this.faxPermission = faxPermission;
    }

    public ScannerPermission getScannerPermission() {
        return scannerPermission;
    }

    public void setScannerPermission(ScannerPermission scannerPermission) {
        this.scannerPermission = scannerPermission;
    }

    public PrinterPermission getPrinterPermission() {
        return printerPermission;
    }

    public void setPrinterPermission(PrinterPermission printerPermission) {
        this.printerPermission = printerPermission;
    }

    public Map<PrinterColorModePermission, Boolean> getPrinterColorModePermission() {
        return printerColorModePermission;
    }

    public void setPrinterColorModePermission(Map<PrinterColorModePermission, Boolean> printerColorModePermission) {
        this.printerColorModePermission = printerColorModePermission;
    }

    public BrowserPermission getBrowserPermission() {
        return browserPermission;
    }

    public void setBrowserPermission(BrowserPermission browserPermission) {
        this.browserPermission = browserPermission;
    }

    public Map<String, SdkjApplicationPermission> getSdkjAppPermissions() {
        return sdkjAppPermissions;
    }

    public void setSdkjAppPermissions(Map<String, SdkjApplicationPermission> sdkjAppPermissions) {
        this.sdkjAppPermissions = sdkjAppPermissions;
    }

    @Override
    public String toString() {
        // Enums print through name() and maps through their own toString, so this shows constant
        // names such as FULLCOLOR, not the SDK strings from getName, and "null" for unset fields.
        return "MfpFunctionPermissions[copier=" + copierPermission + ", copierColor=" + copierColorModePermission
                + ", docServer=" + docServerPermission + ", fax=" + faxPermission + ", scanner=" + scannerPermission
                + ", printer=" + printerPermission + ", printerColor=" + printerColorModePermission
                + ", browser=" + browserPermission + ", sdkj=" + sdkjAppPermissions + "]";
    }
}
