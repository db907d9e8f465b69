/*
 * Runs SQL against the unit_1_ table through a SqlDriver. It offers one read query, which returns
 * qids, and several writes that delete, unlink, replace or update rows. Each write calls
 * notifyQueries with only "unit_1_" after the driver runs it, so listeners registered on that
 * table are told to re-run. getIrrelevantQids registers on unit_1_, stock_unit_status_1_ and
 * account_1_, so it is notified on changes to any of them.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class Unit_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Selects units whose defaultAccountNumber is neither an account number in stock_unit_status_1_
   * nor the default account number of any unit whose accountQid exists in account_1_. The mapper
   * asserts column 0 is non-null.
   */
  public fun getIrrelevantQids(): Query<String> = Query(1247583455,
      arrayOf("unit_1_", "stock_unit_status_1_", "account_1_"), driver, "Unit_1_.sq",
      "getIrrelevantQids",
      """
  |SELECT qid
  |FROM unit_1_
  |WHERE defaultAccountNumber NOT IN (
  |    SELECT accountNumber
  |    FROM stock_unit_status_1_
  |    UNION
  |    SELECT defaultAccountNumber FROM unit_1_ WHERE accountQid IN (SELECT qid FROM account_1_)
  |)""".trimMargin()) { cursor ->
    cursor.getString(0)!!
  }

  public fun clearAll(): Unit {
    // Deletes every row with no bound arguments, then notifies listeners on unit_1_.
    driver.execute(1586417976, """DELETE FROM unit_1_""", 0)
    notifyQueries(1586417976) { emit ->
      emit("unit_1_")
    }
  }

  public fun clearQidIn(qid: Collection<String>): Unit {
    // Builds one placeholder per qid, so three qids give a three-marker IN list.
    val qidIndexes = createArguments(count = qid.size)
    // Passes a null identifier because the SQL text changes with the number of qids.
    driver.execute(null, """
    |DELETE FROM unit_1_
    |WHERE qid IN $qidIndexes
    """.trimMargin(), qid.size) {
          // Binds each qid to the placeholder at its own index, in the collection's iteration
          // order.
          qid.forEachIndexed { index, qid_ ->
            bindString(index, qid_)
          }
        }
    notifyQueries(-151033496) { emit ->
      emit("unit_1_")
    }
  }

  /**
   * Clears only the two account link columns of the matching unit and leaves every other column as
   * it was.
   */
  public fun disassociateByQid(qid: String): Unit {
    driver.execute(-2000045983,
        """UPDATE unit_1_ SET accountQid = NULL, accountRegistrationUuid = NULL WHERE qid = ?""", 1) {
          bindString(0, qid)
        }
    notifyQueries(-2000045983) { emit ->
      emit("unit_1_")
    }
  }

  public fun disassociateByRegistrationUuid(accountRegistrationUuid: String?): Unit {
    // With a null uuid the text becomes "IS ?", which matches NULL columns where "= ?" would match
    // none. Because the text varies, the identifier is null.
    driver.execute(null,
        """UPDATE unit_1_ SET accountQid = NULL, accountRegistrationUuid = NULL WHERE accountRegistrationUuid ${ if (accountRegistrationUuid == null) "IS" else "=" } ?""", 1) {
          bindString(0, accountRegistrationUuid)
        }
    notifyQueries(577614623) { emit ->
      emit("unit_1_")
    }
  }

  public fun save(
    accountQid: String?,
    accountRegistrationUuid: String?,
    qid: String,
    conditionDisplayName: String?,
    conditionOptionQid: String?,
    conditionValue: String?,
    defaultAccountNumber: String,
    disabledWhen: Long?,
    isUnlocked: Long,
    lastMessageId: Long?,
    latestKeycode: String?,
    maxMessageId: Long?,
    productQid: String,
    productVariantQid: String,
    protocol: String?,
    secretKey: String?,
    serialNumber: String?,
    signature: String,
  ): Unit {
    // If the caller passes a null accountRegistrationUuid, COALESCE falls back to the value stored
    // for this qid. For example, saving qid Q with a null uuid keeps the stored value U.
    driver.execute(-960350047, """
        |REPLACE INTO unit_1_(
        |    accountQid,
        |    accountRegistrationUuid,
        |    conditionDisplayName,
        |    conditionOptionQid,
        |    conditionValue,
        |    defaultAccountNumber,
        |    disabledWhen,
        |    isUnlocked,
        |    lastMessageId,
        |    latestKeycode,
        |    maxMessageId,
        |    productQid,
        |    productVariantQid,
        |    protocol,
        |    qid,
        |    secretKey,
        |    serialNumber,
        |    signature
        |)
        |VALUES (
        |    ?,
        |    COALESCE(?, (SELECT accountRegistrationUuid FROM unit_1_ WHERE qid = ?)),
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
        |)""".trimMargin(), 19) {
          // The statement has 19 parameters for 18 columns because qid is bound twice: at index 2
          // for the COALESCE subquery and at index 15 for the qid column.
          bindString(0, accountQid)
          bindString(1, accountRegistrationUuid)
          bindString(2, qid)
          bindString(3, conditionDisplayName)
          bindString(4, conditionOptionQid)
          bindString(5, conditionValue)
          bindString(6, defaultAccountNumber)
          bindLong(7, disabledWhen)
          bindLong(8, isUnlocked)
          bindLong(9, lastMessageId)
          bindString(10, latestKeycode)
          bindLong(11, maxMessageId)
          bindString(12, productQid)
          bindString(13, productVariantQid)
          bindString(14, protocol)
          bindString(15, qid)
          bindString(16, secretKey)
          bindString(17, serialNumber)
          bindString(18, signature)
        }
    notifyQueries(-960350047) { emit ->
      emit("unit_1_")
    }
  }

  public fun updateCondition(
    conditionDisplayName: String?,
    conditionOptionQid: String?,
    conditionValue: String?,
    qid: String,
  ): Unit {
    // Changes only the three condition columns, and a qid with no row updates nothing.
    driver.execute(-1487761234, """
        |UPDATE unit_1_
        |SET conditionDisplayName = ?, conditionOptionQid = ?, conditionValue = ?
        |WHERE qid = ?
        """.trimMargin(), 4) {
          bindString(0, conditionDisplayName)
          bindString(1, conditionOptionQid)
          bindString(2, conditionValue)
          bindString(3, qid)
        }
    notifyQueries(-1487761234) { emit ->
      emit("unit_1_")
    }
  }
}
