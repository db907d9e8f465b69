/*
 * Sets the given locale and its layout direction on the passed Configuration and returns that same
 * object.
 */
package za.calnovan

import android.content.res.Configuration

import java.util.Locale

class ConfigurationUtils {
    fun getNewConfig(configuration: Configuration, targetLocale: Locale) :Configuration {
        configuration.setLocale(targetLocale)
        configuration.setLayoutDirection(targetLocale)
        return configuration
    }
}
