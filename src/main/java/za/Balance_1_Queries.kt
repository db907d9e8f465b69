/*
 * Reads, writes and clears rows of the balance_1_ table through a SqlDriver. Each write calls
 * notifyQueries with the table name. That wakes the listeners that SelectByUserQidQuery registers,
 * so live queries run again and see the change.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Balance_1_Queries(
  driver: SqlDriver
) : TransacterImpl(driver) {
  /**
   * Columns are read by position in SELECT order; userQid and currency are asserted non-null,
   * while amount may be null.
   */
  public fun <T : Any> selectByUserQid(userQid: String, mapper: (
    userQid: String,
    currency: String,
    amount: Double?
  ) -> T): Query<T> = SelectByUserQidQuery(userQid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)
    )
  }

  public fun selectByUserQid(userQid: String): Query<Balance_1_> = selectByUserQid(userQid) {
      userQid_, currency, amount ->
    Balance_1_(
      userQid_,
      currency,
      amount
    )
  }

  public fun clearAll() {
    driver.execute(37211046, """DELETE FROM balance_1_""", 0)
    notifyQueries(37211046) { emit ->
      emit("balance_1_")
    }
  }

  public fun save(
    amount: Double?,
    currency: String,
    userQid: String
  ) {
    // REPLACE removes a row that clashes on a unique or primary key and then inserts, so the call
    // does not fail on a clash.
    driver.execute(1593154063, """
    |REPLACE INTO balance_1_(
    |    amount,
    |    currency,
    |    userQid
    |)
    |VALUES (?, ?, ?)
    """.trimMargin(), 3) {
      // Bind indexes follow the column list: amount, currency, then userQid.
      bindDouble(0, amount)
      bindString(1, currency)
      bindString(2, userQid)
    }
    notifyQueries(1593154063) { emit ->
      emit("balance_1_")
    }
  }

  /**
   * Listens on the same table name that the writes emit, which ties notifications to this query.
   */
  private inner class SelectByUserQidQuery<out T : Any>(
    public val userQid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("balance_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("balance_1_", listener = listener)
    }

    /**
     * SQL runs anew on each execute, so a re-run after a notification reads the current rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1603910724, """
    |SELECT balance_1_.userQid, balance_1_.currency, balance_1_.amount FROM balance_1_
    |WHERE userQid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, userQid)
    }

    override fun toString(): String = "Balance_1_.sq:selectByUserQid"
  }
}
