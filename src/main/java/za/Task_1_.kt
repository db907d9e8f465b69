/*
 * Holds one task record as an immutable value in which every field may be null.
 */
package za

data class Task_1_(
    val accountNumber: String?,
    val accountQid: String?,
    val accountState: String?,
    val assignee: String?,
    val attributeValues: String?,
    val closedWhen: Long?,
    val dueWhen: Long?,
    val instruction: String?,
    val number: String?,
    val priority: String?,
    val qid: String?,
    val resolution: String?,
    val status: String?,
    val type: String?,
    private val uuid: String?,
    val lastUpdated: Long?
)
