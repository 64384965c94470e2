/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.application;

import java.util.Collections;
import java.util.List;

import jp.co.velralio.ssdk.sample.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanResponseException;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.JobMode;

/**
 * The scan settings the sample scan screen offers: per setting, the labels (string resource ids)
 * of the values the scanner supports and the chosen one. The scan service here reports no
 * optional settings: every list is empty, nothing can be chosen, the label is 0 ("none") and
 * there is no value.
 */
public class ScanSettingDataHolder {

    public static final Integer DEFAULT_JOB_MODE = 0;
    public static final Integer DEFAULT_SCAN_COLOR = 0;
    public static final Integer DEFAULT_FILE_SETTING = 0;
    public static final Integer DEFAULT_ORIGINAL_SIDE = 0;
    public static final Integer DEFAULT_ORIGINAL_PREVIEW = 0;

    public void init(ScanService service) throws ScanResponseException {
        service.getAttributesThrowExpection();
    }

    /** init asks once and does not retry here: nothing to cancel. */
    public void setRetryCanceled(boolean canceled) {
    }

    public List<Integer> getJobModeLabelList() { return Collections.emptyList(); }
    public List<Integer> getColorLabelList() { return Collections.emptyList(); }
    public List<Integer> getFileSettingLabelList() { return Collections.emptyList(); }
    public List<Integer> getSideLabelList() { return Collections.emptyList(); }
    public List<Integer> getPreviewLabelList() { return Collections.emptyList(); }

    public void setSelectedJobMode(int index) { }
    public void setSelectedJobMode(Integer label) { }
    public void setSelectedColor(int index) { }
    public void setSelectedColor(Integer label) { }
    public void setSelectedFileSetting(int index) { }
    public void setSelectedFileSetting(Integer label) { }
    public void setSelectedSide(int index) { }
    public void setSelectedSide(Integer label) { }
    public void setSelectedPreview(int index) { }
    public void setSelectedPreview(Integer label) { }

    public Integer getSelectedJobModeLabel() { return 0; }
    public JobMode getSelectedJobModeValue() { return null; }
    public Integer getSelectedColorLabel() { return 0; }
    public Integer getSelectedFileSettingLabel() { return 0; }
    public Integer getSelectedSideLabel() { return 0; }
    public Integer getSelectedPreviewLabel() { return 0; }
}
