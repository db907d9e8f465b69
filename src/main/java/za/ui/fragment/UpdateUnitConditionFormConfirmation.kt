package za.ui.fragment

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import za.RequestMaker
import za.cyvevan.FormCollectionContext
import za.cyvevan.Session
import za.cyvevan.UnitConditionUpdate
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.TextField
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.dialog.DialogBuilder
import za.ui.recycler.FormFieldAdapter
import za.zalneren.Persistence

/**
 * A stock unit's new condition and the note that goes with it, before they are sent. Either can
 * be given again; confirming sends them and returns to the unit, fetched again from the server.
 */
class UpdateUnitConditionFormConfirmation(
    private val activity: Activity,
    private val adapterMaker: (List<FormField>, (FormField) -> Unit) -> FormFieldAdapter,
    private val exceptionReporter: ComplexExceptionReporter,
    private val confirmButton: Button,
    private val context: Context,
    dialogBuilder: DialogBuilder,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    gson: Gson,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val recyclerView: RecyclerView,
    private val requestMaker: RequestMaker,
    private val session: Session,
    removeAnimator: (CharSequence) -> SpannableString,
    private val stockStatusQid: String,
    timeReader: OfflineTimeReader,
    private val titleText: TextView,
    private val toolbarBuilder: ToolbarBuilder,
    private val unitQid: String,
) : DisposableHolder by DisposableHolder.Impl() {

    enum class FormFieldName {
        UNIT_NUMBER, CONDITION, NOTE, UNKNOWN;

        companion object {
            fun parse(name: String) = entries.find { it.name == name } ?: UNKNOWN
        }
    }

    fun setupUi() {
        toolbarBuilder.clearMenu().withBackButton().title(R.string.stock_update_condition)
        titleText.setText(R.string.review_selection)
        recyclerView.layoutManager = LinearLayoutManager(context)
        confirmButton.setText(R.string.confirm_and_continue)
        confirmButton.setOnClickListener { send() }
    }

    fun onResume() {
        val unit = persistence.getUnit(unitQid = unitQid).firstOrNull()
        val option = formCollectionContext.unitConditionOptionQid?.let(persistence::getUnitConditionOption)
        val fields = listOf(
            TextField(name = FormFieldName.UNIT_NUMBER.name, type = FormType.DISPLAY_ONLY,
                displayName = context.getString(R.string.unit_number), value = unit?.defaultAccountNumber),
            TextField(name = FormFieldName.CONDITION.name, type = FormType.DISPLAY_ONLY,
                displayName = context.getString(R.string.condition), value = option?.getDisplayName(context)),
            TextField(name = FormFieldName.NOTE.name, type = FormType.DISPLAY_ONLY, isOptional = true,
                displayName = context.getString(R.string.note), value = formCollectionContext.unitConditionNote),
        )
        recyclerView.adapter = adapterMaker(fields, ::answerAgain)
        confirmButton.isEnabled = option != null
    }

    fun onPause() {
        clear()
    }

    private fun answerAgain(field: FormField) {
        val context = FragmentCreationContext.UPDATE_CONDITION_CONFIRM
        navigator.showScreen(
            when (FormFieldName.parse(field.name ?: "")) {
                FormFieldName.NOTE -> fragmentMaker.noteEntry(context = context, stockStatusQid = stockStatusQid, unitQid = unitQid)
                else -> fragmentMaker.unitConditionOptionList(creationContext = context, stockStatusQid = stockStatusQid, unitQid = unitQid)
            }
        )
    }

    private fun send() {
        confirmButton.isEnabled = false
        navigator.showLoadingScreen()
        disposables.add(
            requestMaker.post<UnitConditionUpdate>(
                "units/$unitQid/condition_updates",
                mapOf("condition_option_qid" to formCollectionContext.unitConditionOptionQid, "note" to formCollectionContext.unitConditionNote),
                UnitConditionUpdate::class.java
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    navigator.hideLoadingScreen()
                    formCollectionContext.clear()
                    navigator.showScreens(true, fragmentMaker.stockDetailsFragment(stockStatusQid, unitQid, alwaysFetch = true))
                }, {
                    navigator.hideLoadingScreen()
                    confirmButton.isEnabled = true
                    exceptionReporter.errorDialog(activity, it)
                })
        )
    }
}
