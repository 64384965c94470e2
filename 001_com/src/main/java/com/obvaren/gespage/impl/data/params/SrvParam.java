/*
 * Holds one set of server settings as mutable fields with getters and setters, plus helpers that
 * fill or derive values from them. handleLoginTypes turns a login-type list into the card and
 * keypad flags and type strings. getNumberOfDecimal derives a digit count from priceScale, and
 * getJavaUtilLocaleObject builds a java.util.Locale from the locale code. clean puts every setting
 * back to its declared default except copierType, which it leaves as it is.
 */
package com.obvaren.gespage.impl.data.params;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.tools.UtilsString;

import java.util.Locale;

public class SrvParam
{
	private String className = this.getClass().getSimpleName();
	private boolean authentCopier = true;
	private boolean autoPrint = false;
	private String copierType;
	private boolean handledCard = false;
	private boolean handledKeypad = false;
	private String moneyCode = "";
	// by default means there is no conversion
	private float priceScale = 1;
	private boolean alternativeKbdLogin = false;
	private String selfAssociation = "";
	private String srv_params_vs = "";
	private String typeCard = "";
	private String typeKeypad = "";
	private String locale = "";

	/**
	 * 
	 * @return true if copier authent
	 */
	public boolean isAuthentCopier()
	{
		return authentCopier;
	}
	public void setAuthentCopier(boolean authentCopier)
	{
		this.authentCopier = authentCopier;
	}
	public boolean isAutoPrint()
	{
		return autoPrint;
	}
	public void setAutoPrint(boolean autoPrint)
	{
		this.autoPrint = autoPrint;
	}
	public String getCopierType()
	{
		return copierType;
	}
	public void setCopierType(String copierType)
	{
		this.copierType = copierType;
	}
	public boolean isHandledCard()
	{
		return handledCard;
	}
	public void setHandledCard(boolean handledCard)
	{
		this.handledCard = handledCard;
	}
	public boolean isHandledKeypad()
	{
		return handledKeypad;
	}
	public void setHandledKeypad(boolean handledKeypad)
	{
		this.handledKeypad = handledKeypad;
	}
	public String getMoneyCode()
	{
		return moneyCode;
	}
	public void setMoneyCode(String moneyCode)
	{
		this.moneyCode = moneyCode;
	}
	public float getPriceScale()
	{
		return priceScale;
	}
	public void setPriceScale(float priceScale)
	{
		// NaN is replaced by 1, the no-conversion value, so the priceScale == 1 test in
		// getNumberOfDecimal still works; zero, negatives and infinities are stored as given.
		if ( Float.isNaN(priceScale) )
			this.priceScale = 1;
		else
			this.priceScale = priceScale;
	}
	public boolean isAlternativeKbdLogin()
	{
		return alternativeKbdLogin;
	}
	public void setAlternativeKbdLogin(boolean alternativeKbdLogin)
	{
		this.alternativeKbdLogin = alternativeKbdLogin;
	}
	public String getSelfAssociation()
	{
		return selfAssociation;
	}
	public void setSelfAssociation(String selfAssociation)
	{
		this.selfAssociation = selfAssociation;
	}
	public String getSrv_params_vs()
	{
		return srv_params_vs;
	}
	public void setSrv_params_vs(String srv_params_vs)
	{
		this.srv_params_vs = srv_params_vs;
	}
	public String getTypeCard()
	{
		return typeCard;
	}
	public void setTypeCard(String typeCard)
	{
		this.typeCard = typeCard;
	}
	public String getTypeKeypad()
	{
		return typeKeypad;
	}
	public void setTypeKeypad(String typeKeypad)
	{
		this.typeKeypad = typeKeypad;
	}
	public String getLocale()
	{
		return locale;
	}
	public Locale getJavaUtilLocaleObject(){
		// Only null falls back to the JVM default locale; every non-null string goes to the Locale
		// constructor as a language code.
		if (locale != null)
		{
			return new Locale(locale); 
		}
		else 
		{
			return Locale.getDefault();	
		}
	}
	public void setLocale(String locale)
	{
		this.locale = locale;
	}
	
	public void clean(){
		Logs.info(className, "clean", "<--------- cleaning srv params ---------");
		this.authentCopier = true;
		this.autoPrint = false;
		this.handledCard = false;
		this.handledKeypad = false;
		this.moneyCode = "";
		this.priceScale = 1;
		this.alternativeKbdLogin = false;
		this.selfAssociation = "";
		this.srv_params_vs = "";
		this.typeCard = "";
		this.typeKeypad = "";
		this.locale = "";
	}
	
	/**
	 * A scale of exactly 1 gives 1; otherwise the result is the digit count of the truncated
	 * integer part minus one, but never below 1. Example: 100 becomes "100", length 3, so 2; 10
	 * gives 1; 0.01 truncates to 0, length 1, so 1.
	 */
	public int getNumberOfDecimal(){
		if ( priceScale == 1 )
		{
			return 1;
		}
		int testLen =  String.valueOf((int) priceScale).length();
		int result = -1;
		if ( testLen - 1 < 1 )
		{
			result = 1; 
		}
		else
		{
			result =  testLen - 1;
		}
		return result;
	}
	
	/**
	 * The text goes through UtilsString.replace for spaces, "[" and "]" and is then split on
	 * commas; a null argument changes nothing.
	 */
	public void handleLoginTypes(String types)
	{
		if ( types != null )
		{
			String types2 =UtilsString.replace(types, " ", "") ;
			types2 = UtilsString.replace(types2, "[","");
			types2 = UtilsString.replace(types2, "]","");
			String[] types_test = UtilsString.split(types2, ",");
			for( int i=0; i < types_test.length; i++)
			{
				Logs.info(className, "handleLoginTypes", "getLoginTypes => types[i]: " + types_test[i]);
				// Keypad is tested first, so an element containing both words counts only as
				// keypad. A later element of the same kind overwrites the stored type, and only
				// clean sets the flags back to false.
				if ( types_test[i].indexOf("keypad") != -1)
				{
					this.handledKeypad = true;
					this.typeKeypad = types_test[i];
				}
				else if (types_test[i].indexOf("card") != -1)
				{
					this.handledCard = true;
					this.typeCard = types_test[i];
				}
			}
		}
	}
	
}
