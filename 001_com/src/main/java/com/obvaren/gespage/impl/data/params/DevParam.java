/*
 * Holds the device and application settings that arrive as key/value pairs, turns them into typed
 * fields, and builds the scan attribute sets used for scan requests. parseDevProps walks the raw
 * response and passes each key and value to addDevParam. addDevParam keeps the raw pair in
 * devParams and then updates whichever typed field matches the key. clean resets many of these
 * fields between sessions. buildAdvancedScanAttributes, enableOCR and disableOCR all change the
 * one shared advancedScanOps set, so the order in which they are called decides what that set
 * holds.
 */
package com.obvaren.gespage.impl.data.params;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.constant.RedirectionChoice;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsString;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.MediaSizeName;
import jp.co.velralio.ssdk.sample.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.FileSetting.FileFormat;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OcrSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OcrSetting.OcrLanguage;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OriginalSize;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.PdfSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanDevice;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanResolution;

/**
 *          Class containing all device specific config parameters
 */
public class DevParam {
  /**
   * Simple class name, passed as the source tag to each log call in this class.
   */
  private String className = getClass().getSimpleName();

  /**
   * Starts true and only conf_job_auto_selection changes it; clean does not reset it.
   */
  private boolean jobAutoSelection = true;
  /**
   * Raw resolution in pixels; getDefaultScanResolution looks for the ScanResolution constant whose
   * pixel count equals this value.
   */
  private short advScanResolution = 300;
  /**
   * Chooses between one-sided and TOP_TO_TOP duplex in getDefaultSingleDuplex.
   */
  private boolean advScanDefaultToSingle;
  /**
   * Chooses between AUTO_COLOR and GRAYSCALE in getDefaultScanColor.
   */
  private boolean advScanDefaultToColor;
  private MediaSizeName pageSie = MediaSizeName.ISO_A4;
  /**
   * Null until conf_advscan_single or the setter assigns it; buildAdvancedScanAttributes fills it
   * from getDefaultSingleDuplex when it is still null.
   */
  private OriginalSide singleOrDuplex;
  /**
   * Null until conf_advscan_color or the setter assigns it; buildAdvancedScanAttributes fills it
   * from getDefaultScanColor when it is still null.
   */
  private ScanColor scanColor;
  /**
   * Null until conf_advscan_resolution or the setter assigns it; unlike color and side,
   * buildAdvancedScanAttributes gives it no fallback and adds it as it stands.
   */
  private ScanResolution scanResolution;
  private FileFormat fileFormat = FileFormat.PDF;
  /**
   * One instance reused by every buildAdvancedScanAttributes call, which overwrites its format
   * each time.
   */
  private final FileSetting fileSetting = new FileSetting();
  /**
   * Built once when the object is created, so enableOCR and disableOCR add and remove the same
   * OcrSetting objects.
   */
  private final Collection<OcrSetting> OCRs = getOcrSettings();

  private boolean pageHomeActive;
  /**
   * Read by skipPendingJob; an unparsable conf_redirect_login value leaves the current choice in
   * place.
   */
  private RedirectionChoice redirectLogin = RedirectionChoice.IF_NO_JOB;

  /** The advanced scan settings. */

  private final ScanRequestAttributeSet advancedScanOps = new HashScanRequestAttributeSet();

  /**
   * Only the setter changes this; neither addDevParam nor clean touches it.
   */
  private String scanUploadfileExtension = ".pdf";

  // app params
  private boolean aaaActivated = false;

  /**
   * Set by conf_show_color_setting_option or conf_ink_setting_option, whichever of the two is
   * processed last.
   */
  private boolean allowColorPrintSettings = false;
  private boolean allowCopyPrintSettings = false;
  /**
   * Set by conf_show_duplex_setting_option or conf_page_by_sheet_setting_option, whichever of the
   * two is processed last.
   */
  private boolean allowDuplexPrintSettings = false;
  private boolean allowPrintSettings = false;

  // the number of seconds before auto logout
  private int autoLogoutTimeout = 180;

  // dev params
  private int delayStatus = 180;
  private String dev_params_vs = "";
  /**
   * Raw copy of every pair given to addDevParam with a non-null key. clean swaps in a new map
   * instead of clearing this one, so a map obtained earlier from getDevParams keeps the old
   * entries.
   */
  private Map devParams = new java.util.HashMap();
  /**
   * Only grows as sdkj_product_id values arrive; clean empties this same list rather than
   * replacing it.
   */
  private java.util.LinkedList<String> sdkjList = new java.util.LinkedList<String>();
  private boolean firmwareAutoupdateEnabled = false;
  private String firmwareAutoupdateFilename = "";
  private String firmwareServletAutoupdateFilename = "";
  private boolean publicMode;
  private String publicName = "public";
  private int screenTimeout = 30;
  private String customLoginPrompt;
  // in some cases, we want to force the display language on the device
  private boolean forcedLocale = false;
  // which type of keyboard to display for the print queue pincode
  private boolean numericalKeyboard = true;
  // the name of the specific logo for this device
  private String specificLogo = null;

  /**
   * Set from conf_suspended_job_action; clean does not reset it.
   */
  private boolean deleteSuspendedJob = false;

  public boolean isAaaActivated() {
    return aaaActivated;
  }

  public void setAaaActivated(boolean aaaActivated) {
    this.aaaActivated = aaaActivated;
  }

  public boolean isAllowColorPrintSettings() {
    return allowColorPrintSettings;
  }

  public boolean isAllowCopyPrintSettings() {
    return allowCopyPrintSettings;
  }

  public boolean isAllowDuplexPrintSettings() {
    return allowDuplexPrintSettings;
  }

  public boolean isAllowPrintSettings() {
    // True when any one of the four flags is set. For example, if only allowDuplexPrintSettings is
    // true, this still returns true.
    return allowPrintSettings || allowColorPrintSettings || allowCopyPrintSettings || allowDuplexPrintSettings;
  }

  /**
   * Gets the number of seconds before default auto logout.
   * 
   * @return the number of seconds before default auto logout
   */
  public int getAutoLogoutTimeout() {
    return autoLogoutTimeout;
  }

  public void setAutoLogoutTimeout(int autoLogoutTimeout) {
    this.autoLogoutTimeout = autoLogoutTimeout;
  }

  public int getDelayStatus() {
    return delayStatus;
  }

  public void setDelayStatus(int delayStatus) {
    this.delayStatus = delayStatus;
  }

  public Map getDevParams() {
    return devParams;
  }

  /**
   * Gets the webservice version for device parameters.
   * 
   * @return the device params web service version
   */
  public String getDev_params_vs() {
    return dev_params_vs;
  }

  public void setDev_params_vs(String dev_params_vs) {
    this.dev_params_vs = dev_params_vs;
  }

  public java.util.LinkedList<String> getSdkjList() {
    return sdkjList;
  }

  public void setSdkjList(java.util.LinkedList<String> sdkjList) {
    this.sdkjList = sdkjList;
  }

  /**
   * Is Auto-Update of firmware enabled.
   * 
   * @return whether or not to perform an auto-update of firmware
   */
  public boolean isFirmwareAutoupdateEnabled() {
    return firmwareAutoupdateEnabled;
  }

  /**
   * Gets the firmware file.
   * 
   * @return the filename of the firmware file
   */
  public String getFirmwareAutoupdateFilename() {
    return firmwareAutoupdateFilename;
  }

  public void setFirmwareAutoupdateFilename(String firmwareAutoupdateFilename) {
    this.firmwareAutoupdateFilename = firmwareAutoupdateFilename;
  }

  public String getFirmwareServletAutoupdateFilename() {
    return firmwareServletAutoupdateFilename;
  }

  public void setFirmwareServletAutoupdateFilename(String firmwareServletAutoupdateFilename) {
    this.firmwareServletAutoupdateFilename = firmwareServletAutoupdateFilename;
  }

  /**
   * Gets the public mode.
   * 
   * @return the public mode
   */
  public boolean isPublicMode() {
    return publicMode;
  }

  /**
   * Gets the public name.
   * 
   * @return the public name
   */
  public String getPublicName() {
    return publicName;
  }

  public int getScreenTimeout() {
    return screenTimeout;
  }

  /**
   * Gets the custom login prompt.
   * 
   * @return the custom login prompt
   */
  public String getCustomLoginPrompt() {
    return customLoginPrompt;
  }

  public boolean isForcedLocale() {
    return forcedLocale;
  }

  public void setForcedLocale(boolean forcedLocale) {
    this.forcedLocale = forcedLocale;
  }

  public boolean isNumericalKeyboard() {
    return numericalKeyboard;
  }

  public boolean isDeleteSuspendedJob() {
    return deleteSuspendedJob;
  }

  public void setNumericalKeyboard(boolean numericalKeyboard) {
    this.numericalKeyboard = numericalKeyboard;
  }

  public void setDeleteSuspendedJob(boolean deleteSuspendedJob) {
    this.deleteSuspendedJob = deleteSuspendedJob;
  }

  /*
   * Clearing dev settings
   */
  public void clean() {
    // Leaves publicMode, jobAutoSelection, pageHomeActive, redirectLogin, deleteSuspendedJob and
    // all scan settings as they were.
    Logs.info(className, "clean", "<--------- cleaning dev params ---------");

    // app params
    aaaActivated = false;
    allowColorPrintSettings = false;
    allowCopyPrintSettings = false;
    allowDuplexPrintSettings = false;
    allowPrintSettings = false;
    autoLogoutTimeout = 180;

    // dev params
    delayStatus = 180;
    dev_params_vs = "";
    // A new map rather than clear(), so maps handed out before this call are not emptied.
    devParams = new HashMap();
    firmwareAutoupdateEnabled = false;
    firmwareAutoupdateFilename = "";
    firmwareServletAutoupdateFilename = "";
    publicName = "public";
    screenTimeout = 30;
    // Reset to an empty string, although the field starts out as null before any parameter is
    // loaded.
    customLoginPrompt = "";
    forcedLocale = false;
    numericalKeyboard = true;

    specificLogo = null;

    // Since adding new value is based on to List<String>#add method the previous list need to be erase to avoid adding
    // wrong values.
    sdkjList.clear();
  }

  /**
   * Gets a device parameter by its key.
   * 
   * @param key
   *          the parameter key
   * @return the parameter value, or null if the key is unknown
   */
  public String getDevParamByKey(String key) {
    // Gives the string form of the stored value; a key that was never added gives null.
    if (devParams.containsKey(key)) {
      return devParams.get(key).toString();
    }
    return null;
  }

  public void addDevParam(String key, String value) {
    // A null key is not stored, and it also matches none of the key comparisons below.
    if (devParams != null && key != null) {
      devParams.put(key, value);
    }

    // application params
    if ("debug_mode".equals(key)) {
      Logs.setDebugMode(UtilsString.isTrue(value));
    }

    if ("activate_log".equals(key)) {
      Logs.setNetworkLog(UtilsString.isTrue(value));
    } else if ("auto_logout".equals(key)) {
      try {
        // On a non-numeric value such as "abc", the timeout falls back to 180 and the stored raw
        // value is replaced with "180", so devParams agrees with the field.
        autoLogoutTimeout = Integer.parseInt(value);
      } catch (Exception e) {
        Logs.error(className, "addDevParam", "NumberFormatException: " + e.getMessage());
        autoLogoutTimeout = 180;
        devParams.put("auto_logout", "180");
      }
    } else if ("screen_timeout".equals(key)) {
      try {
        // Same fallback pattern: a bad value gives 30, and "30" replaces the stored raw text.
        screenTimeout = Integer.parseInt(value);
      } catch (Exception e) {
        Logs.error(className, "addDevParam", "NumberFormatException: " + e.getMessage());
        screenTimeout = 30;
        devParams.put("screen_timeout", "30");
      }
    } else if ("sdkj_product_id".equals(key)) {
      // Values are appended, never replaced. For example, "A;B" adds A and B, and a later "C"
      // makes the list A, B, C. An empty value adds nothing, and split drops trailing empty
      // pieces, so "A;" adds only A.
      if (!"".equals(value)) {
        if (value.indexOf(";") == -1) {
          sdkjList.add(value);
        } else {
          String[] ss = value.split(";");
          for (int i = 0; i < ss.length; i++) {
            sdkjList.add(ss[i]);
          }
        }
      }
    } else if ("firmware_autoupdate_enabled".equals(key)) {
      firmwareAutoupdateEnabled = UtilsString.isTrue(value);
    } else if ("firmware_servlet_autoupdate_filename".equals(key)) {
      firmwareServletAutoupdateFilename = value;
    } else if ("firmware_autoupdate_filename".equals(key)) {
      firmwareAutoupdateFilename = value;
    } else if ("polling-timeout".equals(key)) {
      try {
        // Falls back to 180 on a bad value, but unlike auto_logout it leaves the raw text in
        // devParams.
        delayStatus = Integer.parseInt(value);
      } catch (Exception e) {
        Logs.error(className, "addDevParam", "NumberFormatException: " + e.getMessage());
        delayStatus = 180;
      }
    } else if ("conf_show_print_settings".equals(key)) {
      allowPrintSettings = UtilsString.isTrue(value);
    } else if ("conf_show_color_setting_option".equals(key)) {
      allowColorPrintSettings = UtilsString.isTrue(value);
    } else if ("conf_ink_setting_option".equals(key)) {
      // Writes the same flag as conf_show_color_setting_option but parses with isActive instead of
      // isTrue.
      allowColorPrintSettings = UtilsString.isActive(value);
    } else if ("conf_show_copy_setting_option".equals(key)) {
      allowCopyPrintSettings = UtilsString.isTrue(value);
    } else if ("conf_show_duplex_setting_option".equals(key)) {
      allowDuplexPrintSettings = UtilsString.isTrue(value);
    } else if ("conf_page_by_sheet_setting_option".equals(key)) {
      // Writes the same flag as conf_show_duplex_setting_option but parses with isActive instead
      // of isTrue.
      allowDuplexPrintSettings = UtilsString.isActive(value);
    } else if ("conf_public_mode".equals(key)) {
      publicMode = UtilsString.isTrue(value);
    } else if ("conf_public_username".equals(key)) {
      publicName = value;
    } else if ("aaa_activated".equals(key)) {
      aaaActivated = UtilsString.isTrue(value);
      // Overwrites the stored raw text with "true" or "false", so getDevParamByKey returns the
      // parsed result.
      devParams.put("aaa_activated", Boolean.toString(aaaActivated));
    } else if ("custom_login_prompt".equals(key)) {
      customLoginPrompt = value;
    } else if ("device_force_locale".equals(key)) {
      setForcedLocale(UtilsString.isTrue(value));
    } else if ("printcode_numerical_keyboard".equals(key)) {
      setNumericalKeyboard(UtilsString.isTrue(value));
    } else if ("conf_suspended_job_action".equals(key)) {
      // Case-insensitive match, so "delete" also enables deletion; null or any other text disables
      // it.
      if (value != null && value.equalsIgnoreCase("DELETE")) {
        setDeleteSuspendedJob(true);
      } else {
        setDeleteSuspendedJob(false);
      }
    } else if ("custom_logo".equals(key)) {
      this.specificLogo = value;
    } else if ("conf_job_auto_selection".equals(key)) {
      jobAutoSelection = UtilsString.isTrue(value);
    } else if ("conf_page_home_active".equals(key)) {
      pageHomeActive = UtilsString.isTrue(value);
      Logs.error(className, "addDevParam", "page_home_active = " + pageHomeActive);

    } else if ("conf_redirect_login".equals(key)) {
      try {
        // valueOf needs the exact constant name. Any other value, including null, is caught,
        // logged as a warning, and leaves redirectLogin unchanged.
        redirectLogin = RedirectionChoice.valueOf(value);
      } catch (Throwable e) {
        Logs.warning(className,
            "addDevParam",
            "Unable to parse value " + value + " into " + RedirectionChoice.class + ". " + e.getMessage());
      }
      Logs.error(className, "addDevParam", "redirectLogin = " + redirectLogin);

    } else if ("conf_advscan_resolution".equals(key)) {
      try {
        // If the text is not a short, neither field changes. If parsing works but the lookup
        // throws, advScanResolution is already updated while scanResolution keeps its old value.
        advScanResolution = Short.parseShort(value);
        scanResolution = ScanResolution.getScanResolution(advScanResolution);
      } catch (Throwable e) {
        Logs.error(className, "addDevParam", "unable to parse resolution value " + e);
      }

    } else if ("conf_advscan_color".equals(key)) {
      advScanDefaultToColor = UtilsString.isTrue(value);
      if (advScanDefaultToColor) {
        // An explicit color setting gives COLOR_TEXT_PHOTO, while the fallback from
        // getDefaultScanColor gives AUTO_COLOR.
        scanColor = ScanColor.COLOR_TEXT_PHOTO;
      } else {
        scanColor = ScanColor.GRAYSCALE;
      }
    } else if ("conf_advscan_single".equals(key)) {
      advScanDefaultToSingle = UtilsString.isTrue(value);
      if (advScanDefaultToSingle) {
        singleOrDuplex = OriginalSide.ONE_SIDE;
      } else {
        singleOrDuplex = OriginalSide.TOP_TO_TOP;
      }
    }
  }

  /**
   * Parse the content of the device properties and meta.
   * 
   * @param props
   *          the props which should contain all the app and device params as well as the metadata
   */
  public void parseDevProps(Object props) {
    // props must be a Collection of Maps. Each map value that is a List with at least two elements
    // becomes a key (element 0) and a value (element 1), and any further elements are ignored.
    // Other values and shorter lists are skipped.
    if (props != null && props instanceof Collection) {
      for (Iterator iterator = ((Collection) props).iterator(); iterator.hasNext();) {
        for (Iterator iterator2 = ((java.util.Map) iterator.next()).entrySet().iterator(); iterator2.hasNext();) {
          java.util.Map.Entry mapEntry = (java.util.Map.Entry) iterator2.next();

          Logs.debug(className, "parseDevProps", "we try to parse the value " + mapEntry.getValue());
          if (mapEntry.getValue() instanceof java.util.List) {
            java.util.List propsList = (java.util.List) mapEntry.getValue();
            if (propsList.size() >= 2) {
              // Caught per entry, so one bad parameter is logged and the remaining entries are
              // still processed.
              try {
                addDevParam(propsList.get(0).toString(), propsList.get(1).toString());
              } catch (Throwable e) {
                Logs.error(className, "parseDevProps", "Unable to parse parameter " + propsList.get(0)
                    + " whose value is " + propsList.get(1) + " exception is " + e.getMessage());
                e.printStackTrace(System.err);
              }
            }
          }
        }
      }
    } else {
      Logs.error(className, "parseDevProps", "Unparsable value of props in web service response. " + props);
    }
  }

  /**
   * @return the specificLogo
   */
  public String getSpecificLogoName() {
    return specificLogo;
  }

  public boolean isJobAutoSelection() {
    return jobAutoSelection;
  }

  public boolean isPageHomeActive() {
    return pageHomeActive;
  }

  public boolean skipPendingJob(JobCenter jobCenter) {
    // True only when the home page is inactive and either redirectLogin is ALWAYS, or it is
    // IF_NO_JOB and no job is pending. For example, with IF_NO_JOB and 2 pending jobs the result
    // is false. Any other choice gives false.
    return !pageHomeActive
        && (redirectLogin == RedirectionChoice.ALWAYS || (redirectLogin == RedirectionChoice.IF_NO_JOB && jobCenter
            .getJobPendingNumber() == 0));
  }

  public short getAdvScanResolution() {
    return advScanResolution;
  }

  public boolean isAdvScanDefaultToColor() {
    return advScanDefaultToColor;
  }

  public boolean isAdvScanDefaultToSingle() {
    return advScanDefaultToSingle;
  }

  public String getScanUploadfileExtension() {
    return scanUploadfileExtension;
  }

  public void setScanUploadfileExtension(String scanUploadfileExtension) {
    this.scanUploadfileExtension = scanUploadfileExtension;
  }

  public ScanColor getDefaultScanColor() {
    if (advScanDefaultToColor) {
      return ScanColor.AUTO_COLOR;
    } else {
      return ScanColor.GRAYSCALE;
    }
  }

  public OriginalSide getDefaultSingleDuplex() {
    if (advScanDefaultToSingle) {
      return OriginalSide.ONE_SIDE;
    } else {
      return OriginalSide.TOP_TO_TOP;
    }
  }

  public ScanResolution getDefaultScanResolution() {
    // Returns the first constant whose pixel count equals advScanResolution; if none matches, the
    // result stays DPI_300.
    ScanResolution result = ScanResolution.DPI_300;
    for (ScanResolution option : ScanResolution.values()) {
      if (advScanResolution == option.getPixels()) {
        result = option;
        break;
      }
    }
    return result;
  }

  public void setScanColor(ScanColor scanColor) {
    this.scanColor = scanColor;
  }

  public ScanColor getScanColor() {
    return scanColor;
  }

  public void setPageSie(MediaSizeName pageSie) {
    this.pageSie = pageSie;
  }

  public MediaSizeName getPageSie() {
    return pageSie;
  }

  public ScanRequestAttributeSet buildAdvancedScanAttributes() {
    // Adds into the shared set rather than a new one, so anything added before, such as OCR
    // settings from enableOCR, stays in it.
    advancedScanOps.add(new OriginalSize(pageSie));
    if (scanColor == null) {
      // The fallback is saved back into the field, so getScanColor returns it after this call.
      scanColor = getDefaultScanColor();
    }
    advancedScanOps.add(scanColor);
    if (singleOrDuplex == null) {
      singleOrDuplex = getDefaultSingleDuplex();
    }
    advancedScanOps.add(singleOrDuplex);
    advancedScanOps.add(scanResolution);

    fileSetting.setFileFormat(fileFormat);
    advancedScanOps.add(fileSetting);

    // A compressed PdfSetting is added only when the chosen format is PDF.
    if (fileFormat == FileFormat.PDF) {
      advancedScanOps.add(getCompressedPdfSetting());
    }
    advancedScanOps.add(ScanDevice.AUTO);
    Logs.info(className, "buildAdvancedScanAttributes", "file setting is " + fileSetting);
    return advancedScanOps;
  }

  public ScanRequestAttributeSet getAdvancedScanOps() {
    return advancedScanOps;
  }

  /**
   * Builds a new set on each call from the default flags only. It ignores scanColor,
   * singleOrDuplex, pageSie and fileFormat, always uses PDF and automatic original size, and
   * leaves advancedScanOps untouched.
   */
  public ScanRequestAttributeSet getDefaultScanAttibutes() {
    ScanRequestAttributeSet defaultAttributeSet = new HashScanRequestAttributeSet();
    defaultAttributeSet.add(getDefaultScanColor());
    defaultAttributeSet.add(getDefaultSingleDuplex());
    FileSetting setting = new FileSetting();
    setting.setFileFormat(FileSetting.FileFormat.PDF);
    defaultAttributeSet.add(setting);
    defaultAttributeSet.add(getCompressedPdfSetting());
    defaultAttributeSet.add(ScanDevice.AUTO);
    defaultAttributeSet.add(OriginalSize.AUTO);
    defaultAttributeSet.add(getDefaultScanResolution());
    return defaultAttributeSet;
  }

  private PdfSetting getCompressedPdfSetting() {
    // A new object on each call, with high compression and high-quality mode both turned on.
    PdfSetting pdfSettings = new PdfSetting();
    pdfSettings.setHighCompressionPdf(true);
    pdfSettings.setHighCompressionPdfHiqualityMode(true);
    return pdfSettings;
  }

  public OriginalSide getSingleOrDuplex() {
    return singleOrDuplex;
  }

  public void setSingleOrDuplex(OriginalSide singleOrDuplex) {
    this.singleOrDuplex = singleOrDuplex;
  }

  public FileFormat getFileFormat() {
    return fileFormat;
  }

  public void setFileFormat(FileFormat fileFormat) {
    this.fileFormat = fileFormat;
  }

  public ScanResolution getScanResolution() {
    return scanResolution;
  }

  public void setScanResolution(ScanResolution scanResolution) {
    this.scanResolution = scanResolution;
  }

  public FileSetting getFileSetting() {
    return fileSetting;
  }

  private Collection<OcrSetting> getOcrSettings() {
    // One setting for each of six languages.
    Collection<OcrSetting> result = new java.util.HashSet<OcrSetting>();
    result.add(new OcrSetting(OcrLanguage.ENGLISH));
    result.add(new OcrSetting(OcrLanguage.FRENCH));
    result.add(new OcrSetting(OcrLanguage.SPANISH));
    result.add(new OcrSetting(OcrLanguage.SWEDISH));
    result.add(new OcrSetting(OcrLanguage.HEBREW));
    result.add(new OcrSetting(OcrLanguage.TURKISH));
    return result;
  }

  public void enableOCR() {
    // Adds all six language settings to the shared set; a later buildAdvancedScanAttributes call
    // keeps them in it.
    for (OcrSetting ocr : OCRs) {
      advancedScanOps.add(ocr);
    }
  }

  public void disableOCR() {
    // Removes the same instances that enableOCR added, since both methods iterate the one OCRs
    // collection.
    for (OcrSetting ocr : OCRs) {
      advancedScanOps.remove(ocr);
    }
  }
}
