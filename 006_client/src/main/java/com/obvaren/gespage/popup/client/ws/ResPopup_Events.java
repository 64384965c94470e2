/*
 * Reply of getEvents: a return code and the list of PopupEvent entries, bound through annotated
 * setters. events stays null when the reply carries none.
 */
package com.obvaren.gespage.popup.client.ws;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "respopup_events")
public class ResPopup_Events extends JsonFormatter {
	int ret_code;
	List<PopupEvent> events;

	public int getRet_code() {
		return ret_code;
	}

	@XmlElement
	public void setRet_code(int ret_code) {
		this.ret_code = ret_code;
	}

	public List<PopupEvent> getEvents() {
		return events;
	}

	@XmlElement
	public void setEvents(List<PopupEvent> events) {
		this.events = events;
	}

}
