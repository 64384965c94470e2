package com.obvaren.gespage.popup.client.ws;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "respopup_reevaluate_jobs")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResPopup_ReevaluateJobs extends JsonFormatter {
	private String userId;
	private List<PopupJob> jobs;

	public ResPopup_ReevaluateJobs() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<PopupJob> getJobs() {
		return jobs;
	}

	public void setJobs(List<PopupJob> jobs) {
		this.jobs = jobs;
	}
}
