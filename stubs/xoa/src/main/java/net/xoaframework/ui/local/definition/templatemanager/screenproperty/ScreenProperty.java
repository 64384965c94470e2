/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.ui.local.definition.templatemanager.screenproperty;

import net.xoaframework.types.UITheme;

public class ScreenProperty {
    private final ScreenCharacteristics screenCharacteristics = new ScreenCharacteristics();

    public ScreenCharacteristics getScreenCharacteristics() {
        return screenCharacteristics;
    }

    public static class ScreenCharacteristics {
        public UITheme uiTheme = UITheme.UI_THEME_TYPE_1;
    }
}
