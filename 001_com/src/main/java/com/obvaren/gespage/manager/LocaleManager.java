/*
 * Applies a language tag to the default locale and to the given context's resources.
 */
package com.obvaren.gespage.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the application's texts to the language the server sets (e.g. "fr" or "fr_FR").
 */
public class LocaleManager {

    private LocaleManager() {
    }

    public static void updateResources(Context context, String language) {
        // Null or blank input leaves the current locale as it is.
        if (language == null || language.trim().isEmpty()) {
            return;
        }
        // Underscores become hyphens so "fr_FR" parses as the tag "fr-FR"; forLanguageTag does not
        // read the underscore form as a language and region.
        Locale locale = Locale.forLanguageTag(language.trim().replace('_', '-'));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
