/*
 * Constructs an AccountForClientDetails from fifteen positional values, copying each argument into
 * the same-named constructor field. Being a Function15 object with the same parameter types as
 * AccountForClientDetailsCursorMapper's lambda, it can serve as that lambda so each cursor row
 * becomes an AccountForClientDetails.
 */
package za.seldeRen

import kotlin.jvm.functions.Function15
import za.AccountForClientDetails

/**
 * Only accountClientId and accountState are non-null, matching the two columns the cursor mapper
 * forces with !!.
 */
object AccountForClientDetailsMapper : Function15<String?, Long, String?, Long?, Long?, Long?, String?, Long?, String?, String, String?, String?, String?, String?, Long?, AccountForClientDetails> {
	override fun invoke(
		accountQid: String?,
		accountClientId: Long,
		accountClientUuid: String?,
		accountStartDate: Long?,
		accountEndDate: Long?,
		accountLastDate: Long?,
		accountPhone: String?,
		accountLimitId: Long?,
		accountEmail: String?,
		accountState: String,
		accountAddress: String?,
		accountCity: String?,
		accountPostalCode: String?,
		accountCountry: String?,
		accountVersion: Long?,
	): AccountForClientDetails = AccountForClientDetails(
		accountQid = accountQid,
		accountClientId = accountClientId,
		accountClientUuid = accountClientUuid,
		accountStartDate = accountStartDate,
		accountEndDate = accountEndDate,
		accountLastDate = accountLastDate,
		accountPhone = accountPhone,
		accountLimitId = accountLimitId,
		accountEmail = accountEmail,
		accountState = accountState,
		accountAddress = accountAddress,
		accountCity = accountCity,
		accountPostalCode = accountPostalCode,
		accountCountry = accountCountry,
		accountVersion = accountVersion,
	)
}
