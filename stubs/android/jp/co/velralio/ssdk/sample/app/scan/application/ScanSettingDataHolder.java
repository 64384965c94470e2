/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.application;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.ssdk.sample.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanResponseException;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.JobMode;

/**
 * The scan settings the sample scan screen offers: per setting, the labels (string resource ids)
 * of the values the scanner supports and the chosen one. The scan service here reports no
 * optional settings, so the lists stay empty and label 0 means "none".
 */
public class ScanSettingDataHolder {

    public static final Integer DEFAULT_JOB_MODE = 0;
    public static final Integer DEFAULT_SCAN_COLOR = 0;
    public static final Integer DEFAULT_FILE_SETTING = 0;
    public static final Integer DEFAULT_ORIGINAL_SIDE = 0;
    public static final Integer DEFAULT_ORIGINAL_PREVIEW = 0;

    /** The labels of one setting's values, its values, and the chosen index. */
    static class Setting<V> {
        final List<Integer> labels = new ArrayList<>();
        final List<V> values = new ArrayList<>();
        int selected;

        void select(int index) {
            selected = index;
        }

        void selectLabel(Integer label) {
            int index = labels.indexOf(label);
            selected = index < 0 ? 0 : index;
        }

        Integer label() {
            return selected < labels.size() ? labels.get(selected) : Integer.valueOf(0);
        }

        V value() {
            return selected < values.size() ? values.get(selected) : null;
        }
    }

    private final Setting<JobMode> jobMode = new Setting<>();
    private final Setting<Object> color = new Setting<>();
    private final Setting<Object> fileSetting = new Setting<>();
    private final Setting<Object> side = new Setting<>();
    private final Setting<Object> preview = new Setting<>();
    private volatile boolean retryCanceled;

    public void init(ScanService service) throws ScanResponseException {
        service.getAttributesThrowExpection();
    }

    public void setRetryCanceled(boolean canceled) {
        retryCanceled = canceled;
    }

    public List<Integer> getJobModeLabelList() { return jobMode.labels; }
    public List<Integer> getColorLabelList() { return color.labels; }
    public List<Integer> getFileSettingLabelList() { return fileSetting.labels; }
    public List<Integer> getSideLabelList() { return side.labels; }
    public List<Integer> getPreviewLabelList() { return preview.labels; }

    public void setSelectedJobMode(int index) { jobMode.select(index); }
    public void setSelectedJobMode(Integer label) { jobMode.selectLabel(label); }
    public void setSelectedColor(int index) { color.select(index); }
    public void setSelectedColor(Integer label) { color.selectLabel(label); }
    public void setSelectedFileSetting(int index) { fileSetting.select(index); }
    public void setSelectedFileSetting(Integer label) { fileSetting.selectLabel(label); }
    public void setSelectedSide(int index) { side.select(index); }
    public void setSelectedSide(Integer label) { side.selectLabel(label); }
    public void setSelectedPreview(int index) { preview.select(index); }
    public void setSelectedPreview(Integer label) { preview.selectLabel(label); }

    public Integer getSelectedJobModeLabel() { return jobMode.label(); }
    public JobMode getSelectedJobModeValue() { return jobMode.value(); }
    public Integer getSelectedColorLabel() { return color.label(); }
    public Integer getSelectedFileSettingLabel() { return fileSetting.label(); }
    public Integer getSelectedSideLabel() { return side.label(); }
    public Integer getSelectedPreviewLabel() { return preview.label(); }
}
