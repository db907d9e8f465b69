/*
 * One cached_file_1_ row linking a key to a file path.
 */
package za

data class Cached_file_1_ (
  private val key: kotlin.String,
  public val filePath: kotlin.String
)
