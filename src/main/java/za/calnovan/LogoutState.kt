/*
 * Numbers the logout stages; unknown numbers map back to FINISHED.
 */
package za.calnovan

enum class LogoutState(val value: Int) {
    STARTED(0),
    RUNNING(1),
    FINISHED(2);

    companion object {
        fun fromValue(value: Int): LogoutState {
            return entries.firstOrNull { it.value == value } ?: FINISHED
        }
    }
}
