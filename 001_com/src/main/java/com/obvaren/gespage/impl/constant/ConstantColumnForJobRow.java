/*
 * Column keys for one job-list row; JOB_ID is "job_id" while CocadBodyName.JOB_ID is "jobid", and
 * ACC_CODE is singular where the body key is "acc_codes".
 */
package com.obvaren.gespage.impl.constant;

public class ConstantColumnForJobRow {
	
/*****************************************************************
 *********               JobList Row Column               ********
 *****************************************************************/
	
	public static final String JOB_ID = "job_id";
	public static final String TITLE = "title";
	public static final String PAGE = "page";
	public static final String ACC_CODE = "acc_code";
	public static final String SELECTED = "selected";
	public static final String DESCR = "descr";
	public static final String PRICE = "price";

	
	
}
