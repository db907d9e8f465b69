/*
 * Sealed base holding the optional name that every paired entry type shares.
 */
package za.ui.card

sealed class PairedInfo(val name: String?)
