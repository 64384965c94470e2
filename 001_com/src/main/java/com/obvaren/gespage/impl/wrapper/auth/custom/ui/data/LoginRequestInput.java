/*
 * Holds the values of one login attempt as a mutable bean: user id or card id, password, login
 * type, input kind, public flag, extension info and auth device. The two constructors place the
 * first argument differently. The four-argument one routes it by kind, while the five-argument one
 * always stores it as user id and puts the extra value into cardId.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.data;

public class LoginRequestInput {

    private String userId;
    private String password;

    private String cardId;
    private String extensionInfo;

    /**
     * Defaults to false; no constructor sets it, only setPublic.
     */
    private boolean isPublic;
    private String loginType;

    public enum Kind {
        keyboard,
        card
    }

    private Kind kind;
    /**
     * Stays null until setAuthDevice is called.
     */
    private AUTH_DEVICE authDevice;

    public enum AUTH_DEVICE {
        sopExtDevice,
        other
    }


    public LoginRequestInput (String userIdOrCard, String password, String loginType, Kind kind) {
        // Example: ("1234", pw, "X", card) gives cardId "1234" and userId null; a null kind leaves
        // both unset.
        if (kind == Kind.keyboard) this.userId = userIdOrCard;
        else if (kind == Kind.card) this.cardId = userIdOrCard;
        this.password = password;
        this.loginType = loginType;
        this.kind = kind;
    }

    public LoginRequestInput(String userIdOrCard, String password, String extraInfo, String loginType, Kind kind) {
        this.userId = userIdOrCard;
        this.password = password;
        // The extra value lands in cardId, not extensionInfo, so getExtInfo stays null unless
        // setExtInfo is called.
        this.cardId = extraInfo;
        this.loginType = loginType;
        this.kind = kind;

    }





    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }



    public Kind getKind() {
        return kind;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }



    public String getExtInfo() {
        return extensionInfo;
    }

    public void setExtInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public AUTH_DEVICE getAuthDevice() {
        return authDevice;
    }

    public void setAuthDevice(AUTH_DEVICE authDevice) {
        this.authDevice = authDevice;
    }



}
