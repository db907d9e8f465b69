package za.ui.fragment.menu

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.privorix.agent.R
import za.BuildConfig
import za.calnovan.PhoneInfo
import za.ui.fragment.BaseFragment

/** What support asks an agent for: the app's version, the phone, its Android id and whether Play services run. */
class AppPhoneInfoFragment : BaseFragment() {

    override val layoutResource: Int = R.layout.fragment_app_phone_info

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarBuilder.clearMenu().withBackButton().title(R.string.menu_app_phone_info)

        val context = requireContext()
        val phoneInfo = PhoneInfo(
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty(),
            googlePlayAvailability(context)
        )
        val (playAvailable, playDetail) = phoneInfo.isGooglePlayAvailable
        val container: LinearLayout = view.findViewById(R.id.app_phone_info_container)
        listOf(
            R.string.app_version to "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
            R.string.phone_model to "${Build.MANUFACTURER} ${Build.MODEL}",
            R.string.android_version to "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            R.string.android_id to phoneInfo.androidId,
            R.string.google_play_services to
                getString(if (playAvailable) R.string.available_with else R.string.not_available_because, playDetail.orEmpty()),
        ).forEach { (key, value) ->
            val row = LayoutInflater.from(context).inflate(R.layout.row_key_value, container, false)
            row.findViewById<TextView>(R.id.key_text_view).setText(key)
            row.findViewById<TextView>(R.id.value_text_view).text = value
            container.addView(row)
        }
    }

    /** True with the installed version when Play services are installed and enabled, else false with why not. */
    private fun googlePlayAvailability(context: Context): Pair<Boolean, String?> = try {
        val info = context.packageManager.getPackageInfo(GOOGLE_PLAY_SERVICES, 0)
        if (info.applicationInfo?.enabled == false) false to context.getString(R.string.disabled) else true to info.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        false to context.getString(R.string.not_installed)
    }

    companion object {
        private const val GOOGLE_PLAY_SERVICES = "com.google.android.gms"
    }
}
