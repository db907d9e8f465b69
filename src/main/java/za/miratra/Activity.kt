/*
 * Declares an Activity extension that receives a parent View and returns nothing.
 */
package za.miratra

import android.app.Activity
import android.view.View

fun Activity.setupDevRibbon(parent: View) {
}
