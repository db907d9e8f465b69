/*
 * Derives a display name from optional first and last names.
 */
package za.cyvevan

interface PersonBase {
    val firstName: String?
    val lastName: String?

    val fullName: String get() {
        val fn = firstName
        val ln = lastName
        // Empty counts as missing: "A" and "B" give "A B", one present gives that one, and neither
        // gives "-".
        return if (fn.isNullOrEmpty() || ln.isNullOrEmpty()) {
            when {
                fn?.isNotEmpty() == true -> fn
                ln?.isNotEmpty() == true -> ln
                else -> "-"
            }
        } else {
            "$fn $ln"
        }
    }
}
