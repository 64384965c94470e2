/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.util.List;

import jp.co.velralio.ssdk.sample.app.scan.application.DestinationSettingDataHolder;
import jp.co.velralio.ssdk.sample.app.scan.application.ScanSettingDataHolder;
import jp.co.velralio.ssdk.sample.app.scan.application.StorageSettingDataHolder;

/** The setting dialogs of the sample scan screen: one choice list per setting. */
public final class DialogUtil {

    private DialogUtil() {
    }

    /** Picks one of the setting's labels; the choice is handed to the holder. */
    private interface Choice {
        void choose(int index);
    }

    private static AlertDialog create(Context context, List<Integer> labels, int selected, final Choice choice) {
        CharSequence[] items = new CharSequence[labels.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = context.getString(labels.get(i));
        }
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice.choose(which);
                        dialog.dismiss();
                    }
                }).create();
    }

    public static AlertDialog createJobModeDialog(MainActivity activity, final ScanSettingDataHolder holder) {
        return create(activity, holder.getJobModeLabelList(), holder.getJobModeLabelList().indexOf(holder.getSelectedJobModeLabel()),
                new Choice() { public void choose(int i) { holder.setSelectedJobMode(i); } });
    }

    public static AlertDialog createColorSettingDialog(MainActivity activity, final ScanSettingDataHolder holder) {
        return create(activity, holder.getColorLabelList(), holder.getColorLabelList().indexOf(holder.getSelectedColorLabel()),
                new Choice() { public void choose(int i) { holder.setSelectedColor(i); } });
    }

    public static AlertDialog createFileSettingDialog(MainActivity activity, final ScanSettingDataHolder holder) {
        return create(activity, holder.getFileSettingLabelList(), holder.getFileSettingLabelList().indexOf(holder.getSelectedFileSettingLabel()),
                new Choice() { public void choose(int i) { holder.setSelectedFileSetting(i); } });
    }

    public static AlertDialog createSideSettingDialog(MainActivity activity, final ScanSettingDataHolder holder) {
        return create(activity, holder.getSideLabelList(), holder.getSideLabelList().indexOf(holder.getSelectedSideLabel()),
                new Choice() { public void choose(int i) { holder.setSelectedSide(i); } });
    }

    public static AlertDialog createOtherSettingDialog(MainActivity activity, final ScanSettingDataHolder holder) {
        return create(activity, holder.getPreviewLabelList(), holder.getPreviewLabelList().indexOf(holder.getSelectedPreviewLabel()),
                new Choice() { public void choose(int i) { holder.setSelectedPreview(i); } });
    }

    /** An open dialog is closed when its choices change; the screen opens it again. */
    public static void updateJobModeDialog(MainActivity activity, ScanSettingDataHolder holder, AlertDialog dialog) {
        dialog.dismiss();
    }

    public static void updateColorSettingDialog(MainActivity activity, ScanSettingDataHolder holder, AlertDialog dialog) {
        dialog.dismiss();
    }

    public static void updateFileSettingDialog(MainActivity activity, ScanSettingDataHolder holder, AlertDialog dialog) {
        dialog.dismiss();
    }

    public static void updateSideSettingDialog(MainActivity activity, ScanSettingDataHolder holder, AlertDialog dialog) {
        dialog.dismiss();
    }

    public static void updateOtherSettingDialog(MainActivity activity, ScanSettingDataHolder holder, AlertDialog dialog) {
        dialog.dismiss();
    }

    public static void updateDestTypeDialog(DestinationSettingDataHolder holder, AlertDialog dialog) {
        dialog.dismiss();
    }

    /** Shows the dialog with the given width and height in pixels (0: as its content needs). */
    public static void showDialog(AlertDialog dialog, int width, int height) {
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /** The folder of the device's document store that scans are stored in. */
    public static class StoreFileSettingDialog extends AlertDialog {

        public StoreFileSettingDialog(Context context, StorageSettingDataHolder holder) {
            super(context);
            StorageSettingDataHolder.StorageStoreData data = holder.getStorageStoreData();
            setMessage(data.getFolderName() != null ? data.getFolderName() : "");
        }
    }
}
