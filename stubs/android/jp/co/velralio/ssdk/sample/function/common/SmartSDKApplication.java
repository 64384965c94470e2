/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.common;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import jp.co.velralio.ssdk.library.wrapper.common.Utils;

/**
 * The base application of the SDK's sample apps. Its requests go to the SDK service as
 * broadcasts that only holders of APP_CMD_PERMISSION receive; the application overrides the
 * lock calls with ones that wait for the answer.
 */
public class SmartSDKApplication extends Application {

    protected static final String APP_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";

    /** The log tag, the wrapper library's one. */
    public static void setTagName() {
        Utils.setTagName();
    }

    public static String getTagName() {
        return Utils.getTagName();
    }

    /** The functions the logged-in user may use, as the SDK service last told; null if unknown. */
    public Bundle getAuthState() {
        return null;
    }

    public Boolean lockPowerMode() {
        return request("jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE", null);
    }

    public Boolean unlockPowerMode() {
        return request("jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE", null);
    }

    public Boolean lockOffline() {
        return request("jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE", null);
    }

    public Boolean unlockOffline() {
        return request("jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE", null);
    }

    public Boolean lockPanelState() {
        return request("jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE", null);
    }

    public boolean unlockPanelState() {
        return request("jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE", null);
    }

    /** Asks the controller to leave energy saving (state 0) or enter another state. */
    public Boolean controllerStateRequest(int state) {
        Bundle extras = new Bundle();
        extras.putInt("CONTROLLER_STATE", state);
        return request("jp.co.velralio.isdk.sdkservice.system.PowerMode.REQ_CONTROLLER_STATE", extras);
    }

    public void lockSystemReset() {
        request("jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET", null);
    }

    public void unlockSystemReset() {
        request("jp.co.velralio.isdk.sdkservice.system.SystemManager.UNLOCK_SYSTEM_RESET", null);
    }

    public void setAppState(String activityName, int state, String keyword, int type) {
        Bundle extras = new Bundle();
        extras.putString("ACTIVITY_NAME", activityName);
        extras.putInt("APP_STATE", state);
        extras.putString("KEYWORD", keyword);
        extras.putInt("APP_TYPE", type);
        request("jp.co.velralio.isdk.sdkservice.common.SdkService.SET_APP_STATE", extras);
    }

    public void displayAlertDialog(String appType, String state, String reason) {
        alert("jp.co.velralio.isdk.sdkservice.panel.DISPLAY_ALERT_DIALOG", appType, state, reason);
    }

    public void updateAlertDialog(String appType, String state, String reason) {
        alert("jp.co.velralio.isdk.sdkservice.panel.UPDATE_ALERT_DIALOG", appType, state, reason);
    }

    public void hideAlertDialog(String appType, String activityName) {
        Bundle extras = new Bundle();
        extras.putString("ALERT_DIALOG_APP_TYPE", appType);
        extras.putString("ACTIVITY_NAME", activityName);
        request("jp.co.velralio.isdk.sdkservice.panel.HIDE_ALERT_DIALOG", extras);
    }

    private void alert(String action, String appType, String state, String reason) {
        Bundle extras = new Bundle();
        extras.putString("ALERT_DIALOG_APP_TYPE", appType);
        extras.putString("ALERT_DIALOG_STATE", state);
        extras.putString("ALERT_DIALOG_REASON", reason);
        request(action, extras);
    }

    /** Sends a request to the SDK service; true once it is sent. */
    private boolean request(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtra("PACKAGE_NAME", getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }
}
