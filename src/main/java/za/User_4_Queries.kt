/*
 * Reads and writes rows of the user_4_ table through a SqlDriver and keeps observers informed.
 * selectByQid builds a SelectByQidQuery whose cursor mapper reads sixteen columns in SELECT-list
 * order. The write methods save, updateEmail and clear each run one statement and then call
 * notifyQueries with the name user_4_, which reaches listeners that SelectByQidQuery registered
 * under that same name. Bind indices, the SELECT list and mapper indices must stay aligned.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class User_4_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Non-null String columns use !!, so a NULL stored in one of them throws NullPointerException
   * when the row is mapped, while nullable columns pass null through.
   */
  public fun <T : Any> selectByQid(qid: String, mapper: (
    qid: String,
    organizationQid: String,
    firstName: String,
    keycodeReservationWindow: Long?,
    lastName: String,
    mobileSettings: String,
    userLinks: String,
    cashCollectionLimit: Double?,
    cashInstallmentMinimumDays: Long?,
    stockHoldingLimit: Long?,
    email: String?,
    emailAddress: String?,
    emailVerified: Boolean?,
    phoneNumber: String?,
    userName: String?,
    suppressAppUpdate: Boolean?,
  ) -> T): Query<T> = SelectByQidQuery(qid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getDouble(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getBoolean(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getBoolean(15)
    )
  }

  /**
   * Maps each row straight into User_4_; qid_ avoids shadowing the qid parameter used for the
   * WHERE binding.
   */
  public fun selectByQid(qid: String): Query<User_4_> = selectByQid(qid) { qid_, organizationQid,
      firstName, keycodeReservationWindow, lastName, mobileSettings, userLinks,
      cashCollectionLimit, cashInstallmentMinimumDays, stockHoldingLimit, email, emailAddress,
      emailVerified, phoneNumber, userName, suppressAppUpdate ->
    User_4_(
      qid_,
      organizationQid,
      firstName,
      keycodeReservationWindow,
      lastName,
      mobileSettings,
      userLinks,
      cashCollectionLimit,
      cashInstallmentMinimumDays,
      stockHoldingLimit,
      email,
      emailAddress,
      emailVerified,
      phoneNumber,
      userName,
      suppressAppUpdate
    )
  }

  public fun save(
    qid: String,
    organizationQid: String,
    firstName: String,
    keycodeReservationWindow: Long?,
    lastName: String,
    mobileSettings: String,
    userLinks: String,
    cashCollectionLimit: Double?,
    cashInstallmentMinimumDays: Long?,
    stockHoldingLimit: Long?,
    email: String?,
    emailAddress: String?,
    emailVerified: Boolean?,
    phoneNumber: String?,
    userName: String?,
    suppressAppUpdate: Boolean?,
  ) {
    // REPLACE INTO deletes any existing row that conflicts on a unique or primary key and inserts
    // this one, so saving an existing key overwrites every column rather than merging.
    driver.execute(1132730199, """
        |REPLACE INTO user_4_(
        |    qid,
        |    organizationQid,
        |    firstName,
        |    keycodeReservationWindow,
        |    lastName,
        |    mobileSettings,
        |    userLinks,
        |    cashCollectionLimit,
        |    cashInstallmentMinimumDays,
        |    stockHoldingLimit,
        |    email,
        |    emailAddress,
        |    emailVerified,
        |    phoneNumber,
        |    userName,
        |    suppressAppUpdate
        |)
        |VALUES (
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?,
        |?
        |)
        """.trimMargin(), 16) {
          // Zero-based indices follow the column list above; sixteen binds match the parameter
          // count passed to execute.
          bindString(0, qid)
          bindString(1, organizationQid)
          bindString(2, firstName)
          bindLong(3, keycodeReservationWindow)
          bindString(4, lastName)
          bindString(5, mobileSettings)
          bindString(6, userLinks)
          bindDouble(7, cashCollectionLimit)
          bindLong(8, cashInstallmentMinimumDays)
          bindLong(9, stockHoldingLimit)
          bindString(10, email)
          bindString(11, emailAddress)
          bindBoolean(12, emailVerified)
          bindString(13, phoneNumber)
          bindString(14, userName)
          bindBoolean(15, suppressAppUpdate)
        }
    // Tells listeners registered on user_4_ that results changed, so live selectByQid queries can
    // re-run.
    notifyQueries(1132730199) { emit ->
      emit("user_4_")
    }
  }

  public fun updateEmail(
    emailAddress: String?,
    emailVerified: Boolean?,
    qid: String,
  ) {
    // emailAddress is always overwritten, even with null, while emailVerified changes only when
    // non-null; updateEmail(null, null, q) clears the address but keeps the stored flag.
    driver.execute(519600441, """
        |UPDATE user_4_
        |SET
        |    emailAddress = ?,
        |    emailVerified = CASE WHEN ? IS NOT NULL THEN ? ELSE emailVerified END
        |WHERE qid = ?
        """.trimMargin(), 4) {
          bindString(0, emailAddress)
          // Bound twice because the CASE uses it in two placeholders: once for the null test, once
          // as the new value.
          bindBoolean(1, emailVerified)
          bindBoolean(2, emailVerified)
          bindString(3, qid)
        }
    notifyQueries(519600441) { emit ->
      emit("user_4_")
    }
  }

  /**
   * Deletes every row, so there are no parameters and the bind count is 0; observers of user_4_
   * are still notified.
   */
  public fun clear() {
    driver.execute(740432819, """DELETE FROM user_4_""", 0)
    notifyQueries(740432819) { emit ->
      emit("user_4_")
    }
  }

  /**
   * The mapper goes to the Query base class, which applies it to each cursor row.
   */
  private inner class SelectByQidQuery<out T : Any>(
    private val qid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under user_4_, the same key the write methods notify.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("user_4_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("user_4_", listener = listener)
    }

    /**
     * Runs a fresh SELECT on each call; an unknown qid yields no rows, so executeAsOne throws
     * while executeAsOneOrNull returns null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1306072767, """
    |SELECT user_4_.qid, user_4_.organizationQid, user_4_.firstName, user_4_.keycodeReservationWindow, user_4_.lastName, user_4_.mobileSettings, user_4_.userLinks, user_4_.cashCollectionLimit, user_4_.cashInstallmentMinimumDays, user_4_.stockHoldingLimit, user_4_.email, user_4_.emailAddress, user_4_.emailVerified, user_4_.phoneNumber, user_4_.userName, user_4_.suppressAppUpdate
    |FROM user_4_
    |WHERE qid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, qid)
    }

    override fun toString(): String = "User_4_.sq:selectByQid"
  }
}
