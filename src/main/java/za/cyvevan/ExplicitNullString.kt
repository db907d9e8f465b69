/*
 * Holds an optional string value, exposed as nullString, which defaults to null.
 */
package za.cyvevan

class ExplicitNullString(val nullString: String? = null)
