/*
 * Holds one selectable locking provider option, with sub-providers, icon and label.
 */
package za.cyvevan.presentation

import za.cyvevan.LockingProvider

class LockingProviderChoice(
val provider: LockingProvider? = null,
val subProviders: List<LockingProvider>? = null,
private val  icon: Int? = null,
val text: String? = null) {
}
