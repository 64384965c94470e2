/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.types;

public enum UITheme {
    UI_THEME_TYPE_1, UI_THEME_TYPE_2
}
