package za.renlenix

/**
 * Whether an error of a support code is sent to the crash reporter or only logged.
 */
enum class ReportingPolicy {
    NONE,
    FULL_REPORT,
}
