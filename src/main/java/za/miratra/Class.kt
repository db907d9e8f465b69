/*
 * Builds a log tag from "Za-" and up to 20 characters of the class's simple name.
 */
package za.miratra

import kotlin.text.take

fun Class<*>.getLogTag() = "Za-" + this.simpleName.take(20)
