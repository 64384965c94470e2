/*
 * Holds the logged-in user's name, token, display name, credit and access flags; screens read them
 * and Copy.setAccess writes the four flags, each change being logged. The credit can be set as a
 * number or as text, and clean() returns every field to its starting value so the same object
 * serves the next user.
 */
package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.log.Logs;

/**
 * This class represents the user data and his credit (plain-Java copy of the Android app's
 * GpUser, with the members the Xlet uses).
 */
public class GpUser {

    private String className = getClass().getSimpleName();

    private String username = "";
    private String userToken = "";
    private String displayName = "";
    private float userCredit;
    /**
     * The four access flags start true and clean() sets them true again, so access is only
     * withheld after a setter passes false.
     */
    private boolean accessFax = true;
    private boolean accessScan = true;
    private boolean accessCopy = true;
    private boolean accessCopyColor = true;
    private boolean hadCopy = false;
    /**
     * when true, copy and scan are only allowed if the user's credit covers the unit price
     */
    private boolean limited = true;

    public void setUsername(String username) {
        // Null is stored as null rather than as an empty string; other names lose leading and
        // trailing blanks, so " bob " is kept as "bob".
        if (username != null) {
            username = username.trim();
        }
        this.username = username;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public float getUserCredit() {
        return this.userCredit;
    }

    public void setUserCredit(float userCredit) {
        this.userCredit = userCredit;
    }

    /**
     * Set the credit
     *
     * @param userCredit the credit as text, or null for zero
     */
    public void setUserCredit(String userCredit) {
        if (userCredit != null) {
            // Float.parseFloat throws NumberFormatException on text such as "12,5" or "", leaving
            // the credit as it was; "12.5" gives 12.5.
            this.userCredit = Float.parseFloat(userCredit);
        } else {
            this.userCredit = 0.0F;
        }
    }

    public boolean isHadCopy() {
        return hadCopy;
    }

    public void setHadCopy(boolean hadCopied) {
        this.hadCopy = hadCopied;
    }

    public boolean isAccessFax() {
        return accessFax;
    }

    public void setAccessFax(boolean accessFax) {
        Logs.info(className, "setAccessFax", "access fax: " + accessFax);
        this.accessFax = accessFax;
    }

    public boolean isAccessScan() {
        return accessScan;
    }

    public void setAccessScan(boolean accessScan) {
        Logs.info(className, "setAccessScan", "access scan: " + accessScan);
        this.accessScan = accessScan;
    }

    public boolean isAccessCopy() {
        return accessCopy;
    }

    public void setAccessCopy(boolean accessCopy) {
        Logs.info(className, "setAccessCopy", "access copy: " + accessCopy);
        this.accessCopy = accessCopy;
    }

    public boolean isAccessCopyColor() {
        return accessCopyColor;
    }

    public void setAccessCopyColor(boolean accessCopyColor) {
        Logs.info(className, "setAccessCopyColor", "access copy color: " + accessCopyColor);
        this.accessCopyColor = accessCopyColor;
    }

    public void clean() {
        this.username = "";
        this.userToken = "";
        this.displayName = "";
        this.userCredit = 0.0f;
        this.hadCopy = false;
        this.limited = true;
        this.accessScan = true;
        this.accessCopy = true;
        this.accessCopyColor = true;
        this.accessFax = true;
    }

    public String toString() {
        // A non-empty token prints as four asterisks and an empty or null one as nothing, so this
        // text can go into logs such as the one in DataAccessCenter.clean().
        return username + " , displayed as " + displayName + ", user token = " + (userToken != null && userToken.length() > 0 ? "****" : "");
    }
}
