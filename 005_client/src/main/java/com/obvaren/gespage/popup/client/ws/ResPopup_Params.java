/*
 * JAXB-bound reply under the respopup_params root that carries client settings as strings, plus a
 * return code, a price scale and a flag. toMap turns the settings into a string map and skips
 * string fields that are unset. The return code and price scale stay out of the map. The flag is
 * always put in as "true" or "false" under a key of its own.
 */
package com.obvaren.gespage.popup.client.ws;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "respopup_params")
public class ResPopup_Params {

    private Integer ret_code;
    private String AlwaysAcceptJob;
    private String PopupMode;
    private String DefaultUser;
    private String Authentication;
    private String AuthRemember;
    private String ShowDocRename;
    private String SecureRelease;
    private String Locale;
    private Integer price_scale;
    /**
     * Being primitive, the flag reads false when the reply has no such element, and it can never
     * be left out of toMap.
     */
    private boolean notifAuthOnly;

    public String getAlwaysAcceptJob() {
        return AlwaysAcceptJob;
    }

    public void setAlwaysAcceptJob(String AlwaysAcceptJob) {
        this.AlwaysAcceptJob = AlwaysAcceptJob;
    }

    public String getAuthRemember() {
        return AuthRemember;
    }

    public void setAuthRemember(String AuthRemember) {
        this.AuthRemember = AuthRemember;
    }

    public String getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(String Authentication) {
        this.Authentication = Authentication;
    }

    public String getDefaultUser() {
        return DefaultUser;
    }

    public void setDefaultUser(String DefaultUser) {
        this.DefaultUser = DefaultUser;
    }

    public String getLocale() {
        return Locale;
    }

    public void setLocale(String Locale) {
        this.Locale = Locale;
    }

    public String getPopupMode() {
        return PopupMode;
    }

    public void setPopupMode(String PopupMode) {
        this.PopupMode = PopupMode;
    }

    public String getSecureRelease() {
        return SecureRelease;
    }

    public void setSecureRelease(String SecureRelease) {
        this.SecureRelease = SecureRelease;
    }

    public String getShowDocRename() {
        return ShowDocRename;
    }

    public void setShowDocRename(String ShowDocRename) {
        this.ShowDocRename = ShowDocRename;
    }

    /**
     * Leaves null values out, so a reader of the map sees a missing key rather than a null; an
     * empty string is still stored.
     */
    private void addValueToMap(Map map, String key, String val) {
        if (val != null) {
            map.put(key, val);
        }
    }

    public Integer getRet_code() {
        return ret_code;
    }

    public void setRet_code(Integer ret_code) {
        this.ret_code = ret_code;
    }

    public Integer getPrice_scale() {
        return price_scale;
    }

    public void setPrice_scale(Integer price_scale) {
        this.price_scale = price_scale;
    }

    public boolean isNotifAuthOnly() {
        return notifAuthOnly;
    }

    public void setNotifAuthOnly(boolean notifAuthOnly) {
        this.notifAuthOnly = notifAuthOnly;
    }

    /**
     * A new HashMap is built on each call, so changes to it do not reach this object; for example,
     * with only PopupMode and Locale set, the map holds those two keys plus
     * ShowNotifAuthOnly=false.
     */
    public Map<String, String> toMap() {
        final Map<String, String> map = new HashMap<>();
        addValueToMap(map, "AlwaysAcceptJob", AlwaysAcceptJob);
        addValueToMap(map, "PopupMode", PopupMode);
        addValueToMap(map, "DefaultUser", DefaultUser);
        addValueToMap(map, "Authentication", Authentication);
        addValueToMap(map, "AuthRemember", AuthRemember);
        addValueToMap(map, "ShowDocRename", ShowDocRename);
        addValueToMap(map, "SecureRelease", SecureRelease);
        addValueToMap(map, "Locale", Locale);
        // The map key differs from the field name, and Boolean.toString never returns null, so
        // this entry is always present.
        addValueToMap(map, "ShowNotifAuthOnly", Boolean.toString(notifAuthOnly));
        return map;
    }

    @Override
    public String toString() {
        // Lists every field, including the two that toMap leaves out.
        return "respopup_params={" + "ret_code=" + ret_code + ", AlwaysAcceptJob=" + AlwaysAcceptJob + ", PopupMode=" + PopupMode + ", DefaultUser=" + DefaultUser + ", Authentication=" + Authentication + ", AuthRemember=" + AuthRemember + ", ShowDocRename=" + ShowDocRename + ", SecureRelease=" + SecureRelease + ", Locale=" + Locale + ", price_scale=" + price_scale + ", notifAuthOnly=" + notifAuthOnly + '}';
    }

}
