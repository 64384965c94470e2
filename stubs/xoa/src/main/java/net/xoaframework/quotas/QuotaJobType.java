/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.quotas;

public enum QuotaJobType {
    QJT_COPY, QJT_PRINT, QJT_USB_DIRECT_PRINTING, QJT_BOX_TO_PRINT, QJT_SEND_EMAIL, QJT_SEND_FTP, QJT_SEND_MULTIDESTINATION,
    QJT_SEND_SMB, QJT_SEND_USB, QJT_SEND_WEBDEV, QJT_FAX_IMAGE_SEND;

    public final String enumKey = name();
}
