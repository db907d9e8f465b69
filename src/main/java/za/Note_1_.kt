package za

/**
 * One note row, as the note queries return it.
 */
data class Note_1_(
    val accountQid: String?,
    val accountRegistrationUuid: String?,
    val body: String,
    val recordedWhen: Long,
    val lastNoteUpdate: String?,
    val qid: String?,
    val recorderStub: String,
    val uuid: String?
)
