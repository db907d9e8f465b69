/*
 * Immutable value holding the old and new account qids, numbers and last numbers plus metadata;
 * only qid is non-null.
 */
package za

data class Upgrade_1_(
  val createdWhen: Long?,
  val embedded: String?,
  val newAccountLastNumber: String?,
  val newAccountNumber: String?,
  val newAccountQid: String?,
  val oldAccountLastNumber: String?,
  val oldAccountNumber: String?,
  val oldAccountQid: String?,
  val qid: String,
  val recorderUserStub: String?,
  val action: String?,
  val type: String?,
)
