/*
 * Wraps a single nullable text column named syncProtocolList.
 */
package za

data class SelectSyncProtocolList(
  val syncProtocolList: String?,
)
