package za.cyvevan

/**
 * The times at which each cached list was last fetched, in wall-clock and elapsed-realtime
 * milliseconds; -1 where unknown.
 */
data class TimeCache(
    val agentListCacheTime: Long = -1,
    val agentListCacheTimeElapsed: Long = -1,
    val appUpdateCheckTime: Long = -1,
    val appUpdateCheckTimeElapsed: Long = -1,
    val balanceCacheTime: Long = -1,
    val clientAttributeCacheTime: Long = -1,
    val clientAttributeCacheTimeElapsed: Long = -1,
    val clientListCacheTime: Long = -1,
    val clientListCacheTimeElapsed: Long = -1,
    val diskSpaceCheckTime: Long = -1,
    val diskSpaceCheckTimeElapsed: Long = -1,
    val groupListCacheTime: Long = -1,
    val groupListCacheTimeElapsed: Long = -1,
    val pendingReportCacheTimeElapsed: Long = -1,
    val prospectListCacheTime: Long = -1,
    val prospectListCacheTimeElapsed: Long = -1,
    val registrationInputListCacheTime: Long = -1,
    val registrationInputListCacheTimeElapsed: Long = -1,
    val sessionCacheTime: Long = -1,
    val sessionCacheTimeElapsed: Long = -1,
    val stockListCacheTime: Long = -1,
    val stockListCacheTimeElapsed: Long = -1,
    val taskListCacheTime: Long = -1,
    val taskListCacheTimeElapsed: Long = -1,
    val transactionCacheTime: Long = -1,
    val transactionsCacheTimeElapsed: Long = -1,
    val unitConditionOptionsCacheTime: Long = -1,
    val unitConditionOptionsCacheTimeElapsed: Long = -1,
)
