/*
 * Eager singleton holding one Preferences and one DisplaySettings for the application's life; the
 * getters always return those same instances, so a change through one caller is seen by all.
 */
package com.obvaren.gespage.impl.data;

/**
 * The Xlet's settings: preferences and display settings.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private final Preferences preferences = new Preferences();
    private final DisplaySettings displaySettings = new DisplaySettings();

    public static AppContext getInstance() {
        return instance;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }
}
