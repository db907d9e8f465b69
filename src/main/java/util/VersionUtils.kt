/*
 * Compares the running device's API level against a given SDK version threshold.
 */
package util

fun buildVersionIsAtLeast(sdkVersion: Int) = android.os.Build.VERSION.SDK_INT >= sdkVersion

fun buildVersionIsGreaterThan(sdkVersion: Int) = android.os.Build.VERSION.SDK_INT > sdkVersion

fun buildVersionIsBelowOrAt(sdkVersion: Int) = android.os.Build.VERSION.SDK_INT <= sdkVersion
