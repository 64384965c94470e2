package com.obvaren.gespage.impl.jobs;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.tools.UtilsDate;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.TrackingEventReceiverWrapper;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class is to detect current in queue jobs and the job selected.
 *
 */
public class JobCenter {

	private String className = getClass().getSimpleName();
	
	private boolean allJobsSelected;
	private int cocadLimit;
	private int copyQty;
	private boolean enforceBW;
	private boolean enforceCopyQty;
	private boolean enforceDuplex;
	private float envImpactDiox;
	private float envImpactEnergy;
	private float envImpactWater;
	private boolean has_more;
	private final List<Job> jobList;
	private int jobPendingNumber;
	private float jobPendingPrice;
	private int limitPerPages;
	private int offset;
	/**
	 * A list which contains the jobs currently selected among the job list shown to the user.<br/>
	 * This sub-list is used in order to generate the job-id list of the selected jobs.
	 */
	private final List<Job> selectedJobList;
	private int totalPages;
	/**
	 * Is the current job list out of date and should be refreshed.
	 */
	private boolean onRefresh;

	private long lastUsageTime;

	/**
	 * Is all jobs just selected.
	 */
	public boolean isAllJobsSelected() {
		return allJobsSelected;
	}

	/**
	 * set if all jobs just selected.
	 */
	public void setAllJobsSelected(boolean allJobs) {
		this.allJobsSelected = allJobs;
	}

	/**
	 * Get the cocad limit
	 */
	public int getCocadLimit() {
		return cocadLimit;
	}

	/**
	 * Set the cocad limit
	 */
	public void setCocadLimit(int cocadLimit) {
		this.cocadLimit = cocadLimit;
	}
	
	/**
	 * Get the total number of job copy.
	 * @return
	 */
	public int getCopyQty() {
		return copyQty;
	}

	/**
	 * Set total copy number to be printed.
	 * @param copyQty
	 */
	public void setCopyQty(int copyQty) {
		this.copyQty = copyQty;
	}
	
	/**
	 * If enforce for BW or not.
	 * In this case, can only select Black and White.
	 * @return
	 */
	public boolean isEnforceBW() {
		return enforceBW;
	}

	/**
	 * Set if enforce Black and White
	 * @param enforceBW
	 */
	public void setEnforceBW(boolean enforceBW) {
		this.enforceBW = enforceBW;
	}

	/** If copy quantity is fixed.
	 * In this case, User cannot select total copy
	 * to be printed.
	 */
	public boolean isEnforceCopyQty() {
		return enforceCopyQty;
	}

	/** Set if copy quantity is enforced.
	 * @param enforceCopyQty
	 */
	public void setEnforceCopyQty(boolean enforceCopyQty) {
		this.enforceCopyQty = enforceCopyQty;
	}

	/**
	 * If duplex is enforced or not.
	 */
	public boolean isEnforceDuplex() {
		return enforceDuplex;
	}

	/**
	 * Set if duplex is enforced.
	 * @param enforceDuplex
	 */
	public void setEnforceDuplex(boolean enforceDuplex) {
		this.enforceDuplex = enforceDuplex;
	}

	/**
	 * Impact on CO2
	 */
	public float getEnvImpactDiox() {
		return envImpactDiox;
	}

	/**
	 * Set impact on CO2
	 * @param envImpactDiox
	 */
	public void setEnvImpactDiox(float envImpactDiox) {
		this.envImpactDiox = envImpactDiox;
	}

	/**
	 * Impact on energy
	 * @return
	 */
	public float getEnvImpactEnergy() {
		return envImpactEnergy;
	}

	/**
	 * Set impact on energy
	 * @param envImpactEnergy
	 */
	public void setEnvImpactEnergy(float envImpactEnergy) {
		this.envImpactEnergy = envImpactEnergy;
	}

	/**
	 * Impact on water
	 * @return
	 */
	public float getEnvImpactWater() {
		return envImpactWater;
	}

	/**
	 * Set impact on water
	 * @param envImpactWater
	 */
	public void setEnvImpactWater(float envImpactWater) {
		this.envImpactWater = envImpactWater;
	}
	
	/**
	 * If there is more jobs can be displayed
	 */
	public boolean isHas_more() {
		return has_more;
	}

	/**
	 * Set if there is more jobs can be displayed
	 * @param has_more
	 */
	public void setHas_more(boolean has_more) {
		this.has_more = has_more;
	}
	
	public List getJobList() {
		// threadsafe
		return jobList;
	}

	/**
	 * Get total number of jobs in queue.<br/>
	 * <b>The real number of jobs in the server may be different from the size of {@link #jobList}</b>.
	 * @return
	 */
	public int getJobPendingNumber() {
		return jobPendingNumber;
	}

	/**
	 * Set total jobs pending number
	 * @param jobPendingNumber
	 */
	public void setJobPendingNumber(int jobPendingNumber) {
		this.jobPendingNumber = jobPendingNumber;
	}

	/**
	 * Get total price of all jobs pending
	 * @return
	 */
	public float getJobPendingPrice() {
		return jobPendingPrice;
	}

	/**
	 * Set the total price of all the jobs pending
	 * @param jobPendingPrice
	 */
	public void setJobPendingPrice(float jobPendingPrice) {
		this.jobPendingPrice = jobPendingPrice;
	}
	
	public void setJobPendingPrice(String jobPendingPriceStr){
		// A null string gives a price of zero. A non-numeric string throws NumberFormatException
		// and keeps the previous price.
		if(jobPendingPriceStr!=null)
			jobPendingPrice = Float.parseFloat(jobPendingPriceStr);
		else
			jobPendingPrice=0;
	}
	
	/**
	 * Get max limit of pages to be displayed
	 * for page jobs
	 * @return
	 */
	public int getLimitPerPages() {
		return limitPerPages;
	}

	/**
	 * Set maximum pages to be displayed for jobs
	 * @param limitPerPages
	 */
	public void setLimitPerPages(int limitPerPages) {
		this.limitPerPages = limitPerPages;
	}
	
	/**
	 * Get job offset (page start from?)
	 * @return
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Set job offset (page start from?)
	 * @param offset
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public boolean isOnRefresh() {
		return onRefresh;
	}
	
	/**
	 * This method is used for informing the job center
	 * should be refreshed.
	 * @param onRefresh
	 */
	public void setOnRefresh(boolean onRefresh) {
		this.onRefresh = onRefresh;
	}

	/**
	 * Get the list of jobs currently selected on the device.
	 */
	public List getSelectedJobList() {
		return selectedJobList;
	}

	/**
	 * The returned list is a new copy, so changing it does not touch the selection.
	 */
	public LinkedList<String> getSelectedJobIds() {
		LinkedList<String> selectedIds = new LinkedList<String>();
		if (selectedJobList != null) {
			// Iterating over a synchronized list is not atomic. A concurrent change of the
			// selection during this loop can throw ConcurrentModificationException.
			Iterator<Job> iterator = selectedJobList.iterator();
			while (iterator.hasNext()) {
				Job job = (Job) iterator.next();
				selectedIds.add(job.getId());	
			}
		}
		return selectedIds;
	}

	/**
	 * Get number of selected jobs
	 */
	public int getSelectedJobSize() {
		return selectedJobList.size();
	}
	
	/**
	 * Get total number of pages to be displayed for job
	 * according to limitPerPages
	 * @return
	 */
	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * Set total pages to be displayed for jobs
	 * @param totalPages
	 */
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public long getLastUsageTime() {
		return lastUsageTime;
	}

	public void setLastUsageTime(long lastUsageTime) {
		this.lastUsageTime = lastUsageTime;
	}
	
	/**
	 * Is a job considered in progress because the
	 * last usage time is less than 5000 ms ago.
	 * @return
	 */
	public boolean isJobInProgressLight() {
		synchronized(this) {
			long time = System.currentTimeMillis();
			// if system time is getting back
			if( lastUsageTime > time)
			{
				// When the clock has moved backwards, lastUsageTime is pulled to exactly 5000 ms
				// before now, so the check below is false for this call and a later usage time
				// restarts the window normally. Example: time 10000 and lastUsageTime 12000 gives
				// 5000, and 5000 + 5000 > 10000 is false.
				lastUsageTime=time-5000L;
			}
			// True only while the last usage is less than 5000 ms old. For example, lastUsageTime
			// 1000 with time 5999 gives true, and with time 6000 gives false.
			return lastUsageTime + 5000L > time;
		}
	}
	
	public boolean isJobInProgress() {
		// The cheap time-based check runs first. The device trackers are only asked when it
		// reports no recent usage, and each later check runs only if none before it found
		// activity.
		boolean isInProgress=isJobInProgressLight();		
		GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
		if(!isInProgress){
			// A null user counts as having no permission, so the tracker checks are skipped.
			boolean copyPermitted = gpUser != null && gpUser.isAccessCopy();
			Logs.info(className, "isJobInProgress", "----- copyPermitted :" + copyPermitted);
			if (copyPermitted) {
				isInProgress = TrackingEventReceiverWrapper.getInstance().isCopierRunning() ||
						TrackingEventReceiverWrapper.getInstance().isUsbPrinterRunning();
			}
			
		}
		
		if(!isInProgress) {
			boolean scanPermitted = gpUser != null && gpUser.isAccessScan();
			if (scanPermitted) {
				isInProgress=TrackingEventReceiverWrapper.getInstance().isScannerRunning();
				
			}
		}
		if(!isInProgress) {
			// The fax check is gated on the same scan access flag as the scanner check.
			boolean faxPermitted = gpUser != null && gpUser.isAccessScan(); 
			if (faxPermitted) {
				isInProgress=TrackingEventReceiverWrapper.getInstance().isFaxRunning();
			}
		}
		Logs.info(className, "isJobInProgress", "Job is in progress : " + isInProgress + " Last usage: " + new Date(lastUsageTime));
		return isInProgress;
		
	}
	
	/**
	 * Lock the device.<br/>
	 * Waits until no job is in progress on the device anymore.<br/>
	 * The following status control are implemented for instance :
	 * <ul>
	 * 	<li>scanner jobs</li>
	 *  <li>copying jobs</li>
	 *  <li>fax jobs</li>
	 *  <li>last usage time limit <i>light algorythm</i></li>
	 * </ul>
	 */
	public synchronized void lockDevice() {

		Logs.info(className, "lockDevice", "Wait completing device session");
		// Polls every 100 ms until every check reports idle. The method is synchronized, so other
		// synchronized calls on this object wait for the whole loop.
		while (isJobInProgress()) {
			// sleep during 100ms
			sleep(100);
		}
		Logs.info(className, "lockDevice", "Job completed");
	}
	
	/**
	 * Interruption is swallowed, so lockDevice keeps polling even when its thread is interrupted.
	 */
	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// doing nothing
		}
	}

	/**
	 * Resets session state to the same defaults as the constructor. It also drops all jobs and the
	 * selection, and sets allJobsSelected to true. cocadLimit, limitPerPages and lastUsageTime are
	 * left as they are.
	 */
	public void clean()
	{
		Logs.debug(className, "clean", "clean jobcenter");
		this.allJobsSelected=true;
		this.copyQty=1;
		this.enforceBW=false;
		this.enforceCopyQty=false;
		this.enforceDuplex=false;
		this.envImpactDiox=0;
		this.envImpactEnergy=0;
		this.envImpactWater=0;
		this.has_more=false;
		this.jobPendingNumber=0;
		this.jobPendingPrice=0;
		this.offset=0;
		this.totalPages=1;
		this.onRefresh=false;
		cleanJob();
		cleanSelectedJob();
	}

	/**
	 * Same reset as clean except that the enforce flags, copyQty and both job lists are kept.
	 */
	public void cleanForEnforcingCall() {
		Logs.info(className, "cleanForEnforcingCall", "clean for enforcing call jobcenter");
		this.allJobsSelected=true;
		this.envImpactDiox=0;
		this.envImpactEnergy=0;
		this.envImpactWater=0;
		this.has_more=false;
		this.jobPendingNumber=0;
		this.jobPendingPrice=0;
		this.offset=0;
		this.totalPages=1;
		this.onRefresh=false;
	}
	
	private void cleanJob()
	{
		Logs.info(className, "cleanJob", "cleaning job list");
		// Each job is cleaned before the list is emptied.
		for(int i=0;i<jobList.size();i++)
		{
			Job job=jobList.get(i);
			if(job!=null)
				job.clean();
		}
		jobList.clear();
	}
	
	public void cleanSelectedJob()
	{
		Logs.info(className, "cleanSelectedJob", "cleaning selected job list");
		if(selectedJobList!=null)
			selectedJobList.clear();
		// Only the selection flag on each job is reset here. The jobs themselves stay in jobList.
		if (jobList != null) {
			for (Job job : jobList) {
				job.setIsSelected(false);
			}
		}
	}
	
	/**
	 * Returns null when no job matches. A null id throws NullPointerException unless the list is
	 * empty.
	 */
	public Job getJobById(String id) {
		for (int i = 0; i < jobList.size(); i++) {
			Job job = (Job) jobList.get(i);
			if (id.equals(job.getId())){
				return job;
			}
		}

		return null;
	}
	
	public String getJobListSize(){
		return "jobs size: "+((jobList!=null)?(Integer.toString(jobList.size())):"[null]");
	}
	
	private String getTimeFromTimeStamp(long timeStamp) {
		return UtilsDate.formatTime(timeStamp);
	}
	
	public double getTotalJobs() {
		return jobPendingNumber;
	}
	
	public boolean isEnforce()
	{
		return enforceBW ||  enforceCopyQty ||enforceDuplex;
	}

	/**
	 * Both lists are wrapped as synchronized lists so single calls are thread-safe. They are final
	 * and never null after construction.
	 */
	public JobCenter() {
		
		// Building the job lists as threadsafe lists
		jobList = Collections.synchronizedList(new LinkedList<Job>());
		selectedJobList = Collections.synchronizedList(new LinkedList<Job>());
		
		copyQty=1;
		cocadLimit=24;
		offset=0;
		totalPages=1;
		
		enforceDuplex=false;
		enforceBW=false;
		enforceCopyQty=false;
		envImpactDiox=0;
		envImpactEnergy=0;
		envImpactWater=0;
		limitPerPages=8;
		onRefresh=false;
		lastUsageTime=0;

	}
	
	public boolean isEmpty() {
		return jobList == null || jobList.isEmpty();
	}

	/**
	 *handling job list according to server sJobList object content<br>
	 * task is going to be done<br/>
	 * <ol>
	 * <li>Read content of the sJobList</li>
	 * <li>For any Job in the sJobList<br/></li>
	 * <ol>
	 * <li>add the Job in the jobList, at its previous place if it was already there<br/></li>
	 * <li>add the Job in the selectedJobList, at its previous place if it was already there</li>
	 * </ol>
	 * </ol>
	 * @param sJobList
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void handleJobList(Object sJobList) {
		
		DataAccessCenter dac=DataAccessCenter.getInstance();

		Logs.info(className, "handleJobList", "sJobList: "+ sJobList);
		// Anything other than a List is ignored and leaves both job lists unchanged. Elements that
		// are not Maps are logged and skipped.
		if( sJobList != null && sJobList instanceof List)
		{
			Iterator<Map> iterator = ((List)sJobList).iterator();
			while (iterator.hasNext()) {

				Object obj = iterator.next();
				
				Logs.info(className, "handleJobList", "parsing  " + obj);

				if (obj != null && obj instanceof Map) {

					Map map = (Map) obj;

					Job job = new Job();
					
					job.setId((String)map.get("jobid"));
					// The required fields are parsed without null checks. A missing or non-numeric
					// value throws here and stops the loop, and the jobs already handled in this
					// call stay in both lists.
					job.setPrice(Float.parseFloat((String)map.get("price")));
					job.setTitle((String)map.get("title"));
					job.setTimeStamp(Long.parseLong((String)map.get("time")));
					job.setDate(getTimeFromTimeStamp(job.getTimeStamp()));
					// nb_copy is optional and defaults to one copy when absent.
					if (map.get("nb_copy") != null)
						job.setCopy_nb(Integer.parseInt((String)map.get("nb_copy")));
					else
						job.setCopy_nb(1);
					job.setPages_nb(Integer.parseInt((String)map.get("pages_nb")));
					job.setPages_col(Integer.parseInt((String)map.get("pages_col")));
					job.setDuplex(UtilsString.isTrue((String)map.get("duplex")));
				    job.setAcc_code((String)map.get("acc_codes"));
					
					// A job carrying account codes turns off the user's access print flag. This
					// assumes a user is already loaded in DataAccessCenter when jobs arrive.
					if (StringUtils.isNotBlank(job.getAcc_code()))
					    dac.getGpUser().setIsAccPrint(false);
					
					job.setEnvImpactDiox(Float.parseFloat((String)map.get("env_impact_diox")));
					job.setEnvImpactEnergy(Float.parseFloat((String)map.get("env_impact_energy")));
					job.setEnvImpactWater(Float.parseFloat((String)map.get("env_impact_water")));
					
					// Job equality decides the match here, so a job already in the list is found
					// and replaced by the freshly parsed object. The index is taken before removal
					// so the new object goes back into the same slot and the displayed order stays
					// stable.
					int index = jobList.indexOf(job);
					boolean tryToRemove = jobList.remove(job);

					Logs.warning(className, "handleJobList",
							"Job " + job
									+ "'s current index is " + index
									+ ". It will be removed? " + tryToRemove);
					
					// If nothing was found or removed, the job is new and is appended at the end.
					if (index < 0 || !tryToRemove){
						jobList.add(job);
					}else{
						// it has been removed. Then re-add it at the same place as before
						jobList.add(index, job);
					}

					// Every parsed job is put into the selection list too, so after a refresh all
					// received jobs count as selected. Jobs already selected keep their position.
					index = selectedJobList.indexOf(job);
					tryToRemove = selectedJobList.remove(job);

					Logs.warning(className, "handleJobList",
							"Among selection list, Job " + job
									+ "'s current index is " + index
									+ ". It will be removed? " + tryToRemove);
					
					if (index < 0 || ! tryToRemove){
						selectedJobList.add(job);
					}else{
						// it has been removed. Then re-add it at the same place as before
						selectedJobList.add(index, job);
					}
				}else{
					Logs.error(className, "handleJobList", "Could not parse the job: "+obj);
				}
			}	
		}else{
			Logs.info(className, "handleJobList", "Unable to parse "+sJobList+". So no job will be detected.");
		}
	}

	public boolean isJobSelected(Job job) {
		return selectedJobList.contains(job);
	}
	
	public void select(Job job) {
		synchronized (selectedJobList) {
			if (!selectedJobList.contains(job))
				selectedJobList.add(job);
		}
		job.setIsSelected (true);
		// A job already in the selection is not added again, so each job appears at most once.
		// The all-selected flag is recomputed against the full job list.
		allJobsSelected = selectedJobList.containsAll(jobList);
	}
	
	public void unselect(Job job) {
		// Removes one occurrence only.
		selectedJobList.remove(job);
		job.setIsSelected (false);
		allJobsSelected = false;
	}

	public void removeJob(Job job) {
		if(job==null)
			return;
		
		// The selection is only touched when the job was actually in jobList.
		if (jobList.remove(job)){
			selectedJobList.remove(job);
			Logs.info(className, "removeJob", "remove job from joblist and selectedJoblist: "+job.getId());
		}
	}
	
	/**
	 * Also resets the pending count and price. allJobsSelected keeps its current value.
	 */
	public void removeAllJob() {
		Logs.info(className, "removeAllJob", "removing all job from the joblist and selectedJobList");
		jobList.clear();
		jobPendingNumber = 0;
		jobPendingPrice = 0;
		selectedJobList.clear();
	}
	
	public void unselectAllJobs() {
		Logs.info(className, "unselectAllJobs", "removing all job from the joblist and selectedJobList");
		// Unselecting all also zeroes the pending totals.
		jobPendingNumber = 0;
		jobPendingPrice = 0;
		for (Job job : jobList) {
			job.setIsSelected(false);
		}
		selectedJobList.clear();
		allJobsSelected = false;
	}
	
	/**
	 * allJobsSelected is not updated here.
	 */
	public void selectAllJobs() {
		if (jobList == null)
			return;
		for (Job job : jobList) {
			job.setIsSelected(true);
		}
		selectedJobList.clear();
		selectedJobList.addAll(jobList);		
	}

	@Override
	public String toString() {
		String existing = "null";
		if (jobList != null) {
			for (int i = 0; i < jobList.size(); i++) {
				Job job = (Job) jobList.get(i);
				
				if(job != null) {
					// The first element replaces the "null" placeholder. If that element is null
					// the placeholder stays and later entries are appended to it.
					if (i == 0)
						existing = "\n{ " + job.toString() + " }";
					else
						existing += "\n, { " + job.toString() + " }";
				}
			}
		}
		
		return "allJobsSelected = " + allJobsSelected +
				", cocadLimit = " + cocadLimit + 
				", copyQty = " + copyQty + 
				", enforceBW = " + enforceBW +
				", enforceCopyQty" + enforceCopyQty +
				", enforceDuplex = " + enforceDuplex +
				", envImpactDiox = " + envImpactDiox +
				", envImpactEnergy = " + envImpactEnergy +
				", envImpactWater" + envImpactWater +
				", has_more = " + has_more +
				", jobPendingNumber = " + jobPendingNumber +
				", jobPendingPrice = " + jobPendingPrice +
				", limitPerPages" + limitPerPages +
				", offset = " + offset +
				", totalPages = " + totalPages +
				", jobList = [" + existing + "]";
				
}
	
}
