/*
 * Replacement is a Gson target for a replacement response. It exposes the new activation, the old
 * unit and the old unit's activation. The setters are private, so outside code can only read these
 * fields.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName
import za.cyvevan.activation.Activation

class Replacement {
    @SerializedName("_embedded")
    var embedded: Embedded? = null
        private set

    class Embedded {
        @SerializedName("za:activation")
        var activation: Activation? = null
            private set

        @SerializedName("za:old_unit")
        var oldUnit: Unit? = null
            private set

        @SerializedName("za:old_unit_activation")
        var oldUnitActivation: Activation? = null
            private set

    }

}
