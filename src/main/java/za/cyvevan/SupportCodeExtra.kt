package za.cyvevan

import za.zalneren.Persistence

/**
 * Contains additional information related to a support code.
 *
 * @param json The JSON representation (as a String) for the additional information.
 *
 * @param persistence The persistence associated with the additional information, if any.
 */
class SupportCodeExtra(
    val json: String?,
    val persistence: Persistence?
)
