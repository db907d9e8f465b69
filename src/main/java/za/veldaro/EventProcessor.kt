/*
 * Collects analytics data for user properties and screen or list interactions. Each method builds
 * a property map keyed by readable labels and skips null or empty inputs. The tracker getter
 * returns null regardless of the constructor argument. Several event methods have empty bodies.
 */
package za.veldaro

import java.util.UUID

import timber.log.Timber

import za.cyvevan.registration.fields.FormField

class EventProcessor(
    tracker: Tracker?
) {

    val tracker: Tracker? get() = null

    fun userProperty(
        qid: String?,
        username: String?,
        organizationQid: String?,
        organizationName: String?,
        organizationType: String?,
        url: String
    ) {
        val values = mutableMapOf<String, Any>()

        qid?.let { values["User Qid"] = it }
        username?.let { values["Username"] = it }
        organizationQid?.let { values["Organization Qid"] = it }
        organizationName?.let { values["Organization Name"] = it }
        organizationType?.let { values["Organization Type"] = it }

        // Environment and version are set on every call, while the other user fields appear only
        // when they are non-null.
        values["Environment"] = url
        values["Activator Version"] = "3.01.02.001.004"

    }

    fun eventProperty(carrier: String?) {
        val values = mutableMapOf<String, Any>()

        carrier?.let { values["Carrier"] = it }

    }


    fun accountView(qid: String) {

    }

    fun prospectView(qid: String) {

    }

    fun touchAccountListItem(identifier: String?) {
        if (identifier == null) return
        val values = mutableMapOf<String, Any>()
        // A UUID parse failure is logged and becomes null; it never propagates to the caller.
        val uuid = try {
            UUID.fromString(identifier)
        } catch (e: Exception) {
            null.also { Timber.d("Failed to parse UUID from identifier: $identifier, error: ${e.message}") }
        }

        // An identifier that parses as a UUID, such as "123e4567-e89b-12d3-a456-426614174000", is
        // stored under "Uuid". Any other string is stored under "Qid". Either way, the raw
        // identifier string is the value.
        uuid?.let { values["Uuid"] = identifier } ?: let { values["Qid"] = identifier }

    }

    fun touchProspectListItem(qid: String?) {
        val values = mutableMapOf<String, Any>()

        qid?.let { values["Qid"] = it }

    }

    fun touchClientListItem(qid: String?, uuid: String?) {
        val values = mutableMapOf<String, Any>()
        // Both keys can be present together, and empty strings are dropped, just like nulls.
        qid?.takeIf { it.isNotEmpty() }?.let { values["Qid"] = it }
        uuid?.takeIf { it.isNotEmpty() }?.let { values["Uuid"] = it }

    }

    fun touchAccountNoteListItem(qid: String?) {
        val values = mutableMapOf<String, Any>()

        qid?.let { values["Qid"] = it }
    }

    fun touchStockListItem(qid: String?) {
        val values = mutableMapOf<String, Any>()

        qid?.let { values["Qid"] = it }
    }

    fun touchTransactionListItem(uuid: String?, secondUuid: String?, qid: String?) {
        val values = mutableMapOf<String, Any>()

        // Only the first non-empty value is kept, in the order qid, uuid, secondUuid. Because of
        // that order, secondUuid fills "Uuid" only when the first uuid is null or empty.
        when {
            !qid.isNullOrEmpty() -> values["Qid"] = qid
            !uuid.isNullOrEmpty() -> values["Uuid"] = uuid
            !secondUuid.isNullOrEmpty() -> values["Uuid"] = secondUuid
        }
    }

    fun searchFilterExpanded() {

    }

    fun offlineTimeObtained(source: String, fetchTs: Long, cacheTs: Long) {

    }

    fun deepLink(link: String?, status: String?) {
    }

    fun accountNotes(qid: String) {

    }

    fun dialogShown(supportCode: String) {

    }

    fun phoneNumberFlashable(field: FormField, selected: Boolean = false) {
    }

    fun elapsedTimestamp(eventName: String, elapsedMs: Long) {
    }

    companion object
}
