/*
 * Manages user_account_association_1_ rows, which tie a userQid to an account known by accountQid
 * and/or accountRegistrationUuid, with an isPrimary flag and a position. Lookups by account join
 * agent_1_ to return user names, ordered by position. Every write ends by notifying
 * "user_account_association_1_" so live queries re-run. Where an identifier may be null, the SQL
 * text switches between "IS ?" and "= ?", so a null argument matches NULL columns rather than
 * matching nothing.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class UserAccountAssociation_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The IS NOT NULL filter makes the !! read hold; there is no DISTINCT, so an account linked to
   * several users appears once per link.
   */
  public fun selectAllAccountQid(): Query<String> = Query(-719936421,
      arrayOf("user_account_association_1_"), driver, "UserAccountAssociation_1_.sq",
      "selectAllAccountQid", "SELECT accountQid FROM user_account_association_1_ WHERE accountQid IS NOT NULL") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * LIMIT 1 returns at most one row, and without ORDER BY which one is unspecified. isPrimary <> 1
   * also skips rows whose isPrimary is NULL.
   */
  public fun <T : Any> selectAllAccountQidSecondaryOwner(mapper: (
    accountQid: String?,
    accountRegistrationUuid: String?,
  ) -> T): Query<T> = Query(894078682, arrayOf("user_account_association_1_"), driver,
      "UserAccountAssociation_1_.sq", "selectAllAccountQidSecondaryOwner", """
  |SELECT accountQid, accountRegistrationUuid FROM user_account_association_1_ WHERE isPrimary <> 1 LIMIT 1
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1)
    )
  }

  public fun selectAllAccountQidSecondaryOwner(): Query<SelectAllAccountQidSecondaryOwner> =
      selectAllAccountQidSecondaryOwner { accountQid, accountRegistrationUuid ->
    SelectAllAccountQidSecondaryOwner(
      accountQid,
      accountRegistrationUuid
    )
  }

  /**
   * userQid at index 2 comes from agent.qid through an inner join, so it is non-null, and
   * associations with no matching agent_1_ row are left out.
   */
  public fun <T : Any> selectByAccountIdentifier(
    accountQid: String?,
    accountRegistrationUuid: String?,
    mapper: (
      firstName: String?,
      lastName: String?,
      userQid: String,
      username: String?,
      isPrimary: Boolean?,
    ) -> T,
  ): Query<T> = SelectByAccountIdentifierQuery(accountQid, accountRegistrationUuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getBoolean(4)
    )
  }

  public fun selectByAccountIdentifier(
    accountQid: String?,
    accountRegistrationUuid: String?,
  ): Query<SelectByAccountIdentifier> = selectByAccountIdentifier(accountQid,
      accountRegistrationUuid) { firstName, lastName, userQid, username, isPrimary ->
    SelectByAccountIdentifier(
      firstName,
      lastName,
      userQid,
      username,
      isPrimary
    )
  }

  /**
   * Same placeholder expansion as a list of count "?" marks, bound by index; the identifier is
   * null because the SQL varies with size.
   */
  public fun clearAccountQidIn(accountQid: Collection<String>) {
    val accountQidIndexes = createArguments(count = accountQid.size)
    driver.execute(null, """
        |DELETE FROM user_account_association_1_
        |WHERE accountQid IN $accountQidIndexes
        """.trimMargin(), accountQid.size) {
      accountQid.forEachIndexed { index, accountQid_ ->
          bindString(index, accountQid_)
      }
    }
    notifyQueries(-1726696024) { emit ->
      emit("user_account_association_1_")
    }
  }

  /**
   * For accountQid "A" and a null uuid, the condition becomes accountQid = ? OR
   * accountRegistrationUuid IS ?, and the two arguments bind in that order.
   */
  public fun removeByAccountIdentifier(accountQid: String?, accountRegistrationUuid: String?) {
    driver.execute(null, """
        |DELETE FROM user_account_association_1_
        |WHERE accountQid ${ if (accountQid == null) "IS" else "=" } ? OR accountRegistrationUuid ${ if
        (accountRegistrationUuid == null) "IS" else "=" } ?
        """.trimMargin(), 2) {
      bindString(0, accountQid)
      bindString(1, accountRegistrationUuid)
    }
    notifyQueries(-1182802350) { emit ->
      emit("user_account_association_1_")
    }
  }

  public fun save(
    accountQid: String?,
    accountRegistrationUuid: String?,
    isPrimary: Boolean?,
    position: Long?,
    userQid: String?,
  ) {
    // When accountRegistrationUuid is null, COALESCE copies the uuid from an existing row with the
    // same accountQid. For example, a stored ("A", "U") makes save("A", null, …) store "U". A null
    // accountQid makes the subquery empty, so the uuid stays null.
    driver.execute(null, """
        |REPLACE INTO user_account_association_1_(
        |    accountQid,
        |    accountRegistrationUuid,
        |    isPrimary,
        |    position,
        |    userQid
        |)
        |VALUES (
        |    ?,
        |    COALESCE(
        |        ?,
        |        (SELECT accountRegistrationUuid FROM user_account_association_1_
        |        WHERE accountQid ${ if (accountQid == null) "IS" else "=" } ? AND accountQid IS NOT NULL LIMIT 1)
        |    ),
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 6) {
      // Six placeholders: accountQid is bound twice, once for the column at index 0 and once for
      // the subquery at index 2.
      bindString(0, accountQid)
      bindString(1, accountRegistrationUuid)
      bindString(2, accountQid)
      bindBoolean(3, isPrimary)
      bindLong(4, position)
      bindString(5, userQid)
    }
    notifyQueries(-1912922426) { emit ->
      emit("user_account_association_1_")
    }
  }

  /**
   * Deletes every row; the SQL text is fixed, so it has a constant identifier, unlike the dynamic
   * deletes above.
   */
  public fun clear() {
    driver.execute(814481956, """DELETE FROM user_account_association_1_""", 0)
    notifyQueries(814481956) { emit ->
      emit("user_account_association_1_")
    }
  }

  /**
   * Listens on agent_1_ as well, so changes to a user's name or username refresh results that were
   * built from the join.
   */
  private inner class SelectByAccountIdentifierQuery<out T : Any>(
    private val accountQid: String?,
    private val accountRegistrationUuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("user_account_association_1_", "agent_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("user_account_association_1_", "agent_1_", listener = listener)
    }

    /**
     * The WHERE uses OR, so a row matching either identifier is returned, sorted by ascending
     * position.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT
    |    agent.firstName AS firstName,
    |    agent.lastName AS lastName,
    |    agent.qid AS userQid,
    |    agent.username AS username,
    |    user_account_association.isPrimary AS isPrimary
    |FROM user_account_association_1_ user_account_association
    |INNER JOIN agent_1_ agent ON agent.qid = user_account_association.userQid
    |WHERE accountQid ${ if (accountQid == null) "IS" else "=" } ? OR accountRegistrationUuid ${ if
        (accountRegistrationUuid == null) "IS" else "=" } ?
    |ORDER BY user_account_association.position ASC
    """.trimMargin(), mapper, 2) {
      bindString(0, accountQid)
      bindString(1, accountRegistrationUuid)
    }

    override fun toString(): String = "UserAccountAssociation_1_.sq:selectByAccountIdentifier"
  }
}
