package za.ui.fragment.portfolio

import io.reactivex.rxjava3.functions.Predicate

import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType

/**
 * Filter predicate.
 *
 * Records the job type of every emitted job and returns true once two
 * distinct job types have been seen, then starts over.
 */
internal class UniqueJobTypePredicate(
    private val seenJobs: MutableSet<JobType>
) : Predicate<Pair<HubActionJob, Pair<String, Long>?>> {
    override fun test(it: Pair<HubActionJob, Pair<String, Long>?>): Boolean {
        // A null jobType throws here.
        seenJobs.add(it.first.jobType!!)
        // The set never grows past two. For example, types A, A, B give false, false, true, and
        // the next job starts a new count.
        if (seenJobs.size == 2) {
            seenJobs.clear()
            return true
        }
        return false
    }
}
