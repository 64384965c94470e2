/*
 * Holds one user's identity, credentials, credit, account flags and per-function access rights as
 * a mutable bean. The constructor runs init, which sets empty strings, zero credit, limited mode
 * and every access right switched on, so handleUserAccess only has to apply the rights that the
 * server string lists. getRealUserCredit turns the stored integer credit into a real amount using
 * the device price scale read from DataAccessCenter. toString builds a log line with the token and
 * pin masked, while toStringDebug prints every field as stored.
 */
package com.obvaren.gespage.container;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.config.GpeAccessType;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.ws.JSONTools;

import org.springframework.util.StringUtils;

public class GpUser {

	/**
	 * Bracketed simple class name used as the log tag: the text after the last dot of the runtime
	 * class name, so com.obvaren.gespage.container.GpUser gives "[GpUser]".
	 */
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
	private String email = "";
	private String userId = "";
	private String userOId = "";
	private String password = "";
	private String userToken = "";
	private String displayName = "";
	private String cardID = "";
	private String pin = "";
	private String accLast = "";
	/**
	 * Credit as an integer in price-scale units; getRealUserCredit divides it by the device price
	 * scale to get the real amount.
	 */
	private int userCredit;
	private double accCredit;
	private boolean isAccActive;
	private boolean isAccPrint;
	private boolean hasSubCode;
	private boolean limited;
	private boolean connected;
	private boolean connectingByCard;
	private boolean hadCopy;

	//Access
	private boolean adminAccess;
	private boolean copyBwAccess;
	private boolean copyColAccess;
	private boolean dontChargeAccess;
	private boolean faxAccess;
	private boolean ifaxAccess;
	private boolean printBwAccess;
	private boolean printColAccess;
	private boolean scanToFileAccess;
	private boolean scanToEFileAccess;
	private boolean scanToMailAccess;

	/**
	 * Runs init, so a new instance starts with the same defaults as one reset by init.
	 */
	public GpUser() {
		init();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserOId(String userOId) {
		this.userOId = userOId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isLimited() {
		return limited;
	}
	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getCardID() {
		return cardID;
	}
	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * Returns the stored integer credit, in price-scale units, whatever the account flags are; use
	 * getRealUserCredit for the scaled amount.
	 */
	public int getUserCredit() {
		if(isAccActive) {
			if(!isAccPrint)
				return userCredit;
			else
				return userCredit;
		}
		return userCredit;
	}

	/**
	 * Get the user credit as a double divided by the price scale
	 */
	public double getRealUserCredit() {
		// The price scale is read from DataAccessCenter on every call rather than kept in this
		// object.
		DataAccessCenter dac = DataAccessCenter.getInstance();
		double realUserCredit = (double)userCredit;

		// Floating-point division: with a scale of 100, a stored credit of 1250 gives 12.5; a
		// scale of zero gives infinity, or NaN when the credit is also zero, rather than an
		// exception.
		realUserCredit = realUserCredit / dac.getDeviceParams().getPriceScale();

		if(isAccActive) {
			if(!isAccPrint)
				return realUserCredit;
			else
				return realUserCredit;
		}
		return realUserCredit;
	}

	/**
	 * Stores the value as given in every branch, with no scaling or bounds check, so callers pass
	 * price-scale units.
	 */
	public void setUserCredit(int userCredit) {
		if(isAccActive) {
			if(!isAccPrint)
				this.userCredit = userCredit;
			else
				this.userCredit = userCredit;
		}else{
			this.userCredit = userCredit;
		}
	}

	public double getAccCredit() {
		return accCredit;
	}
	/**
	 * The float widens to double, so 0.1f is kept as about 0.10000000149 rather than 0.1.
	 */
	public void setAccCredit(float accCredit) {
		this.accCredit = accCredit;
	}
	/**
	 * Float.parseFloat trims surrounding whitespace but throws NumberFormatException on empty or
	 * non-numeric text, leaving accCredit unchanged; null resets it to 0.
	 */
	public void setAccCredit(String sAccCredit) {
		if(sAccCredit != null){
			float accCredit = Float.parseFloat(sAccCredit);
			this.accCredit = accCredit;
		}else{
			this.accCredit = 0;
		}
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isConnectingByCard() {
		return connectingByCard;
	}

	public void setConnectingByCard(boolean connectingByCard) {
		this.connectingByCard = connectingByCard;
	}

	//Account
	public String getAccLast() {
		return accLast;
	}
	public void setAccLast(String accLast) {
		this.accLast = accLast;
	}
	public boolean isIsAccActive() {
		return isAccActive;
	}
	public void setIsAccActive(boolean isAccActive) {
		this.isAccActive = isAccActive;
	}
	public boolean isIsAccPrint() {
		return isAccPrint;
	}
	public void setIsAccPrint(boolean isAccPrint) {
		this.isAccPrint = isAccPrint;
	}

	public boolean isHadCopy() {
		return hadCopy;
	}
	public void setHadCopy(boolean hadCopy) {
		this.hadCopy = hadCopy;
	}
	public boolean isHasSubCode() {
		return hasSubCode;
	}
	public void setHasSubCode(boolean hasSubCode) {
		this.hasSubCode = hasSubCode;
	}


	//Access mutators
	public boolean isAdminAccess() {
		return adminAccess;
	}
	public void setAdminAccess(boolean adminAccess) {
		this.adminAccess = adminAccess;
	}
	public boolean isCopyBwAccess() {
		return copyBwAccess;
	}
	public void setCopyBwAccess(boolean copyBwAccess) {
		this.copyBwAccess = copyBwAccess;
	}
	public boolean isCopyColAccess() {
		return copyColAccess;
	}
	public void setCopyColAccess(boolean copyColAccess) {
		this.copyColAccess = copyColAccess;
	}
	public boolean isDontChargeAccess() {
		return dontChargeAccess;
	}
	public void setDontChargeAccess(boolean dontChargeAccess) {
		this.dontChargeAccess = dontChargeAccess;
	}

	public boolean isFaxAccess() {
		return faxAccess;
	}
	public void setFaxAccess(boolean faxAccess) {
		this.faxAccess = faxAccess;
	}
	public boolean isIfaxAccess() {
		return ifaxAccess;
	}
	public void setIfaxAccess(boolean ifaxAccess) {
		this.ifaxAccess = ifaxAccess;
	}
	public boolean isPrintBwAccess() {
		return printBwAccess;
	}
	public void setPrintBwAccess(boolean printBwAccess) {
		this.printBwAccess = printBwAccess;
	}
	public boolean isPrintColAccess() {
		return printColAccess;
	}
	public void setPrintColAccess(boolean printColAccess) {
		this.printColAccess = printColAccess;
	}
	public boolean isScanToFileAccess() {
		return scanToFileAccess;
	}
	public void setScanToFileAccess(boolean scanToFileAccess) {
		this.scanToFileAccess = scanToFileAccess;
	}
	public boolean isScanToEFileAccess() {
		return scanToEFileAccess;
	}
	public void setScanToEFileAccess(boolean scanToEFileAccess) {
		this.scanToEFileAccess = scanToEFileAccess;
	}
	public boolean isScanToMailAccess() {
		return scanToMailAccess;
	}
	public void setScanToMailAccess(boolean scanToMailAccess) {
		this.scanToMailAccess = scanToMailAccess;
	}



	/**
	 * Applies a server access list to the access flags. Null returns at once, as does a string
	 * that is empty after JSONTools.parseJson has handled it with the bracket, brace and quote
	 * characters, so the current flags (all true after init) stay as they are. Otherwise the text
	 * is split on commas into key:value pairs. Each key goes through GpeAccessType.fromValue and
	 * each value through JSONTools.isTrue, and the result sets the matching flag. Flags whose keys
	 * do not appear keep their values, and when a key repeats, the last pair wins.
	 */
	public void handleUserAccess(String userAccess) {

		//If user have no access return (all accesses are activated by default)
		if(userAccess == null){
			return;
		}

		userAccess = JSONTools.parseJson(userAccess, new String[]{"[","]","\"","{","}"});

		//If user have no access return (all accesses are activated by default)
		if(userAccess.length() == 0){
			return;
		}

		// Spring's tokenizer trims each token and drops empty ones, so "a, ,b" gives two tokens.
		String[] types = StringUtils.tokenizeToStringArray(userAccess, ",");


		for (int i = 0; i < types.length; i++) {

			// Spring's split cuts at the first colon only, so any later colons stay in the value
			// part.
			String[] accessValues = StringUtils.split(types[i], ":");

			if (accessValues.length == 2){
				GpeAccessType accessType = GpeAccessType.fromValue(accessValues[0]);
				// Only PRINT_BW, PRINT_COLOUR, COPY_BW, COPY_COLOUR and ADMIN are logged at debug
				// level. The other listed types are applied without logging, and any type not
				// listed falls to the default branch and changes nothing.
				switch(accessType){
				case PRINT_BW :
					GpLogger.debug(className, "PRINT_BW", JSONTools.isTrue(accessValues[1]));
					this.setPrintBwAccess(JSONTools.isTrue(accessValues[1]));
					break;
				case PRINT_COLOUR :
					GpLogger.debug(className, "PRINT_COLOUR", JSONTools.isTrue(accessValues[1]));
					this.setPrintColAccess(JSONTools.isTrue(accessValues[1]));
					break;
				case COPY_BW :
					GpLogger.debug(className, "COPY_BW", JSONTools.isTrue(accessValues[1]));
					this.setCopyBwAccess(JSONTools.isTrue(accessValues[1]));

					break;
				case COPY_COLOUR :
					this.setCopyColAccess(JSONTools.isTrue(accessValues[1]));
					GpLogger.debug(className, "COPY_COLOUR", JSONTools.isTrue(accessValues[1]));
					break;
				case SCAN_TO_FILE :
					this.setScanToFileAccess(JSONTools.isTrue(accessValues[1]));
					break;
				case SCAN_TO_EFILE :
					this.setScanToEFileAccess(JSONTools.isTrue(accessValues[1]));
					break;
				case SCAN_TO_MAIL :
					this.setScanToMailAccess(JSONTools.isTrue(accessValues[1]));
					break;
				case IFAX :
					this.setIfaxAccess(JSONTools.isTrue(accessValues[1]));
					break;
				case FAX :
					this.setFaxAccess(JSONTools.isTrue(accessValues[1]));
					break;
				case ADMIN :
					GpLogger.debug(className, "ADMIN", JSONTools.isTrue(accessValues[1]));
					this.setAdminAccess(JSONTools.isTrue(accessValues[1]));
					break;
				case DONT_CHARGE :
					this.setDontChargeAccess(JSONTools.isTrue(accessValues[1]));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Log line: userToken and pin appear as "****" when non-empty and as an empty string
	 * otherwise. The password is left out, and no access flags are printed.
	 */
	@Override
	public String toString(){

		String data = "";

		data += "userToken: " 		+ (StringUtils.hasLength(userToken) ? "****" : "");
		data += ",userId: " 		+ userId;
		data += ",userOId: " 		+ userOId;
		data += ",displayName: " 	+ displayName;
		data += ",cardID: " 		+ cardID;
		data += ",pin: " 			+ (StringUtils.hasLength(pin) ? "****" : "");
		data += ",email: " 			+ email;
		data += ",userCredit: " 	+ userCredit;
		data += ",accCredit: " 		+ accCredit;
		data += ",accLast: " 		+ accLast;
		data += ",isAccActive: " 	+ isAccActive;
		data += ",isAccPrint: " 	+ isAccPrint;
		data += ",hasSubCode: " 	+ hasSubCode;
		data += ",limited: " 		+ limited;
		data += ",connected: " 		+ connected;
		data += ",connectedByCard: " 		+ connectingByCard;
		data += ",hadCopy: " 		+ hadCopy;

		return data;
	}
	
	/**
	 * Same layout as toString plus the password, with userToken, password and pin printed as
	 * stored rather than masked.
	 */
	public String toStringDebug(){
		String data = "";

		data += "userToken: " 		+ userToken;
		data += ",userId: " 		+ userId;
		data += ",userOId: " 		+ userOId;
		data += ",password: " 		+ password;
		data += ",displayName: " 	+ displayName;
		data += ",cardID: " 		+ cardID;
		data += ",pin: " 			+ pin;
		data += ",email: " 			+ email;
		data += ",userCredit: " 	+ userCredit;
		data += ",accCredit: " 		+ accCredit;
		data += ",accLast: " 		+ accLast;
		data += ",isAccActive: " 	+ isAccActive;
		data += ",isAccPrint: " 	+ isAccPrint;
		data += ",hasSubCode: " 	+ hasSubCode;
		data += ",limited: " 		+ limited;
		data += ",connected: " 		+ connected;
		data += ",connectedByCard: " 		+ connectingByCard;
		data += ",hadCopy: " 		+ hadCopy;

		return data;
	}

	/**
	 * Resets the user to defaults: empty strings, zero credit, account and connection flags off,
	 * limited on and every access right on. accCredit is not part of this reset and keeps its last
	 * value.
	 */
	public void init(){
		this.pin = "";
		this.email = "";
		this.cardID = "";
		this.userId = "";
		this.userOId = "";
		this.password = "";
		this.userToken = "";
		this.displayName = "";
		this.accLast = "";
		this.userCredit = 0;
		this.hadCopy = false;
		this.isAccActive = false;
		this.isAccPrint = false;
		this.hasSubCode = false;
		this.limited = true;
		this.connected = false;
		this.connectingByCard = false;

		//Access properties
		this.adminAccess = true;
		this.copyBwAccess = true;
		this.copyColAccess = true;
		this.dontChargeAccess = true;
		this.faxAccess = true;
		this.ifaxAccess = true;
		this.printBwAccess = true;
		this.printColAccess = true;
		this.scanToFileAccess = true;
		this.scanToEFileAccess = true;
		this.scanToMailAccess = true;
	}
}
