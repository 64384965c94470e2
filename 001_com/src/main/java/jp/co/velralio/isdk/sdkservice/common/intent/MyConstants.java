/*
 * Collects the string and int constants shared across the SDK service: Intent action names, the
 * keys for values carried with those Intents, two permission names, and the numeric codes for
 * power modes and panel states. Every member is static final, and the private constructor keeps
 * the class from being instantiated, so it is used only through its fields.
 */
package jp.co.velralio.isdk.sdkservice.common.intent;

public class MyConstants {
    // ******** Action ********
    public static final String ACTION_CTL_HDD_AVAILABILITY
    = "jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY"; 
    /**
     * Lock and unlock actions come in pairs for panel state, offline mode and power mode; each
     * pair shares its prefix and differs only in the LOCK_ or UNLOCK_ word.
     */
    public static final String ACTION_LOCK_PANEL_STATE
    = "jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE";
    public static final String ACTION_UNLOCK_PANEL_STATE
    = "jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE";
    public static final String ACTION_GET_CTL_HDD_AVAILABILITY
    = "jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY";
    /**
     * The GET_ variants sit beside the plain action with the same suffix, as with
     * CTL_HDD_AVAILABILITY above.
     */
    public static final String ACTION_GET_SHUTDOWN_READY
    = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SHUTDOWN_READY";
    public static final String ACTION_SHUTDOWN_READY
    = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY";
    public static final String ACTION_LOCK_OFFLINE
    = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE";
    public static final String ACTION_UNLOCK_OFFLINE
    = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE";
    /**
     * Result actions exist for offline mode, power mode and panel state; none is defined here for
     * the HDD or shutdown actions.
     */
    public static final String ACTION_OFFLINE_RESULT
    = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT";
    public static final String ACTION_LOCK_POWER_MODE
    = "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE";
    public static final String ACTION_UNLOCK_POWER_MODE
    = "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE";
    public static final String ACTION_POWER_MODE_RESULT
    = "jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT";
    public static final String ACTION_PANEL_STATE_RESULT
    = "jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT";
    // ******** Extra Key ********
    public static final String EXTRA_KEY_HDD_AVAILABLE = "HDD_AVAILABLE";
    public static final String EXTRA_KEY_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String EXTRA_KEY_RESULT = "RESULT";
    public static final String EXTRA_KEY_REASON = "REASON";
    public static final String EXTRA_KEY_OFFLINE_MODE = "OFFLINE_MODE";
    public static final String EXTRA_KEY_POWER_MODE = "POWER_MODE";    
    public static final String EXTRA_KEY_PANEL_STATE = "PANEL_STATE";
    // ******** Permission ********
    public static final String APP_CMD_PERMISSION
        = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
    public static final String APP_EVENT_PERMISSION
        = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
    /**
     * Power-mode codes run from 0 to 5, with -1 kept outside that range for an unknown mode.
     */
    public static final int POWER_MODE_UNKNOWN = -1;
    public static final int POWER_MODE_NORMAL_STANDBY    = 0;
    public static final int POWER_MODE_LOW_POWER         = 1;
    public static final int POWER_MODE_FUSING_UNIT_OFF   = 2;
    public static final int POWER_MODE_SILENT            = 3;
    public static final int POWER_MODE_ENGINE_OFF        = 4;
    public static final int POWER_MODE_OFF_MODE          = 5;
    /**
     * Panel-state codes start again at 0, so values 0 to 2 overlap the power-mode codes and an int
     * by itself does not tell which set it belongs to.
     */
    public static final int PANEL_STATE_ON               = 0;
    public static final int PANEL_STATE_OFF              = 1;
    public static final int PANEL_STATE_SLEEP            = 2;
    /**
     * constructor
     */
    private MyConstants() {
    }
}
