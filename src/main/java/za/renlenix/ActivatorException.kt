package za.renlenix

import za.cyvevan.SupportCodeExtra

/**
 * An error the agent is shown through its support code. title and body, when given, replace the
 * code's own texts; offlineExplanation says why the step cannot be done offline. The extra is not
 * serialised with the exception (it holds the persistence).
 */
class ActivatorException @JvmOverloads constructor(
    val supportCode: SupportCode = SupportCode.UNKNOWN,
    message: String? = null,
    cause: Throwable? = null,
    @Transient val supportCodeExtra: SupportCodeExtra? = null,
    val title: String? = null,
    val body: String? = null,
    val offlineExplanation: String? = null,
) : RuntimeException(message ?: supportCode.name, cause) {

    constructor(supportCode: SupportCode, supportCodeExtra: SupportCodeExtra?) :
        this(supportCode, null, null, supportCodeExtra)
}
