/*
 * Maintains registration_input_group_association_1_, which links a group url to a registration
 * input qid. save upserts one link. The three deletes remove all links, the links for given input
 * qids, or the links whose url belongs to given group_1_ qids. Every write notifies listeners on
 * this table, so selectAllInputQid re-runs afterward.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class RegistrationInputGroupAssociation_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * There is no DISTINCT, so a qid appears once for each row that holds it.
   */
  public fun selectAllInputQid(): Query<String> = Query(470_942_476,
      arrayOf("registration_input_group_association_1_"), driver,
      "RegistrationInputGroupAssociation_1_.sq", "selectAllInputQid",
      """SELECT registrationInputQid FROM registration_input_group_association_1_""") { cursor ->
    cursor.getString(0)!!
  }

  public fun clearInputQidIn(registrationInputQid: Collection<String>) {
    // createArguments builds one placeholder per element, so three qids give IN (?, ?, ?), and
    // indexes 0 to 2 are bound in iteration order.
    val registrationInputQidIndexes = createArguments(count = registrationInputQid.size)
    // The identifier is null because the SQL text changes with the collection size, so the
    // statement is not cached under one id.
    driver.execute(null, """
        |DELETE FROM registration_input_group_association_1_
        |WHERE registrationInputQid IN $registrationInputQidIndexes
        """.trimMargin(), registrationInputQid.size) {
          registrationInputQid.forEachIndexed { index, registrationInputQid ->
            bindString(index, registrationInputQid)
          }
        }
    notifyQueries(985_654_553) { emit ->
      emit("registration_input_group_association_1_")
    }
  }

  public fun save(groupUrl: String, registrationInputQid: String) {
    driver.execute(-102_087_272, """
        |REPLACE INTO registration_input_group_association_1_(groupUrl, registrationInputQid)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, groupUrl)
          bindString(1, registrationInputQid)
        }
    notifyQueries(-102_087_272) { emit ->
      emit("registration_input_group_association_1_")
    }
  }

  public fun clearGroupQidsIn(groupQids: Collection<String>) {
    val groupQidsIndexes = createArguments(count = groupQids.size)
    driver.execute(null, """
        |DELETE FROM registration_input_group_association_1_
        |WHERE groupUrl IN (SELECT url FROM group_1_ WHERE qid IN $groupQidsIndexes)
        """.trimMargin(), groupQids.size) {
          groupQids.forEachIndexed { index, qid ->
            bindString(index, qid)
          }
        }
    notifyQueries(1_555_847_833) { emit ->
      emit("registration_input_group_association_1_")
    }
  }

  public fun clear() {
    driver.execute(1_115_796_882, """DELETE FROM registration_input_group_association_1_""", 0)
    notifyQueries(1_115_796_882) { emit ->
      emit("registration_input_group_association_1_")
    }
  }
}
