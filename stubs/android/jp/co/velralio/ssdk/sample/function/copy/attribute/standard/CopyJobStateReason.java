/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttribute;

/** Why a copy job stopped. */
public enum CopyJobStateReason implements CopyJobAttribute {
    WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE, SCANNER_JAM, MEMORY_OVER, PLOTTER_JAM, NO_PAPER, CANNOT_DETECT_ORIGINAL_SIZE, ORIGINAL_SET_ERROR, EXIT_FULL, INPUT_TRAY_ERROR, NO_TONER, NOT_AVAILABLE_PAPER, NOT_AVAILABLE_PAPER_CHANGE_SETTING, OPTION_ERROR, OPTION_LIMIT, OPTION_LIMIT_PROCESSING_BY_DIVIDING, OTHER_SUPPLY_EMPTY, OTHER_UNIT_ERROR, REMAIN_PAPER, REMAIN_PAPER_RELEASE, SCANNER_COVER_OPEN, PLOTTER_COVER_OPEN, MARKER_WASTE_FULL, RESOURCES_ARE_NOT_READY_RESERVABLE, MEMORY_OVER_PROCESSING_BY_DIVIDING, RESTART_AFTER_MEMORY_OVER;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return CopyJobStateReason.class;
    }
}
