/*
 * Result row of two nullable, private columns: account qid and registration uuid.
 */
package za

data class SelectAllAccountQidSecondaryOwner(
      private val accountQid: String?,
  private val accountRegistrationUuid: String?,
)
