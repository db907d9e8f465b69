/*
 * Maps every Registration to an empty list, discarding its content entirely.
 */
package za.brilera

import io.reactivex.rxjava3.functions.Function
import za.cyvevan.registration.Registration

object RegistrationToEmptyList : Function<Registration, List<Any>> {

    override fun apply(it: Registration): List<Any> = emptyList()
}
