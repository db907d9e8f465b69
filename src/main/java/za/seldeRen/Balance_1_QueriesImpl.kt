/*
 * Stores per-user currency balances and reads them back by user, keeping observers of the by-user
 * query informed. save and clearAll change the balance_1_ table and then notify the listeners held
 * in selectByUserQid. The selectByUserQid methods build a Query whose execute runs the SELECT and
 * whose mapper turns each cursor row into the caller's type or a Balance_1_.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.Balance_1_
import za.Balance_1_Queries

class Balance_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), Balance_1_Queries {
  /**
   * Listener list shared by every SelectByUserQidQuery; save and clearAll pass it to
   * notifyQueries.
   */
  internal val selectByUserQid: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by position from SELECT *, so they rely on userQid, currency, amount being
   * columns 0, 1 and 2; only amount may be null.
   */
  public override fun <T : Any> selectByUserQid(userQid: String, mapper: (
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

  public override fun selectByUserQid(userQid: String): Query<Balance_1_> = selectByUserQid(userQid) { userQid_, currency, amount ->
    Balance_1_(
      userQid_,
      currency,
      amount
    )
  }

  public override fun clearAll() {
    driver.execute(37211046, """DELETE FROM balance_1_""", 0)
    notifyQueries(37211046, { database.balance_1_Queries.selectByUserQid })
  }

  public override fun save(
    amount: Double?,
    currency: String,
    userQid: String
  ) {
    driver.execute(1593154063, """
    |REPLACE INTO balance_1_(
    |    amount,
    |    currency,
    |    userQid
    |)
    |VALUES (?, ?, ?)
    """.trimMargin(), 3) {
          bindDouble(1, amount)
          bindString(2, currency)
          bindString(3, userQid)
    }
    notifyQueries(1593154063, { database.balance_1_Queries.selectByUserQid })
  }

  /**
   * Being an inner class lets it reach the outer driver and selectByUserQid; each execute call
   * re-runs the SELECT with the stored userQid.
   */
  private inner class SelectByUserQidQuery<out T : Any>(
    public val userQid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByUserQid, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-1603910724, """
    |SELECT * FROM balance_1_
    |WHERE userQid = ?
    """.trimMargin(), 1) {
      bindString(1, userQid)
    }

    public override fun toString(): String = "Balance_1_.sq:selectByUserQid"
  }
}
