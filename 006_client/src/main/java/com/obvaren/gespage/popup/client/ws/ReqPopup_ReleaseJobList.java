/*
 * Request body for releasing jobs: user, account and nickname plus the ReleaseJob entries, bound
 * by JAXB through its annotated setters. All fields start null.
 */
package com.obvaren.gespage.popup.client.ws;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "reqpopup_release_job_list")
public class ReqPopup_ReleaseJobList extends JsonFormatter {

	private String guser;
	private String acc;
	private String gnickname;
	/**
	 * ReleaseJob has no JAXB annotations, so its public getter and setter pairs define the
	 * elements of each entry.
	 */
	private List<ReleaseJob> jobs;

	public String getAcc() {
		return acc;
	}

	@XmlElement
	public void setAcc(String acc) {
		this.acc = acc;
	}

	public String getGnickname() {
		return gnickname;
	}

	@XmlElement
	public void setGnickname(String gnickname) {
		this.gnickname = gnickname;
	}

	public String getGuser() {
		return guser;
	}

	@XmlElement
	public void setGuser(String guser) {
		this.guser = guser;
	}

	public List<ReleaseJob> getJobs() {
		return jobs;
	}

	@XmlElement
	public void setJobs(List<ReleaseJob> jobs) {
		this.jobs = jobs;
	}
}
