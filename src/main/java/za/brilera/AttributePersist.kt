package za.brilera

import android.content.Context
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import za.RequestMaker
import za.cyvevan.Client
import za.cyvevan.attribute.Attribute
import za.cyvevan.attribute.AttributeValue
import za.cyvevan.registration.fields.FormField
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.zalneren.Persistence

/**
 * Reads the organisation's client attributes (the definitions client fields are built from) and
 * writes a client's attribute values to the server.
 */
class AttributePersist(
    context: Context,
    private val requestMaker: RequestMaker,
    private val persistence: Persistence,
) {
    /** The stored attributes, or none when they were never fetched. */
    fun fetchFromDatabase(): Single<List<Attribute>> = persistence.observe { clientAttributeList.orEmpty() }

    /** The attributes from the server, stored for the next read. */
    fun fetchOnline(): Single<List<Attribute>> =
        requestMaker.getAllPages<Attribute>("users/${persistence.loggedInUserQid}/client_attributes", Attribute::class.java)
            .doOnSuccess { persistence.saveClientAttributes(persistence.mapper.gson.toJson(it)) }

    /**
     * The attributes [scope] needs (a task's type and channel, a client's fields): the stored ones,
     * else fetched. Fails when there are none.
     */
    fun ensure(scope: String): Observable<List<Attribute>> =
        fetchFromDatabase()
            .flatMap { if (it.isEmpty()) fetchOnline() else Single.just(it) }
            .map { it.ifEmpty { throw ActivatorException(SupportCode.RESOURCE_NOT_FOUND, "No attributes for $scope") } }
            .subscribeOn(Schedulers.io())
            .toObservable()

    /**
     * Sends the fields' values as the client's attribute values, then stores and returns the client
     * the server answers with, so the client's screens show the change at once.
     */
    fun persist(clientQid: String, fields: List<FormField>): Single<Client> =
        requestMaker.patch<Client>(
            "clients/$clientQid",
            mapOf("attribute_values" to FormField.rebuildForRequest(fields, persistence.mapper.gson).orEmpty()
                .map { AttributeValue(it.attributeQid, it.name, value = it.value) }),
            Client::class.java,
        ).doOnSuccess { persistence.saveClient(it) }
}
