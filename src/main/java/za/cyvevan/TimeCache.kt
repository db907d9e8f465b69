package za.cyvevan

/**
 * The times at which each cached list was last fetched, in wall-clock and elapsed-realtime
 * milliseconds; -1 where unknown.
 */
data class TimeCache(
    val agentListCacheTime: Long,
    val agentListCacheTimeElapsed: Long,
    val appUpdateCheckTime: Long,
    val appUpdateCheckTimeElapsed: Long,
    val balanceCacheTime: Long,
    val clientAttributeCacheTime: Long,
    val clientAttributeCacheTimeElapsed: Long,
    val clientListCacheTime: Long,
    val clientListCacheTimeElapsed: Long,
    val diskSpaceCheckTime: Long,
    val diskSpaceCheckTimeElapsed: Long,
    val groupListCacheTime: Long,
    val groupListCacheTimeElapsed: Long,
    val pendingReportCacheTimeElapsed: Long,
    val prospectListCacheTime: Long,
    val prospectListCacheTimeElapsed: Long,
    val registrationInputListCacheTime: Long,
    val registrationInputListCacheTimeElapsed: Long,
    val sessionCacheTime: Long,
    val sessionCacheTimeElapsed: Long,
    val stockListCacheTime: Long,
    val stockListCacheTimeElapsed: Long,
    val taskListCacheTime: Long,
    val taskListCacheTimeElapsed: Long,
    val transactionCacheTime: Long,
    val transactionsCacheTimeElapsed: Long,
    val unitConditionOptionsCacheTime: Long,
    val unitConditionOptionsCacheTimeElapsed: Long,
)
