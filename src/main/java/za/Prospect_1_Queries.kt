/*
 * Reads and writes prospect rows in the SQLite table prospect_1_ through a SqlDriver. It also
 * reads the related job_4_ rows to flag prospects that have pending jobs. Every read query has two
 * overloads: a generic one that passes raw columns to a caller's lambda, and a convenience one
 * that builds a row class. Each write method runs its statement and then calls notifyQueries with
 * "prospect_1_", so live queries listening on that table run again. Queries with nullable
 * parameters pick "IS" or "=" when they run, so that a null argument matches NULL columns.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Prospect_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Gives one row per distinct (uuid, qid) pair; SQLite grouping treats two NULLs as equal. Each
   * prospect is LEFT JOINed to jobs whose groupRequest equals its uuid, or its qid when uuid is
   * null. COUNT over the joined jobs becomes isAsyncJobPresent. Rows without a qid sort first
   * because the CASE gives them the largest 64-bit value. The rest sort newest first by
   * confirmationCreatedWhen, or by submittedWhen when that is null. Example: qid null → top; qid
   * "a", confirmation 500 → 500; qid "b", confirmation null, submitted 700 → 700; order is
   * null-qid, "b", "a". The query watches both tables, so job changes also refresh it.
   */
  public fun <T : Any> selectForProspectList(mapper: (
    confirmationCreatedWhen: Long?,
    embedded: String?,
    formCompletedWhen: Long?,
    links: String?,
    isResubmitChild: Boolean,
    isResubmitParent: Boolean,
    prospectName: String?,
    prospectPhone: String?,
    productNameList: String?,
    qid: String?,
    qualifyingAction: String?,
    status: String?,
    submittedWhen: Long?,
    uuid: String?,
    isAsyncJobPresent: Boolean,
  ) -> T): Query<T> = Query(101058299, arrayOf("prospect_1_", "job_4_"), driver, "Prospect_1_.sq",
      "selectForProspectList",
      """
  |SELECT
  |    prospect.confirmationCreatedWhen,
  |    prospect.embedded,
  |    prospect.formCompletedWhen,
  |    prospect.links,
  |    prospect.isResubmitChild == 1 AS isResubmitChild,
  |    prospect.isResubmitParent == 1 AS isResubmitParent,
  |    prospect.prospectName,
  |    prospect.prospectPhone,
  |    prospect.productNameList,
  |    prospect.qid,
  |    prospect.qualifyingAction,
  |    prospect.status,
  |    prospect.submittedWhen,
  |    prospect.uuid,
  |    COUNT(job.groupRequest) > 0 AS isAsyncJobPresent
  |FROM prospect_1_ prospect
  |LEFT JOIN job_4_ job ON IFNULL(prospect.uuid, prospect.qid) = job.groupRequest
  |GROUP BY prospect.uuid, prospect.qid
  |ORDER BY
  |    COALESCE(
  |        CASE WHEN prospect.qid IS NULL THEN 9223372036854775807 ELSE NULL END,
  |        prospect.confirmationCreatedWhen,
  |        prospect.submittedWhen
  |    ) DESC,
  |    prospect.formCompletedWhen DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getBoolean(4) ?: false,
      cursor.getBoolean(5) ?: false,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getBoolean(14)!!
    )
  }

  /**
   * Packs each list row into SelectForProspectList, passing the fifteen columns in the mapper's
   * order.
   */
  public fun selectForProspectList(): Query<SelectForProspectList> = selectForProspectList { confirmationCreatedWhen, embedded, formCompletedWhen, links, isResubmitChild, isResubmitParent, prospectName, prospectPhone, productNameList, qid, qualifyingAction, status, submittedWhen, uuid, isAsyncJobPresent ->
    SelectForProspectList(
      confirmationCreatedWhen,
      embedded,
      formCompletedWhen,
      links,
      isResubmitChild,
      isResubmitParent,
      prospectName,
      prospectPhone,
      productNameList,
      qid,
      qualifyingAction,
      status,
      submittedWhen,
      uuid,
      isAsyncJobPresent
    )
  }

  public fun selectAllQid(): Query<String> = Query(94594979, arrayOf("prospect_1_"), driver,
      "Prospect_1_.sq", "selectAllQid", "SELECT qid FROM prospect_1_ WHERE qid IS NOT NULL") {
        // The WHERE clause drops NULL qids, so the non-null assertion holds for every returned
        // row.
        cursor ->
    cursor.getString(0)!!
  }

  /**
   * Passes the 23 columns in SELECT order to the mapper. Unlike the list query, the resubmit flags
   * arrive here as raw Long? values. A row matches when either its qid or its uuid matches, so
   * several rows can come back.
   */
  public fun <T : Any> selectByIdentifier(
    qid: String?,
    uuid: String?,
    mapper: (
      clientQid: String?,
      confirmationCreatedWhen: Long?,
      embedded: String?,
      formCompletedWhen: Long?,
      formStartedWhen: Long?,
      isResubmitChild: Long?,
      isResubmitParent: Long?,
      lastChangedWhen: Long?,
      lastUpdated: Long?,
      links: String?,
      prospectName: String?,
      prospectPhone: String?,
      productNameList: String?,
      qid: String?,
      qualifyingAction: String?,
      status: String?,
      submittedWhen: Long?,
      tradeInAccountNumber: String?,
      tradeInAccountPercentPaid: Double?,
      tradeInAccountQid: String?,
      tradeInProperties: String?,
      userStubList: String?,
      uuid: String?,
    ) -> T,
  ): Query<T> = SelectByIdentifierQuery(qid, uuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22)
    )
  }

  /**
   * Inside the lambda the qid and uuid columns are named qid_ and uuid_, because the method's own
   * parameters already use those names.
   */
  public fun selectByIdentifier(qid: String?, uuid: String?): Query<Prospect_1_> =
      selectByIdentifier(qid, uuid) { clientQid, confirmationCreatedWhen, embedded, formCompletedWhen, formStartedWhen, isResubmitChild, isResubmitParent, lastChangedWhen, lastUpdated, links, prospectName, prospectPhone, productNameList, qid_, qualifyingAction, status, submittedWhen, tradeInAccountNumber, tradeInAccountPercentPaid, tradeInAccountQid, tradeInProperties, userStubList, uuid_ ->
    Prospect_1_(
        clientQid,
        confirmationCreatedWhen,
        embedded,
        formCompletedWhen,
        formStartedWhen,
        isResubmitChild,
        isResubmitParent,
        lastChangedWhen,
        lastUpdated,
        links,
        prospectName,
        prospectPhone,
        productNameList,
        qid_,
        qualifyingAction,
        status,
        submittedWhen,
        tradeInAccountNumber,
        tradeInAccountPercentPaid,
        tradeInAccountQid,
        tradeInProperties,
        userStubList,
        uuid_
        )
  }

  /**
   * Gives every prospect whose clientQid matches, with the same 23-column mapping as
   * selectByIdentifier.
   */
  public fun <T : Any> selectByClient(clientQid: String?, mapper: (
    clientQid: String?,
    confirmationCreatedWhen: Long?,
    embedded: String?,
    formCompletedWhen: Long?,
    formStartedWhen: Long?,
    isResubmitChild: Long?,
    isResubmitParent: Long?,
    lastChangedWhen: Long?,
    lastUpdated: Long?,
    links: String?,
    prospectName: String?,
    prospectPhone: String?,
    productNameList: String?,
    qid: String?,
    qualifyingAction: String?,
    status: String?,
    submittedWhen: Long?,
    tradeInAccountNumber: String?,
    tradeInAccountPercentPaid: Double?,
    tradeInAccountQid: String?,
    tradeInProperties: String?,
    userStubList: String?,
    uuid: String?,
  ) -> T): Query<T> = SelectByClientQuery(clientQid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22)
    )
  }

  /**
   * The lambda's clientQid_ keeps the column value apart from the method's clientQid argument.
   */
  public fun selectByClient(clientQid: String?): Query<Prospect_1_> =
      selectByClient(clientQid) { clientQid_, confirmationCreatedWhen, embedded, formCompletedWhen, formStartedWhen, isResubmitChild, isResubmitParent, lastChangedWhen, lastUpdated, links, prospectName, prospectPhone, productNameList, qid, qualifyingAction, status, submittedWhen, tradeInAccountNumber, tradeInAccountPercentPaid, tradeInAccountQid, tradeInProperties, userStubList, uuid ->
    Prospect_1_(
        clientQid_,
        confirmationCreatedWhen,
        embedded,
        formCompletedWhen,
        formStartedWhen,
        isResubmitChild,
        isResubmitParent,
        lastChangedWhen,
        lastUpdated,
        links,
        prospectName,
        prospectPhone,
        productNameList,
        qid,
        qualifyingAction,
        status,
        submittedWhen,
        tradeInAccountNumber,
        tradeInAccountPercentPaid,
        tradeInAccountQid,
        tradeInProperties,
        userStubList,
        uuid
        )
  }

  /**
   * Deletes every row in prospect_1_, then wakes all queries that listen on that table.
   */
  public fun clearAll() {
    driver.execute(-1856218704, """DELETE FROM prospect_1_""", 0)
    notifyQueries(-1856218704) { emit ->
      emit("prospect_1_")
    }
  }

  /**
   * createArguments builds one placeholder per element. The SQL text therefore changes with the
   * collection size, which is why no statement identifier is passed to execute.
   */
  public fun clearQidIn(qid: Collection<String>) {
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null,
        """
        |DELETE FROM prospect_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
          // Binds each qid at the index of its placeholder, following the collection's iteration
          // order.
          qid.forEachIndexed { index, qid_ ->
              bindString(index, qid_)
          }
        }
    notifyQueries(-1400065056) { emit ->
      emit("prospect_1_")
    }
  }

  /**
   * A null qid switches the clause to "qid IS ?". This deletes the rows whose qid is NULL, where
   * "qid = NULL" would match nothing.
   */
  public fun remove(qid: String?) {
    driver.execute(null,
        """
        |DELETE FROM prospect_1_
        |WHERE qid ${ if (qid == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
          bindString(0, qid)
        }
    notifyQueries(-56918752) { emit ->
      emit("prospect_1_")
    }
  }

  /**
   * SQLite's REPLACE removes any row that conflicts with a uniqueness constraint and then inserts
   * the new row. No column keeps its old value, except the uuid fallback described below. The
   * insert list puts productNameList before prospectName, so the parameters follow that order
   * rather than the SELECT order.
   */
  public fun save(
    clientQid: String?,
    confirmationCreatedWhen: Long?,
    embedded: String?,
    formCompletedWhen: Long?,
    formStartedWhen: Long?,
    isResubmitChild: Long?,
    isResubmitParent: Long?,
    lastChangedWhen: Long?,
    lastUpdated: Long?,
    links: String?,
    productNameList: String?,
    prospectName: String?,
    prospectPhone: String?,
    qid: String?,
    qualifyingAction: String?,
    status: String?,
    submittedWhen: Long?,
    tradeInAccountNumber: String?,
    tradeInAccountPercentPaid: Double?,
    tradeInAccountQid: String?,
    tradeInProperties: String?,
    userStubList: String?,
    uuid: String?,
  ) {
    // Without a uuid, the row keeps the uuid already stored for the same qid
    driver.execute(null,
        """
        |REPLACE INTO prospect_1_(
        |    clientQid,
        |    confirmationCreatedWhen,
        |    embedded,
        |    formCompletedWhen,
        |    formStartedWhen,
        |    isResubmitChild,
        |    isResubmitParent,
        |    lastChangedWhen,
        |    lastUpdated,
        |    links,
        |    productNameList,
        |    prospectName,
        |    prospectPhone,
        |    qid,
        |    qualifyingAction,
        |    status,
        |    submittedWhen,
        |    tradeInAccountNumber,
        |    tradeInAccountPercentPaid,
        |    tradeInAccountQid,
        |    tradeInProperties,
        |    userStubList,
        |    uuid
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
        |    COALESCE(?, (SELECT uuid FROM prospect_1_ WHERE qid ${ if (qid == null) "IS" else "=" } ? AND qid IS NOT NULL))
        |)
        """.trimMargin(), 24) {
          // Indexes 0–22 follow the insert column list one-to-one. Index 23 feeds the qid in the
          // uuid subquery.
          bindString(0, clientQid)
          bindLong(1, confirmationCreatedWhen)
          bindString(2, embedded)
          bindLong(3, formCompletedWhen)
          bindLong(4, formStartedWhen)
          bindLong(5, isResubmitChild)
          bindLong(6, isResubmitParent)
          bindLong(7, lastChangedWhen)
          bindLong(8, lastUpdated)
          bindString(9, links)
          bindString(10, productNameList)
          bindString(11, prospectName)
          bindString(12, prospectPhone)
          bindString(13, qid)
          bindString(14, qualifyingAction)
          bindString(15, status)
          bindLong(16, submittedWhen)
          bindString(17, tradeInAccountNumber)
          bindDouble(18, tradeInAccountPercentPaid)
          bindString(19, tradeInAccountQid)
          bindString(20, tradeInProperties)
          bindString(21, userStubList)
          bindString(22, uuid)
          // Example: a stored row has qid "Q1" and uuid "U1", and save is called with qid "Q1" and
          // uuid null. The subquery returns "U1", and COALESCE keeps it. With a null qid the
          // subquery's "qid IS NOT NULL" finds nothing, so uuid stays null.
          bindString(23, qid)
        }
    // Notification runs only after the statement has executed, so listeners re-query rows that are
    // already replaced.
    notifyQueries(-657015527) { emit ->
      emit("prospect_1_")
    }
  }

  /**
   * Keeps the lookup arguments so that every run, including reruns after a table change, builds
   * the SQL with "IS" or "=" to match the arguments' nullness.
   */
  private inner class SelectByIdentifierQuery<out T : Any>(
    private val qid: String?,
    private val uuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on prospect_1_ alone, so only writes to that table trigger a rerun.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("prospect_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("prospect_1_", listener = listener)
    }

    /**
     * Both clauses are joined by OR. Example: qid null and uuid "U1" gives "qid IS ? OR uuid = ?",
     * which matches every row without a qid as well as the row with uuid "U1". The statement
     * identifier is null because the SQL text varies.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
    |SELECT prospect_1_.clientQid, prospect_1_.confirmationCreatedWhen, prospect_1_.embedded, prospect_1_.formCompletedWhen, prospect_1_.formStartedWhen, prospect_1_.isResubmitChild, prospect_1_.isResubmitParent, prospect_1_.lastChangedWhen, prospect_1_.lastUpdated, prospect_1_.links, prospect_1_.prospectName, prospect_1_.prospectPhone, prospect_1_.productNameList, prospect_1_.qid, prospect_1_.qualifyingAction, prospect_1_.status, prospect_1_.submittedWhen, prospect_1_.tradeInAccountNumber, prospect_1_.tradeInAccountPercentPaid, prospect_1_.tradeInAccountQid, prospect_1_.tradeInProperties, prospect_1_.userStubList, prospect_1_.uuid FROM prospect_1_
    |WHERE qid ${ if (qid == null) "IS" else "=" } ? OR uuid ${ if (uuid == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 2) {
      // Binding order follows the placeholders: qid first, then uuid.
      bindString(0, qid)
      bindString(1, uuid)
    }

    /**
     * Gives the query a readable name as file and query label.
     */
    override fun toString(): String = "Prospect_1_.sq:selectByIdentifier"
  }

  /**
   * Holds the client filter so that the IS or = choice is made fresh on each execution.
   */
  private inner class SelectByClientQuery<out T : Any>(
    private val clientQid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("prospect_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("prospect_1_", listener = listener)
    }

    /**
     * Sorts by submittedWhen first, then formCompletedWhen, then confirmationCreatedWhen. This is
     * a different priority from the list query. SQLite orders NULL below all values, so rows where
     * all three are null come last under DESC.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
    |SELECT prospect.clientQid, prospect.confirmationCreatedWhen, prospect.embedded, prospect.formCompletedWhen, prospect.formStartedWhen, prospect.isResubmitChild, prospect.isResubmitParent, prospect.lastChangedWhen, prospect.lastUpdated, prospect.links, prospect.prospectName, prospect.prospectPhone, prospect.productNameList, prospect.qid, prospect.qualifyingAction, prospect.status, prospect.submittedWhen, prospect.tradeInAccountNumber, prospect.tradeInAccountPercentPaid, prospect.tradeInAccountQid, prospect.tradeInProperties, prospect.userStubList, prospect.uuid
    |FROM prospect_1_ prospect
    |WHERE prospect.clientQid ${ if (clientQid == null) "IS" else "=" } ?
    |ORDER BY COALESCE(
    |    prospect.submittedWhen,
    |    prospect.formCompletedWhen,
    |    prospect.confirmationCreatedWhen
    |) DESC
    """.trimMargin(), mapper, 1) {
      // A null clientQid binds NULL under "IS", which returns prospects that have no client.
      bindString(0, clientQid)
    }

    /**
     * Labels the query with its file and query name.
     */
    override fun toString(): String = "Prospect_1_.sq:selectByClient"
  }
}
