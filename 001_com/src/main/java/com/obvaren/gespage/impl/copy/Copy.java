package com.obvaren.gespage.impl.copy;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.tools.UtilsString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * it holds the access rights and parameters about the copy
 *
 */
public class Copy
{
	/**
	 * The simple class name is used as the source tag on every log line of this class.
	 */
	private String className = getClass().getSimpleName();

	/**
	 * Keyed by "format_ink" as built in parseSubdedJSONData, for example "A4_bw"; the value is the
	 * counter parsed for that format and ink.
	 */
	private Map<String, Counter> specificPriceCopyFormat = null;
	/**
	 * Keyed by "format_ink_duplex", for example "A4_bw_true"; each value is a raw ArrayList
	 * holding one Counter per face counted in this session.
	 */
	private Map sessionCounter = null;
	/**
	 * Synchronized TreeMap, so access names stay sorted in toString and single put/get calls are
	 * synchronized.
	 */
	private final Map<String, Boolean> ACCESS_RIGHTS = Collections.synchronizedMap(new TreeMap<String, Boolean>());

	/**
	 * this is to determine how long we have to wait before checking the state of the copier.
	 */
	private int delay = 20;

	/**
	 * It will hold the cost of all the copy done.
	 */
	private float costCopy = 0;

	/**
	 * Reset by clean; no other method in this class reads or writes it.
	 */
	private int copiesDone = 0;

	/**
	 * It will hold the number of copies done.
	 */
	private int numberOfCopy = 0;

	/**
	 * It will hold the minimum price of a copy in this printer.
	 */
	private float minCopyUnitPrice = -1;

	/**
	 * It will hold the price for scanning one document.
	 */
	private float scanUnitPrice = -1;

	/**
	 * It will hold if the scan is free for this user or not.
	 */
	private boolean isFreeScan = false;

	/**
	 * It will hold the key of a recto counter to ignore on the next add, so that a duplex copy is not counted twice.
	 */
	private String counterToRemove = "";

	/**
	 * It will hold if a session with the cocad has been opened.
	 */
	private boolean copySessionOpened = false;

	/**
	 * to know if the user can (want to) print through his Gespage account.
	 */
	private boolean printByGespage;

	/**
	 * The number of print that a user want to do through Gespage.
	 */
	private int numberOfPrintByGespage;

	/**
	 * The state code of the cocad session.
	 */
	private int copySessionCode = JSONReturnCode.OK.getValue();

	/**
	 * Both maps start empty, so the size, lookup and counting methods can run before any cocad
	 * answer is parsed.
	 */
	public Copy()
	{
		specificPriceCopyFormat = new HashMap<String, Counter>();
		sessionCounter = new HashMap();
		copySessionCode = JSONReturnCode.OK.getValue();
	}

	public String displaySize()
	{
		return "specificPriceCopyFormat size: " + specificPriceCopyFormat.size() + " , " + "sessionCounter size: "
				+ sessionCounter.size();
	}

	/**
	 * @return how long we have to wait before checking the state of the copier.
	 */
	public int getDelay()
	{
		return delay;
	}

	/**
	 * to set how long we have to wait before checking the state of the copier.
	 *
	 * @param delay
	 */
	public void setDelay(int delay)
	{
		this.delay = delay;
	}

	/**
	 * @return the cost of all the copy done.
	 */
	public float getCostCopy()
	{
		return costCopy;
	}

	/**
	 * to set the cost of all the copy done.
	 *
	 * @param costCopy
	 */
	public void setCostCopy(float costCopy)
	{
		this.costCopy = costCopy;
	}

	/**
	 * @return the minimum price of a copy in this printer.
	 */
	public float getMinCopyUnitPrice()
	{
		return minCopyUnitPrice;
	}

	public int getNumberOfPrintByGespage()
	{
		return numberOfPrintByGespage;
	}

	public void setNumberOfPrintByGespage(int numberOfPrintByGespage)
	{
		this.numberOfPrintByGespage = numberOfPrintByGespage;
	}

	public boolean isPrintByGespage()
	{
		return printByGespage;
	}

	public void setPrintByGespage(boolean printByGespage)
	{
		this.printByGespage = printByGespage;
	}

	/**
	 * If the copy session is opened
	 *
	 * @return
	 */
	public boolean isCopySessionOpened()
	{
		return copySessionOpened;
	}

	/**
	 * Setter to set the copy session is opened
	 *
	 * @param copySessionOpened
	 */
	public void setCopySessionOpened(boolean copySessionOpened)
	{
		this.copySessionOpened = copySessionOpened;
	}

	/**
	 * From the specificPriceCopyFormat return the cocad counter.
	 *
	 * @param format
	 *            the key (format and ink) of the counter.
	 * @return
	 */
	public Counter getCocadCounter(String format)
	{
		if (specificPriceCopyFormat.containsKey(format))
		{
			return specificPriceCopyFormat.get(format);
		}
		else
		{
			Logs.info(className, "getCocadCounter", "this format: " + format + " does not have a specific value/price");
			return null;
		}
	}

	/**
	 * Parse the String which was returned by the cocad to get the counters and prices of each format.
	 *
	 * @param jsonVal
	 *            the JSON String
	 */
	public void parseJSON(String jsonVal)
	{
		// The cocad answer is not parsed as real JSON: brackets, braces and spaces are stripped,
		// then the text is split on "}" into one chunk per counter and each chunk on ",".
		Logs.info(className, "parseJSON", "copySessionRet: " + jsonVal);
		// we just replace all the char in the string with a empty one.
		jsonVal = UtilsString.replace(jsonVal, "[", "");
		jsonVal = UtilsString.replace(jsonVal, "]", "");
		jsonVal = UtilsString.replace(jsonVal, " ", "");
		jsonVal = UtilsString.replace(jsonVal, "{", "");

		// we split the whole string by looking for '}'
		String[] arr = UtilsString.split(jsonVal, "}");
		if (arr != null)
		{
			for (int i = 0; i < arr.length; i++)
			{
				// Once "}" is the separator, every chunk after the first starts with the comma
				// that separated two objects.
				if (arr[i].indexOf(",") == 0)
				{
					// if the subString value contains , at the first position then we have to remove it because we don't
					// want it
					arr[i] = arr[i].substring(1);
				}
				parseSubdedJSONData(arr[i]);
			}
		}
		else
		{
			Logs.info(className, "parseJSON",
					"array of split json is null, can't find this char '}' to split on.Check of the json String output it may not be correct:\n"
							+ jsonVal);
		}

	}

	/**
	 * it will help parse one copy counter of the cocad answer.
	 *
	 * @param jSONSubArrayString
	 */
	private void parseSubdedJSONData(String jSONSubArrayString)
	{

		// A new Counter is made for each chunk, so a key parsed twice replaces the earlier entry
		// in specificPriceCopyFormat.
		Counter cnt = new Counter();
		DataAccessCenter.getInstance();

		// keep only the value
		String[] subArray = UtilsString.split(jSONSubArrayString, ",");

		if (subArray != null)
		{
			String format = null;

			for (int j = 0; j < subArray.length; j++)
			{
				// Each value is the text after '='; the chunks hold name=value pairs, not quoted
				// JSON, and the split removes the commas first.
				String value = UtilsString.subString(subArray[j], '=', ',');
				// Field names are matched with indexOf, so the first branch that matches wins; a
				// name containing both "access" and "price" would only set access.
				if (subArray[j].indexOf("access") != -1)
				{
					cnt.setAccess(value.equals("true"));
				}
				else if (subArray[j].indexOf("duplex") != -1)
				{
					// The value of the "duplex" entry goes into discount, and duplex is always
					// stored as false here.
					cnt.setDuplex(false);
					// Float.parseFloat throws NumberFormatException on a value that is not a
					// number, which stops this whole parseJSON call.
					cnt.setDiscount(Float.parseFloat(value));
				}
				else if (subArray[j].indexOf("format") != -1)
				{
					cnt.setFormat(value);
					format = value;
				}
				else if (subArray[j].indexOf("ink") != -1)
				{
					cnt.setInk(value);
				}
				else if (subArray[j].indexOf("price") != -1)
				{
					cnt.setPrice(Float.parseFloat(value));
				}

			}

			if (format != null)
			{
				// we get the minimum price only if is not a SCAN or a FAX.
				if ((!"SCAN".equals(format)) && (!"FAX".equals(format)))
				{
					// -1 means no price seen yet; the first copy format sets the minimum, and
					// after that only lower prices replace it. For example 0.10 then 0.05 gives
					// 0.05.
					if ((minCopyUnitPrice < 0) || (cnt.getPrice() < minCopyUnitPrice))
					{
						minCopyUnitPrice = cnt.getPrice();
					}
				}

				// to get the price of the scan functionality.
				if ("SCAN".equals(format))
				{
					Logs.info(className, "parseSubdedJSONData", " we set scan unit price to " + cnt.getPrice());
					// A SCAN entry always overrides the scan price, even one already taken from
					// Default.
					scanUnitPrice = cnt.getPrice();
					// if the scan is at 0 then I guess it is free
					if (scanUnitPrice == 0)
					{
						isFreeScan = true;
					}
					else
					{
						isFreeScan = false;
					}
				}

				// to get the price of the copier when scanning
				if ("Default".equals(format))
				{
					Logs.info(className, "parseSubdedJSONData", " Default Price: " + cnt.getPrice());
					// Default only supplies the scan price while no SCAN entry has set it; order
					// matters, since a SCAN after Default still overrides it.
					if (scanUnitPrice == -1)
					{
						scanUnitPrice = cnt.getPrice();
						// if the scan is at 0 then I guess it is free
						if (scanUnitPrice == 0)
						{
							isFreeScan = true;
						}
						else
						{
							isFreeScan = false;
						}
					}
				}

				// The key ignores duplex, so the duplex and simplex entries of one format and ink
				// share a key and the last one parsed wins.
				String index = format + "_" + cnt.getInk();
				Logs.info(className, "parseSubdedJSONData", "Counter key added: " + index);
				specificPriceCopyFormat.put(index, cnt);
			}
			else
			{
				Logs.info(className, "parseSubdedJSONData", "format is null, can't be happening");
			}
		}
		else
		{
			Logs.info(className, "parseSubdedJSONData",
					"subArray splited from the split json is null, can't find this char ',' to split on.Check of the json String output it may not be correct:\n"
							+ jSONSubArrayString);
		}
	}

	// gives the answer in the cocad json format.
	private String getCounter(boolean firstItem, String format, String ink, boolean isDuplex, int numberCounter)
	{
		// Only the first entry opens the array with "[ "; every later one starts with ", ".
		String prefix = (firstItem ? "[ " : ", ");
		String finalResult = prefix + "{ \"ctr\" : " + numberCounter + ", \"duplex\" : " + isDuplex + ", \"format\" : \""
				+ format + "\", \"ink\" : \"" + ink + "\" }";
		return finalResult;
	}

	// build the counter json format for the COCAD printer request
	public String getPrinterCounterInJSON()
	{
		String jSONCounters = "";
		jSONCounters += getCounter(true, "A4", "any", true, 0);

		jSONCounters += getCounter(false, "A4", "bw", true, 0);
		jSONCounters += getCounter(false, "A4", "colour", true, 0);
		jSONCounters += getCounter(false, "A4", "any", false, 0);
		jSONCounters += getCounter(false, "A4", "bw", false, 0);
		jSONCounters += getCounter(false, "A4", "colour", false, 0);
		jSONCounters += getCounter(false, "A3", "any", true, 0);
		jSONCounters += getCounter(false, "A3", "bw", true, 0);
		jSONCounters += getCounter(false, "A3", "colour", true, 0);
		jSONCounters += getCounter(false, "A3", "any", false, 0);
		jSONCounters += getCounter(false, "A3", "bw", false, 0);
		jSONCounters += getCounter(false, "A3", "colour", false, 0);

		// the ones for the SCAN
		jSONCounters += getCounter(false, "SCAN", "any", true, 0);
		jSONCounters += getCounter(false, "SCAN", "bw", true, 0);
		jSONCounters += getCounter(false, "SCAN", "colour", true, 0);
		jSONCounters += getCounter(false, "SCAN", "any", false, 0);
		jSONCounters += getCounter(false, "SCAN", "bw", false, 0);
		jSONCounters += getCounter(false, "SCAN", "colour", false, 0);

		// the ones for the FAX
		jSONCounters += getCounter(false, "FAX", "any", true, 0);
		jSONCounters += getCounter(false, "FAX", "bw", true, 0);
		jSONCounters += getCounter(false, "FAX", "colour", true, 0);
		jSONCounters += getCounter(false, "FAX", "any", false, 0);
		jSONCounters += getCounter(false, "FAX", "bw", false, 0);
		jSONCounters += getCounter(false, "FAX", "colour", false, 0);

		// Always true here, since the first entry always opens with "[".
		if (jSONCounters.indexOf("[") != -1)
		{
			jSONCounters += " ]";
		}
		return jSONCounters;
	}

	/**
	 * Method to build the cost copies in JSON format.
	 *
	 * @return
	 */
	public String getCostCopiesInJSON()
	{
		DataAccessCenter.getInstance();
		float floatPriceCopies = costCopy;

		Logs.info(className, "getCostCopiesInJSON", "floatPriceCopies: " + floatPriceCopies);
		// convert the float value to int.
		int intPriceCopies = Math.round(floatPriceCopies);

		Logs.info(className, "getCostCopiesInJSON", "intPriceCopies: " + intPriceCopies);

		String JSONCostCopies = Integer.toString(intPriceCopies);
		Logs.info(className, "getCostCopiesInJSON", "JSONCostCopies: " + JSONCostCopies);

		return JSONCostCopies;
	}

	/**
	 * to add a copy
	 *
	 * @param cnt
	 *            to be added in the counter of the copier
	 */
	public void addCopyToCounter(Counter cnt)
	{

		if (cnt != null)
		{
			// from the counter we have to define the key used to store it
			String key = cnt.getFormat() + "_" + cnt.getInk() + "_" + Boolean.toString(cnt.isDuplex());

			Logs.info(className, "addCopyToCounter", " we want to add counter: " + cnt + " under key " + key);

			// The array of counter for a specific type
			ArrayList arrayList = null;
			if (!sessionCounter.containsKey(key))
			{
				arrayList = new ArrayList();
			}
			else
			{
				arrayList = (ArrayList) sessionCounter.get(key);
			}

			// if the recto face of a duplex is in the counterToRemove. When we see the recto face of the print then we
			// ignore it.
			if ((counterToRemove != "") && (counterToRemove.equals(key)))
			{
				// we have to ignore this one because it may be duplex and we don't want that.
				Logs.info(className, "addCopyToCounter", "we have to ignore this one because this is a duplex one.");
				counterToRemove = "";
			}
			else
			{
				// we add it but we do not forget, we add 1 cause it is not duplex.
				Logs.info(className, "addCopyToCounter", "size list before add: " + arrayList.size());
				arrayList.add(cnt);

				Logs.info(className, "addCopyToCounter", "size list after add: " + arrayList.size());
				sessionCounter.put(key, arrayList);
			}

			// if it is duplex
			if (cnt.isDuplex())
			{
				Logs.info(className, "addCopyToCounter",
						"this is a duplex so we have to add it twice to the list. new size: " + arrayList.size());
				// Added a second time even when the first add was skipped, so a duplex list can
				// hold one entry instead of two.
				arrayList.add(cnt);
				sessionCounter.put(key, arrayList);

				// remove the recto to have only the verso
				String simplexKey = cnt.getFormat() + "_" + cnt.getInk() + "_" + (!cnt.isDuplex());
				if (sessionCounter.containsKey(simplexKey))
				{
					Logs.info(className, "addCopyToCounter", "remove the recto face from data before sending back to cocad.");
					ArrayList simplexCounters = (ArrayList) sessionCounter.get(simplexKey);

					if (simplexCounters.size() > 0)
					{
						// we have to remove one because the verso face has already been added.
						simplexCounters.remove(simplexCounters.size() - 1);
					}
					// put back the value with recto removed.
					sessionCounter.put(simplexKey, simplexCounters);
				}
				else
				{
					// we have to remove the recto face because it will be duplex later on.
					counterToRemove = simplexKey;
				}
			}
		}
	}

	/**
	 * to increment the number of copy.
	 */
	public void incrementCopy()
	{
		numberOfCopy++;
	}

	/**
	 *
	 * @return the counter in JSON format
	 */
	public String getCounterInJSON()
	{
		String JSONCounters = "";

		// Needs a current GpUser in DataAccessCenter; the log line dereferences it.
		Logs.info(className, "getCounterInJSON", "We want to build counters from map " + sessionCounter + " for user "
				+ DataAccessCenter.getInstance().getGpUser().getUsername());
		int cmp = 0;
		Set set = sessionCounter.keySet();
		Iterator itt = set.iterator();
		while (itt.hasNext())
		{
			String key = (String) itt.next();

			ArrayList arrayList = (ArrayList) sessionCounter.get(key);
			if ((arrayList != null) && (arrayList.size() > 0))
			{
				// we get the very first one to get the correct value only for this one. to counting the one's we made
				Counter cnt = (Counter) arrayList.get(0);

				// cmp counts the entries written, so the opening "[" goes only on the first
				// non-empty list.
				if (cmp == 0)
				{
					JSONCounters += "[ { \"ctr\" : " + Integer.toString(arrayList.size()) + ", \"duplex\" : "
							+ cnt.isDuplex() + ", \"format\" : \"" + cnt.getFormat() + "\", \"ink\" : \"" + cnt.getInk()
							+ "\" }";
				}
				else
				{
					JSONCounters += ", { \"ctr\" : " + Integer.toString(arrayList.size()) + ", \"duplex\" : "
							+ cnt.isDuplex() + ", \"format\" : \"" + cnt.getFormat() + "\", \"ink\" : \"" + cnt.getInk()
							+ "\" }";
				}
				cmp++;
			}
		}

		// With no non-empty lists the result is "", not "[ ]".
		if (JSONCounters.indexOf("[") != -1)
		{
			JSONCounters += " ]";
		}
		return JSONCounters;
	}

	/**
	 * Copies the rights parsed by parseAccessRights onto the current GpUser, so it must run after
	 * them.
	 */
	public void setAccess()
	{
		GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
		gpUser.setAccessCopy(canCopy());
		gpUser.setAccessCopyColor(hasColorCopy());
		gpUser.setAccessScan(canScan());
		gpUser.setAccessFax(canFax());
		gpUser.setAccessPrinter(canPrint());
		gpUser.setAccessPrinterColor(hasColorPrinter());
		Logs.info(className, "setAccess", "---- end of giving access ----");
	}

	/**
	 * @return if the Scan operation is free for this user.
	 */
	public boolean isFreeScan()
	{
		return isFreeScan;
	}

	private void clearCopierCounter()
	{
		Set set = sessionCounter.keySet();
		Iterator itt = set.iterator();
		while (itt.hasNext())
		{
			String key = (String) itt.next();

			ArrayList arrayList = (ArrayList) sessionCounter.get(key);
			// Lists are emptied before the map is cleared, so any caller still holding one of
			// these lists sees it emptied.
			arrayList.clear();
		}
		sessionCounter.clear();
	}

	/**
	 * To clean up the data of the {@link Copy} object relative to one definite user.
	 */
	public void clean()
	{
		Logs.debug(className, "clean", "------- cleaning Copy data -------");
		delay = 20;
		costCopy = 0;
		copiesDone = 0;
		numberOfCopy = 0;
		minCopyUnitPrice = -1;
		scanUnitPrice = -1;
		isFreeScan = false;
		counterToRemove = "";
		copySessionOpened = false;
		printByGespage = false;
		numberOfPrintByGespage = 0;

		copySessionCode = JSONReturnCode.OK.getValue();

		if (specificPriceCopyFormat != null)
		{
			specificPriceCopyFormat.clear();
			Logs.info(className, "clean", "cleaning authorizedCopyFormat");
		}
		specificPriceCopyFormat = new HashMap();

		clearCopierCounter();
	}

	public boolean canPrint()
	{
		// True if either the bw or the colour right is true; a missing key counts as false.
		boolean isColorAccess = Boolean.TRUE.equals(ACCESS_RIGHTS.get("print_bw"));
		isColorAccess |= false;
		isColorAccess |= Boolean.TRUE.equals(ACCESS_RIGHTS.get("print_colour"));
		return isColorAccess;
	}

	public boolean hasColorPrinter()
	{
		return (Boolean.TRUE.equals(ACCESS_RIGHTS.get("print_colour")));
	}

	public boolean canCopy()
	{
		boolean isColorAccess = Boolean.TRUE.equals(ACCESS_RIGHTS.get("copy_bw"));
		isColorAccess |= false;
		isColorAccess |= Boolean.TRUE.equals(ACCESS_RIGHTS.get("copy_colour"));
		return isColorAccess;
	}

	public boolean hasColorCopy()
	{
		return Boolean.TRUE.equals(ACCESS_RIGHTS.get("copy_colour"));
	}

	public boolean canScan()
	{
		// Any one of the three scan rights is enough.
		boolean isColorAccess = Boolean.TRUE.equals(ACCESS_RIGHTS.get("scan_tofile"));
		isColorAccess |= false;
		isColorAccess |= Boolean.TRUE.equals(ACCESS_RIGHTS.get("scan_toefile"));
		isColorAccess |= Boolean.TRUE.equals(ACCESS_RIGHTS.get("scan_tomail"));
		return isColorAccess;
	}

	public boolean canFax()
	{
		boolean isColorAccess = Boolean.TRUE.equals(ACCESS_RIGHTS.get("fax"));
		isColorAccess |= false;
		isColorAccess |= Boolean.TRUE.equals(ACCESS_RIGHTS.get("ifax"));
		return isColorAccess;
	}

	public void parseAccessRights(Map<String, Object> result)
	{
		if ((result != null) && result.containsKey("access"))
		{
			// the access entry is a collection of maps of access name to "true"/"false"
			Object obj = result.get("access");

			if (obj instanceof Collection)
			{
				Collection col = (Collection) obj;
				Iterator itt = col.iterator();
				while (itt.hasNext())
				{
					Object o = itt.next();
					if (o instanceof Map)
					{
						Map innerMap = (Map) o;
						Set keys = innerMap.keySet();
						for (String access : (Set<String>) keys)
						{
							String val = (String) innerMap.get(access);
							ACCESS_RIGHTS.put(access, "true".equalsIgnoreCase(val));
						}
					}
				}
			}
		}
	}

	public Map<String, Boolean> getACCESS_RIGHTS()
	{
		// A read-only view, not a copy; later parses show through it.
		return Collections.unmodifiableMap(ACCESS_RIGHTS);
	}

	/**
	 * Returns the live map, so changes made by the caller affect pricing lookups.
	 */
	public Map getSpecificPriceCopyFormat()
	{
		return specificPriceCopyFormat;
	}

	public Counter getCountByKey(String key)
	{
		Counter c = null;
		if (specificPriceCopyFormat != null)
		{
			c = (Counter) specificPriceCopyFormat.get(key);
		}
		return c;
	}

	/**
	 * @return the scanUnitPrice
	 */
	public float getScanUnitPrice()
	{
		return scanUnitPrice;
	}

	@Override
	public String toString()
	{
		return className + "[prices = " + specificPriceCopyFormat + ", access rights = " + ACCESS_RIGHTS + "]";
	}
}
