/*
 * Holds an optional type string as a comparable immutable value.
 */
package za

data class SelectType(val type: String?)
