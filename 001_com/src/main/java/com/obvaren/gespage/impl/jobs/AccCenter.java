/*
 * Keeps the state of an activity picker: the activity list, a filter, the chosen account and a
 * paging position over accNumber entries shown seven per page. Page and offset move together:
 * toNextPage and toPreviousPage step both, setOffset derives the page from an offset, and
 * getTotalPages caps forward moves. getSelectedAcc falls back to the current GpUser's last account
 * when none is chosen.
 */
package com.obvaren.gespage.impl.jobs;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;

import java.util.LinkedList;
import java.util.List;

public class AccCenter
{
	private String className = getClass().getSimpleName();
	
	final private short limitPerPages = 7;//number of entries per page
	final private short cocadLimit =  limitPerPages * 4;//four pages' worth of entries
	private int accNumber ;
	private int currentPage = 1;
	private short offset = 0;
	private String prevSelectedActivity = "";
	private String selectedAcc = "";
	private String filter = "";
	private List<String> activities = new LinkedList<String>();

	public int getTotalPages() {
		// Rounds up and never returns less than 1: 15 entries give 2 full pages plus a remainder,
		// so 3; 14 give exactly 2; 0 gives 1.
		int result = 0;
		int pagesQty = accNumber / limitPerPages;
		int remani = accNumber % limitPerPages;
		if (remani > 0 || pagesQty == 0 ) 
			//always at least one page
			result = pagesQty + 1;
		else 
			result = pagesQty;
		return result;
	}

	public void setPrevSelectedActivity(String prevSelectedActivity) {
		this.prevSelectedActivity = prevSelectedActivity;
	}
	public int getCurrentPage() {
		return currentPage;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public List<String> getActivities() {
		return activities;
	}

	public short getOffset() {
		return offset;
	}
	
	/**
	 * offset grows by 7 only when currentPage actually advances, so repeated calls on the last
	 * page leave offset at that page.
	 */
	public void toNextPage(){
		this.currentPage ++;
		if ( this.currentPage > this.getTotalPages() )
			this.currentPage = this.getTotalPages();
		else
			this.offset += limitPerPages;
	}
	
	/**
	 * Steps back one page and seven entries, then clamps both values. From page 3, offset 14 the
	 * result is page 2, offset 7; reaching page 1 forces offset 0, and a call on page 1 stays on
	 * page 1 with offset 0.
	 */
	public void toPreviousPage() {
		// set offset
		this.offset = (short) (offset - limitPerPages);
		// set current page
		this.currentPage = (this.currentPage - 1);
		if (currentPage == 1) {
			offset = 0;
		}
		if (this.offset < 0) {
			this.offset = 0;
		}
		if (this.currentPage <= 1) {
			this.currentPage = 1;
		}
	}


	public void setActivities(List<String> activities) {
		this.activities = activities;
	}

	public String getSelectedAcc() {
		// Empty and null both mean no choice; the result then depends on isIsAccActive, giving
		// getAccLast or an empty string.
		if ("".equals(this.selectedAcc) || this.selectedAcc == null)
		{
			GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
			if ( gpUser.isIsAccActive() )
				return gpUser.getAccLast();
			else
				return "";
		}
		else
		{
			return this.selectedAcc;
		}
		
	}

	public void setSelectedAcc(String selectedAcc) {
		this.selectedAcc = selectedAcc;
	}
	
	public void setAccNumber(Object accNumber)
	{
		// A Number is truncated by intValue. A string that does not parse prints its stack trace
		// and leaves the previous count, and any other type, null included, is ignored.
		if(accNumber instanceof Number)
		{
			this.accNumber = ((Number)accNumber).intValue();
		}
		else if(accNumber instanceof String)
		{
			try
			{	this.accNumber = (Integer.parseInt((String)accNumber));}
			catch (Throwable ex)
			{	ex.printStackTrace(System.err);}
		}
	}

	public void setOffset(short offset)
	{	this.offset = offset;
		// The page comes from integer division: offset 14 gives page 3, offset 10 gives page 2.
		this.currentPage = offset / limitPerPages + 1;
	}

	@SuppressWarnings("unchecked")
	public void getAccDataFromCocad(Object billingCodes)
	{
		Logs.showCallHierarchy("find when invoke this method " + "getAccDataFromCocad");
			if(billingCodes  != null && billingCodes instanceof List)
			{
				List<String> billingCodes1 = (List<String>) billingCodes;
				// The list is cleared and refilled in place, so a list obtained earlier from
				// getActivities sees the new entries. Element types are not checked, and for
				// non-list input the current activities are kept.
				this.activities.clear();
				activities.addAll(billingCodes1);
				Logs.info(className, "getAccDataFromCocad", "activities length: " + activities.size());
				
			}else{
				Logs.error(className, "getAccDataFromCocad", "Unable to parse billing codes value "  + billingCodes);
			}
	}

	@Override
	public String toString()
	{
		String str = "filter = " + filter + ", selectedAcc = " + selectedAcc
				+ ", prevSelectedActivity = " + prevSelectedActivity + "\n";
				str = str + "--------- All activities ---------\n" + activities
				+ "\n\n" + "--------- current activity ---------\n" + selectedAcc;
		return str;
	}
	
	public void clean(){
		Logs.debug(className, "clean", "------- cleaning Acc data -------");
		// currentPage and offset are not reset here.
		this.filter = "";
		this.selectedAcc = "";
		this.accNumber = 0;
		this.prevSelectedActivity = "";
		if ( activities != null )
			activities.clear();
	}
	public short getLimitPerPages()
	{
		return limitPerPages;
	}
}
