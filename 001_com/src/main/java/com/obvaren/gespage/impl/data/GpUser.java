/*
 * Holds the session state of one user at the device: identity and login fields, a token, two
 * credit balances, per-function access flags and a permissions object. Setters store values mostly
 * as given: the username is trimmed, access flag changes are logged, and each credit field takes
 * either a float or text, where null text means zero. clean() returns most fields to their start
 * values so the same instance can serve the next user. hasCreditForCopy and hasCreditForScan
 * combine the limited flag with userCredit and the unit prices read from a Copy to decide whether
 * a job may start.
 */
package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.tools.UtilsMaths;
import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;

/**
 * This class represents the user data and his credit
 */
public class GpUser {

  /**
   * Log tag passed to every Logs call in this class except clean, which computes the same name
   * again.
   */
  private String  className     = getClass().getSimpleName();

  private String  reqId         = "";

  private String  email         = "";

  private String  username      = "";

  private String  password      = "";

  private String  userToken     = "";

  private String  displayName   = "";
  /**
   * the account ID in EAC server
   */
  private String  cardID        = "";

  /**
   * The PIN for the connected user
   */
  private String  pin           = "";

  private String homeDirectory= "";

  /**
   * Balance checked against unit prices in hasCreditForCopy and hasCreditForScan; starts at 0 and
   * clean sets it back to 0.
   */
  private float   userCredit;

  /**
   * Second balance; clean does not reset it, so it keeps its value until one of its setters runs.
   */
  private float   accCredit;

  private String  accLast       = "";

  private boolean accessFax     = true;

  private boolean accessScan    = true;

  private boolean accessCopy    = true;

  private boolean accessCopyColor = true;

  /**
   * Unlike the fax, scan and copy flags, the two printer flags start false, and clean leaves both
   * unchanged.
   */
  private boolean accessPrinter;

  private boolean accessPrinterColor;

  private boolean hadCopy       = false;

  private boolean isAccActive   = false;

  private boolean isAccPrint    = false;

  private boolean hasSubCode    = false;

  /**
   * when true, copy and scan are only allowed if the user's credit covers the unit price
   */
  private boolean limited       = true;

  private boolean connected     = false;

  /**
   * is true when the user was recognized by card. Otherwise, It's false
   */
  private boolean connectingByCard = false;

  /**
   * The list of permissions on Mfp function relative to this user
   */
  private MfpFunctionPermissions mfpFunctionPermissions = new MfpFunctionPermissions();

  public String getReqId() {
    return reqId;
  }

  public void setReqId(String reqId) {
    this.reqId = reqId;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    // Null is stored as it is; other values lose leading and trailing whitespace, so " bob " is
    // stored as "bob", and the log shows the trimmed value.
    if (username != null) {
      username = username.trim();
      Logs.debug(
          className, //
          "setUserName", //
          " we want to remove trailing spaces from user name '" + username + "'" //
      );
    }
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    // Only a fixed placeholder reaches the log, never the password text.
    Logs.showConnectionErrorCause(className + ".setPassword('***')");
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

  public float getUserCredit() {
    return this.userCredit;
  }

  public void setUserCredit(float UserCredit) {
    UtilsMaths.toFixedStringFloat(UserCredit, DataAccessCenter.getInstance().getSrvParam()
        .getNumberOfDecimal());
    this.userCredit = UserCredit;
  }

  /**
   * Set the credit
   *
   * @param UserCredit the credit as text, or null for zero
   */
  public void setUserCredit(String UserCredit) {
    if (UserCredit != null) {
      // Float.parseFloat accepts text such as "12.50" (stored as 12.5) and throws
      // NumberFormatException on non-numeric text, in which case the previous credit stays.
      this.userCredit = Float.parseFloat(UserCredit);
    } else {
      this.userCredit = 0.0F;
    }
  }

  public float getAccCredit() {
    return accCredit;
  }

  public void setAccCredit(float accCredit) {
    UtilsMaths.toFixedStringFloat(accCredit, DataAccessCenter.getInstance().getSrvParam()
        .getNumberOfDecimal());
    this.accCredit = accCredit;
  }

  public void setAccCredit(String accCredit) {
    // Same parsing rule as the text credit setter: null gives 0, and unparsable text throws and
    // leaves the old value.
    if (accCredit != null) {
      this.accCredit = Float.parseFloat(accCredit);
    } else {
      this.accCredit = 0.0F;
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

  public void setHadCopy(boolean hadCopied) {
    this.hadCopy = hadCopied;
  }

  public boolean isHasSubCode() {
    return hasSubCode;
  }

  public void setHasSubCode(boolean hasSubCode) {
    this.hasSubCode = hasSubCode;
  }

  public boolean isAccessFax() {
    return accessFax;
  }

  public void setAccessFax(boolean accessFax) {
    Logs.info(className, "setAccessFax", "access fax: " + accessFax);
    this.accessFax = accessFax;
  }

  public boolean isAccessScan() {
    return accessScan;
  }

  public void setAccessScan(boolean accessScan) {
    Logs.info(className, "setAccessScan", "access scan: " + accessScan);
    this.accessScan = accessScan;
  }

  public boolean isAccessCopy() {
    return accessCopy;
  }

  public void setAccessCopy(boolean accessCopy) {
    Logs.info(className, "setAccessCopy", "access copy: " + accessCopy);
    this.accessCopy = accessCopy;
  }

  public boolean isAccessCopyColor() {
    return accessCopyColor;
  }

  public void setAccessCopyColor(boolean accessCopyColor) {
    Logs.info(className, "setAccessCopyColor", "access copy color: " + accessCopyColor);
    this.accessCopyColor = accessCopyColor;
  }

  public boolean isAccessPrinter() {
    return accessPrinter;
  }

  public void setAccessPrinter(boolean accessPrinter) {
    Logs.info(className, "setAccessPrinter", "access printer: " + accessPrinter);
    this.accessPrinter = accessPrinter;
  }

  public boolean isAccessPrinterColor() {
    return accessPrinterColor;
  }

  public void setAccessPrinterColor(boolean accessPrinterColor) {
    Logs.info(className, "setAccessPrinterColor", "access printer color: " + accessPrinterColor);
    this.accessPrinterColor = accessPrinterColor;
  }

  public MfpFunctionPermissions getMfpFunctionPermissions() {
    return mfpFunctionPermissions;
  }

  public void setMfpFunctionPermissions(MfpFunctionPermissions mfpFunctionPermissions) {
    this.mfpFunctionPermissions = mfpFunctionPermissions;
  }

  /**
   * The reset values are the same as the field initialisers, so a cleaned instance behaves like a
   * new one for these fields; homeDirectory, accCredit and the printer flags are not touched.
   */
  public void clean() {
    Logs.debug(this.getClass().getSimpleName(), "clean", "------- cleaning User data -------");
    this.reqId          = "";
    this.pin            = "";
    this.email          = "";
    this.cardID         = "";
    this.username       = "";
    this.password       = "";
    this.userToken      = "";
    this.displayName    = "";
    this.accLast        = "";
    this.userCredit     = 0.0f;
    this.hadCopy        = false;
    this.isAccActive    = false;
    this.isAccPrint     = false;
    this.hasSubCode     = false;
    // Back to limited, so credit checks apply again until the next user's settings are loaded.
    this.limited        = true;
    this.connected      = false;
    this.connectingByCard=false;
    this.accessScan     =true;
    this.accessCopy     =true;
    this.accessCopyColor=true;
    this.accessFax      =true;
    // A new permissions object is made rather than clearing the old one, so any caller still
    // holding the previous reference keeps the old user's permissions while this user starts
    // empty.
    this.mfpFunctionPermissions = new MfpFunctionPermissions();
  }

    public boolean hasToken() {
      // A token that is only whitespace counts as no token, and so does null.
      return this.userToken!=null && !this.userToken.trim().isEmpty();
    }
    
  @Override
  public String toString() {
    // The token itself is never printed; asterisks only show that one is present.
    return username+" , displayed as "+displayName+", user token = "+(hasToken() ? "****" : "");
  }

  /**
   * Return true if the user does not have limits (is limited is false) or if the user have enough
   * credit
   *
   * @param copyToEval the current copy to evaluate (according to the option, color or grey depending
   *                   on the minimum unit price)
   * @return true or false according to the above description
   */
  public boolean hasCreditForCopy(Copy copyToEval) {
    // An unlimited user passes at once, without the credit log line.
    if (!limited) {
      return true;
    }
    // Uses >=, so a credit of exactly the minimum price passes: with a credit of 0.50 and a
    // minimum unit price of 0.50 the result is true, and with a credit of 0.49 it is false. Both
    // branches log the same message and differ only in the result.
    if (userCredit >= copyToEval.getMinCopyUnitPrice()) {
      Logs.info(className, "hasCreditForCopy", "user credit is "+userCredit+" and copy settings are "+copyToEval);
      return true;
    }
    else{
      Logs.info(className, "hasCreditForCopy", "user credit is "+userCredit+" and copy settings are "+copyToEval);
      return false;
    }
    
  }

  /**
   * Return true if the user does not have limits (is limited is false) or if the user have enough
   * credit (compared with the unit price stored on properties)
   *
   * @param copyToEval the current copy to evaluate
   * @return true or false according to the above description
   */
  public boolean hasCreditForScan(Copy copyToEval) {
    // A zero scan price lets the scan start whatever the credit, and so does an unlimited user.
    // For example, a limited user with a credit of 0.10 and a price of 0.20 is refused, while the
    // same user with a price of 0 is let through.
    if (limited && copyToEval.getScanUnitPrice() != 0) {
      // Float comparison on the raw stored credit; no rounding to the configured number of
      // decimals happens here.
      boolean hasCredit = userCredit >= copyToEval.getScanUnitPrice();
      Logs.info(className, "hasCreditForScan", "scan cost="+copyToEval.getScanUnitPrice()+" has="+hasCredit);
      return hasCredit;
    }
    return true;
  }

    /**
     * Empty by default; neither clean nor the constructor changes it, so the value stays until the
     * setter runs.
     */
    public String getHomeDirectory() {
        return homeDirectory;
    }

    public void setHomeDirectory(String homeDirectory) {
        this.homeDirectory = homeDirectory;
    }
}
