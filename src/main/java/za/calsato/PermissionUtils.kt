package za.calsato

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runtime permissions of one fragment. The fragment registers the launchers (before it starts, as
 * registerForActivityResult requires) and routes their results to its delegate.
 */
class PermissionUtils(private val fragment: Fragment) {
    private var singlePermissionLauncher: ActivityResultLauncher<String>? = null
    private var multiplePermissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var currentSingleRequestCode: RequestCode? = null

    fun setSinglePermissionLauncher(launcher: ActivityResultLauncher<String>) {
        singlePermissionLauncher = launcher
    }

    fun setMultiplePermissionLauncher(launcher: ActivityResultLauncher<Array<String>>) {
        multiplePermissionLauncher = launcher
    }

    /** The code of the last single-permission request, which the launcher's result answers. */
    fun getCurrentSingleRequestCode(): RequestCode? = currentSingleRequestCode

    fun isGranted(vararg codes: RequestCode): Boolean = codes.all { code ->
        code.permissions.all {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /** Asks for the first permission of the code (the one its single launcher result maps to). */
    fun requestSinglePermission(permission: RequestCode) {
        currentSingleRequestCode = permission
        singlePermissionLauncher?.launch(permission.permissions.first())
    }

    fun shouldShowRequestPermissionRationale(code: RequestCode): Boolean =
        code.permissions.any { fragment.shouldShowRequestPermissionRationale(it) }

    fun allPermissionsGranted(requestCode: Int, result: Map<String, Int>): Boolean =
        RequestCode.fromOrdinal(requestCode) != null && result.isNotEmpty() &&
            result.values.all { it == PackageManager.PERMISSION_GRANTED }

    /** Opens this app's page in the system settings, where a permission denied for good is granted. */
    fun goToPermissionSettings() {
        val context = fragment.requireContext()
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        )
    }
}
