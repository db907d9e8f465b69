/*
 * Typed readers for fragment argument Bundles, each tied to one fixed key string that the code
 * writing the bundle must use with the same type. The Parcelable and Serializable getters branch
 * on API level 33: the class-taking overloads there, and an untyped read plus safe cast below it,
 * so a missing key or a value of another type gives null on both paths. The int and string getters
 * read directly, and a reified generic helper applies the same branching to Parcelable lists.
 */
package za.miratra

import android.os.Bundle
import android.os.Parcelable
import util.buildVersionIsAtLeast
import za.cyvevan.Agent
import za.cyvevan.Order
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.UnitData
import za.cyvevan.presentation.Keycode
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.UnitSelectionWrapper
import za.cyvevan.registration.Upgrade
import za.cyvevan.registration.fields.SecondaryAgentField
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext

/** Extract Parcelable objects from Fragment bundles in an API independent way.
 * Before API33, objects could be retrieved with `bundle.getParcelable(KEY)`.
 * In API33 onwards, objects must be retrieved specifying their Class type explicitly.
 */

fun Bundle.getKeycode(): Keycode? {
    // The Keycode is stored under KEY_DOMAIN_DATA, not a key named after Keycode, so writers must
    // use that key.
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_DOMAIN_DATA", Keycode::class.java)
    } else {
        // The as? cast turns a value of another Parcelable type into null instead of throwing
        // ClassCastException.
        getParcelable<Parcelable>("KEY_DOMAIN_DATA") as? Keycode
    }
}

fun Bundle.getOrder(): Order? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_ORDER", Order::class.java)
    } else {
        getParcelable<Parcelable>("KEY_ORDER") as? Order
    }
}

fun Bundle.getProspect(): Prospect? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_PROSPECT", Prospect::class.java)
    } else {
        getParcelable<Parcelable>("KEY_PROSPECT") as? Prospect
    }
}

fun Bundle.getRecipient(): Agent? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_STOCK_TRANSFER_RECIPIENT", Agent::class.java)
    } else {
        getParcelable<Parcelable>("KEY_STOCK_TRANSFER_RECIPIENT") as? Agent
    }
}

fun Bundle.getReplacementActivation(): Activation? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_ACTIVATION_REPLACEMENT", Activation::class.java)
    } else {
        getParcelable<Parcelable>("KEY_ACTIVATION_REPLACEMENT") as? Activation
    }
}

fun Bundle.getReplacementUnitData(): UnitData? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_UNIT_IDENTITY_REPLACEMENT", UnitData::class.java)
    } else {
        getParcelable<Parcelable>("KEY_UNIT_IDENTITY_REPLACEMENT") as? UnitData
    }
}

fun Bundle.getSecondaryField(): SecondaryAgentField? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_FIELD_FORM", SecondaryAgentField::class.java)
    } else {
        getParcelable<Parcelable>("KEY_FIELD_FORM") as? SecondaryAgentField
    }
}

fun Bundle.getUnitIdentification(): UnitIdentificationResult? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_UNIT_IDENTITY", UnitIdentificationResult::class.java)
    } else {
        getParcelable<Parcelable>("KEY_UNIT_IDENTITY") as? UnitIdentificationResult
    }
}

fun Bundle.getUnitSelection(): UnitSelectionWrapper? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_UNIT_SELECTION", UnitSelectionWrapper::class.java)
    } else {
        getParcelable<Parcelable>("KEY_UNIT_SELECTION") as? UnitSelectionWrapper
    }
}

fun Bundle.getUpgrade(): Upgrade? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelable("KEY_UPGRADE", Upgrade::class.java)
    } else {
        getParcelable<Parcelable>("KEY_UPGRADE") as? Upgrade
    }
}

/** KEY_CREATION_CONTEXT - fragment creation context */
fun Bundle.getCreationContext(): FragmentCreationContext? {
    return if (buildVersionIsAtLeast(33)) {
        // Read through the Serializable path rather than the Parcelable one, so the value must
        // have been put with putSerializable under this key.
        getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
    } else {
        getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
    }
}

fun Bundle.getFieldIndex(): Int {
    // Returns -1 when no index was stored, so callers can tell an absent index from index 0.
    return this.getInt("KEY_FIELD_INDEX", -1)
}

fun Bundle.getProductName(): String? {
    // Null when the key is absent; an empty string is returned as stored.
    return getString("KEY_PRODUCT_NAME")
}

fun Bundle.getProductImageUrl(): String? {
    return getString("KEY_PRODUCT_IMAGE_URL")
}

/**
 * Reified T gives the runtime class needed by the API 33 overload without the caller passing it.
 */
inline fun <reified T : Parcelable> Bundle.getParcelableArrayListCompat(key: String): ArrayList<T>? {
    return if (buildVersionIsAtLeast(33)) {
        getParcelableArrayList(key, T::class.java)
    } else {
        // Below API 33 the element type is only inferred from T and never checked, so elements of
        // another type are not filtered out here.
        @Suppress("DEPRECATION")
        getParcelableArrayList(key)
    }
}
