/*
 * Request body for deleting jobs by string id, with a toString that lists every id.
 */
package com.obvaren.gespage.popup.client.ws;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "reqpopup_delete_job_list")
public class ReqPopup_DeleteJobList {
	private String guser;
	private String gnickname;
	private List<String> jobids;
	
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
	public List<String> getJobids() {
		return jobids;
	}
	@XmlElement
	public void setJobids(List<String> jobids) {
		this.jobids = jobids;
	}
	@Override
	public String toString() {
		// Each id is put in brackets and separated by a comma, so ids 7 and 9 give jobids={[7],
		// [9]}). A null list gives jobids={}).
		String s = "(guser=" + guser + ", gnickname=" + gnickname + ", jobids={";
		if (jobids != null) {
			Iterator<String> it = jobids.iterator();
			while(it.hasNext()) {
				String jobid = it.next();
				s = s.concat("[" + jobid + "]");
				// Checked after taking the element, so no separator follows the last id.
				if (it.hasNext())
					s = s.concat(", ");
			}
		}
		s = s.concat("})");
		return s;
	}
}
