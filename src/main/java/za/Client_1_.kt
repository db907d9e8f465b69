/*
 * Client data row in which every field, text or Long, may be null.
 */
package za

data class Client_1_ (
  public val body: kotlin.String?,
  private val name: kotlin.String?,
  private val primaryPhone: kotlin.String?,
  private val qid: kotlin.String?,
  private val registrationUuid: kotlin.String?,
  public val uploadToS3BugFixed: kotlin.Long?
)
