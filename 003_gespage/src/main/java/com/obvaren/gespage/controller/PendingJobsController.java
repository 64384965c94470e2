package com.obvaren.gespage.controller;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.config.GpeCurrencyCode;
import com.obvaren.gespage.container.DevicesParams;
import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.container.Job;
import com.obvaren.gespage.lui.message.GpMessage;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.JobManager;
import com.obvaren.gespage.ws.JSONTools;
import com.obvaren.gespage.ws.cocad.CocadClientService;
import com.springsource.json.writer.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.configuration.Configuration;
import net.xoaframework.ui.local.definition.controller.PageDisplayController;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.util.StringUtils;

/**
 * Controller for the pending jobs page. It runs delete, release and refresh commands against the
 * server, keeps the print setting buttons ("d" disabled, "n" off, "p" on) in the value container
 * between calls, and builds the job table data the page displays.
 */
public class PendingJobsController extends PageDisplayController{

	/*
	 * 	P R I V A T E							M E M B E R S
	 * 
	 * Private members
	 */
	
	private String											className												= "["+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1)+"]";

	//The configuration object to access settings with
	private Configuration									configurationXOA;
	
	private DataAccessCenter								dac												= null;
	private ErrorManager									em												= null;
	
	/*
	 * 	P R O T E C T E D			   M E T H O D S	 - 	XOA LIB implementation
	 * 
	 * Protected :
	 */
	
	@Override
	protected HashMap<Object, Object> prepareContentsData(JSONObject jsonCommand)
	{
		GpLogger.debug(className, "prepareContentsData", "jsonCommand="+jsonCommand);
		
		HashMap<Object, Object> dto = new HashMap<Object, Object>();
		
		// 	- fetch DataAccessCenter instance
		dac = DataAccessCenter.getInstance(); 
		
		// 	- fetch ErrorManager instance
		em = ErrorManager.getInstance();

		DevicesParams dp = dac.getDeviceParams();
		JobManager jm = dac.getJobManager();
		
		//Test if any print settings button should be shown
		if(dp.isAllowPrintSettings() == false)
		{
			GpLogger.debug(className, "prepareContentsData", "Print settings are not allowed");
			//None of the settings are allowed => disable all buttons
			getValueContainer().put("bwBtnValue", "d");	
			getValueContainer().put("duplexBtnValue", "d");
			getValueContainer().put("copiesBtnStatus", "d");
		}
		else
		{
			GpLogger.debug(className, "prepareContentsData", "Print settings are allowed");
			
			//Test each setting individually
			if(dp.isAllowColorPrintSettings() == false)
			{
				getValueContainer().put("bwBtnValue", "d");
			}
			else if(getValueContainer().get("bwBtnValue") == null)
			{
				jm.setEnforceBW(false);
				getValueContainer().put("bwBtnValue", "n");
			}
			
			if(dp.isAllowDuplexPrintSettings() == false)
			{
				getValueContainer().put("duplexBtnValue", "d");
			}
			else if(getValueContainer().get("duplexBtnValue") == null)
			{
				jm.setEnforceDuplex(false);
				getValueContainer().put("duplexBtnValue", "n");
			}
			
			if(dp.isAllowCopyPrintSettings() == false)
			{
				getValueContainer().put("copiesBtnStatus", "d");
			}
			else if(getValueContainer().get("copiesBtnStatus") == null)
			{
				// When enabled and not yet set, copies default to one and are not enforced.
				getValueContainer().put("copiesBtnStatus", "n");
				jm.setEnforceCopyQty(false);
				getValueContainer().put("copiesEnforcedValue", "1");
			}
		}
		
		//Add print setting display values to the data transfer object
		dto.put("showPrintSettings", dp.isAllowPrintSettings());
		dto.put("showDuplexBtn", dp.isAllowDuplexPrintSettings());
		dto.put("showBWBtn", dp.isAllowColorPrintSettings());
		dto.put("showCopiesBtn", dp.isAllowCopyPrintSettings());
		
		GpUser user = dac.getGpUser();
		
		// 	- display loggedin username
		
		GpLogger.debug(className, "prepareContentsData", "username="+user.getDisplayName());
		dto.put("username", user.getDisplayName());
		
		//Limited user
		GpLogger.debug(className, "prepareContentsData", "limited="+user.isLimited());
		dto.put("limited", user.isLimited());
		
		//Currency MoneyCode
		GpLogger.debug(className, "prepareContentsData", "moneyCode="+dac.getDeviceParams().getMoneyCode());
		GpLogger.debug(className, "prepareContentsData", "currencySymbol="+getCurrencySymbol(dac.getDeviceParams().getMoneyCode()));
		dto.put("moneyCode", getCurrencySymbol(dac.getDeviceParams().getMoneyCode()));
		
		// 	- display acc and switcher only if user has this feature
		GpLogger.debug(className, "prepareContentsData", "show activity="+user.isIsAccActive());
		dto.put("showAcc", user.isIsAccActive());
		
		if(user.isIsAccActive())
		{
			dto.put("acc",user.getAccLast());
		}
		else
		{
			dto.put("acc",""); // the hidden field becomes empty...
		}
		
		/*
		 * Job actions requested from the job list
		 */
		String retCode = "";
		if(jsonCommand.has("todo"))
		{
			String todo = (String) jsonCommand.get("todo");
			
			if(jsonCommand.has("jobIds"))
			{
				String jobIds = (String) jsonCommand.get("jobIds");	//Ids are separated by a "comma"
				
				//Possibly remove tail if jobIds contains "?action=submit", eg "00AB8EF91234?action=submit,2345678ABCDE?action=submit"
				if(jobIds.endsWith("?action=submit"))
				{
					jobIds = jobIds.replace("?action=submit", "");
				}
				// Empty tokens are dropped and tokens are trimmed, so "a,,b" yields two ids. An
				// empty string yields an empty array.
				String[] idArray = StringUtils.tokenizeToStringArray(jobIds, ",");
				
				if(todo.equalsIgnoreCase("delete"))
				{
					retCode = dac.getCocadClientService().putDeleteJobList(new ArrayList<String>(Arrays.asList(idArray)));
					// The list is refetched after a delete so that the jobs built into the table
					// no longer include the removed ones.
					dac.getCocadClientService().putAdvancedJobList(0,0,"",null);
				}
					
				if(todo.equalsIgnoreCase("release"))
				{					
					// This is the total stored by the last makeTableBody or updateTableBody call,
					// so it reflects the selection the user last submitted, not the ids sent in
					// this request.
					String totalCostStr = getValueContainer().get("totalCost");	//Total cost from the last table build
					
					if(user.isLimited())
					{
						Float realtotalCost = 0.0f;
						try
						{
							realtotalCost = Float.parseFloat(totalCostStr);
						}
						catch(NumberFormatException e){}
			
						// The total is converted to credit units by the device price scale and
						// rounded, e.g. 1.25 with a scale of 100 gives 125. If totalCost did not
						// parse, the cost stays 0 and the release goes ahead with nothing to
						// debit.
						int totalCost =  Math.round(realtotalCost*dac.getDeviceParams().getPriceScale());
						int userCredit = user.getUserCredit();		
						int userCreditAfterRelease = userCredit - totalCost;
						
						// A limited user may release only when the credit does not go below zero.
						// An exact match to zero is allowed.
						if(userCreditAfterRelease >= 0)
						{		
							retCode = dac.getCocadClientService().putReleaseJobList(new ArrayList<String>(Arrays.asList(idArray)), "");
							//Update credit value only if the release succeeded
							if (retCode.equals("200") && realtotalCost > 0)
							{
								//Reset the error
								em.setHasError(false);
								user.setUserCredit(userCreditAfterRelease);
							}
							// The job list is reloaded from the server after every release attempt
							// that reached the server, so the next table build sees the remaining
							// jobs.
							dac.getCocadClientService().putAdvancedJobList(0,0,"",null);
						}
						else
						{
							em.setHasError(true);
							
							//No Credit
							em.setErrorText(GpMessage.getString("no_credit"));
						}
					}
					else
					{
						retCode = dac.getCocadClientService().putReleaseJobList(new ArrayList<String>(Arrays.asList(idArray)), "");
						dac.getCocadClientService().putAdvancedJobList(0,0,"",null);
					}
				}
			}
			else
			{	
				// "update" is handled only when no jobIds came with the command. delete and
				// release need jobIds and are ignored without them.
				if(todo.equalsIgnoreCase("update"))
				{
					//Get the userCredit & job list from the server
					em.setHasError(false);
					retCode = dac.getCocadClientService().putAdvancedJobList(0,0,"",null);
				}
			}
		}
		

		/*
		 * Print settings values
		 */
		
		String action = "";
		if(jsonCommand.has("action"))
		{
			action = (String) jsonCommand.get("action");
		}
		
		if(action.equalsIgnoreCase("submit"))
		{		
			if(jsonCommand.has("duplexBtnValue"))
			{
				String duplexBtnValue = (String) jsonCommand.get("duplexBtnValue");
				
				if("p".equals(duplexBtnValue))
				{
					jm.setEnforceDuplex(true);
				}
				else
				{
					jm.setEnforceDuplex(false);
				}
				getValueContainer().put("duplexBtnValue", duplexBtnValue);
			}
			
			if(jsonCommand.has("bwBtnValue"))
			{
				String bwBtnValue = (String) jsonCommand.get("bwBtnValue");
				
				if("p".equals(bwBtnValue))
				{
					jm.setEnforceBW(true);
				}
				else
				{
					jm.setEnforceBW(false);
				}
				getValueContainer().put("bwBtnValue", bwBtnValue);
			}
			
			if(jsonCommand.has("copiesBtnStatus"))
			{
				String copiesBtnStatus = (String) jsonCommand.get("copiesBtnStatus");
				
				if("p".equals(copiesBtnStatus))
				{
					if(jsonCommand.has("copiesEnforcedValue"))
					{
						String copiesEnforcedValue = (String) jsonCommand.get("copiesEnforcedValue");
						// The client may send the literal text "null" when no count was entered.
						// Then the previous enforced count is kept.
						if(!"null".equals(copiesEnforcedValue))
						{
							// A non-numeric count throws NumberFormatException here, and nothing
							// in this method catches it.
							Integer copyNb = Integer.parseInt(copiesEnforcedValue);
							jm.setEnforceCopyQty(true);
							jm.setCopyQty(copyNb);
							getValueContainer().put("copiesEnforcedValue", copiesEnforcedValue);
						}
					}
				}
				else
				{
					jm.setEnforceCopyQty(false);
					jm.setCopyQty(1);
					getValueContainer().put("copiesEnforcedValue", "1");
				}
				getValueContainer().put("copiesBtnStatus", copiesBtnStatus);
			}
			
			if(jsonCommand.has("selectedIds"))
			{
				String selectedIds = (String) jsonCommand.get("selectedIds");
				// The table is built only from ids the client reports as selected. The settings
				// above must be applied to the JobManager first, because updateTableBody reads
				// isEnforce.
				updateTableBody(selectedIds);
			}
		}
		else
		{
			//Build the full job list and reset the print settings
			makeTableBody();
			
			//Original environmental impacts
			String envWaterTxt = new BigDecimal(jm.getOriginalEnvImpactWater()).setScale(dp.getNumberOfDecimal(), 4).toPlainString();
			getValueContainer().put("envWaterTxt", envWaterTxt);
			
			String envEnergyTxt = new BigDecimal(jm.getOriginalEnvImpactEnergy()).setScale(dp.getNumberOfDecimal(), 4).toPlainString();
			getValueContainer().put("envEnergyTxt", envEnergyTxt);
			String envDioxTxt = new BigDecimal(jm.getOriginalEnvImpactDiox()).setScale(dp.getNumberOfDecimal(), 4).toPlainString();
			getValueContainer().put("envDioxTxt", envDioxTxt);

			jm.setEnforceDuplex(false);
			getValueContainer().put("duplexBtnValue", "n");
			jm.setEnforceBW(false);
			getValueContainer().put("bwBtnValue", "n");
			jm.setEnforceCopyQty(false);
			getValueContainer().put("copiesBtnStatus", "n");
			getValueContainer().put("copiesEnforcedValue", "1");
		}
		
		
		/*
		 * Scroll position
		 */
		if(jsonCommand.has("scrollIdx"))
		{
			String scrollIdx = (String) jsonCommand.get("scrollIdx");
			getValueContainer().put("scrollIdx", scrollIdx);
		}
		else
		{
			// Without a scrollIdx the list goes back to the top.
			getValueContainer().put("scrollIdx", "0");
		}
		

		dto.put("duplexBtnValue", getValueContainer().get("duplexBtnValue"));
		dto.put("bwBtnValue", getValueContainer().get("bwBtnValue"));
		dto.put("copiesBtnStatus", getValueContainer().get("copiesBtnStatus"));
		dto.put("copiesEnforcedValue", getValueContainer().get("copiesEnforcedValue"));
		dto.put("envWaterTxt", getValueContainer().get("envWaterTxt"));
		dto.put("envEnergyTxt", getValueContainer().get("envEnergyTxt"));
		dto.put("envDioxTxt", getValueContainer().get("envDioxTxt"));
		dto.put("scrollIdx", getValueContainer().get("scrollIdx"));
		dto.put("selectedIds", getValueContainer().get("selectedIds"));
		dto.put("jobListData", getValueContainer().get("jobListData"));
		dto.put("totalCost", getValueContainer().get("totalCost"));
		dto.put("totalPage", getValueContainer().get("totalPage"));
		// totalRow is always written by makeTableBody or updateTableBody. On a submit without
		// selectedIds, it must already be stored from an earlier build, or parseInt fails.
		dto.put("totalRow", Integer.parseInt(getValueContainer().get("totalRow")));

		// 	- activate button if the list is not empty (visible)
		JobManager jobManager = dac.getJobManager();
		List<Job> userJobsList = jobManager.getJobsAsList();
		// The selected-count display is shown whenever the user has at least one job, whatever the
		// selection.
		if (!userJobsList.isEmpty()){
			dto.put("showSelectedNum", true);
		} else{
			dto.put("showSelectedNum", false);
		}

		dto.put("nbSelected", getValueContainer().get("nbSelected"));
		
		Job[] jobsArray = userJobsList.toArray(new Job[0]);
		dto.put("jobList", jobsArray);
		
		return dto;
	}
	

	

	
/**
	 * Make table body from Job instance
	 * @return true if the operation succeeded, false if not
	 */
	public boolean makeTableBody()
	{
		dac = DataAccessCenter.getInstance();
		DevicesParams dp = dac.getDeviceParams();
		JobManager jobManager = dac.getJobManager();
		List<Job> userJobsList = jobManager.getJobsAsList();
		
		Job[] jobsArray = userJobsList.toArray(new Job[0]);
		
	   String subInfo = "";

	   String cost = "";
	   String copyNb = "";
	   String pageNb = "";
	   String title = "";
	   String date = "";
	   String id = "";
	   
		// Make list as JSON
		StringBuffer sb = new StringBuffer("");
		sb.append("[");

		// Make selected ids as JSON

		StringBuffer sb_selected_ids = new StringBuffer("");
		sb_selected_ids.append("[");

		Float selectedJobTotCost = 0.0f;

		// 	- Make job list
		for (int i = 0; i < jobsArray.length; i++)
		{
			//	1-	{
			sb.append("{");

			//	2-	'key': item key (eg jobId)         	        		
			id = jobsArray[i].getId();
			// Ids are quoted here, with a comma after every id except the last job's.
			sb_selected_ids.append("'").append(id).append("'");

			if ((i + 1) != jobsArray.length)
			{
				sb_selected_ids.append(",");
			}

			// The key is written without quotes, unlike the entries in the selected id list.
			sb.append("'key':").append(id).append(",");

			//	3-	'value': [
			sb.append("'value':[");

			//	4-	'00 / 00 12:25',
			date = jobsArray[i].getDate();
			sb.append("'<div style=\"text-align:center;\">").append(date).append("</div>").append("',");

			//	4-	'Documento senza titolo 14:23<div style="font-size: 12px;">coul, dup, x1</div>',
			title = jobsArray[i].getTitle();
			
			GpLogger.debug(className, "makeTableBody", "add jobId="+id+" with title="+title);
			
			// prepare values ...
			if (jobsArray[i].getPagesCol() > 0) {
				subInfo += GpMessage.getString("col") + ", ";	//Color
			} else {
				subInfo += GpMessage.getString("bw") + ", ";	//Black and white
			}

			if (jobsArray[i].isDuplex()) {
				subInfo += GpMessage.getString("duplex");		//Duplex
			} else {
				subInfo += GpMessage.getString("simplex");		//Simplex
			}

			copyNb = String.valueOf(jobsArray[i].getNbCopy());
			subInfo += ", x "+copyNb;							//Number of copies

			//	4-	END.
			sb.append("'").append(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(title)))
			  .append("<div style=\"color:gray; font-size: 12px;\">").append(subInfo).append("</div>',");
			
			// 4-  '12',//Number of page
		    pageNb = String.valueOf(jobsArray[i].getPagesBw() + jobsArray[i].getPagesCol());
		    
		    sb.append("'<div style=\"text-align:center;\">").append(pageNb).append("</div>',");
			
			// Sum the job cost to have the total.
		    selectedJobTotCost += jobsArray[i].getPrice();
			
			BigDecimal bd = new BigDecimal(jobsArray[i].getPrice()).setScale(dp.getNumberOfDecimal(), BigDecimal.ROUND_HALF_UP);
			cost= bd.toPlainString();
			
			// 5-  '0.08'//price
			sb.append("'<div style=\"text-align:center;\">").append(cost).append("</div>'");

			//	6-	]
			sb.append("]");

			//	7-	},
			sb.append("},").append("\n");
			
			// reset
			subInfo = "";
		}

		sb.append("]");
		sb_selected_ids.append("]");
		
		getValueContainer().put("totalRow", Integer.toString(jobsArray.length));

		String totalCost = new BigDecimal(selectedJobTotCost).setScale(dp.getNumberOfDecimal(), BigDecimal.ROUND_HALF_UP).toPlainString();
		getValueContainer().put("totalCost", totalCost);
		getValueContainer().put("jobListData", sb.toString());
		getValueContainer().put("nbSelected", Integer.toString(jobsArray.length));
		getValueContainer().put("selectedIds", sb_selected_ids.toString());
		
		// Page count for pagination (5 jobs per page)
        Double totalPage = (double) jobsArray.length / ((double) 5);
        getValueContainer().put("totalPage", Double.toString(Math.ceil(totalPage)));
		
		return true;
	}
	
	/**
	 * Update table body from Job instance & price from job selection
	 * @param selectedIds the selected job ids, comma separated, optionally within brackets
	 * @return true if the operation succeeded, false if not
	 */
	public boolean updateTableBody(String selectedIds)
	{
		dac = DataAccessCenter.getInstance();
		CocadClientService ccs = dac.getCocadClientService();
		DevicesParams dp = dac.getDeviceParams();
		JobManager jobManager = dac.getJobManager();
		
		//Remove brackets and quotes from a string
		selectedIds = selectedIds.replace("'", "");
		if(selectedIds.startsWith("["))
		{
			selectedIds = JSONTools.replaceFirstOccurence(selectedIds, "[", "");
		}
		if(selectedIds.endsWith("]"))
		{
			selectedIds = JSONTools.replaceLastOccurence(selectedIds, "]", "");
		}
		
		String[] selectedIdArray = StringUtils.tokenizeToStringArray(selectedIds, ",");
		
		List<Job> userJobsList = jobManager.getJobsAsList();
		Job[] jobsArray = userJobsList.toArray(new Job[0]);
		
		
		Map<String, Job> userAdvJobsMap = null;
		// With enforced settings, the server recomputes only the selected jobs, and the results
		// are read back from the modified job map. Otherwise the map stays null and stored job
		// values are used.
		if(jobManager.isEnforce())
		{
			ccs.putAdvancedJobList(0,0,"",selectedIdArray);
			userAdvJobsMap = jobManager.getModifiedJobsMap();
		}
		
		String subInfo = "";
		   
		   String cost = "";
		   String copyNb = "";
		   String pageNb = "";
		   String title = "";
		   String date = "";
		   
		   String id = "";
		   
		   Double envDiox = 0.0;
		   Double envEnergy = 0.0;
		   Double envWater = 0.0;
			
			StringBuffer sb_contents = new StringBuffer("");
			sb_contents.append("[");

			// Make selected ids as JSON

			StringBuffer sb_selected_ids = new StringBuffer("");
			sb_selected_ids.append("[");

			Float selectedJobTotCost = 0.0f;
			
			for (int i = 0; i < jobsArray.length; i++) {

				Job job = jobsArray[i];

				sb_contents.append("{");

				// Insert Id
				id = job.getId();
				sb_contents.append("'key':").append(id).append(",");

				// Insert date
				sb_contents.append("'value':[");
				date = job.getDate();
				sb_contents.append("'<div style=\"text-align:center;\">").append(date).append("</div>").append("',");

				// Insert title
				title = job.getTitle();

				boolean isModified = false;
				// run over "selected" array
				for (int j = 0; j < selectedIdArray.length; j++) {

					// Selected job: use the modified job data when available
					if(selectedIdArray[j].equals(id)){
						
						// insert
						sb_selected_ids.append("'").append(id).append("'");
						// The comma depends on the job's position in the full list, not in the
						// selection.
						if ((i + 1) != jobsArray.length)
						{
							sb_selected_ids.append(",");
						}
						
						// A selected job missing from the modified map falls back to its stored
						// values, both for the totals and for the display below.
						if(userAdvJobsMap != null && userAdvJobsMap.containsKey(id)){

							Job modifiedJob = userAdvJobsMap.get(id);
									
							isModified = true;
							
							/*
							 * CALCULS Part
							 */
							selectedJobTotCost += modifiedJob.getPrice();
							envWater += modifiedJob.getEnvImpactWater();
							envDiox += modifiedJob.getEnvImpactDiox();
							envEnergy += modifiedJob.getEnvImpactEnergy();
							
							/*
							 * DISPLAY part
							 */
							
							// prepare values ...
							if (modifiedJob.getPagesCol() > 0) {
								subInfo += GpMessage.getString("col") + ", ";	//Color
							} else {
								subInfo += GpMessage.getString("bw") + ", ";	//Black and white
							}

							if (modifiedJob.isDuplex()) {
								subInfo += GpMessage.getString("duplex");		//Duplex
							} else {
								subInfo += GpMessage.getString("simplex");		//Simplex
							}

							copyNb = String.valueOf(modifiedJob.getNbCopy());
							subInfo += ", x "+copyNb;							//Number of copies
							
							pageNb = String.valueOf(modifiedJob.getPagesBw() + modifiedJob.getPagesCol());
								
							BigDecimal bd = new BigDecimal(modifiedJob.getPrice()).setScale(dp.getNumberOfDecimal(), BigDecimal.ROUND_HALF_UP);
							cost= bd.toPlainString();
						}
						else
						{
							/*
							 * CALCULS Part
							 */
							
							selectedJobTotCost += job.getPrice();
							envWater += job.getEnvImpactWater();
							envDiox += job.getEnvImpactDiox();
							envEnergy += job.getEnvImpactEnergy();
						}
						break;
					}
				}
				
				/*
				 * 	4-	Main job Info part (00 / 00 12:25 + Documento senza titolo 14:23) 
				 * 
				 */
				if(isModified == false){
					
					// prepare
					if (job.getPagesCol() > 0) {
						subInfo += GpMessage.getString("col") + ", ";	//Color
					} else {
						subInfo += GpMessage.getString("bw") + ", ";	//Black and white
					}

					if (job.isDuplex()) {
						subInfo += GpMessage.getString("duplex");		//Duplex
					} else {
						subInfo += GpMessage.getString("simplex");		//Simplex
					}

					copyNb = String.valueOf(job.getNbCopy());
					subInfo += ", x "+copyNb;							//Number of copies
					
					pageNb = String.valueOf(job.getPagesBw() + job.getPagesCol());

					BigDecimal bd = new BigDecimal(job.getPrice()).setScale(dp.getNumberOfDecimal(), BigDecimal.ROUND_HALF_UP);
					cost= bd.toPlainString();
				}
				//	4-	END.
				sb_contents.append("'").append(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(title)))
				  .append("<div style=\"color:gray; font-size: 12px;\">").append(subInfo).append("</div>',");
				
				/**
				 * 	5-	Pages number
				 */
				sb_contents.append("'<div style=\"text-align:center;\">").append(pageNb).append("</div>',");
				
				/**
				 * 	5-	Price
				 */
				sb_contents.append("'<div style=\"text-align:center;\">").append(cost).append("</div>'");

				//	6-	]
				sb_contents.append("]");

				//	7-	},
				sb_contents.append("},").append("\n");
				
				// reset
				subInfo = "";
			}

			sb_contents.append("]");
			sb_selected_ids.append("]");
			
			// Environmental impacts of the selected jobs
			String envWaterTxt = new BigDecimal(envWater).setScale(dp.getNumberOfDecimal(), BigDecimal.ROUND_HALF_UP).toPlainString();
			getValueContainer().put("envWaterTxt", envWaterTxt);
			String envEnergyTxt = new BigDecimal(envEnergy).setScale(dp.getNumberOfDecimal(), BigDecimal.ROUND_HALF_UP).toPlainString();
			getValueContainer().put("envEnergyTxt", envEnergyTxt);
			String envDioxTxt = new BigDecimal(envDiox).setScale(dp.getNumberOfDecimal(), BigDecimal.ROUND_HALF_UP).toPlainString();
			getValueContainer().put("envDioxTxt", envDioxTxt);
			
			
			// Set nb Selected job & Total nb of jobs
			getValueContainer().put("totalRow", Integer.toString(userJobsList.size()));
			// This counts the submitted ids, including any that match no job in the list.
			getValueContainer().put("nbSelected", Integer.toString(selectedIdArray.length));
			
			// set list & total cost
			String totalCost = new BigDecimal(selectedJobTotCost).setScale(dp.getNumberOfDecimal(), BigDecimal.ROUND_HALF_UP).toPlainString();
			getValueContainer().put("totalCost", totalCost);
			getValueContainer().put("jobListData", sb_contents.toString());
			
			getValueContainer().put("selectedIds", sb_selected_ids.toString());

			// update Job pagination according to new list (5 jobs per page).
			Double totalPage = (double) userJobsList.size() / ((double) 5);
	        getValueContainer().put("totalPage", Double.toString(Math.ceil(totalPage)));

		return true;
	}
	
	

	/**
	 * Retrieve currency symbol from ISO-4217 code. If it is not possible to
	 * find it from internal enum, return input value as response
	 *
	 * @param currencyCode the ISO-4217 currency code
	 * @return the currency symbol, or the given code if no symbol is known
	 */
	public String getCurrencySymbol(String currencyCode) {

		try {
			GpeCurrencyCode code = GpeCurrencyCode.fromValue(currencyCode);
			
			switch (code) {
				case EUR: // EURO
					return "€";
				case ARS: // ARGENTINE Peso
				case AUD: // AUSTRALIA Dollar
				case BBD: // BARBADOS Dollar
				case BMD: // BERMUDA Dollar
				case BSD: // BAHAMAS Dollar
				case BND: // BRUNEI Dollar
				case KYD: // CAYMAN ISLANDS Dollar
				case CAD: // CANADA Dollar
				case CLP: // CHILE Peso
				case COP: // COLOMBIA Peso
				case XCD: // EAST CARIBBEAN Dollar
				case SVC: // EL SALVADOR Colon
				case FJD: // FIJI Dollar
				case GYD: // GUYANA Dollar
				case HKD: // HONG KONG Dollar
				case LRD: // LIBERIA Dollar
				case MXN: // MEXICO Peso
				case NAD: // NAMIBIA Dollar
				case NZD: // NEW ZEALAND Dollar
				case SGD: // SINGAPORE Dollar
				case SBD: // SOLOMON ISLANDS Dollar
				case SRD: // SURINAME Dollar
				case TVD: // TUVALU Dollar
				case USD: // U.S. Dollar
					return "$";
				case JPY: // JAPAN Yen
				case CNY: // CHINA Yuan Renminbi
					return "¥";
				case GBP: // UNITED KINGDOM Pound
				case SYP: // SYRIA Pound
				case SHP: // SAINT HELENA Pound
				case LBP: // LEBANON Pound
				case JEP: // JERSEY Pound
				case IMP: // ISLE OF MAN Pound
				case GGP: // GUERNSEY Pound
				case GIP: // GIBRALTAR Pound
				case FKP: // FALKLAND ISLANDS Pound
				case EGP: // EGYPT Pound
					return "£";
				default:
					return currencyCode;
			}
			
		} catch (IllegalArgumentException ex) {
			return currencyCode;
		}
	}
	
	
	/*
	 * 	P U B L I C					M E T H O D S
	 * 
	 * Public Methods:
	 */

	/**
	 * Retrieve the XOA configuration
	 * @return configurationXOA
	 */
	public Configuration getConfigurationXOA()
	{
		return configurationXOA;
	}


	/**
	 * Set the XOA configuration
	 * @param configurationXOA
	 */
	public void setConfigurationXOA(Configuration configurationXOA)
	{
		this.configurationXOA = configurationXOA;
	}


}
