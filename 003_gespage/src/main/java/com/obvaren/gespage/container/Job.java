/*
 * Mutable record of one job: identity, title, price, timing, page counts, copies, duplex, account
 * code, environmental impact figures and a selection flag. A new Job starts with one copy, and
 * clean resets most fields to empty or zero values. equals decides identity from id, account code,
 * duplex, page counts, price, time and title, using sameValue for the boxed counts.
 */
package com.obvaren.gespage.container;

public class Job {

	private String id;
	private String title			= "";
	private float price 			= 0;
	private long time;
	/**
	 * Boxed counts and duplex start null, and the int and boolean getters unbox them, so calling
	 * getPagesBw, getPagesCol or isDuplex before the matching setter or clean throws
	 * NullPointerException.
	 */
	private Integer pagesBw;
	private Integer pagesCol;
	private Integer nbCopy;
	private Boolean duplex;
	private String accCode;
	private double envImpactWater;
	private double envImpactDiox;
	private double envImpactEnergy;
	//Used to know if a job is selected or not
	private boolean isSelected		= false;
	private String date;

	public Job(){
		this.nbCopy = 1;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Stores the string in date; the numeric time field is set separately through setTime.
	 */
	public void setDate(String time) {
		this.date = time;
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

	public void setEnvImpactWater(double envInpactWater) {
		this.envImpactWater = envInpactWater;
	}


	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPagesBw() {
		return pagesBw;
	}
	public void setPagesBw(int nbPages) {
		this.pagesBw = nbPages;
	}

	public int getPagesCol() {
		return pagesCol;
	}
	public void setPagesCol(int nbColPages) {
		this.pagesCol = nbColPages;
	}

	public int getNbCopy() {
		return nbCopy;
	}

	public void setNbCopy(int nbCopy) {
		this.nbCopy = nbCopy;
	}

	public boolean isDuplex() {
		return duplex;
	}

	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}

	public String getAccCode() {
		return accCode;
	}

	public void setAccCode(String accCode) {
		this.accCode = accCode;
	}


	/**
	 * Used to know if a job is selected or not
	 * @return boolean
	 */

	public boolean isIsSelected() {
		return isSelected;
	}

	/**
	 * Used to set if a job is selected or not
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Resets every field except title to an empty or zero value, which also makes the unboxing
	 * getters return 0 or false; nbCopy goes back to 1, as in the constructor.
	 */
	public void clean(){
		this.accCode = "";
		this.nbCopy = 1;
		this.date = "";
		this.duplex = false;
		this.envImpactDiox = 0;
		this.envImpactEnergy = 0;
		this.envImpactWater = 0;
		this.id = "";
		this.isSelected = false;
		this.pagesBw = 0;
		this.pagesCol = 0;
		this.price = 0;
		this.time = 0;
	}

	@Override
	public String toString(){

		String s = "id = " + id +
				", title = " + title +
				", time = " + time +
				", date = " + date +
				", price = " + price +
				", pagesBw = " + pagesBw +
				", pagesCol = " + pagesCol +
				", nbCopy = " + nbCopy +
				", duplex = " + duplex +
				", accCode = " + accCode +
				", isSelected = " + isSelected +
				", env_impact_diox = " + envImpactDiox +
				", env_impact_energy = " + envImpactEnergy +
				", env_impact_water = " + envImpactWater;
		return s;

	}


	/**
	 * Two jobs are equal when id and accCode match, with both null counting as a match, checked in
	 * both directions, and when duplex, both page counts, price, time and title match. nbCopy,
	 * date, selection and the impact figures are ignored, so a selected and an unselected job with
	 * the same data compare equal.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj == null){
			return false;
		}
		if(obj instanceof Job == false){
			return false;
		}
		Job comp = (Job)obj;

		if(accCode != null && !accCode.equals(comp.accCode)){
			return false;
		}
		if(comp.accCode != null && !comp.accCode.equals(accCode)){
			return false;
		}
		if(id != null && !id.equals(comp.id)){
			return false;
		}
		if(comp.id != null && !comp.id.equals(id)){
			return false;
		}
		// price is a float compared with !=, so 0.0f and -0.0f count as the same, while a NaN
		// price never matches, not even itself.
		if(comp.duplex != duplex ||
				!sameValue(comp.pagesCol, pagesCol) ||
				comp.price != price ||
				!sameValue(comp.pagesBw, pagesBw) ||
				comp.time != time ||
				!title.equals(comp.title)){
			return false;
		}
		return true;
	};

	// Compares boxed values by value, two nulls being equal
	private static boolean sameValue(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}
}
