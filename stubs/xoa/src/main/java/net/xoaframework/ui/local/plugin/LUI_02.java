/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.ui.local.plugin;

import net.xoaframework.types.UITheme;
import net.xoaframework.ui.local.definition.templatemanager.screenproperty.ScreenProperty;

/** An entry of the device's portal menu. */
public interface LUI_02 {
    String getName();

    String getVersion();

    String getUrl();

    LUIStatusType getStatus();

    String getNormalImage();

    String getPressedImage();

    String getDisabledImage();

    ScreenProperty getScreenProperty();

    void setScreenProperty(ScreenProperty screenProperty);

    UITheme getDesignedUITheme();
}
