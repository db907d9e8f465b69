/*
 * Holds one row of the user_4_ table as a value object whose property order and nullability match
 * the columns that User_4_Queries reads and binds.
 */
package za

data class User_4_(
  val qid: String,
  val organizationQid: String,
  val firstName: String,
  val keycodeReservationWindow: Long?,
  val lastName: String,
  val mobileSettings: String,
  val userLinks: String,
  val cashCollectionLimit: Double?,
  val cashInstallmentMinimumDays: Long?,
  val stockHoldingLimit: Long?,
  val email: String?,
  val emailAddress: String?,
  val emailVerified: Boolean?,
  val phoneNumber: String?,
  val userName: String?,
  val suppressAppUpdate: Boolean?,
)
