/*
 * Describes one print job: identity (id, title, timestamp, account code), page and copy counts,
 * price, duplex, environmental impact figures, and selection and enforcement flags. Equality and
 * hashing use only id, acc_code, timeStamp and title, so two jobs that differ only in price, pages
 * or flags compare equal and hash alike.
 */
package com.obvaren.gespage.impl.jobs;

public class Job
{
	private String acc_code;
	private String date;
	private boolean duplex;
	private float envImpactDiox;
	private float envImpactEnergy;
	private float envImpactWater;
	private String id;
	private int pages_col;
	private int pages_nb;
	private float price;
	private long timeStamp;
	private boolean isSelected = false;
	private String title = "";
	private int copy_nb = 1;
	private boolean isEnforced = false;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public float getPrice()
	{
		return price;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public int getPages_nb()
	{
		return pages_nb;
	}

	public void setPages_nb(int pages_nb)
	{
		this.pages_nb = pages_nb;
	}

	public int getPages_col()
	{
		return pages_col;
	}

	public void setPages_col(int pages_col)
	{
		this.pages_col = pages_col;
	}

	public int getCopy_nb()
	{
		return copy_nb;
	}

	public void setCopy_nb(int copy_nb)
	{
		this.copy_nb = copy_nb;
	}

	public boolean isDuplex()
	{
		return duplex;
	}

	public void setDuplex(boolean duplex)
	{
		this.duplex = duplex;
	}

	public String getAcc_code()
	{
		return acc_code;
	}

	public void setAcc_code(String acc_code)
	{
		this.acc_code = acc_code;
	}
	
	public float getEnvImpactDiox(){
		return envImpactDiox;
	}
	
	public void setEnvImpactDiox(float impactDioxide){
		this.envImpactDiox = impactDioxide;
	}
	
	public float getEnvImpactEnergy(){
		return envImpactEnergy;
	}
	
	public void setEnvImpactEnergy(float impactEnergy){
		this.envImpactEnergy = impactEnergy;
	}
	
	public float getEnvImpactWater(){
		return envImpactWater;
	}
	
	public void setEnvImpactWater(float impactWater){
		this.envImpactWater = impactWater;
	}
	
	public boolean isIsSelected()
	{
		return isSelected;
	}

	public void setIsSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}
	
	public boolean isIsEnforced() {
		return isEnforced;
	}

	public void setIsEnforced(boolean isEnforced) {
		this.isEnforced = isEnforced;
	}

	public int getTotalPages() {
		// This is the sum of pages_col and pages_nb; copy_nb and duplex do not enter it.
		return  (pages_col + pages_nb);
	}
	
	public Job()
	{	}

	/**
	 * Resets the job's fields
	 */
	public void clean(){
		// title, isEnforced and the three impact values keep their values; copy_nb returns to 1,
		// not 0, which matches its declared default.
		this.id = "";
		this.date = "";
		this.timeStamp = 0;
		this.price = 0;
		this.copy_nb = 1;
		this.pages_nb = 0;
		this.pages_col = 0;
		this.duplex = false;
		this.acc_code = "";
		this.isSelected = false;
	}

	@Override
	public String toString()
	{
		 String str = "id = " + id
			               + ", title = " + title
			               + ", timestamp = " + timeStamp
			               + ", date = " + date
			               + ", price = " + price
			               + ", pages_nb = " + pages_nb
			               + ", pages_col = " + pages_col 
			               + ", copy_nb = " + copy_nb 
			               + ", duplex = " + duplex 
			               + ", acc_code = " + acc_code 
			               + ", isSelected = " + isSelected ;
		 return str;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj == null || !(obj instanceof Job)){
			return false;
		}
		else if (obj != null && obj instanceof Job){
			Job that = (Job)obj;
			// The paired checks make a null acc_code or id equal only to null. Each non-null side
			// must equal the other side, so null against a value fails on one of the two lines.
			if(this.acc_code != null && !this.acc_code.equals(that.acc_code)) return false;
			if(that.acc_code != null && !that.acc_code.equals(this.acc_code)) return false;
			if(this.id != null && !this.id.equals(that.id)) return false;
			if(that.id != null && !that.id.equals(this.id)) return false;
			
			// Once the identity fields match, timestamp and title decide the result.
			return (that.timeStamp == this.timeStamp && this.title.equals(that.title));
		}
		return result;
	}
	@Override
	public int hashCode()
	{
		// Mixes title and timestamp, then adds acc_code, id and title again when each is non-null.
		// The += lines make tmp = 8*tmp + hash; for example, tmp 1 with an id hash of 2 gives 1 +
		// 7 + 2 = 10. Every input is a field that equals compares, so equal jobs get equal hashes.
		int tmp = this.title.hashCode()*7 + new Long(this.timeStamp).hashCode();
		if(this.acc_code != null)
		{
			tmp = 7*tmp +this.acc_code.hashCode();			
		}
		if(this.id != null)
		{
			tmp += 7*tmp +this.id.hashCode();			
		}
		if(this.title != null)
		{
			tmp += 7*tmp +this.title.hashCode();			
		}
		return tmp;
	}
}
