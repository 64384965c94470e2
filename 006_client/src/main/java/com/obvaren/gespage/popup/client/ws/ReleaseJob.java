/*
 * Describes one job in a release request: id, printer, name and protect password, all held as
 * strings. It has plain accessors only, and the no-argument constructor fills every field with an
 * empty string.
 */
package com.obvaren.gespage.popup.client.ws;

public class ReleaseJob extends JsonFormatter {
	private String jobid;
	private String printer;
	private String job_name;
	private String protect_password;

	public ReleaseJob() {
		super();
		jobid = "";
		printer = "";
		job_name = "";
		protect_password = "";
	}

	/**
	 * Converts the numeric id to decimal text, so 42 becomes "42"; the other arguments are stored
	 * as given, null included.
	 */
	public ReleaseJob(long job_id, String printer, String job_name,
			String protect_password) {
		super();
		this.jobid = Long.toString(job_id);
		this.printer = printer;
		this.job_name = job_name;
		this.protect_password = protect_password;
	}

	/**
	 * Same as the numeric form, but takes the id already as text.
	 */
	public ReleaseJob(String job_id, String printer, String job_name,
			String protect_password) {
		super();
		this.jobid = job_id;
		this.printer = printer;
		this.job_name = job_name;
		this.protect_password = protect_password;
	}

	public String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	public String getPrinter() {
		return printer;
	}

	public void setPrinter(String printer) {
		this.printer = printer;
	}

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

	public String getProtect_password() {
		return protect_password;
	}

	public void setProtect_password(String protect_password) {
		this.protect_password = protect_password;
	}
}
