package za.miratra

import java.util.Locale

/**
 * Reverses the order of the space-separated groups ("123 456 789" gives "789 456 123"), so that a
 * number or time read inside a right-to-left sentence keeps its groups in reading order.
 */
fun String.reverseForRightToLeft(): String = split(" ").reversed().joinToString(" ")

/**
 * "SOLAR HOME kit" gives "Solar Home Kit".
 */
fun String.toTitleCase(): String = lowercase(Locale.getDefault()).split(" ")
    .joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }

/**
 * The quality-assurance sign-ins (an e-mail whose name starts with "qa") may use the development
 * menu's autofill.
 */
fun String.isVictorQAAccount(): Boolean = substringBefore('@').startsWith("qa", ignoreCase = true)
