/*
 * One prospect-list row: nullable timestamps as Long, mostly nullable text, and three non-null
 * Boolean flags, among them resubmit parent and child markers.
 */
package za

data class SelectForProspectList(
    val confirmationCreatedWhen: Long?,
    val embedded: String?,
    val formCompletedWhen: Long?,
    val links: String?,
    val isResubmitChild: Boolean,
    val isResubmitParent: Boolean,
    val prospectName: String?,
    val prospectPhone: String?,
    val productNameList: String?,
    val qid: String?,
    val qualifyingAction: String?,
    val status: String?,
    val submittedWhen: Long?,
    val uuid: String?,
    val isAsyncJobPresent: Boolean,
)
