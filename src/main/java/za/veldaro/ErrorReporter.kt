/*
 * Declares user identity and info or warning breadcrumb calls for error reporting.
 */
package za.veldaro

interface ErrorReporter {
    fun setIdentity(userIdentity: String)

    fun resetIdentity()

    fun breadcrumbInfo(data: Map<String, String>)

    fun breadcrumbWarning(data: Map<String, String>)
}
