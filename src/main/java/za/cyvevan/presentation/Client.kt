/*
 * Holds client details, nested Account and Prospect holders, and turns the client's form fields
 * into rows for display. getPairedInfoList filters the field list and maps each remaining field by
 * its type to a photo row, a multi-line location row or a plain text row. Stored values are read
 * through the Gson instance of the Persistence mapper. primaryPhoto reads the same field list on
 * its own, picking out the PHOTO field that the row list leaves out.
 */
package za.cyvevan.presentation

import android.content.Context

import com.privorix.agent.R

import za.cyvevan.AccountBase
import za.cyvevan.AccountDynamicStateBase
import za.cyvevan.AccountState
import za.cyvevan.Iso8601Value
import za.cyvevan.registration.Prospect.Status as ProspectStatus
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.LocationField
import za.cyvevan.registration.fields.PhotoField
import za.zalneren.Persistence
import za.ui.MapsLauncher
import za.ui.card.PairedInfo
import za.ui.card.PairedMultiLineText
import za.ui.card.PairedPhoto
import za.ui.card.PairedText
import za.ui.recycler.FieldLocationViewHolder

/**
 * POJO with parameters pertaining to top level Client information and a list of [Account] objects
 */
class Client(
    val accountList: List<Account>?,
    val clientLink: String?,
    val clientName: String?,
    val clientPhone: String?,
    val clientQid: String?,
    val prospectList: List<Prospect>?,
    val fieldList: List<FormField>?,
    private val registrationUuid: String?
) {
    /**
     * Returns the first field of type PHOTO, or null when fieldList is null or holds no such
     * field; the cast relies on PHOTO fields being PhotoField instances.
     */
    val primaryPhoto: PhotoField?
        get() {
            return fieldList?.firstOrNull {
                it.type == FormType.PHOTO
            } as PhotoField?
        }

    fun getPairedInfoList(context: Context, persistence: Persistence): List<PairedInfo>? {
        // Drops PHOTO, CUSTOMER_PHONE and CUSTOMER_NAME fields before mapping, and keeps the order
        // of fieldList; the whole result is null when fieldList is null.
        return fieldList?.filter { formField ->
            formField.type.let { formFieldType ->
                formFieldType != FormType.PHOTO
                        && formFieldType != FormType.CUSTOMER_PHONE
                        && formFieldType != FormType.CUSTOMER_NAME
            }
        }?.map { formField ->
            when (formField.type) {
                // A generic photo row pairs the field's local image file with its displayable
                // value, which is passed on as the row's url.
                FormType.GENERIC_PHOTO -> {
                    val delegatedName = formField.getDelegatedName(context)
                    val secondLineValue =
                            formField.displayableValue(context, gson = persistence.mapper.gson)
                    PairedPhoto(
                        (formField as PhotoField).imageFile(context, persistence),
                        delegatedName,
                        url = secondLineValue
                    )
                }
                FormType.LOCATION -> {
                    val locationField = formField as LocationField
                    val location = locationField.getAsLocation(persistence.mapper.gson)
                    // Math.rint rounds half to even, so an accuracy of 12.5 gives 12 and 13.5
                    // gives 14; a null location or null accuracy leaves accuracyRounded null.
                    val accuracyRounded = location?.accuracyInMeters
                        ?.let { accuracy -> Math.rint(accuracy.toDouble()).toInt() }
                    // When there is no rounded accuracy, this stays null and orEmpty below turns
                    // the second line into an empty string.
                    val accuracyText = accuracyRounded?.let { accuracyInt ->
                        context.getString(
                            R.string.location_accuracy_within_abbreviated,
                            accuracyInt
                        )
                    }
                    // Tapping the row opens the maps launcher with the parsed latitude and
                    // longitude, both of which are null when getAsLocation returned no location.
                    PairedMultiLineText(
                        listOf(true, false),
                        { _ ->
                            MapsLauncher().fire(context, location?.latitude, location?.longitude)
                        },
                        formField.getDelegatedName(context),
                        listOf(
                            FieldLocationViewHolder.displayableValue(location)!!,
                            accuracyText.orEmpty()
                        )
                    )
                }
                else -> PairedText(
                    name = formField.getDelegatedName(context),
                    value = formField
                        .displayableValue(context, gson = persistence.mapper.gson),
                    forceLeftToRight = (formField.type?.isPhone == true
                            || formField.type == FormType.LOCATION)
                )

            }
        }
    }

    /**
     * Plain holder of a prospect's identifiers, status, timestamps and parent or child flags;
     * every field is nullable.
     */
    class Prospect(
        val qid: String?,
        val uuid: String?,
        val firstProductImage: String?,
        val status: ProspectStatus?,
        val dateSubmitted: Iso8601Value?,
        val isChild: Boolean?,
        val isParent: Boolean?,
        val confirmationWhen: Iso8601Value?,
    )

    /**
     * Constructor values go to AccountBase.Impl and AccountDynamicStateBase.Impl, which implement
     * those interfaces by delegation; number and lastNumber are kept only to build the presentable
     * number.
     */
    class Account(
        accountQid: String?,
        val firstProductImage: String?,
        private val hasBeenUnlocked: Boolean?,
        private val lastNumber: String?,
        private val number: Int?,
        paymentDue: Iso8601Value?,
        registrationDate: Iso8601Value?,
        registrationUuid: String?,
        state: AccountState,
    ) : AccountBase by AccountBase.Impl(accountQid, registrationDate, registrationUuid),
        AccountDynamicStateBase by AccountDynamicStateBase.Impl(
            paymentDue = paymentDue,
            state = state
        ) {
        /**
         * Formatting is shared with za.cyvevan.Account, so both show the same number.
         */
        fun getPresentableNumber(context: Context): String? =
            za.cyvevan.Account.getPresentableNumber(context, number, lastNumber)
    }
}
