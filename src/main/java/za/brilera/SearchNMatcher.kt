package za.brilera

import android.content.Context
import io.reactivex.rxjava3.core.Completable
import za.PhoneFormatter
import za.RequestMaker
import za.cyvevan.Client
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.FormType
import za.ui.FragmentCreationContext
import za.zalneren.Persistence

/**
 * The duplicate-client check of a new client's form: clients of the portfolio whose values of the
 * searchable fields equal those entered, and the form's association with the one the agent picks.
 */
interface SearchNMatcher {

    /** Clients holding every entered searchable value under the same attribute. */
    fun search(): List<Client>

    /** Ties the form to [c] and takes its values into the form; null goes on with a new client. */
    fun associate(c: Client?): Completable

    class Impl(
        private val requestMaker: RequestMaker,
        private val context: Context,
        private val creationContext: FragmentCreationContext?,
        private val formCollectionContext: FormCollectionContext?,
        private val persistence: Persistence,
    ) : SearchNMatcher {

        override fun search(): List<Client> {
            val entered = formCollectionContext?.currentSearchAndMatchFieldList.orEmpty()
                .filter { it.attributeQid != null && !it.delegatedValue.isNullOrEmpty() }
            if (entered.isEmpty()) return emptyList()
            return persistence.portfolioClientList
                .mapNotNull { persistence.getClientByIdentifier(it.clientQid, it.registrationUuid) }
                .filter { client ->
                    entered.all { field -> valueOf(client, field.type, field.attributeQid).equals(if (field.type?.isPhone == true) field.delegatedValue?.let(phones::fromHubToE164) else field.delegatedValue, ignoreCase = true) }
                }
        }

        private val phones = PhoneFormatter(context, null)

        /** The client's name and phone are its own members; its other values are attributes. */
        private fun valueOf(c: Client, type: FormType?, attributeQid: String?) = when (type) {
            FormType.CUSTOMER_NAME -> c.name
            FormType.CUSTOMER_PHONE -> c.primaryPhone
            else -> c.attributeByQid(attributeQid)?.value
        }

        override fun associate(c: Client?): Completable = Completable.fromAction {
            val form = formCollectionContext ?: return@fromAction
            form.clientQid = c?.qid
            form.clientName = c?.name
            form.clientLink = c?.links?.self?.href
            if (c == null) return@fromAction
            form.fieldList = form.fieldList.map { field ->
                val clientValue = field.attributeQid?.let { c.attributeByQid(it)?.value }
                if (clientValue != null) field.withValue(clientValue).withClientValue(clientValue) else field
            }
        }
    }
}
