/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.ui.message;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** A message bundle (properties on the class path) in the language the device shows. */
public class ResourceManager {
    private final String baseName;
    private Locale locale = Locale.ENGLISH;

    public ResourceManager(String baseName) {
        this.baseName = baseName;
    }

    public void changeResource(String language) {
        this.locale = new Locale(language);
    }

    public String getString(String key) {
        try {
            return ResourceBundle.getBundle(baseName, locale, Thread.currentThread().getContextClassLoader()).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
