package za.cyvevan

import androidx.annotation.DrawableRes
import java.util.Locale

/**
 * The device-locking services an organization offers for metered mobile products. No artwork for
 * the providers exists, so none has an icon.
 */
enum class LockingProvider(@DrawableRes val icon: Int? = null) {
    TRUSTONIC,
    NUOVOPAY;

    companion object {
        /**
         * Matches the server's product type by constant name in any case; unknown or null gives
         * null.
         */
        fun parse(type: String?): LockingProvider? =
            entries.find { it.name == type?.uppercase(Locale.ENGLISH) }
    }
}
