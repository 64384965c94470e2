/*
 * Holds the state behind a paged list of waiting print jobs: the parsed jobs, the user's
 * selection, totals for pending jobs, and the page the user is on. handleJobList turns a JSON
 * array of flat job objects into Job instances. Depending on its flag, it fills either the plain
 * list and original map or the advanced list and modified map, scaling prices and impacts by the
 * device price scale from DataAccessCenter. Selection is kept in selectedJobs through the add,
 * remove and toggle methods. clean and cleanPartiel reset counters and lists; with full set to
 * false they keep the selection and the enforce options.
 */
package com.obvaren.gespage.manager;

import com.obvaren.gespage.container.DevicesParams;
import com.obvaren.gespage.container.Job;
import com.obvaren.gespage.ws.JSONTools;
import com.obvaren.gespage.ws.cocad.GpeCocadParam;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.util.StringUtils;

/**
 * Holds the waiting job list, the selection and the pagination state.
 */
public class JobManager  {

    ////////////////
    // PROPERTIES //
    ////////////////

    /** The jobs map filled from a job list without options. */
    private Map<String, Job> originalJobsMap ;

    /** The jobs map filled from a job list with options. */
    private Map<String, Job> modifiedJobsMap ;

    /** The advanced job as list (numerical order). */
    private List<Job> advJobAsList ;

    /** The jobs as list (numerical order). */
    private List<Job> jobsAsList ;

    /** The current list of jobs selected. */
    private List<Job> selectedJobs ;

    /** Whether all the jobs are selected. */
    private boolean allJobsSelected = true;

    /** The cocad limit. */
    private int cocadLimit = 25;

    /** The number of copy defined by the user on the control panel. */
    private int copyQty;

    /** The current page. */
    private int currentPage;

    /** Enforce blackWhite of job request. */
    private boolean enforceBW;

    /** Enforce number of copy of job request. */
    private boolean enforceCopyQty;

    /** Enforce duplex of job request. */
    private boolean enforceDuplex;

    /**
     * Current and original environmental impact totals, written only through their setters here.
     * cleanPartiel sets all six back to zero.
     */
    private double envImpactDiox;
    private double originalEnvImpactDiox;
    private double envImpactEnergy;
    private double originalEnvImpactEnergy;
    private double envImpactWater;
    private double originalEnvImpactWater;

    /**
     * Flag stored and returned as given; cleanPartiel resets it to false, and toString prints it.
     */
    private boolean has_more;

    /**
     * Counter set from outside; the constructor leaves it at its initializer 0, and cleanPartiel
     * resets it to 0.
     */
    private int indexJobReceived = 0;

    /**
     * Starts true in the constructor and is set true again by every cleanPartiel call.
     */
    private boolean initJobsPage;

    /** The number of pending job. */
    private float jobPendingNumber = 0.0F;

    /**
     * Pending price, set either as a float or parsed from text; cleanPartiel resets it to 0.
     */
    private float jobPendingPrice;

    /** Limit of job per page. */
    private int limitPerPages;

    /**
     * Number of jobs received, set from outside and reset to 0 by cleanPartiel.
     */
    private int nbJobReceived;

    /**
     * Offset value kept for callers; the constructor and cleanPartiel set it to 0, and the page
     * index methods below do not read it.
     */
    private int offset;

    /** The total pages. */
    private int totalPages;

    /**
     * Second pending price, kept next to jobPendingPrice with the same float and String setters;
     * cleanPartiel does not reset it.
     */
    private float oJobPendingPrice;

    ////////////////////////
    // CONSTRUCTORS CLASS //
	///////////////////////

    /**
     * Instantiates a new job manager.
     */
	public JobManager() {
        // Defaults are one copy, page 1 of 1, no enforcement, zero impacts and two jobs per page;
        // cleanPartiel restores most of these.
        copyQty = 1;
        currentPage = 1;
        enforceBW = false;
        enforceCopyQty = false;
        enforceDuplex = false;
        envImpactDiox = 0.0;
        envImpactEnergy = 0.0;
        envImpactWater = 0.0;
        originalEnvImpactDiox = 0.0;
        originalEnvImpactEnergy = 0.0;
        originalEnvImpactWater = 0.0;
        initJobsPage = true;
        // Each single call on these wrapped collections is synchronized, but a loop of size() and
        // get() is several separate calls.
        originalJobsMap = Collections.synchronizedMap(new HashMap<>());
        modifiedJobsMap = Collections.synchronizedMap(new HashMap<>());
        // With two jobs per page, page 3 covers start index 4 and end index 6 in the page index
        // methods.
        limitPerPages = 2;
        offset = 0;
        advJobAsList = Collections.synchronizedList(new LinkedList<>());
        jobsAsList = Collections.synchronizedList(new LinkedList<>());
        selectedJobs = Collections.synchronizedList(new LinkedList<>());
        totalPages = 1;
        nbJobReceived = 0;
    }

    //////////////
    // METHODES //
    //////////////

    /**
     * Return String representing the size of the job list
     *
     * @return the size description
     */
    public String displaySize() {
        return " jobs size: " + jobsAsList.size();
    }

	/**
	 * Gets the job pending number.
	 *
	 * @return the job pending number
	 */
	public int getJobPendingNumber() {
		// The count is stored as a float, so the cast drops any fraction; a stored 7.0F is
		// returned as 7.
		return (int) jobPendingNumber;
	}

    /**
     * The int is widened into the float field, so getTotalJobs later returns it as a double.
     */
    public void setJobPendingNumber(int jobPendingNumber) {
        this.jobPendingNumber = jobPendingNumber;
    }

    public float getJobPendingPrice() {
        return jobPendingPrice;
    }

    public void setJobPendingPrice(float jobPendingPrice) {
        this.jobPendingPrice = jobPendingPrice;
    }

    /**
     * A null string gives 0; any other text goes through Float.parseFloat, which throws
     * NumberFormatException when the text is not a number.
     */
    public void setJobPendingPrice(String sJobPendingPrice) {
        if (sJobPendingPrice != null) {
            this.jobPendingPrice = Float.parseFloat(sJobPendingPrice);
        } else {
            this.jobPendingPrice = 0.0F;
        }
    }

    public float getoJobPendingPrice() {
        return oJobPendingPrice;
    }

    public void setoJobPendingPrice(float oJobPendingPrice) {
        this.oJobPendingPrice = oJobPendingPrice;
    }

    /**
     * Same rule as setJobPendingPrice(String): null becomes 0 and non-numeric text throws
     * NumberFormatException.
     */
    public void setoJobPendingPrice(String soJobPendingPrice) {
        if (soJobPendingPrice != null) {
            oJobPendingPrice = Float.parseFloat(soJobPendingPrice);
        } else {
            oJobPendingPrice = 0.0F;
        }
    }

    public double getEnvImpactDiox() {
        return envImpactDiox;
    }

    public void setEnvImpactDiox(double envImpactDiox) {
        this.envImpactDiox = envImpactDiox;
    }

    public double getEnvImpactEnergy() {
        return envImpactEnergy;
    }

    public void setEnvImpactEnergy(double envImpactEnergy) {
        this.envImpactEnergy = envImpactEnergy;
    }

    public double getEnvImpactWater() {
        return envImpactWater;
    }

    public void setEnvImpactWater(double envImpactWater) {
        this.envImpactWater = envImpactWater;
    }

    public double getOriginalEnvImpactDiox() {
        return originalEnvImpactDiox;
    }

    public void setOriginalEnvImpactDiox(double originalEnvImpactDiox) {
        this.originalEnvImpactDiox = originalEnvImpactDiox;
    }

    public double getOriginalEnvImpactEnergy() {
        return originalEnvImpactEnergy;
    }

    public void setOriginalEnvImpactEnergy(double originalEnvImpactEnergy) {
        this.originalEnvImpactEnergy = originalEnvImpactEnergy;
    }

    public double getOriginalEnvImpactWater() {
        return originalEnvImpactWater;
    }

    public void setOriginalEnvImpactWater(double originalEnvImpactWater) {
        this.originalEnvImpactWater = originalEnvImpactWater;
    }

    public int getIndexJobReceived() {
        return indexJobReceived;
    }

    public void setIndexJobReceived(int indexJobReceived) {
        this.indexJobReceived = indexJobReceived;
    }

    public boolean isInitJobsPage() {
        return initJobsPage;
    }

    public void setInitJobsPage(boolean initJobsPage) {
        this.initJobsPage = initJobsPage;
    }

    public boolean isAllJobsSelected() {
        return allJobsSelected;
    }

    public void setAllJobsSelected(boolean allJobsSelected) {
        this.allJobsSelected = allJobsSelected;
    }

    public int getCocadLimit() {
        return cocadLimit;
    }

    public void setCocadLimit(int cocadLimit) {
        this.cocadLimit = cocadLimit;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getLimitPerPages() {
        return limitPerPages;
    }

    public void setLimitPerPages(int limitPerPages) {
        this.limitPerPages = limitPerPages;
    }

    public int getNbJobReceived() {
        return nbJobReceived;
    }

    public void setNbJobReceived(int nbJobReceived) {
        this.nbJobReceived = nbJobReceived;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Returns the live list, not a copy. cleanJob assigns a new list to the field, so a reference
     * kept across clean() still points to the old, emptied list.
     */
    public List<Job> getJobsAsList() {
        return jobsAsList;
    }

    public List<Job> getAdvJobAsList() {
        return advJobAsList;
    }

    public Map<String, Job> getOriginalJobsMap() {
        return originalJobsMap;
    }

    /**
     * The given map is stored as is, without the synchronized wrapper the constructor applies.
     */
    public void setOriginalJobsMap(Map<String, Job> originalJobsMap) {
        this.originalJobsMap = originalJobsMap;
    }

    public Map<String, Job> getModifiedJobsMap() {
        return modifiedJobsMap;
    }

    public void setModifiedJobsMap(Map<String, Job> modifiedJobsMap) {
        this.modifiedJobsMap = modifiedJobsMap;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    ////////////////////////////
    // HISTORY CONTROL PANEL //
    ///////////////////////////

    public boolean isLastPage() {
        // totalPages is set to 1 by the constructor and by cleanPartiel, so right after a reset
        // page 1 counts as both the first and the last page.
        return (currentPage == getTotalPages())?true:false;
    }

    public boolean isFirstPage() {
        return (currentPage == 1 )?true:false;
    }

    public boolean isEnforceDuplex() {
        return enforceDuplex;
    }

    public void setEnforceDuplex(boolean enforceDuplex) {
        this.enforceDuplex = enforceDuplex;
    }

    public boolean isEnforceBW() {
        return enforceBW;
    }

    public void setEnforceBW(boolean enforceBW) {
        this.enforceBW = enforceBW;
    }

    public boolean isEnforceCopyQty() {
        return enforceCopyQty;
    }

    public void setEnforceCopyQty(boolean enforceCopyQty) {
        this.enforceCopyQty = enforceCopyQty;
    }

    /**
     * True as soon as any one of the three enforce flags is set.
     */
    public boolean isEnforce() {
        return (enforceBW || enforceCopyQty || enforceDuplex);
    }

    public int getCopyQty() {
        return copyQty;
    }

    public void setCopyQty(int copyQty) {
        this.copyQty = copyQty;
    }

    ////////////////////////
    // SPECIFIC GETTERS //
    ////////////////////////

    public boolean isJobSelectedById(String id) {
        // Matches on id rather than on Job equality, so a different Job instance with the same id
        // counts as selected.
        for (int i=0;i<selectedJobs.size();i++) {
            Job j = selectedJobs.get(i);
            if (j.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public Job getJobById(String id) {
        // Searches only the plain list; a job present only in advJobAsList gives null.
        for (int i=0;i<getJobsAsList().size();i++) {
            Job j = getJobsAsList().get(i);
            if (j.getId().equals(id)) {
                return j;
            }
        }
        return null;
    }

    public List<Job> getSelectedJobs() {
        return selectedJobs;
    }

    ////////////////////////
    // SPECIFIC SETTERS //
    ////////////////////////

    public void addSelectedJob(Job j) {
        // The list is created lazily if null. indexOf relies on Job.equals, so adding an already
        // selected job does nothing.
        if (selectedJobs==null) {
            selectedJobs = Collections.synchronizedList(new LinkedList<>());
        }
        if (selectedJobs.indexOf(j)==-1) {
            selectedJobs.add(j);
        };
    }

    public void removeSelectedJob(Job j) {
        if (selectedJobs!=null) {
            // Removes the first element equal to j; if j is absent, the list is left unchanged.
            if (selectedJobs.indexOf(j)!=-1) {
                selectedJobs.remove(j);
            }
        }
    }

    public void removeSelectedJobById(String id) {
        // A null or empty id returns at once without touching the selection.
        if (id == null || "".equals(id)) {
            return;
        } else {
            Job j = null;
            for (int i=0;i<selectedJobs.size();i++) {
                Job candidate = selectedJobs.get(i);
                if (id.equals(candidate.getId())) {
                    j = candidate;
                    // Only the first job with this id is removed, even if the list holds several
                    // with the same id.
                    break;
                }
            }
            if (j!=null) {
                selectedJobs.remove(j);
            }
        }
    }

    /////////////////////////
    // DATE MANAGER METHOD //
    /////////////////////////

    private String getTimeFromTimeStamp(long timeStamp) {
        // Thin wrapper; the value handed in is the job time in seconds read from the job list.
        String date = getFormatedDate(timeStamp);
        return date;
    }

    /**
     * Formats a timestamp in seconds: the time when it is from today, the date otherwise.
     */
    public String getFormatedDate(long time) {

        Locale locale = Locale.getDefault();

        Date jobDate = convertTime(time);
        DateFormat shortDateFormat;

        // A job from today shows its time with MEDIUM detail in the default locale; any other day
        // shows a SHORT date.
        if (isFromToday(time)){
            shortDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        }else{
            shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }

        return shortDateFormat.format(jobDate);

    }

    /**
     * Converts a timestamp in seconds to a date shifted back by the local timezone offset.
     */
    public Date convertTime(long time){
        // The zone offset is taken at the current moment, not at the job's time.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        int offset = tz.getOffset(cal.getTime().getTime());

        // Seconds are scaled to milliseconds, then the offset is subtracted. For example, time
        // 3600 in a zone one hour ahead (offset 3600000) gives the epoch instant 0.
        return  new Date((time * 1000) - offset);
    }

    public boolean  isFromToday(long timestamp) {

        Calendar sDate = Calendar.getInstance();

        Calendar eDate = Calendar.getInstance();
        // The timestamp is in seconds, so it is multiplied by 1000 to get milliseconds. Unlike
        // convertTime, no timezone offset is subtracted here.
        eDate.setTimeInMillis(timestamp * 1000);
        if (sDate == null || eDate == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }

        // Same era, year and day of year in the default zone means today. For example, 23:59
        // yesterday and 00:01 today differ in DAY_OF_YEAR, so the result is false.
        if (sDate.get(Calendar.ERA) == eDate.get(Calendar.ERA) &&
                sDate.get(Calendar.YEAR) == eDate.get(Calendar.YEAR) &&
                sDate.get(Calendar.DAY_OF_YEAR) == eDate.get(Calendar.DAY_OF_YEAR))
            return true;
        return false;

    }

    ////////////////////////////
    // PAGINATION CONTROLLER //
    ///////////////////////////

    /**
     * Gets the start index jobs by number page.
     *
     * @param jobPage the job page is the number of the page
     *
     * @return the start index jobs
     */
    public int getStartIndexJobsByNumberPage(int jobPage) {
        // Pages are numbered from 1. With limitPerPages 2, page 1 starts at 0 and page 3 starts at
        // 4; page 0 or a negative page gives 0.
        if (jobPage > 0) {
            return (jobPage-1)*limitPerPages;
        }
        return 0;
    }

    /**
     * Gets the end index jobs by number page.
     *
     * @param jobPage the job page
     *
     * @return the end index jobs
     */
    public int getEndIndexJobsByNumberPage(int jobPage) {
        // With limitPerPages 2, page 3 gives 6 and page 0 gives 0; only a negative page falls back
        // to limitPerPages.
        if (jobPage >= 0) {
            return jobPage*limitPerPages;
        }
        return limitPerPages;
    }

    public double getTotalJobs() {
        // Returns the float count widened to a double, not the list size.
        return jobPendingNumber;
    }

    public boolean isEmpty() {
        return (jobsAsList == null || jobsAsList.isEmpty()) ;
    }

    /**
     * Parses a JSON array of flat job objects and fills either the advanced or the plain job list.
     *
     * @param sJobList the JSON job list
     * @param withOptions true to fill the advanced list and the modified map
     */
    public void handleJobList(String sJobList, boolean withOptions) {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        DevicesParams dp = dac.getDeviceParams();
        // Removes one outer bracket on each side, so "[{..},{..}]" becomes "{..},{..}" before
        // splitting.
        if (sJobList.startsWith("[")) {
            sJobList = JSONTools.replaceFirstOccurence(sJobList, "[", "");
        }
        if (sJobList.endsWith("]")) {
            sJobList = JSONTools.replaceLastOccurence(sJobList, "]", "");
        }
        // Tokens are not trimmed, and empty tokens are dropped, so no empty piece is left after
        // the final closing brace.
        String[] array = StringUtils.tokenizeToStringArray(sJobList, "}", false, true);
        if (array == null) {
            return;
        }

        // Splitting on "}" drops the closing brace and leaves the separating comma
        for (int i = 0; i < array.length; i++) {
            if (array[i].startsWith(",")) {
                array[i] = JSONTools.replaceFirstOccurence(array[i], ",", "");
            }
            // Trace: "{"a":"1"},{"b":"2"}" splits into "{"a":"1"" and ",{"b":"2"". Stripping the
            // comma and appending the brace gives "{"a":"1"}" and "{"b":"2"}".
            array[i] = array[i] + "}";
        }

        // Only the target pair is cleared: a call with options leaves the plain list and original
        // map untouched, and the reverse.
        if (withOptions) {
            advJobAsList.clear();
            modifiedJobsMap.clear();
        } else {
            jobsAsList.clear();
            originalJobsMap.clear();
        }

        for (int i = 0; i < array.length; i++) {
            Map<String, String> map = JSONTools.decode(array[i]);
            if (map == null) {
                // A piece that JSONTools cannot decode is skipped, and parsing goes on with the
                // next one.
                continue;
            }
            Job job = new Job();
            job.setId(map.get(GpeCocadParam.JOB_ID.getValue()));
            // The raw price is divided by the device price scale. For example, "150" with a scale
            // of 100 gives 1.5.
            job.setPrice(Float.parseFloat(map.get(GpeCocadParam.PRICE.getValue()))
                    / dac.getDeviceParams().getPriceScale());
            job.setTitle(map.get(GpeCocadParam.TITLE_JOB.getValue()));
            job.setTime(Long.parseLong(map.get(GpeCocadParam.TIME.getValue())));
            // The date string is built from the time in seconds: a time of day for today, a short
            // date otherwise.
            job.setDate(getTimeFromTimeStamp(job.getTime()));
            // Copy count is the only optional numeric field and defaults to 1.
            if (map.get(GpeCocadParam.COPY_NB.getValue()) != null) {
                job.setNbCopy(Integer.parseInt(map.get(GpeCocadParam.COPY_NB.getValue())));
            } else {
                job.setNbCopy(1);
            }
            // Page counts, time, price and impacts are required. A missing or non-numeric value
            // throws out of the method, leaving the lists cleared and holding only the jobs parsed
            // so far.
            job.setPagesBw(Integer.parseInt(map.get(GpeCocadParam.PAGES_NB.getValue())));
            job.setPagesCol(Integer.parseInt(map.get(GpeCocadParam.PAGES_COL.getValue())));
            job.setDuplex(JSONTools.isTrue(map.get(GpeCocadParam.DUPLEX.getValue())));
            job.setAccCode(map.get(GpeCocadParam.ACC_CODES.getValue()));
            // Impacts use the same price scale as the price. The DevicesParams fetched at the
            // start is used here, while the price line fetches it again.
            double impactDiox = Double.parseDouble(map.get(GpeCocadParam.ENV_IMPACT_DIOX.getValue()));
            job.setEnvImpactDiox(impactDiox / dp.getPriceScale());
            double impactEnergy = Double.parseDouble(map.get(GpeCocadParam.ENV_IMPACT_ENERGY.getValue()));
            job.setEnvImpactEnergy(impactEnergy / dp.getPriceScale());
            double impactWater = Double.parseDouble(map.get(GpeCocadParam.ENV_IMPACT_WATER.getValue()));
            job.setEnvImpactWater(impactWater / dp.getPriceScale());
            // Both the list and the map get the job. A repeated id replaces the earlier entry in
            // the map, but the list keeps both jobs.
            if (withOptions) {
                advJobAsList.add(job);
                modifiedJobsMap.put(job.getId(), job);
            } else {
                jobsAsList.add(job);
                originalJobsMap.put(job.getId(), job);
            }
        }
    }

    public void toggleSelectedJob(boolean toggle) {
        if (selectedJobs == null) {
            selectedJobs = Collections.synchronizedList(new LinkedList<>());
        }
        // The flag follows the last toggle, whatever the size of the list.
        allJobsSelected = toggle;
        for (int i = 0; i < jobsAsList.size(); i++) {
            Job job = jobsAsList.get(i);
            job.setIsSelected(toggle);
            if (toggle) {
                // Each job is appended directly, without the indexOf check used by addSelectedJob.
                selectedJobs.add(job);
            }
        }
        // Switching off unmarks every job and then empties the whole selection, including jobs no
        // longer in jobsAsList.
        if (!toggle) {
            selectedJobs.clear();
        }
    }

    private void cleanJob() {
        for (int i = 0; i < jobsAsList.size(); i++) {
            Job j = jobsAsList.get(i);
            if (j != null) {
                j.clean();
            }
        }
        jobsAsList.clear();
        // A new list is assigned after clearing, so getJobsAsList returns a different object from
        // now on.
        jobsAsList = Collections.synchronizedList(new LinkedList<>());
    }

    private void cleanAdvJob() {
        for (int i = 0; i < advJobAsList.size(); i++) {
            Job j = advJobAsList.get(i);
            if (j != null) {
                j.clean();
            }
        }
        advJobAsList.clear();
        advJobAsList = Collections.synchronizedList(new LinkedList<>());
    }

    public void clean() {
        clean(true);
    }

    public void clean(boolean full) {

        // Both maps are cleared in either mode, before any list is touched.
        originalJobsMap.clear();
        modifiedJobsMap.clear();

        /////////////////////
        // FULL CLEAN - > //
        /////////////////////

        if (full) {
            // A full clean marks all jobs as selected again and empties the selection.
            allJobsSelected = true;
            selectedJobs.clear();
            if (selectedJobs == null) {
                selectedJobs = Collections.synchronizedList(new LinkedList<>());
            }
        }

        /////////////////////
        // <- FULL CLEAN  //
        /////////////////////

        cleanPartiel(full);
    }

    public void cleanPartiel(boolean full) {

        // Counters, paging and totals are reset in every mode. The selection and the enforce
        // options are kept unless full is set.
        offset = 0;
        currentPage = 1;
        totalPages = 1;
        nbJobReceived = 0;
        indexJobReceived = 0;
        initJobsPage = true;
        jobPendingNumber = 0.0F;
        jobPendingPrice = 0.0F;
        has_more = false;
        envImpactDiox = 0.0;
        envImpactEnergy = 0.0;
        envImpactWater = 0.0;
        originalEnvImpactDiox = 0.0;
        originalEnvImpactEnergy = 0.0;
        originalEnvImpactWater = 0.0;
        // Each Job's clean() runs before the lists are emptied and replaced.
        cleanJob();
        cleanAdvJob();

        /////////////////////
        // FULL CLEAN - > //
        /////////////////////

        if (full) {
            // Only a full clean drops the enforce flags and resets the copy count to 1.
            enforceDuplex = false;
            enforceBW = false;
            enforceCopyQty = false;
            copyQty = 1;
        }

        /////////////////////
        // <- FULL CLEAN  //
        /////////////////////
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Shows only the pending count, the pending price and has_more, followed by a newline.
        String sRet = "jobPendingNumber = " + jobPendingNumber + ", jobPendingPrice = " + jobPendingPrice
                + ", has_more = " + has_more;
        sRet += "\n";
        return sRet;
    }

    public void removeJob(Job jobToRemove) {
        if (jobToRemove == null) {
            return;
        }
    }

    public void removeAll() {
        // Empties the plain job list and the selection, but leaves the maps, the advanced list and
        // the counters as they are.
        cleanJob();
        selectedJobs.clear();
    }

}
