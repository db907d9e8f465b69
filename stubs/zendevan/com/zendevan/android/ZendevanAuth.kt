// Stand-in for the sign-in service's Android SDK (a service that cannot be had here), written from what the app
// calls: the access token that the sign-in form (EmbeddedAuthActivity) gets from the API stand-in, kept across
// restarts until logout.
package com.zendevan.android

import android.app.Activity
import android.content.Context
import android.content.Intent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ZendevanAuth internal constructor(internal val context: Context) {

    private val prefs = context.getSharedPreferences("zendevan_auth", Context.MODE_PRIVATE)

    private val token = MutableStateFlow(prefs.getString(ACCESS_TOKEN, null))
    private val authenticated = MutableStateFlow(token.value != null)
    internal val offline = MutableStateFlow(false)

    val accessToken: StateFlow<String?> get() = token
    val isAuthenticated: StateFlow<Boolean> get() = authenticated

    /** True while the sign-in server could not be reached at the last try. */
    val isOfflineMode: StateFlow<Boolean> get() = offline

    /** Opens the sign-in form over [activity]; the user is signed in once it closes with a token. */
    fun login(activity: Activity) {
        activity.startActivity(Intent(activity, EmbeddedAuthActivity::class.java))
    }

    fun logout() = signedIn(null)

    internal fun signedIn(accessToken: String?) {
        prefs.edit().putString(ACCESS_TOKEN, accessToken).apply()
        token.value = accessToken
        authenticated.value = accessToken != null
    }

    private companion object {
        const val ACCESS_TOKEN = "access_token"
    }
}

private var instance: ZendevanAuth? = null

/** The application's one sign-in state (a new application, as in each test, gets a new one). */
@Synchronized
fun getZendevanAuth(context: Context): ZendevanAuth {
    val app = context.applicationContext ?: context
    return instance?.takeIf { it.context === app } ?: ZendevanAuth(app).also { instance = it }
}

@JvmName("getZendevanAuthOf")
fun Context.getZendevanAuth(): ZendevanAuth = getZendevanAuth(this)
