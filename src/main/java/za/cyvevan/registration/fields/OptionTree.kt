/*
 * Parcelable class that has no fields and no methods.
 */
package za.cyvevan.registration.fields

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class OptionTree : Parcelable {

}
