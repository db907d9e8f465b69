/*
 * Manages registration_input_1_, where each row holds a JSON payload for a registration input
 * along with its position, type, and whether it applies to every group. save upserts a row,
 * clearAll and clearQidIn delete rows, and each write notifies listeners on this table. The two
 * group-url queries return the JSON of inputs that apply to a group, either through a link in
 * registration_input_group_association_1_ or through isInAllGroups. Results are filtered by type
 * and sorted by position. Both queries listen on both tables, so edits to inputs or links refresh
 * them.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class RegistrationInput_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun selectAllQid(): Query<String> = Query(664_533_252, arrayOf("registration_input_1_"),
      driver, "RegistrationInput_1_.sq", "selectAllQid", """SELECT qid FROM registration_input_1_""")
      { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns JSON only for inputs typed REGISTRATIONS or COMMON that apply to the group.
   */
  public fun selectByGroupUrlForRegistration(groupUrl: String): Query<String> =
      SelectByGroupUrlForRegistrationQuery(groupUrl) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns JSON only for inputs typed PROSPECTS or COMMON that apply to the group.
   */
  public fun selectByGroupUrlForProspect(groupUrl: String): Query<String> =
      SelectByGroupUrlForProspectQuery(groupUrl) { cursor ->
    cursor.getString(0)!!
  }

  public fun save(
    isInAllGroups: Boolean,
    json: String,
    position: Long?,
    qid: String,
    registrationType: String?,
  ) {
    driver.execute(2_021_867_386, """
        |REPLACE INTO registration_input_1_(
        |    isInAllGroups,
        |    json,
        |    position,
        |    qid,
        |    registrationType
        |)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          // bindBoolean stores the flag as 1 or 0, which is the value the isInAllGroups = 1 filter
          // in the group queries tests.
          bindBoolean(0, isInAllGroups)
          bindString(1, json)
          bindLong(2, position)
          bindString(3, qid)
          bindString(4, registrationType)
        }
    notifyQueries(2_021_867_386) { emit ->
      emit("registration_input_1_")
    }
  }

  public fun clearAll() {
    driver.execute(-1_471_233_135, """DELETE FROM registration_input_1_""", 0)
    notifyQueries(-1_471_233_135) { emit ->
      emit("registration_input_1_")
    }
  }

  public fun clearQidIn(qid: Collection<String>) {
    // One placeholder is built per qid, so two qids give IN (?, ?). The null identifier keeps this
    // size-dependent statement out of the statement cache.
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
        |DELETE FROM registration_input_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
          qid.forEachIndexed { index, qid ->
            bindString(index, qid)
          }
        }
    notifyQueries(-796_120_703) { emit ->
      emit("registration_input_1_")
    }
  }

  private inner class SelectByGroupUrlForRegistrationQuery<out T : Any>(
    public val groupUrl: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("registration_input_1_", "registration_input_group_association_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("registration_input_1_", "registration_input_group_association_1_", listener = listener)
    }

    /**
     * An input matches when it is linked to the url or flagged for all groups. For example, a
     * COMMON input flagged for all groups appears for every url. Rows with a null registrationType
     * fail the IN filter and are never returned.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_389_027_454,
        """
    |SELECT json
    |FROM registration_input_1_
    |WHERE (qid IN (SELECT registrationInputQid
    |              FROM registration_input_group_association_1_
    |              WHERE groupUrl = ?) OR isInAllGroups = 1)
    |AND registrationType IN ('REGISTRATIONS', 'COMMON')
    |ORDER BY position ASC
    """.trimMargin(), mapper, 1) {
      bindString(0, groupUrl)
    }

    override fun toString(): String = "RegistrationInput_1_.sq:selectByGroupUrlForRegistration"
  }

  private inner class SelectByGroupUrlForProspectQuery<out T : Any>(
    public val groupUrl: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("registration_input_1_", "registration_input_group_association_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("registration_input_1_", "registration_input_group_association_1_", listener = listener)
    }

    /**
     * Only the type list differs from the registration query, so COMMON inputs are returned by
     * both queries.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(929_232_085,
        """
    |SELECT json
    |FROM registration_input_1_
    |WHERE (qid IN (SELECT registrationInputQid
    |              FROM registration_input_group_association_1_
    |              WHERE groupUrl = ?) OR isInAllGroups = 1)
    |AND registrationType IN ('PROSPECTS', 'COMMON')
    |ORDER BY position ASC
    """.trimMargin(), mapper, 1) {
      bindString(0, groupUrl)
    }

    override fun toString(): String = "RegistrationInput_1_.sq:selectByGroupUrlForProspect"
  }
}
