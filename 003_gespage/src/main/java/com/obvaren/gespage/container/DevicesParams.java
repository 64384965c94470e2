package com.obvaren.gespage.container;

import com.obvaren.gespage.ws.JSONTools;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * This bean aims at storing various useful variables for the whole application
 * (ones which don't neither depend on a user nor change from a page to another)
 */
public class DevicesParams {

  /**
   * Owner of the box
   */
  private String selfAssociation;
  /**
   * Price scale: 100 gives 2 decimals, 1000 gives 3, anything else 1.
   */
  private int priceScale;
  /**
   * user identification is handled by card or not.
   */
  private boolean handledCard;
  /**
   * user identification is handled by keypad or not.
   */
  private boolean handledKeypad;
  private boolean autoPrint;
  private String moneyCode;
  /**
   * Map which contain the device parameters set by device web page.
   */
  private Map<GpeDevParamID,String> devParams;

  /**
   * Login type names received for card and keypad identification.
   */
  private String typeCard;
  private String typeKeypad;

  /**
   * Right about setting print settings in jobs
   */
  private boolean allowPrintSettings;

  /**
   * Can set color in job
   */
  private boolean allowColorPrintSettings;

  /**
   * Can set number of copies in job
   */
  private boolean allowCopyPrintSettings;

  /**
   * Can set duplex in job
   */
  private boolean allowDuplexPrintSettings;

  private boolean adminCopyAccess;
  private int autoLogoutTimeout;
  private int screenTimeout;
  private boolean isPublicMode;
  private String publicName;
  private String typeKbd;
  private boolean loginChoice;
  private String producID;
  private String copierType;
  private String copierIp;

  private boolean autoCopier;
  private int autoEject;

  private boolean authentCopier;

  private String srvLocale;

  /**
   * License is valid.
   */
  private boolean hasValideLicence;

  /**
   * MFP is registered.
   */
  private boolean isRegistered;

  /**
   * Box has been paused by the administrators.
   */
  private boolean isDevicePaused;

  /**
   * MXP and Controller are associated.
   */
  private boolean isMfpAttached;

  /**
   * A key used to check the box is uptodate, or not
   */
  private String srv_params_vs;

  /**
   * A key used to check the box is uptodate, or not
   */
  private String dev_params_vs;

  /**
   * Number of seconds to wait between two polling of a page
   */
  private int delayStatus;

  /**
   * Information about validity from Capture Device API exchanges.
   */
  private boolean hasValidCredential;

  /**
   * Information for credential checking purpose.
   */
  private String versionFirmware;

  private String srvProfile;


  /**
   * used for box unicity criteria.
   */
  private String deviceToken;

  /**
   * Turn on or off the Debug informations
   */
  private boolean debugMode;

  /**
   * Flag used to check that the dev params v-stamp hasn't changed after being
   * checked.
   */
  private boolean flagDevParams;

  /**
   * Flag used to check that the srv params v-stamp hasn't changed after being
   * checked.
   */
  private boolean flagSrvParams;


  /**
   * True if the login page has to be refresh, depending if the box configuration
   * has changed
   */
  private boolean loginPageOutOfDate;



  /**
   * Page to access when the user logs in
   */
  private String redirectionChoice;


  /**
   * coeff for deviceToken computing.
   */
  private final int deviceLimitCoeff ;


  /**
   * Constructor.
   */
  public DevicesParams() {
    // Fixed at 2 for the object's whole life; no setter exists and clean leaves it unchanged.
    this.deviceLimitCoeff =2;
    this.screenTimeout = 30;
    this.autoLogoutTimeout = 180;
    this.delayStatus = 180;
    this.versionFirmware = "";
    this.hasValidCredential = false;
    this.hasValideLicence = false;
    this.isDevicePaused = false;
    this.isRegistered = false;
    this.isMfpAttached = false;
    this.srv_params_vs = "";
    this.dev_params_vs = "";
    this.priceScale = 1;
    this.autoPrint = false;
    this.deviceToken = "";
    this.flagDevParams = false;
    this.flagSrvParams = false;
    this.handledCard = false;
    this.handledKeypad = false;
    this.moneyCode = "";
    this.devParams = new HashMap<>();
    this.selfAssociation = "";
    this.typeCard = "";
    this.typeKeypad = "";
    this.allowPrintSettings = false;
    this.allowColorPrintSettings = false;
    this.allowCopyPrintSettings = false;
    this.allowDuplexPrintSettings = false;
    this.adminCopyAccess = false;
    this.isPublicMode = false;
    this.publicName = "public";
    this.typeKbd = "";
    this.loginChoice = false;
    this.copierIp = "";
    this.autoCopier = false;
    this.autoEject = 0;
    this.srvLocale = "";
    this.srvProfile = "";
    this.debugMode = false;
    this.loginPageOutOfDate = false;
    // parseDevProps overwrites this with CONF_REDIRECT_LOGIN when present, and cleanDevParams sets
    // it back to this same default.
    this.redirectionChoice = "IfNoJob"; // Default value. This is checked in other gespage's code.
  }

  /**
   * Check if the login types have change since last confing retrieve from server
   *
   * @param loginTypes
   *          Login types in JSON format
   */
  public void handleLoginTypes(String loginTypes) {
    // A null argument leaves every login field untouched; an empty or unmatched string after
    // stripping also changes nothing, so card or keypad support is never switched off here, only
    // by cleanSrvParams.
    if (loginTypes != null) {
      // Brackets and quotes are stripped first so a JSON array such as ["card","keypad"] becomes
      // the plain text card,keypad before the comma split.
      loginTypes = JSONTools.parseJson(loginTypes, new String[] { "[", "]", "\"" });
      // The comma test decides between the list branch and the single-value branch; both apply the
      // same card and keypad rules.
      if (loginTypes.indexOf(",") != -1) {

        String[] types = StringUtils.tokenizeToStringArray(loginTypes, ",");
        for (int i = 0; i < types.length; i++) {
          // The keypad test runs before the card test, so a token containing both words is counted
          // as keypad only.
          if (types[i].indexOf("keypad") != -1) {
            // The out-of-date flag is sticky: it is OR-ed with its old value, so one changed type
            // keeps it true until something outside this method resets it.
            setLoginPageOutOfDate(this.loginPageOutOfDate || !handledKeypad || !types[i].equals(typeKeypad));
            handledKeypad = true;
            typeKeypad = types[i];
          } else if (types[i].indexOf("card") != -1) {
            setLoginPageOutOfDate(this.loginPageOutOfDate ||!handledCard || !types[i].equals(typeCard));
            handledCard = true;
            typeCard = types[i];
          }
        }
      } else {
        if (loginTypes.indexOf("keypad") != -1) {
          setLoginPageOutOfDate(this.loginPageOutOfDate ||!handledKeypad || !loginTypes.equals(typeKeypad));
          handledKeypad = true;
          typeKeypad = loginTypes;
        } else if (loginTypes.indexOf("card") != -1) {
          setLoginPageOutOfDate(this.loginPageOutOfDate ||!handledCard || !loginTypes.equals(typeCard));
          handledCard = true;
          typeCard = loginTypes;
        }
      }
    }
  }

  /**
   * @param props
   *          a splitable string (device parameters separated by comma)
   */
  public void parseDevProps(String props) {
    // Null or empty input returns at once, leaving every device setting and the devParams map
    // unchanged.
    if ((props != null) && (!"".equals(props))) {
      // After stripping brackets, braces, quotes, "item", "=" and ":", the text is a flat comma
      // list of alternating keys and values, e.g. "autoLogout,120,debugMode,true".
      props = JSONTools.parseJson(props, new String[] { "[", "]", "{", "}", "item", "=", ":", "\"" });
      String[] array = StringUtils.tokenizeToStringArray(props, ",");
      // The step of 2 assumes strict key, value pairs; one missing or extra token shifts every
      // later pair, so values get read as keys.
      for (int i = 0; i < array.length; i += 2) {
        try {
          // A trailing key with no value is skipped rather than read past the end of the array.
          if (i + 1 < array.length) {
            if (GpeDevParamID.ADMIN_COPY_ACCESS.getValue().equals(array[i])) {
              setAdminCopyAccess(JSONTools.isTrue(array[i + 1]));
            } else if (GpeDevParamID.AUTO_LOGOUT.getValue().equals(array[i])) {
              // Integer.parseInt throws NumberFormatException on a non-numeric value; only
              // ArrayIndexOutOfBoundsException is caught, so that exception leaves this method and
              // the remaining pairs are not applied.
              setAutoLogoutTimeout(Integer.parseInt(array[i + 1]));
              // Auto logout is kept both as the int field and as raw text in devParams, so both
              // must change together.
              addDevParam(GpeDevParamID.AUTO_LOGOUT, array[i + 1]);
            } else if (GpeDevParamID.CONF_PUBLIC_MODE.getValue().equals(array[i])) {
              setPublicMode(JSONTools.isTrue(array[i + 1]));
            } else if (GpeDevParamID.CONF_PUBLIC_USERNAME.getValue().equals(array[i])) {
              setPublicName(array[i + 1]);
            } else if (GpeDevParamID.CONF_SHOW_COLOR_SETTING_OPTION.getValue().equals(array[i])) {
              setAllowColorPrintSettings(JSONTools.isTrue(array[i + 1]));
            } else if (GpeDevParamID.CONF_SHOW_COPY_SETTINGS_OPTION.getValue().equals(array[i])) {
              setAllowCopyPrintSettings(JSONTools.isTrue(array[i + 1]));
            } else if (GpeDevParamID.CONF_SHOW_DUPLEX_SETTINGS_OPTION.getValue().equals(array[i])) {
              setAllowDuplexPrintSettings(JSONTools.isTrue(array[i + 1]));
            } else if (GpeDevParamID.CONF_SHOW_PRINT_SETTINGS.getValue().equals(array[i])) {
              setAllowPrintSettings(JSONTools.isTrue(array[i + 1]));
            } else if (GpeDevParamID.DEBUG_MODE.getValue().equals(array[i])) {
              setDebugMode(JSONTools.isTrue(array[i + 1]));
            } else if (GpeDevParamID.POLLING_TIMEOUT.getValue().equals(array[i])) {
              // setDelayStatus maps 0 to the 180-second default, so a zero polling value never
              // disables polling.
              setDelayStatus(Integer.parseInt(array[i + 1]));
            } else if (GpeDevParamID.SCREEN_TIMEOUT.getValue().equals(array[i])) {
              setScreenTimeout(Integer.parseInt(array[i + 1]));
            } else if (GpeDevParamID.SCREEN_TO_DISPLAY.getValue().equals(array[i])) {
              addDevParam(GpeDevParamID.SCREEN_TO_DISPLAY, array[i + 1]);
            } else if (GpeDevParamID.CONF_ALTERNATIVE_LOGIN.getValue().equals(array[i])) {
              setLoginChoice(JSONTools.isTrue(array[i + 1]));
            } else if (GpeDevParamID.CONF_SOFT_KEYBOARD.getValue().equals(array[i])) {
              setTypeKbd(array[i + 1]);
            } else if (GpeDevParamID.ACTIVATE_LOG.getValue().equals(array[i])) {
              addDevParam(GpeDevParamID.ACTIVATE_LOG, array[i + 1]);
            } else if (GpeDevParamID.CONF_REDIRECT_LOGIN.getValue().equals(array[i])) {
              setRedirectionChoice(array[i+1]);
            }
          }
        } catch (ArrayIndexOutOfBoundsException e) {
          // Ignore
        }
      }
    }
  }

  /**
   * @param key
   *          key of the param in devParams map
   * @return the param in devParams, or null if doesn't exist
   */
  public String getDevParamByKey(final GpeDevParamID key) {
    // Returns null both for a missing key and for a key stored with a null value; callers cannot
    // tell these apart.
    String retour = null;
    if (devParams.containsKey(key)) {
      retour = devParams.get(key);
    }
    return retour;
  }

  /**
   *
   * @param key
   *          the key of param we want to add
   * @param value
   *          the value of hte param
   */
  public void addDevParam(final GpeDevParamID key, final String value) {
    // A null key is ignored with no error; a null value is stored, since HashMap accepts null
    // values.
    if ((devParams != null) && (key != null)) {
      devParams.put(key, value);
    }
  }

  /**
   * @return the Price in number of decimal according to policy.
   */
  public int getNumberOfDecimal() {
    // Maps the scale to decimal places: 100 gives 2, 1000 gives 3, and any other value, 1 and 10
    // included, gives 1.
    if (priceScale == 100) {
      return 2;
    }
    if (priceScale == 1000) {
      return 3;
    }
    return 1;

  }

  /**
   * Reset the server parameters to their default values.
   */
  public void cleanSrvParams() {
    // Resets only the values received from the server; device values, licence and registration
    // state, and the version stamps are kept.
    priceScale = 1;
    autoPrint = false;
    selfAssociation = "";
    typeCard = "";
    typeKeypad = "";
    handledCard = false;
    handledKeypad = false;
    moneyCode = "";
  }

  /**
   * Clean the devices params.
   */
  public void cleanDevParams() {
    // Clears the current map, which also empties any map handed in earlier through setDevParams,
    // before a new one replaces it below.
    devParams.clear();
    // These defaults must match the constructor so a cleaned object looks like a new one.
    screenTimeout = 30;
    autoLogoutTimeout = 180;
    allowPrintSettings = false;
    allowColorPrintSettings = false;
    allowCopyPrintSettings = false;
    allowDuplexPrintSettings = false;
    isPublicMode = false;
    publicName = "public";
    typeKbd = "";
    loginChoice = false;
    redirectionChoice = "IfNoJob"; // Default value. This is checked in other gespage's code.
    // A new map replaces the cleared one, so references obtained earlier from getDevParams stay
    // empty and are no longer updated.
    devParams = new HashMap<>();


  }

  /**
   * Reset all parameters, server and device ones included, to their default values.
   */
  public void clean() {
    // Resets status, licence and version-stamp state, then the server and device groups;
    // deviceLimitCoeff is final and keeps its value.
    delayStatus = 180;
    adminCopyAccess = false;
    versionFirmware = "";
    hasValidCredential = false;
    hasValideLicence = false;
    isDevicePaused = false;
    isRegistered = false;
    isMfpAttached = false;
    srv_params_vs = "";
    dev_params_vs = "";
    deviceToken = "";
    flagDevParams = false;
    flagSrvParams = false;
    // After this, handledCard and handledKeypad are false, so the next handleLoginTypes call marks
    // the login page out of date for any type it receives.
    cleanSrvParams();
    cleanDevParams();
  }



  public boolean isPublicMode() {
    return isPublicMode;
  }

  public void setPublicMode(boolean isPublicMode) {
    this.isPublicMode = isPublicMode;
  }

  public String getPublicName() {
    return publicName;
  }

  public void setPublicName(String publicName) {
    this.publicName = publicName;
  }

  public boolean isAdminCopyAccess() {
    return adminCopyAccess;
  }

  public void setAdminCopyAccess(boolean adminCopyAccess) {
    this.adminCopyAccess = adminCopyAccess;
  }

  /**
   * @return the deviceLimitCoeff
   */
  public int getDeviceLimitCoeff() {
    return deviceLimitCoeff;
  }

  /**
   * @return the deviceToken
   */
  public String getDeviceToken() {
    return deviceToken;
  }

  /**
   * @param deviceToken
   *    the deviceToken to set
   */
  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  /**
   * @return the autoLogoutTimeout
   */
  public int getAutoLogoutTimeout() {
    return autoLogoutTimeout;
  }

  /**
   * @param autoLogoutTimeout
   *          the autoLogoutTimeout to set
   */
  public void setAutoLogoutTimeout(int autoLogoutTimeout) {
    this.autoLogoutTimeout = autoLogoutTimeout;
  }

  /**
   * @return the screenTimeout
   */
  public int getScreenTimeout() {
    return screenTimeout;
  }

  /**
   * @param screenTimeout
   *          the screenTimeout to set
   */
  public void setScreenTimeout(int screenTimeout) {
    this.screenTimeout = screenTimeout;
  }

  /**
   * @return the handledKeypad
   */
  public boolean isHandledKeypad() {
    return handledKeypad;
  }

  /**
   * @param handledKeypad
   *          the handledKeypad to set
   */
  public void setHandledKeypad(boolean handledKeypad) {
    this.handledKeypad = handledKeypad;
  }

  /**
   * @return the handledCard
   */
  public boolean isHandledCard() {
    return handledCard;
  }

  /**
   * @param handledCard
   *          the handledCard to set
   */
  public void setHandledCard(boolean handledCard) {
    this.handledCard = handledCard;
  }

  /**
   * @return the typeKeypad
   */
  public String getTypeKeypad() {
    return typeKeypad;
  }

  /**
   * @param typeKeypad
   *          the typeKeypad to set
   */
  public void setTypeKeypad(String typeKeypad) {
    this.typeKeypad = typeKeypad;
  }

  /**
   * @return the typeCard
   */
  public String getTypeCard() {
    return typeCard;
  }

  /**
   * @param typeCard
   *          the typeCard to set
   */
  public void setTypeCard(String typeCard) {
    this.typeCard = typeCard;
  }

  /**
   * @return the autoPrint
   */
  public boolean isAutoPrint() {
    return autoPrint;
  }

  /**
   * @param autoPrint
   *          the autoPrint to set
   */
  public void setAutoPrint(boolean autoPrint) {
    this.autoPrint = autoPrint;
  }

  /**
   * @return the autoCopier
   */
  public boolean isAutoCopier() {
    return autoCopier;
  }

  /**
   * @param autoCopier
   *          the autoCopier to set
   */
  public void setAutoCopier(boolean autoCopier) {
    this.autoCopier = autoCopier;
  }

  /**
   * @return the autoEject
   */
  public int getAutoEject() {
    return autoEject;
  }

  /**
   * @param autoEject
   *          the autoEject to set
   */
  public void setAutoEject(int autoEject) {
    this.autoEject = autoEject;
  }

  /**
   * @return the authentCopier
   */
  public boolean isAuthentCopier() {
    return authentCopier;
  }

  /**
   * @param authentCopier
   *          the authentCopier to set
   */
  public void setAuthentCopier(boolean authentCopier) {
    this.authentCopier = authentCopier;
  }

  /**
   * @return the priceScale
   */
  public int getPriceScale() {
    return priceScale;
  }

  /**
   * @param priceScale
   *          the priceScale to set
   */
  public void setPriceScale(int priceScale) {
    this.priceScale = priceScale;
  }

  /**
   * @return the producID
   */
  public String getProducID() {
    return producID;
  }

  /**
   * @param producID
   *          the producID to set
   */
  public void setProducID(String producID) {
    this.producID = producID;
  }

  /**
   * @return the selfAssociation
   */
  public String getSelfAssociation() {
    return selfAssociation;
  }

  /**
   * @param selfAssociation
   *          the selfAssociation to set
   */
  public void setSelfAssociation(String selfAssociation) {
    this.selfAssociation = selfAssociation;
  }

  /**
   * @return srv_params_vs
   */
  public String getSrv_params_vs() {
    return srv_params_vs;
  }

  /**
   * @param srv_params_vs
   *          the srv_params_vs to set
   */
  public void setSrv_params_vs(String srv_params_vs) {
    this.srv_params_vs = srv_params_vs;
  }

  /**
   * @return the dev_params_vs
   */
  public String getDev_params_vs() {
    return dev_params_vs;
  }

  /**
   * @param dev_params_vs
   *          the dev_params_vs to set
   */
  public void setDev_params_vs(String dev_params_vs) {
    this.dev_params_vs = dev_params_vs;
  }

  /**
   * @return the flagDevParams
   */
  public boolean isFlagDevParams() {
    return flagDevParams;
  }

  /**
   * @param flagDevParams
   *          the flagDevParams to set
   */
  public void setFlagDevParams(boolean flagDevParams) {
    this.flagDevParams = flagDevParams;
  }

  /**
   * @return the flagSrvParams
   */
  public boolean isFlagSrvParams() {
    return flagSrvParams;
  }

  /**
   * @param flagSrvParams
   *          the flagSrvParams to set
   */
  public void setFlagSrvParams(boolean flagSrvParams) {
    this.flagSrvParams = flagSrvParams;
  }

  /**
   * @return the typeKbd
   */
  public String getTypeKbd() {
    return typeKbd;
  }

  /**
   * @param typeKbd
   *          the typeKbd to set
   */
  public void setTypeKbd(String typeKbd) {
    this.typeKbd = typeKbd;
  }

  /**
   * @return the loginChoice
   */
  public boolean isLoginChoice() {
    return loginChoice;
  }

  /**
   * @param loginChoice
   *          the loginChoice to set
   */
  public void setLoginChoice(boolean loginChoice) {
    this.loginChoice = loginChoice;
  }

  /**
   * @return the devParams
   */
  public Map<GpeDevParamID, String> getDevParams() {
    return devParams;
  }

  /**
   * @param devParams
   *          the devParams to set
   */
  public void setDevParams(Map<GpeDevParamID, String> devParams) {
    // The given map is stored as is; after this call addDevParam and cleanDevParams work on the
    // caller's map, and a null map makes addDevParam do nothing.
    this.devParams = devParams;
  }

  /**
   * @return the delayStatus
   */
  public int getDelayStatus() {
    return delayStatus;
  }

  public void setDelayStatus(final int delayStatus) {
    // Zero falls back to the 180-second default from the constructor; negative values are stored
    // as given.
    if (delayStatus == 0) {
      this.delayStatus = 180;
    } else {
      this.delayStatus = delayStatus;
    }

  }

  /**
   * @return the moneyCode
   */
  public String getMoneyCode() {
    return moneyCode;
  }

  /**
   * @param moneyCode
   *          the moneyCode to set
   */
  public void setMoneyCode(final String moneyCode) {
    this.moneyCode = moneyCode;
  }

  /**
   * @return the hasValidCredential
   */
  public boolean isHasValidCredential() {
    return hasValidCredential;
  }

  /**
   * @param hasValidCredential
   *          the hasValidCredential to set
   */
  public void setHasValidCredential(final boolean hasValidCredential) {
    this.hasValidCredential = hasValidCredential;
  }

  /**
   * @return the hasValideLicence
   */
  public boolean isHasValideLicence() {
    return hasValideLicence;
  }

  /**
   * @param hasValideLicence
   *          the hasValideLicence to set
   */
  public void setHasValideLicence(final boolean hasValideLicence) {
    this.hasValideLicence = hasValideLicence;
  }

  /**
   * @return the isDevicePaused
   */
  public boolean isIsDevicePaused() {
    return isDevicePaused;
  }

  /**
   * @param isDevicePaused
   *          the isDevicePaused to set
   */
  public void setIsDevicePaused(final boolean isDevicePaused) {
    this.isDevicePaused = isDevicePaused;
  }

  /**
   * @return the isRegistered
   */
  public boolean isIsRegistered() {
    return isRegistered;
  }

  /**
   * @param isRegistered
   *          the isRegistered to set
   */
  public void setIsRegistered(final boolean isRegistered) {
    this.isRegistered = isRegistered;
  }

  /**
   * @return the isMfpAttached
   */
  public boolean isIsMfpAttached() {
    return isMfpAttached;
  }

  /**
   * @param isMfpAttached
   *          the isMfpAttached to set
   */
  public void setIsMfpAttached(final boolean isMfpAttached) {
    this.isMfpAttached = isMfpAttached;
  }

  /**
   * @return the versionFirmware
   */
  public String getVersionFirmware() {
    return versionFirmware;
  }

  /**
   * @param versionFirmware
   *          the versionFirmware to set
   */
  public void setVersionFirmware(final String versionFirmware) {
    this.versionFirmware = versionFirmware;
  }

  /**
   * @return the allowPrintSettings
   */
  public boolean isAllowPrintSettings() {
    return allowPrintSettings;
  }

  /**
   * @param allowPrintSettings
   *          the allowPrintSettings to set
   */
  public void setAllowPrintSettings(boolean allowPrintSettings) {
    this.allowPrintSettings = allowPrintSettings;
  }

  /**
   * Get color settings right
   *
   * @return the allowColorPrintSettings
   */
  public boolean isAllowColorPrintSettings() {
    return allowColorPrintSettings;
  }

  /**
   * Set color settings right
   *
   * @param allowColorPrintSettings
   *          the allowColorPrintSettings to set
   */
  public void setAllowColorPrintSettings(boolean allowColorPrintSettings) {
    this.allowColorPrintSettings = allowColorPrintSettings;
  }

  /**
   * Get number of copies settings right
   *
   * @return the allowCopyPrintSettings
   */
  public boolean isAllowCopyPrintSettings() {
    return allowCopyPrintSettings;
  }

  /**
   * Set number of copies settings right
   *
   * @param allowCopyPrintSettings
   *          the allowCopyPrintSettings to set
   */
  public void setAllowCopyPrintSettings(boolean allowCopyPrintSettings) {
    this.allowCopyPrintSettings = allowCopyPrintSettings;
  }

  /**
   * Can set duplex
   *
   * @return the allowDuplexPrintSettings
   */
  public boolean isAllowDuplexPrintSettings() {
    return allowDuplexPrintSettings;
  }

  /**
   * Allow the setting of duplex
   *
   * @param allowDuplexPrintSettings
   *          the allowDuplexPrintSettings to set
   */
  public void setAllowDuplexPrintSettings(boolean allowDuplexPrintSettings) {
    this.allowDuplexPrintSettings = allowDuplexPrintSettings;
  }

  /**
   * @return the copierType
   */
  public String getCopierType() {
    return copierType;
  }

  /**
   * @param copierType
   *          the copierType to set
   */
  public void setCopierType(String copierType) {
    this.copierType = copierType;
  }

  /**
   * @return the copierIp
   */
  public String getCopierIp() {
    return copierIp;
  }

  /**
   * @param copierIp
   *          the copierIp to set
   */
  public void setCopierIp(String copierIp) {
    this.copierIp = copierIp;
  }

  /**
   * @return the srvLocale
   */
  public String getSrvLocale() {
    return srvLocale;
  }

  /**
   * @param srvLocale
   *          the srvLocale to set
   */
  public void setSrvLocale(String srvLocale) {
    this.srvLocale = srvLocale;
  }

  /**
   * @return the srvProfile
   */
  public String getSrvProfile() {
    return srvProfile;
  }

  /**
   * @param srvProfile
   *          the srvProfile to set
   */
  public void setSrvProfile(String srvProfile) {
    this.srvProfile = srvProfile;
  }

  /**
   * @return the debugMode
   */
  public boolean isDebugMode() {
    return debugMode;
  }

  /**
   * @param debugMode
   *          the debugMode to set
   */
  public void setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
  }

  /**
   * Returns true if the login page has at least one change from the last configuration loaded.
   *
   * @return the loginPageOutOfDate
   */
  public boolean isLoginPageOutOfDate(){
    return this.loginPageOutOfDate;
  }

  /**
   * Set if the login page is out of date or not
   *
   * @param loginPageOutOfDate
   *          the loginPageOutOfDate to set
   */
  public void setLoginPageOutOfDate(boolean loginPageOutOfDate){
    // handleLoginTypes only ever raises this flag, so it goes back to false only through this
    // setter.
    this.loginPageOutOfDate = loginPageOutOfDate;
  }


  /**
   * @return the redirectionChoice
   */
  public String getRedirectionChoice() {
    return redirectionChoice;
  }

  /**
   * @param redirectionChoice
   *          the redirectionChoice to set
   */
  public void setRedirectionChoice(String redirectionChoice) { this.redirectionChoice = redirectionChoice; }
}
