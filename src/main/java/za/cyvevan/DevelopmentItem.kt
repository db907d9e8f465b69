/*
 * Sealed base for DevelopmentSection entries, either a switch or a clickable row.
 */
package za.cyvevan

sealed class DevelopmentItem
