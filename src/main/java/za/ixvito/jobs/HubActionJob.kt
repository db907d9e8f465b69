package za.ixvito.jobs

import za.cyvevan.registration.fields.UserStub

/**
 * One queued job as read from job_4_. json is the request body (or, for reads, the parameters);
 * groupRequest joins the job to the account, client or prospect it concerns.
 */
class HubActionJob(
    val errorCount: Long,
    val errorElapsedTime: Long,
    val groupRequest: String?,
    val id: Long,
    val isMutation: Boolean,
    val priority: Int,
    val json: String,
    type: JobType,
    val userStub: UserStub?,
    val isRunning: Boolean,
    val deduplicationKey: String?,
) {
    val jobType: JobType = type
}
