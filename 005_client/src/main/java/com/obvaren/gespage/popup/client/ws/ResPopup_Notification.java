/*
 * JAXB-bound reply under the respopup_notif root, holding a return code and a timeout as nullable
 * Integers that stay null when their element is absent.
 */
package com.obvaren.gespage.popup.client.ws;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "respopup_notif")
public class ResPopup_Notification {
    
    Integer ret_code;
    Integer timeout;

    /**
     * JAXB needs this no-argument constructor to create the object while reading XML.
     */
    public ResPopup_Notification() { }
    
    public ResPopup_Notification(Integer ret_code, Integer timeout) {
        this.ret_code = ret_code;
        this.timeout = timeout;
    }
    
    public Integer getRet_code() {
        return ret_code;
    }

    @XmlElement
    public void setRet_code(Integer ret_code) {
        this.ret_code = ret_code;
    }

    public Integer getTimeout() {
        return timeout;
    }

    @XmlElement
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "ResPopup_Notification{" + "ret_code=" + ret_code + ", timeout=" + timeout + '}';
    }
}
