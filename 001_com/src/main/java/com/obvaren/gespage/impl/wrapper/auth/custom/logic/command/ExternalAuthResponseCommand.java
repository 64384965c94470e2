/*
 * Reports an external-authentication result by copying an ExtLoginResponse into Intent extras and
 * sending it as an ordered broadcast. The broadcast reaches only receivers that hold
 * CMD_PERMISSION. Identity and billing fields are always added. Permission extras are added only
 * for the parts of MfpFunctionPermissions that are non-null: single permissions go out as their
 * name strings, and map permissions are flattened into HashMap<String, String>. The same values
 * are written to the log, with the password masked.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.logic.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginResponse;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.SdkjApplicationPermission;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * ExternalAuthResponseCommand クラス。 認証サービスに認証結果を通知する。
 */
public class ExternalAuthResponseCommand implements SsdkCommand
{
    /**
     * 現在のクラス名。
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")
            + 1);

    /**
     * ログイン応答
     */
    private final ExtLoginResponse response;

    /**
     * The receiver permission passed to sendOrderedBroadcast; receivers lacking it never see the
     * result.
     */
    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_CMD_PERMISSION";

    /**
     * コンストラクタ
     *
     * @param response ログイン応答
     */
    public ExternalAuthResponseCommand(ExtLoginResponse response)
    {
        // The response is not checked here; a null response first fails inside sendIntent when its
        // getters are called.
        this.response = response;
    }

    /**
     * 認証サービスに認証結果を通知。
     *
     * @param context Context
     */
    @Override
    public void execute(Context context)
    {
        sendIntent(context);
    }

    /**
     * 認証サービスに認証結果を通知するため、Intentを生成し、認証サービスへ送信。
     *
     * @param context Context
     */
    private void sendIntent(Context context)
    {
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH");

        // These twelve extras are written unconditionally, so the receiver always finds the same
        // keys even when a getter returns null.
        intent.putExtra("REQUEST_ID", response.getRequestId());
        intent.putExtra("RESULT", response.getResult());
        intent.putExtra("ERROR", response.getError());
        intent.putExtra("USER_ID", response.getUserId());
        intent.putExtra("PASSWORD", response.getPassword());
        intent.putExtra("USER_NAME", response.getUserName());
        intent.putExtra("DISPLAY_NAME", response.getDisplayName());
        intent.putExtra("SERIAL_ID", response.getSerialId());
        intent.putExtra("EMAIL", response.getEmail());
        intent.putExtra("FAX_NUMBER", response.getFaxNumber());
        intent.putExtra("BILLING_CODE", response.getBillingCode());
        intent.putExtra("BILLING_CODE_LABEL", response.getBillingCodeLabel());

        Logs.debug(className, "sendIntent",
                "EXTRA_REQUEST_ID: " + response.getRequestId());
        Logs.debug(className, "sendIntent", "EXTRA_RESULT: "
                + response.getResult());
        Logs.debug(className, "sendIntent", "EXTRA_ERROR: "
                + response.getError());
        Logs.debug(className, "sendIntent", "EXTRA_USER_ID: "
                + response.getUserId());
        // The password is put into the intent, but only a fixed mask is logged in its place.
        Logs.debug(className, "sendIntent", "EXTRA_PASSWORD: "
                + "****");
        Logs.debug(className, "sendIntent", "EXTRA_USER_NAME: "
                + response.getUserName());
        Logs.debug(className, "sendIntent", "EXTRA_DISPLAY_NAME: "
                + response.getDisplayName());
        Logs.debug(className, "sendIntent", "EXTRA_SERIAL_ID: "
                + response.getSerialId());
        Logs.debug(className, "sendIntent", "EXTRA_EMAIL: "
                + response.getEmail());
        Logs.debug(className, "sendIntent", "EXTRA_FAX_NUMBER: "
                + response.getFaxNumber());
        Logs.debug(className, "sendIntent", "EXTRA_BILLING_CODE: "
                + response.getBillingCode());
        Logs.debug(className, "sendIntent", "EXTRA_BILLING_CODE_LABEL: "
                + response.getBillingCodeLabel());

        MfpFunctionPermissions mfpFunctionPermissions = response.getMfpFunctionPermissions();

        // Logged whether or not the permissions object is null, so a null value shows up as "null"
        // in this line.
        Logs.error(className, "sendIntent", "Troubleshooting MFP function permissions are " + mfpFunctionPermissions);

        // When the response carries no permissions, none of the permission extras below are added.
        if (mfpFunctionPermissions != null)
        {
            if (mfpFunctionPermissions.getCopierPermission() != null)
            {
                Logs.info(className, "sendIntent", "EXTRA_COPIER_PERMISSION: "
                        + mfpFunctionPermissions.getCopierPermission().getName());

                // The permission travels as its getName() string, not as the object, so the
                // receiver has to match on names.
                intent.putExtra("COPIER_PERMISSION", mfpFunctionPermissions.getCopierPermission().getName());
            }

            if (mfpFunctionPermissions.getCopierColorModePermission() != null)
            {

                Logs.info(className, "sendIntent", "EXTRA_COPIER_COLOR_MODE_PERMISSION: "
                        + mfpFunctionPermissions.getCopierColorModePermission());

                // Each key is converted with getName() and each value with Boolean.toString(); for
                // example, an entry mapping a mode to Boolean.TRUE becomes "<mode name>" ->
                // "true". The casts require CopierColorModePermission keys and non-null Boolean
                // values.
                HashMap<String, String> ccmpStringMap = new HashMap<String, String>();

                for (Map.Entry<?, ?> entry : mfpFunctionPermissions.getCopierColorModePermission().entrySet())
                {
                    ccmpStringMap.put(
                            ((CopierColorModePermission) entry.getKey()).getName(),
                            ((Boolean) entry.getValue()).toString());

                    Logs.info(className, "sendIntent", "key: "
                            + ((CopierColorModePermission) entry.getKey()).getName()
                            + " value: " + ((Boolean) entry.getValue()).toString());
                }

                // HashMap is Serializable, so the flattened map is stored as a Serializable extra.
                intent.putExtra("COPIER_COLOR_MODE_PERMISSION", ccmpStringMap);
            }

            if (mfpFunctionPermissions.getDocServerPermission() != null)
            {

                Logs.info(className, "sendIntent", "EXTRA_DOCUMENT_SERVER_PERMISSION: "
                        + mfpFunctionPermissions.getDocServerPermission().getName());

                // Like the other single permissions, only the name string is sent under its own
                // key.
                intent.putExtra("DOCUMENT_SERVER_PERMISSION", mfpFunctionPermissions.getDocServerPermission()
                        .getName());
            }

            if (mfpFunctionPermissions.getFaxPermission() != null)
            {

                Logs.info(className, "sendIntent", "EXTRA_FAX_PERMISSION: "
                        + mfpFunctionPermissions.getFaxPermission().getName());

                intent.putExtra("FAX_PERMISSION", mfpFunctionPermissions.getFaxPermission().getName());
            }

            if (mfpFunctionPermissions.getScannerPermission() != null)
            {

                Logs.info(className, "sendIntent", "EXTRA_SCANNER_PERMISSION: "
                        + mfpFunctionPermissions.getScannerPermission().getName());

                intent.putExtra("SCANNER_PERMISSION", mfpFunctionPermissions.getScannerPermission().getName());
            }

            if (mfpFunctionPermissions.getPrinterPermission() != null)
            {

                Logs.info(className, "sendIntent", "EXTRA_PRINTER_PERMISSION: "
                        + mfpFunctionPermissions.getPrinterPermission().getName());

                intent.putExtra("PRINTER_PERMISSION", mfpFunctionPermissions.getPrinterPermission().getName());
            }

            if (mfpFunctionPermissions.getPrinterColorModePermission() != null)
            {

                Logs.info(className, "sendIntent", "EXTRA_PRINTER_COLOR_MODE_PERMISSION: "
                        + mfpFunctionPermissions.getPrinterColorModePermission());

                HashMap<String, String> pcmpStringMap = new HashMap<String, String>();

                // Flattened the same way as the copier colour-mode map, with
                // PrinterColorModePermission keys instead.
                for (Map.Entry<?, ?> entry : mfpFunctionPermissions.getPrinterColorModePermission().entrySet())
                {
                    pcmpStringMap.put(
                            ((PrinterColorModePermission) entry.getKey()).getName(),
                            ((Boolean) entry.getValue()).toString());

                    Logs.info(className, "sendIntent", "key: "
                            + ((PrinterColorModePermission) entry.getKey()).getName()
                            + " value: " + ((Boolean) entry.getValue()).toString());
                }

                intent.putExtra("PRINTER_COLOR_MODE_PERMISSION", pcmpStringMap);
            }

            // Browser permission follows the same null check and name-string pattern as the
            // others.
            if (mfpFunctionPermissions.getBrowserPermission() != null)
            {
                Logs.info(className, "sendIntent", "EXTRA_BROWSER_PERMISSION: "
                        + mfpFunctionPermissions.getBrowserPermission().getName());

                intent.putExtra("BROWSER_PERMISSION", mfpFunctionPermissions.getBrowserPermission().getName());
            }

            // Created outside the null check so that the log line after the block always has a map
            // to print, "{}" when the source map is absent.
            HashMap<String, String> sdkjAppPermissionsStringMap = new HashMap<String, String>();

            if (mfpFunctionPermissions.getSdkjAppPermissions() != null)
            {
                for (Map.Entry<?, ?> entry : mfpFunctionPermissions.getSdkjAppPermissions().entrySet())
                {
                    // Keys are taken as String and values reduced to SdkjApplicationPermission
                    // names; any other key or value type fails the cast.
                    sdkjAppPermissionsStringMap.put((String) entry.getKey(),
                            ((SdkjApplicationPermission) entry.getValue()).getName());
                }

                // Added only when the source map exists; an empty source map still yields an empty
                // extra rather than no extra.
                intent.putExtra("SDKJ_APPLICATION_PERMISSIONS", sdkjAppPermissionsStringMap);
            }

            Logs.info(className, "sendIntent", "troubleshooting access rights EXTRA_SDKJ_APPLICATION_PERMISSIONS: "
                    + sdkjAppPermissionsStringMap);
        }

        Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");

        // Ordered delivery hands the intent to permitted receivers one at a time in priority
        // order, rather than to all of them at once.
        context.sendOrderedBroadcast(intent, CMD_PERMISSION);
    }
}
