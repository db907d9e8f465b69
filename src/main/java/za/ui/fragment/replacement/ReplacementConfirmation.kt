package za.ui.fragment.replacement

import android.app.Activity
import android.content.Context
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import org.joda.time.DateTime

import za.LocationReader
import za.RequestMaker
import za.cyvevan.FormCollectionContext
import za.cyvevan.Replacement
import za.cyvevan.Session
import za.cyvevan.SyncProtocol
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.NumberUnitData
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.TextField
import za.dalvetec.cable.UnitIdentificationResult
import za.renlenix.ComplexExceptionReporter
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.FormFieldAdapter
import za.zalneren.Persistence

/**
 * The replacement as it will be sent: old and new unit, the old unit's condition and the note
 * (both can be changed from here). Confirmed, the server records it and the new unit (and the old
 * one, when the server resets it) is activated.
 */
class ReplacementConfirmation(
    private val accountNumber: String?,
    private val accountQid: String?,
    private val accountUuid: String?,
    private val activity: Activity,
    private val adapterFactory: (List<FormField>, (FormField) -> Unit) -> FormFieldAdapter,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val confirmButton: Button,
    private val context: Context,
    private val formCollectionContext: FormCollectionContext?,
    private val fragmentMaker: FragmentMaker,
    private val includeStock: Boolean?,
    private val locationReader: LocationReader,
    private val loggedInUserQid: String?,
    private val navigator: Navigator?,
    private val newUnitIdentification: UnitIdentificationResult,
    private val persistence: Persistence,
    private val productImageUrl: String?,
    private val productName: String?,
    private val productQid: String?,
    private val recyclerView: RecyclerView,
    private val requestMaker: RequestMaker,
    private val session: Session,
    private val syncProtocols: List<SyncProtocol>?,
    private val titleTextView: TextView,
    private val toolbarBuilder: ToolbarBuilder?,
    private val unitQid: String,
) : DisposableHolder by DisposableHolder.Impl() {

    enum class FormFieldName {
        OLD_UNIT_NUMBER, NEW_UNIT_NUMBER, UNIT_CONDITION_OPTION, NOTE, UNKNOWN;

        companion object {
            fun parse(name: String) = entries.firstOrNull { it.name == name } ?: UNKNOWN
        }
    }

    fun onResume() {
        toolbarBuilder?.clearMenu()?.withBackButton()?.title(R.string.fragment_replace_title)
        titleTextView.setText(R.string.confirm_replacement)
        val oldUnit = persistence.getUnit(unitQid = unitQid).firstOrNull()
        val fields = listOfNotNull(
            field(FormFieldName.OLD_UNIT_NUMBER, R.string.old_unit_number, oldUnit?.defaultAccountNumber ?: accountNumber),
            field(FormFieldName.NEW_UNIT_NUMBER, R.string.new_unit_number, newUnitIdentification.unit.defaultAccountNumber),
            field(FormFieldName.UNIT_CONDITION_OPTION, R.string.old_unit_condition,
                formCollectionContext?.unitConditionOptionQid?.let { persistence.getUnitConditionOption(it)?.getDisplayName(context) }),
            formCollectionContext?.unitConditionNote?.let { field(FormFieldName.NOTE, R.string.note, it) },
        )
        recyclerView.adapter = adapterFactory(fields, ::edit)
        confirmButton.isEnabled = true
        confirmButton.setOnClickListener { confirm() }
    }

    fun onPause() = clear()

    private fun field(name: FormFieldName, displayName: Int, value: String?) =
        TextField(type = FormType.DISPLAY_ONLY, name = name.name, displayName = context.getString(displayName), value = value)

    private fun edit(field: FormField) {
        val arguments = { creationContext: FragmentCreationContext ->
            fragmentMaker.unitConditionOptionList(
                accountNumber, accountQid, accountUuid, creationContext, includeStock, newUnitIdentification,
                productImageUrl, productName, productQid, null, syncProtocols, null, unitQid,
            )
        }
        when (FormFieldName.parse(field.name.orEmpty())) {
            FormFieldName.UNIT_CONDITION_OPTION -> navigator?.showScreen(arguments(FragmentCreationContext.REPLACEMENT_CONFIRM))
            FormFieldName.NOTE -> navigator?.showScreen(
                fragmentMaker.noteEntry(
                    accountNumber, accountQid, accountUuid, FragmentCreationContext.REPLACEMENT_CONFIRM, includeStock,
                    productImageUrl, productName, productQid, newUnitIdentification, null, syncProtocols, null, null, unitQid,
                )
            )
            else -> {}
        }
    }

    private fun confirm() {
        confirmButton.isEnabled = false
        navigator?.showLoadingScreen()
        val body = mapOf(
            "account_qid" to accountQid,
            "old_unit_qid" to unitQid,
            "new_unit_qid" to newUnitIdentification.unit.qid,
            "new_unit_data" to newUnitIdentification.unitData,
            "unit_condition_option_qid" to formCollectionContext?.unitConditionOptionQid,
            "note" to formCollectionContext?.unitConditionNote,
            "recorder_qid" to loggedInUserQid,
            "effective_when" to DateTime.now().toString(),
        )
        disposables.add(
            requestMaker.post<Replacement>("replacements", body, Replacement::class.java)
                .doOnSuccess { replacement ->
                    replacement.embedded?.oldUnit?.let { persistence.saveUnit(it, null, null) }
                    replacement.embedded?.activation?.embedded?.account?.let { persistence.saveAccount(it) }
                    persistence.removeStock(listOf(newUnitIdentification.unit))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ replacement ->
                    navigator?.hideLoadingScreen()
                    formCollectionContext?.clear()
                    activate(replacement)
                }, {
                    navigator?.hideLoadingScreen()
                    confirmButton.isEnabled = true
                    complexExceptionReporter.errorDialog(activity, it)
                })
        )
    }

    /** The new unit's activation, then the old unit's when the server reset it; at the end, the account. */
    private fun activate(replacement: Replacement) {
        val account = replacement.embedded?.activation?.embedded?.account
        val activations = listOfNotNull(replacement.embedded?.activation, replacement.embedded?.oldUnitActivation)
            .filter { it.transferState != Activation.TransferState.CONFIRMED && it.embedded?.unit != null }
        val units = activations.map { activation ->
            val unit = activation.embedded?.unit!!
            if (unit.qid == newUnitIdentification.unit.qid) newUnitIdentification.copy(account = account, unit = unit)
            else UnitIdentificationResult(account, unit, NumberUnitData(unit.defaultAccountNumber.orEmpty()))
        }
        if (activations.isEmpty()) navigator?.showScreens(true, fragmentMaker.accountDetails(accountQid, accountUuid, alwaysFetch = true))
        else navigator?.showScreen(
            fragmentMaker.activationApplication(ArrayList(activations), 0, context = FragmentCreationContext.REPLACEMENT_CONFIRM, unitInfoList = ArrayList(units))
        )
    }
}
