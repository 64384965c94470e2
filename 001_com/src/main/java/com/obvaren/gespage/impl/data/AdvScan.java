package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.R;

/**
 * One scan profile of the server's advscanlist: oid, title, description, type (scan_tofile to the
 * user's home folder, scan_tomail to the user's e-mail, scan_toefile to an e-mail address) and
 * details.
 */
public class AdvScan {

    /**
     * Types are matched with equals on the constant, so a null type matches neither.
     */
    private static final String TYPE_TO_FILE = "scan_tofile";
    private static final String TYPE_TO_MAIL = "scan_tomail";

    private Integer oid;
    private String title;
    private String description;
    private String type;
    private String detail;

    public Integer getOid() {
        return oid;
    }

    public void setOid(Integer oid) {
        this.oid = oid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** A folder for a scan to the home folder, an envelope for the others. */
    public int getIconId() {
        // Any type other than scan_tofile, null included, gets the mail icon.
        return TYPE_TO_FILE.equals(type) ? R.drawable.icon_folder_small : R.drawable.icon_mail_small;
    }

    /** The description and, for the user's own destination, where the scan goes. */
    public String getDescrLine(GpUser user) {
        // A null description reads as empty, so the result is never null.
        String line = description == null ? "" : description;
        String destination = null;
        // Only the user's own destinations are known here; scan_toefile or a null user adds
        // nothing.
        if (user != null && TYPE_TO_FILE.equals(type)) {
            destination = user.getHomeDirectory();
        } else if (user != null && TYPE_TO_MAIL.equals(type)) {
            destination = user.getEmail();
        }
        if (destination != null && !destination.isEmpty()) {
            // E.g. "Invoices" with home folder "/home/u1" gives "Invoices (/home/u1)"; an empty
            // description gives just "/home/u1".
            line = line.isEmpty() ? destination : line + " (" + destination + ")";
        }
        return line;
    }

    @Override
    public String toString() {
        return "AdvScan[oid=" + oid + ", title=" + title + ", type=" + type + ", detail=" + detail + "]";
    }
}
