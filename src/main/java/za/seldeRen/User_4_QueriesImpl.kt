/*
 * Reads and writes rows of the user_4_ table through a SqlDriver. A read builds a Query whose
 * cursor columns are passed by position to a caller's mapper, or packed into a User_4_ by default.
 * Each write runs REPLACE or DELETE and then calls notifyQueries with all four listener lists, so
 * any live query over this table can re-run. Those lists are reached through
 * database.user_4_Queries, so the lists notified are those of the instance the database holds.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.User_4_
import za.User_4_Queries

private class User_4_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), User_4_Queries {
  /**
   * Holds the listener Query objects for selectByQid; SelectByQidQuery passes this list to its
   * Query superclass.
   */
  internal val selectByQid: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllOrderByQid: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllQid: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Indices 0 to 10 must match the column order of SELECT * on user_4_. Non-null columns use !!,
   * so a NULL in, for example, loginToken throws a NullPointerException, while NULL in the
   * nullable Long or Double columns reaches the mapper as null.
   */
  public fun <T : Any> selectByQid(qid: String, mapper: (
    qid: String,
    organizationQid: String,
    firstName: String,
    keycodeReservationWindow: Long?,
    lastName: String,
    loginToken: String,
    mobileSettings: String,
    userLinks: String,
    cashCollectionLimit: Double?,
    cashInstallmentMinimumDays: Long?,
    stockHoldingLimit: Long?
  ) -> T): Query<T> = SelectByQidQuery(qid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getDouble(8),
      cursor.getLong(9),
      cursor.getLong(10)
    )
  }

  /**
   * Default mapper that passes the eleven columns, in the same order, straight into the User_4_
   * constructor.
   */
  public override fun selectByQid(qid: String): Query<User_4_> = selectByQid(qid) { qid_,
      organizationQid, firstName, keycodeReservationWindow, lastName, loginToken, mobileSettings,
      userLinks, cashCollectionLimit, cashInstallmentMinimumDays, stockHoldingLimit ->
    User_4_(
      qid_,
      organizationQid,
      firstName,
      keycodeReservationWindow,
      lastName,
      loginToken,
      mobileSettings,
      userLinks,
      cashCollectionLimit,
      cashInstallmentMinimumDays,
      stockHoldingLimit
    )
  }

  public override fun save(
    qid: String,
    organizationQid: String,
    firstName: String,
    keycodeReservationWindow: Long?,
    lastName: String,
    loginToken: String,
    mobileSettings: String,
    userLinks: String,
    cashCollectionLimit: Double?,
    cashInstallmentMinimumDays: Long?,
    stockHoldingLimit: Long?
  ) {
    // REPLACE INTO removes any row that conflicts on a unique or primary key before inserting, so
    // save acts as an upsert. The last argument, 11, is the number of placeholders bound below.
    driver.execute(1132730199, """
        |REPLACE INTO user_4_(
        |    qid,
        |    organizationQid,
        |    firstName,
        |    keycodeReservationWindow,
        |    lastName,
        |    loginToken,
        |    mobileSettings,
        |    userLinks,
        |    cashCollectionLimit,
        |    cashInstallmentMinimumDays,
        |    stockHoldingLimit
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
          // Bind indices start at 1 and follow the column list in the statement; null values for
          // the nullable Long and Double columns are bound as SQL NULL.
          bindString(1, qid)
          bindString(2, organizationQid)
          bindString(3, firstName)
          bindLong(4, keycodeReservationWindow)
          bindString(5, lastName)
          bindString(6, loginToken)
          bindString(7, mobileSettings)
          bindString(8, userLinks)
          bindDouble(9, cashCollectionLimit)
          bindLong(10, cashInstallmentMinimumDays)
          bindLong(11, stockHoldingLimit)
        }
    // All four lists are notified because any changed row may alter the results of every query on
    // this table.
    notifyQueries(1132730199, {database.user_4_Queries.selectAll +
        database.user_4_Queries.selectAllOrderByQid + database.user_4_Queries.selectByQid +
        database.user_4_Queries.selectAllQid})
  }

  public override fun clear() {
    // Removes every row; no placeholders, hence the parameter count 0.
    driver.execute(740432819, """DELETE FROM user_4_""", 0)
    notifyQueries(740432819, {database.user_4_Queries.selectAll +
        database.user_4_Queries.selectAllOrderByQid + database.user_4_Queries.selectByQid +
        database.user_4_Queries.selectAllQid})
  }

  /**
   * Keeps qid so that each call to execute binds the same value again when the query re-runs after
   * a notification.
   */
  private inner class SelectByQidQuery<out T : Any>(
    public val qid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByQid, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(1306072767, """
        |SELECT *
        |FROM user_4_
        |WHERE qid = ?
        """.trimMargin(), 1) {
      bindString(1, qid)
    }

    public override fun toString(): String = "User_4_.sq:selectByQid"
  }
}
