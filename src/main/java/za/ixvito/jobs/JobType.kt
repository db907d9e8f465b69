package za.ixvito.jobs

/**
 * What a queued job asks of the server. The name is stored in job_4_.type and sent as
 * PendingJobInfo.request_type. Mutations change data on the server; the runner sends them first.
 */
enum class JobType(val isMutation: Boolean = false) {
    ACCOUNT_GET,
    APP_UPDATE_GET,
    ATTRIBUTE_GET,
    CLIENT_GET,
    GROUP_GET,
    PROSPECT_GET,
    REGISTRATION_INPUT_GET,
    SESSION_GET,
    STOCK_GET,
    STOCK_UNIT_STATUS_GET,
    TASK_GET,
    TRANSACTION_GET,
    UNIT_CONDITION_OPTIONS_GET,
    USER_GET,
    ACTIVATOR_PING_POST,
    PENDING_JOB_POST,
    NOTE_PUT(true),
    PAYMENT_PUT(true),
    PROSPECT_PUT(true),
    REGISTRATION_PUT(true),
    ;

    companion object {
        fun parse(s: String): JobType = valueOf(s.uppercase())
    }
}
