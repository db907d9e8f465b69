/*
 * Pairs a job type with its request body string for JSON mapping.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName
import za.ixvito.jobs.JobType

class PendingJobInfo(
        @SerializedName("request_type") val jobType: JobType,
        @SerializedName("request_body") val body: String)
