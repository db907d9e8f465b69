package za.pelnemex

import android.content.Context
import android.provider.Settings

class AutoTimeSettingReader {

    /**
     * True when the phone takes its time from the network; false when the setting is off or
     * unreadable.
     */
    fun isAutoTime(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1

}
