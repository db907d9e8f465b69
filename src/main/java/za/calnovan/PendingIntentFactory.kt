/*
 * Holds an Android Context; the class declares no other members.
 */
package za.calnovan

import android.content.Context

class PendingIntentFactory(private val context: Context)
