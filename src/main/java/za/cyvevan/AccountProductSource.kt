/*
 * Lists product sources; parse maps null or unrecognized names, in any letter case, to UNKNOWN.
 */
package za.cyvevan

import java.util.Locale

enum class AccountProductSource {

	TRANSFER, GROUP, MANUAL, UNKNOWN;

	companion object {

		fun parse(name: String?) = try {
			valueOf(name?.toUpperCase(Locale.ENGLISH) ?: "UNKNOWN")
		} catch (ignored: Exception) {
			UNKNOWN
		}
	}
}
