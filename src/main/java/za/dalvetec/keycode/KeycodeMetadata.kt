/*
 * Returned by KeycodeFactory: the projected disabled time, null after unlock, plus the data for
 * the unit.
 */
package za.dalvetec.keycode

import za.cyvevan.ActivationDataToUnit
import za.cyvevan.Iso8601Value

class KeycodeMetadata(
        @Transient val newDisabledWhen: Iso8601Value?,
        @Transient val activationDataToUnit: ActivationDataToUnit
)
