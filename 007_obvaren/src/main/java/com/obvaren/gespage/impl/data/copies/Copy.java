package com.obvaren.gespage.impl.data.copies;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.log.Logs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * it holds the access rights and parameters about the copy (plain-Java copy of the Android
 * app's Copy, with the members the Xlet uses).
 */
public class Copy
{
	private String className = getClass().getSimpleName();

	/**
	 * Keyed by "format_ink", for example "A4_bw".
	 */
	private Map specificPriceCopyFormat = new HashMap();
	/**
	 * Keyed by "format_ink_duplex"; each value holds one Counter per face counted in this session.
	 */
	private Map sessionCounter = new HashMap();
	private final Map ACCESS_RIGHTS = Collections.synchronizedMap(new TreeMap());

	/**
	 * It will hold the cost of all the copy done.
	 */
	private float costCopy = 0;
	private float minCopyUnitPrice = -1;
	private float scanUnitPrice = -1;
	private boolean isFreeScan = false;
	private String counterToRemove = "";

	public float getCostCopy()
	{
		return costCopy;
	}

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

	public boolean isFreeScan()
	{
		return isFreeScan;
	}

	public Counter getCountByKey(String key)
	{
		return (Counter) specificPriceCopyFormat.get(key);
	}

	/**
	 * Parse the prices of the cocad answer (a list of maps as text: brackets, braces and spaces
	 * are stripped, then split on "}" into one chunk per counter).
	 */
	public void parseJSON(String jsonVal)
	{
		Logs.info(className, "parseJSON", "copySessionRet: " + jsonVal);
		jsonVal = UtilsString.replace(jsonVal, "[", "");
		jsonVal = UtilsString.replace(jsonVal, "]", "");
		jsonVal = UtilsString.replace(jsonVal, " ", "");
		jsonVal = UtilsString.replace(jsonVal, "{", "");

		// For "[{format=A4, ink=bw, price=0.1}, {format=A3, ...}]" the stripped text is
		// "format=A4,ink=bw,price=0.1},format=A3,...}". Every chunk after the first starts with
		// the separating comma.
		String[] arr = UtilsString.split(jsonVal, "}");
		for (int i = 0; i < arr.length; i++)
		{
			if (arr[i].indexOf(",") == 0)
			{
				arr[i] = arr[i].substring(1);
			}
			parseSubdedJSONData(arr[i]);
		}
	}

	private void parseSubdedJSONData(String jSONSubArrayString)
	{
		Counter cnt = new Counter();
		String[] subArray = UtilsString.split(jSONSubArrayString, ",");
		String format = null;

		for (int j = 0; j < subArray.length; j++)
		{
			String value = UtilsString.subString(subArray[j], '=', ',');
			// Entries are matched by a word anywhere in the entry, and the first branch that
			// matches wins.
			if (subArray[j].indexOf("access") != -1)
			{
				cnt.setAccess(value.equals("true"));
			}
			else if (subArray[j].indexOf("duplex") != -1)
			{
				// The value of the "duplex" entry is the duplex discount.
				cnt.setDuplex(false);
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

		// Chunks without a format, such as an empty one, are not stored.
		if (format != null)
		{
			// we get the minimum price only if is not a SCAN or a FAX.
			if ((!"SCAN".equals(format)) && (!"FAX".equals(format)))
			{
				// A negative value means no price has been read yet; after that the lowest
				// non-SCAN, non-FAX price is kept.
				if ((minCopyUnitPrice < 0) || (cnt.getPrice() < minCopyUnitPrice))
				{
					minCopyUnitPrice = cnt.getPrice();
				}
			}
			// A SCAN price always wins, while a Default price is used only while no scan price is
			// set. Scanning counts as free only at exactly 0.
			if ("SCAN".equals(format) || ("Default".equals(format) && scanUnitPrice == -1))
			{
				scanUnitPrice = cnt.getPrice();
				isFreeScan = (scanUnitPrice == 0);
			}
			String index = format + "_" + cnt.getInk();
			Logs.info(className, "parseSubdedJSONData", "Counter key added: " + index);
			specificPriceCopyFormat.put(index, cnt);
		}
	}

	/**
	 * Method to build the cost copies in JSON format.
	 */
	public String getCostCopiesInJSON()
	{
		// Math.round rounds half up, so 2.5 gives "3" and 2.4 gives "2".
		return Integer.toString(Math.round(costCopy));
	}

	/**
	 * to add a copy
	 *
	 * @param cnt to be added in the counter of the copier
	 */
	public void addCopyToCounter(Counter cnt)
	{
		if (cnt != null)
		{
			String key = cnt.getFormat() + "_" + cnt.getInk() + "_" + Boolean.toString(cnt.isDuplex());
			Logs.info(className, "addCopyToCounter", " we want to add counter: " + cnt + " under key " + key);

			ArrayList arrayList = null;
			if (!sessionCounter.containsKey(key))
			{
				arrayList = new ArrayList();
			}
			else
			{
				arrayList = (ArrayList) sessionCounter.get(key);
			}

			// the recto face of a duplex already counted as a verso is ignored.
			if ((counterToRemove != "") && (counterToRemove.equals(key)))
			{
				counterToRemove = "";
			}
			else
			{
				arrayList.add(cnt);
				sessionCounter.put(key, arrayList);
			}

			if (cnt.isDuplex())
			{
				// A duplex counter is stored twice, once per face, so one A4 bw duplex sheet gives
				// ctr 2 under "A4_bw_true".
				arrayList.add(cnt);
				sessionCounter.put(key, arrayList);

				// remove the recto to have only the verso
				String simplexKey = cnt.getFormat() + "_" + cnt.getInk() + "_" + (!cnt.isDuplex());
				if (sessionCounter.containsKey(simplexKey))
				{
					ArrayList simplexCounters = (ArrayList) sessionCounter.get(simplexKey);
					if (simplexCounters.size() > 0)
					{
						// The latest simplex entry for the same format and ink is taken back as
						// this sheet's recto. If that list exists but is empty, nothing is removed
						// and no removal is left pending.
						simplexCounters.remove(simplexCounters.size() - 1);
					}
					sessionCounter.put(simplexKey, simplexCounters);
				}
				else
				{
					counterToRemove = simplexKey;
				}
			}
		}
	}

	/**
	 * @return the counter in JSON format
	 */
	public String getCounterInJSON()
	{
		String JSONCounters = "";
		int cmp = 0;
		Iterator itt = sessionCounter.keySet().iterator();
		while (itt.hasNext())
		{
			ArrayList arrayList = (ArrayList) sessionCounter.get(itt.next());
			// Lists emptied by a recto removal are skipped. With no counters the result is "", and
			// entry order follows the HashMap.
			if ((arrayList != null) && (arrayList.size() > 0))
			{
				// The key fixes format, ink and duplex, so the first entry stands for the whole
				// list.
				Counter cnt = (Counter) arrayList.get(0);
				JSONCounters += (cmp == 0 ? "[ " : ", ") + "{ \"ctr\" : " + Integer.toString(arrayList.size()) + ", \"duplex\" : "
						+ cnt.isDuplex() + ", \"format\" : \"" + cnt.getFormat() + "\", \"ink\" : \"" + cnt.getInk() + "\" }";
				cmp++;
			}
		}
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
		// Before parseAccessRights has run, every access is set to false.
		GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
		gpUser.setAccessCopy(canCopy());
		gpUser.setAccessCopyColor(hasColorCopy());
		gpUser.setAccessScan(canScan());
		gpUser.setAccessFax(canFax());
		Logs.info(className, "setAccess", "---- end of giving access ----");
	}

	private boolean right(String name)
	{
		// A right that was never parsed counts as denied.
		return Boolean.TRUE.equals(ACCESS_RIGHTS.get(name));
	}

	public boolean canCopy()
	{
		return right("copy_bw") || right("copy_colour");
	}

	public boolean hasColorCopy()
	{
		return right("copy_colour");
	}

	public boolean canScan()
	{
		return right("scan_tofile") || right("scan_toefile") || right("scan_tomail");
	}

	public boolean isAdmin()
	{
		return right("admin");
	}

	public boolean canFax()
	{
		return right("fax") || right("ifax");
	}

	/**
	 * Reads the "access" entry of the authentication answer: a map (or a collection of maps) of
	 * access name to "true"/"false".
	 */
	public void parseAccessRights(Map result)
	{
		if ((result != null) && result.containsKey("access"))
		{
			Object obj = result.get("access");
			// A single map is wrapped; any other non-Collection value throws ClassCastException.
			Collection col = (obj instanceof Map) ? Collections.singletonList(obj) : (Collection) obj;
			Iterator itt = col.iterator();
			while (itt.hasNext())
			{
				Map innerMap = (Map) itt.next();
				Iterator keys = innerMap.keySet().iterator();
				while (keys.hasNext())
				{
					String access = (String) keys.next();
					// Only values whose text is "true" in any case grant a right, and a null value
					// counts as false. Rights add up, and a later entry with the same name
					// overrides an earlier one.
					ACCESS_RIGHTS.put(access, Boolean.valueOf("true".equalsIgnoreCase(String.valueOf(innerMap.get(access)))));
				}
			}
		}
	}

	/**
	 * To clean up the data of the {@link Copy} object relative to one definite user.
	 */
	public void clean()
	{
		costCopy = 0;
		minCopyUnitPrice = -1;
		scanUnitPrice = -1;
		isFreeScan = false;
		counterToRemove = "";
		specificPriceCopyFormat.clear();
		sessionCounter.clear();
		ACCESS_RIGHTS.clear();
	}

	public String toString()
	{
		return className + "[prices = " + specificPriceCopyFormat + ", access rights = " + ACCESS_RIGHTS + "]";
	}
}
