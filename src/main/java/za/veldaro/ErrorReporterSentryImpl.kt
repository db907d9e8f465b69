package za.veldaro

import android.content.Context

import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User

import timber.log.Timber

class ErrorReporterSentryImpl(context: Context): ErrorReporter {

    init {
        // Options are set inside the init callback, so they apply when the SDK starts. This build
        // has no Sentry project, so the DSN is empty: the SDK keeps scope and breadcrumbs but sends
        // nothing anywhere.
        SentryAndroid.init(context) { options ->
            options.dsn = ""
        }
        Timber.d("Sentry initialized")
    }

    override fun setIdentity(userIdentity: String) {
        val user = User()
        user.username = userIdentity
        Timber.d("Sentry user set to $userIdentity")
        // Only username carries the identity; other User fields stay unset.
        Sentry.setUser(user)
    }

    override fun resetIdentity() {
        // Clearing the scope user stops later events from carrying the previous identity.
        Sentry.configureScope { scope ->
            scope.user = null
            Timber.d("Sentry user reset to null")
        }
    }

    override fun breadcrumbInfo(data: Map<String, String>) =
            breadcrumb(SentryLevel.INFO, data)

    override fun breadcrumbWarning(data: Map<String, String>) =
            breadcrumb(SentryLevel.WARNING, data)

    private fun breadcrumb(level: SentryLevel, map: Map<String, String>){
        val breadcrumb = Breadcrumb()
        // Each map entry becomes one data field of a single breadcrumb.
        map.entries.forEach {
            entry ->
            if (entry.key != null && entry.value != null) {
                breadcrumb.setData(entry.key!!, entry.value!!)
            }
        }
        Timber.d("Sentry breadcrumb($level) info set:")
        breadcrumb.level = level
        Sentry.addBreadcrumb(breadcrumb)
        // Entries are logged at verbose level only after the breadcrumb has been added.
        map.keys.forEach {
            Timber.v("$it: ${map[it]}")
        }
    }
}
