package za.calnovan

import android.content.Context
import io.reactivex.rxjava3.core.Single
import za.RequestMaker
import za.cyvevan.registration.Prospect
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.zalneren.Persistence

/**
 * Checks that a prospect may become a registration: the server's copy is asked for its latest status
 * (a prospect not yet sent has only the portfolio's copy), which must allow registering, and the
 * prospect must not have become an account already.
 */
class ProspectConversionValidator(
    private val context: Context,
    private val persistence: Persistence,
    private val requestMaker: RequestMaker,
) {
    fun validate(qid: String?, uuid: String?): Single<Prospect> =
        (if (qid == null) Single.fromCallable { persistence.getProspectByIdentifier(qid, uuid)!! }
        else requestMaker.get<Prospect>("prospects/$qid", Prospect::class.java))
            .map { prospect ->
                when {
                    prospect.links?.account != null -> throw ActivatorException(SupportCode.ALREADY_CONVERTED)
                    prospect.status?.canRegister != true -> throw ActivatorException(SupportCode.REQUIRES_PROSPECT_APPROVAL)
                    else -> prospect
                }
            }
}
