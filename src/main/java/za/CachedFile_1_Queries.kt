/*
 * Maps keys to file paths in the cached_file_1_ table. It can look up one key or list all rows,
 * and it writes by replacing a row, deleting by key, deleting by path or clearing the table. Every
 * write notifies listeners on cached_file_1_. Both SelectByKeyQuery and the stock Query behind
 * selectAll listen on that name, so both run again after any write.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CachedFile_1_Queries(
  driver: SqlDriver
) : TransacterImpl(driver) {
  /**
   * Reads columns by position, key then filePath, and asserts both are non-null.
   */
  public fun <T : Any> selectByKey(key: String, mapper: (
    key: String,
    filePath: String
  ) -> T): Query<T> = SelectByKeyQuery(key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun selectByKey(key: String): Query<Cached_file_1_> = selectByKey(key) {
      key_, filePath ->
    Cached_file_1_(
      key_,
      filePath
    )
  }

  /**
   * The stock Query gets the table name array so that it hears the same notifications as
   * selectByKey.
   */
  public fun <T : Any> selectAll(mapper: (
    key: String,
    filePath: String
  ) -> T): Query<T> = Query(1004371035, arrayOf("cached_file_1_"), driver, "CachedFile_1_.sq",
      "selectAll", """
  |SELECT cached_file_1_.key, cached_file_1_.filePath FROM cached_file_1_
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun selectAll(): Query<Cached_file_1_> = selectAll { key, filePath ->
    Cached_file_1_(
      key,
      filePath
    )
  }

  /**
   * REPLACE swaps out any row that clashes on a unique or primary key rather than failing.
   */
  public fun save(key: String, filePath: String) {
    driver.execute(756687463, """
    |REPLACE INTO cached_file_1_(key, filePath)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
      bindString(0, key)
      bindString(1, filePath)
    }
    notifyQueries(756687463) { emit ->
      emit("cached_file_1_")
    }
  }

  public fun removeByKey(key: String) {
    driver.execute(-1674800070, """
    |DELETE FROM cached_file_1_
    |WHERE key = ?
    """.trimMargin(), 1) {
      bindString(0, key)
    }
    notifyQueries(-1674800070) { emit ->
      emit("cached_file_1_")
    }
  }

  /**
   * Deletes every row whose path matches, whatever its key.
   */
  public fun removeByFilePath(filePath: String) {
    driver.execute(-884856122, """
    |DELETE FROM cached_file_1_
    |WHERE filePath = ?
    """.trimMargin(), 1) {
      bindString(0, filePath)
    }
    notifyQueries(-884856122) { emit ->
      emit("cached_file_1_")
    }
  }

  /**
   * Empties the table but still notifies listeners, so open queries run again and come back empty.
   */
  public fun clear() {
    driver.execute(1968009891, """DELETE FROM cached_file_1_""", 0)
    notifyQueries(1968009891) { emit ->
      emit("cached_file_1_")
    }
  }

  private inner class SelectByKeyQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Registering on cached_file_1_ ties this query to the name that every write emits.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cached_file_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cached_file_1_", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1165794622, """
    |SELECT cached_file_1_.key, cached_file_1_.filePath FROM cached_file_1_
    |WHERE key = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "CachedFile_1_.sq:selectByKey"
  }
}
