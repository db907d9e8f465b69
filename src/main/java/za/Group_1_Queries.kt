/*
 * Runs SQL on the group_1_ table through a SqlDriver: selectQid reads qids, save inserts or
 * replaces one row, and clear and clearQidIn delete rows. After each write, notifyQueries signals
 * group_1_, so live Query objects on that table, such as selectQid's, re-run.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Group_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The query is lazy and listens on group_1_; its mapper reads column 0 and asserts it is
   * non-null.
   */
  public fun selectQid(): Query<String> = Query(1464232513, arrayOf("group_1_"), driver, "Group_1_.sq", "selectQid", """SELECT qid FROM group_1_""") { cursor ->
    cursor.getString(0)!!
  }

  public fun clear() {
    driver.execute(1212578398, """DELETE FROM group_1_""", 0)
    notifyQueries(1212578398) { emit ->
      emit("group_1_")
    }
  }

  public fun clearQidIn(qid: Collection<String>) {
    // createArguments builds one placeholder per element, so three qids give (?, ?, ?).
    val qidIndexes = createArguments(count = qid.size)
    // The identifier is null because the SQL text depends on the collection size, so no single
    // cached statement fits every call.
    driver.execute(null, """
    |DELETE FROM group_1_
    |WHERE qid IN $qidIndexes
    """.trimMargin(), qid.size) {
      // Placeholders are bound from index 0 in the collection's iteration order.
      qid.forEachIndexed { index, qid_ ->
          bindString(index, qid_)
      }
    }
    notifyQueries(-943457325) { emit ->
      emit("group_1_")
    }
  }

  public fun save(
    billingType: String?,
    currency: String?,
    initialValue: Double?,
    isAllRegistrationCondition: Long,
    isAllReplacementCondition: Long,
    isApprovalRequired: Long,
    isBackpayRequired: Long,
    isTesting: Long,
    name: String,
    nominalTerm: Double?,
    paymentFrequency: Double?,
    downPaymentDays: Double?,
    numberOfInstallments: Long?,
    priceClockHour: Double?,
    priceUnlock: Double?,
    priceUpfront: Double?,
    priceWattHour: Double?,
    type: String?,
    qid: String,
    qualifyingAction: String?,
    uiInitialPeriod: Long?,
    uiPaymentPeriod: Long?,
    url: String,
    userQid: String,
    valueDivisor: Double?,
    valueMinimum: Double?,
    upgradeType: String?,
    isDirectSale: Long,
  ) {
    // REPLACE INTO makes SQLite delete any row clashing on a unique key before inserting, so
    // repeated saves overwrite instead of failing; 28 must match the placeholder count.
    driver.execute(-514607284, """
        |REPLACE INTO group_1_(
        |    billingType,
        |    currency,
        |    initialValue,
        |    isAllRegistrationCondition,
        |    isAllReplacementCondition,
        |    isApprovalRequired,
        |    isBackpayRequired,
        |    isTesting,
        |    name,
        |    nominalTerm,
        |    paymentFrequency,
        |    downPaymentDays,
        |    numberOfInstallments,
        |    priceClockHour,
        |    priceUnlock,
        |    priceUpfront,
        |    priceWattHour,
        |    type,
        |    qid,
        |    qualifyingAction,
        |    uiInitialPeriod,
        |    uiPaymentPeriod,
        |    url,
        |    userQid,
        |    valueDivisor,
        |    valueMinimum,
        |    upgradeType,
        |    isDirectSale
        |)
        |VALUES (
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 28) {
      // Bind indexes are zero-based and follow the column list; a null argument binds SQL NULL.
      bindString(0, billingType)
      bindString(1, currency)
      bindDouble(2, initialValue)
      bindLong(3, isAllRegistrationCondition)
      bindLong(4, isAllReplacementCondition)
      bindLong(5, isApprovalRequired)
      bindLong(6, isBackpayRequired)
      bindLong(7, isTesting)
      bindString(8, name)
      bindDouble(9, nominalTerm)
      bindDouble(10, paymentFrequency)
      bindDouble(11, downPaymentDays)
      bindLong(12, numberOfInstallments)
      bindDouble(13, priceClockHour)
      bindDouble(14, priceUnlock)
      bindDouble(15, priceUpfront)
      bindDouble(16, priceWattHour)
      bindString(17, type)
      bindString(18, qid)
      bindString(19, qualifyingAction)
      bindLong(20, uiInitialPeriod)
      bindLong(21, uiPaymentPeriod)
      bindString(22, url)
      bindString(23, userQid)
      bindDouble(24, valueDivisor)
      bindDouble(25, valueMinimum)
      bindString(26, upgradeType)
      bindLong(27, isDirectSale)
    }
    // Notification comes after the write so listeners re-query data that already includes the new
    // row.
    notifyQueries(-514607284) { emit ->
      emit("group_1_")
    }
  }
}
