/*
 * Detects an app upgrade by comparing the running versionCode with the stored previous version,
 * then records the new version and clears update state.
 */
package za

import android.content.Context
import za.zalneren.Persistence

class AppUpdateMaintainer(
	private val versionCode: Int,
	private val persistence: Persistence
) {

	fun isInstallDone(): Boolean = when {
		(versionCode > persistence.getPreviousVersion()) -> true
		else -> false
	}

	fun cleanStaleFiles(context: Context?) {
		persistence.setPreviousVersion(versionCode)
		persistence.setForceUpdate(false)
		persistence.clearApkFiles(context)
	}
}
