/*
 * Decides which locale the app UI should use and builds a context that applies it. The locale
 * stored in the persisted session wins, and without one the first system locale is used.
 * updateLanguage applies that locale and an optional font, while isTargetLocaleDifferent lets
 * callers check whether an activity's current locale already matches.
 */
package za

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale
import za.cyvevan.InterfaceLocale
import za.zalneren.Persistence
import za.calnovan.ConfigurationUtils

class LanguageManager(
        private val persistence: Persistence,
        private val localeFontSetter: (Locale, String?) -> Unit = { _, _ -> },
        private val contextWrapper: (Context) -> Context = { it },
        private val systemResources: Resources,
        private val configurationUtils: ConfigurationUtils = ConfigurationUtils()
) {

    // Returns null when there is no session or interface locale, or it is UNKNOWN, so callers fall
    // back to the system locale; a missing country yields a language-only Locale.
    private fun getHubLocale(): Locale? {
        val interfaceLocale = persistence.session?.interfaceLocale
        return if (interfaceLocale == null || interfaceLocale == InterfaceLocale.UNKNOWN) {
            null
        } else {
            val country = interfaceLocale.country
            if (country == null) {
                Locale(interfaceLocale.language)
            } else {
                Locale(
                        interfaceLocale.language,
                        country
                )
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun getActivityLocale(activityContext: Context): Locale? {
        return activityContext.resources.configuration.locales[0]
    }

    @Suppress("DEPRECATION")
    private fun getSystemLocale(): Locale {
        return systemResources.configuration.locales[0]
    }

    private fun getTargetLocale(): Locale {
        val hubLocale = getHubLocale()
        return hubLocale ?: getSystemLocale()
    }

    // Only MY_MM gets a custom font, matched case-insensitively on language and country; every
    // other locale returns null, meaning no font override.
    @SuppressLint("DefaultLocale")
    private fun getFontForLocale(locale: Locale): String? {
        if (
                InterfaceLocale.MY_MM.language.equals(locale.language, true)
                && InterfaceLocale.MY_MM.country.equals(locale.country, true)
        ) {
            return "fonts/ZawgyiOne.ttf"
        }

        return null
    }

    @SuppressLint("DefaultLocale")
    fun isTargetLocaleDifferent(context: Context): Boolean {
        val hubLocale =
                getHubLocale() ?: getSystemLocale()

        val activityLocale = getActivityLocale(context)

        // For MY's language the country is compared too, so locales that share the language but
        // differ in country count as different; other languages compare language only, so en_US
        // against en_GB is not different. A null activity locale always counts as different.
        return if (hubLocale.language == InterfaceLocale.MY.language) {
            !hubLocale.language.equals(activityLocale?.language, true)
                    || !hubLocale.country.equals(activityLocale?.country, true)
        } else {
            !hubLocale.language.equals(activityLocale?.language, true)
        }
    }

    fun updateLanguage(context: Context): Context {
        val targetLocale = getTargetLocale()
        localeFontSetter.invoke(targetLocale, getFontForLocale(targetLocale))
        // Works on a copy of the context's configuration; the font setter has already run before
        // the new context is built.
        val appConfig = Configuration(context.resources.configuration)
        return contextWrapper(
                context.createConfigurationContext(
                        configurationUtils.getNewConfig(
                                appConfig,
                                targetLocale
                        )
                )
        )
    }
}
