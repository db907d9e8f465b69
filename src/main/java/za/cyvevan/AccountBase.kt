/*
 * Defines an account's identity fields; Impl is a plain holder that other classes delegate these
 * properties to.
 */
package za.cyvevan

interface AccountBase {
    val accountQid: String?
    val registrationDate: Iso8601Value?
    val registrationUuid: String?

    open class Impl(
            override val accountQid: String?,
            override val registrationDate: Iso8601Value?,
            override val registrationUuid: String?
    ) : AccountBase
}
