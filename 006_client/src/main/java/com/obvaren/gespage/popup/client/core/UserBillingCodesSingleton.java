package com.obvaren.gespage.popup.client.core;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Singleton that keeps the most recently used billing codes of each user.
 */
public class UserBillingCodesSingleton {

	/**
	 * A single instance is shared by all callers; the properties passed to the first getInstance
	 * call are kept and later ones are ignored.
	 */
	private static UserBillingCodesSingleton instance = null;

	private final PopupProperties popupConfigParams;

	/**
	 * Each user maps to a list ordered from least to most recently added billing code.
	 */
	private final Map<String, List<String>> logged_users = new HashMap<String, List<String>>();
	
	private boolean matchAnywhere;

	private UserBillingCodesSingleton(PopupProperties props) { 
		popupConfigParams = props;
	}

	public static synchronized UserBillingCodesSingleton getInstance(PopupProperties props) {
		if (instance == null) {
			instance = new UserBillingCodesSingleton(props);
		}
		return instance;
	}
	
	/**
	 * A fresh sorted copy is returned, so changes to it do not touch the cache, and an unknown
	 * user gets an empty set.
	 */
	public SortedSet<String> getBillingCodesCache(String user){
		SortedSet<String> set = new TreeSet<String>();
		List<String>  cache = logged_users.get(user);
		if(cache != null){
			set.addAll(cache);
		}
		return set;
	}
	
	public void addBillingCode(String code, String user){
		if(false == this.useCache()){
			// the feature is disabled: nothing is saved and whatever
			// is already in the cache is deleted
			logged_users.clear();
			return;
		}
		// The limit is read on every call, so a changed setting applies to the next added code.
		int cacheSize = popupConfigParams.getMostRecentlyUsedBillingCodesQty();
		List<String> billingCodesCache = logged_users.get(user);
		if(billingCodesCache == null){
			billingCodesCache = new LinkedList<String>();
		}
		// A code already in the list keeps its position; it is not moved to the end as if newly
		// used.
		if(false == billingCodesCache.contains(code)){
			// The list is trimmed only when it is exactly full, so it never grows past the limit
			// while that limit stays the same.
			if(billingCodesCache.size() == cacheSize){
				// the first entry is the least recently used one, so it is removed
				billingCodesCache.remove(0);
			}
			// add the just used billing code to the list and forget about duplicates
			billingCodesCache.add(code);
		}
		logged_users.put(user, billingCodesCache);
	}
	
	/**
	 * Clears all billing codes entries when the cache holds no entry for the
	 * user supplied through parameter authUser.
	 */
	public void reinitialize(String authUser) {
		// This effectively keeps the cache only while the given user is already in it; the first
		// unknown user wipes every user's entries.
		if (logged_users != null && !logged_users.isEmpty()) {
			if(false == logged_users.containsKey(authUser)){
				logged_users.clear();				
			}
		}		 
	}
	
	public boolean isEmpty(String user){
		boolean empty = true;
		if(logged_users != null){
			if(logged_users.containsKey(user) && logged_users.get(user) != null){
				List<String> cache = logged_users.get(user);
				empty = cache.isEmpty();
			}			
		}
		return empty;
	}
	
	/**
	 * Without properties the cache counts as enabled.
	 */
	public boolean useCache(){
		boolean used = true;
		if(popupConfigParams != null){
			if(popupConfigParams.getMostRecentlyUsedBillingCodesQty() <= 0){
				// feature not used
				used = false;
			}
		}
		return used;
	}

	public boolean isMatchAnywhere() {
		return matchAnywhere;
	}

	public void setMatchAnywhere(boolean matchAnywhere) {
		this.matchAnywhere = matchAnywhere;
	}

}
