/*
 * Reads and writes rows of cached_file_1_, each pairing a key with a file path, through the given
 * SqlDriver. Reads return Query objects that map each cursor row by column position. Queries
 * listening for changes are kept in the selectByKey and selectAll lists. Each of the four writes
 * runs its statement and then notifies both lists, so any live query from either read runs again
 * and sees the change.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.CachedFile_1_Queries
import za.Cached_file_1_

internal class CachedFile_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), CachedFile_1_Queries {
  /**
   * Listening selectByKey queries that writes notify; the copy-on-write list can be iterated
   * during notification while listeners are added or removed.
   */
  internal val selectByKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column 0 is read as the key and column 1 as filePath; the `!!` makes a null in either column
   * throw instead of reaching the mapper.
   */
  fun <T : Any> selectByKey(key: String, mapper: (
    key_: String,
    filePath: String
  ) -> T): Query<T> = SelectByKeyQuery(key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  override fun selectByKey(key: String): Query<Cached_file_1_> = selectByKey(key) { key_,
      filePath ->
    Cached_file_1_(
      key_,
      filePath
    )
  }

  /**
   * Unlike selectByKey, this needs no subclass: with no parameters, the shared Query constructor
   * takes the fixed SQL text and the selectAll listener list.
   */
  fun <T : Any> selectAll(mapper: (
    key: String,
    filePath: String
  ) -> T): Query<T> = Query(1004371035, selectAll, driver, "CachedFile_1_.sq", "selectAll", "SELECT * FROM cached_file_1_") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  override fun selectAll(): Query<Cached_file_1_> = selectAll { key, filePath ->
    Cached_file_1_(
      key,
      filePath
    )
  }

  /**
   * REPLACE inserts the row, or first removes any row conflicting with it on a unique constraint
   * the table defines, so saving an existing key does not fail.
   */
  override fun save(key: String, filePath: String) {
    driver.execute(756687463, """REPLACE INTO cached_file_1_(key, filePath)
        |VALUES (?, ?)""".trimMargin(), 2) {
          bindString(1, key)
          bindString(2, filePath)
        }
    // Notification comes after the statement, so listeners that re-run read the new row.
    notifyQueries(756687463) {
        database.cachedFile_1_Queries.selectByKey + database.cachedFile_1_Queries.selectAll }
  }

  override fun removeByKey(key: String) {
    driver.execute(-1674800070, """DELETE FROM cached_file_1_
        |WHERE key = ?""".trimMargin(), 1) {
          bindString(1, key)
        }
    notifyQueries(-1674800070) {
        database.cachedFile_1_Queries.selectByKey + database.cachedFile_1_Queries.selectAll }
  }

  /**
   * Every row whose filePath matches is deleted, so several keys sharing one path all go at once.
   */
  override fun removeByFilePath(filePath: String) {
    driver.execute(-884856122, """DELETE FROM cached_file_1_
        |WHERE filePath = ?""".trimMargin(), 1) {
          bindString(1, filePath)
        }
    notifyQueries(-884856122) {
        database.cachedFile_1_Queries.selectByKey + database.cachedFile_1_Queries.selectAll }
  }

  override fun clear() {
    driver.execute(1968009891, """DELETE FROM cached_file_1_""", 0)
    notifyQueries(1968009891) {
        database.cachedFile_1_Queries.selectByKey + database.cachedFile_1_Queries.selectAll }
  }

  /**
   * Keeps the key so that execute binds it again each time the query is re-run after a
   * notification.
   */
  private inner class SelectByKeyQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByKey, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1165794622, """SELECT * FROM cached_file_1_
    |WHERE key = ?""".trimMargin(), 1) {
      bindString(1, key)
    }

    override fun toString(): String = "CachedFile_1_.sq:selectByKey"
  }
}
