/*
 * Holds one immutable record of cache and check timings, keyed by an id, where most entries pair a
 * time with an elapsed value for the same list or check. Every timing is a nullable Long, so any
 * of them can be absent, and the data class derives equality, hashing, copy and text form from all
 * constructor fields.
 */
package za

/**
 * The private id and stock recipient timings cannot be read from outside the class, yet they still
 * count in equals, hashCode, toString and copy.
 */
data class Time_cache_1_(

    private val id: String,

    val agentListCacheTime: Long?,

    val agentListCacheTimeElapsed: Long?,

    val appUpdateCheckTime: Long?,

    val appUpdateCheckTimeElapsed: Long?,

    val balanceCacheTime: Long?,

    val clientAttributeCacheTime: Long?,

    val clientAttributeCacheTimeElapsed: Long?,

    val clientListCacheTime: Long?,

    val clientListCacheTimeElapsed: Long?,

    val diskSpaceCheckTime: Long?,

    val diskSpaceCheckTimeElapsed: Long?,

    val groupListCacheTime: Long?,

    val groupListCacheTimeElapsed: Long?,

    val pendingReportCacheTimeElapsed: Long?,

    val prospectListCacheTime: Long?,

    val prospectListCacheTimeElapsed: Long?,

    val registrationInputListCacheTime: Long?,

    val registrationInputListCacheTimeElapsed: Long?,

    val sessionCacheTime: Long?,

    val sessionCacheTimeElapsed: Long?,

    val stockListCacheTime: Long?,

    val stockListCacheTimeElapsed: Long?,

    private val stockRecipientListCacheTime: Long?,

    private val stockRecipientListCacheTimeElapsed: Long?,

    val taskListCacheTime: Long?,

    val taskListCacheTimeElapsed: Long?,

    val transactionCacheTime: Long?,

    val transactionsCacheTimeElapsed: Long?,

    val unitConditionOptionsCacheTime: Long?,

    val unitConditionOptionsCacheTimeElapsed: Long?


)
