/*
 * Enum of registration kinds: registrations, prospects, common, and an UNKNOWN value.
 */
package za.cyvevan.registration.fields

enum class RegistrationType {
    REGISTRATIONS,
    PROSPECTS,

    COMMON,

    UNKNOWN
}
