/*
 * Runs a date entry screen, or a date-and-time one, for one form field. It reads the field's
 * stored value, lets the user pick a date and then an optional time through two dialogs, writes
 * the formatted result back into the shared form context, and moves on to the next screen for the
 * creation context. The chosen value lives in dateTime. The date listener sets it, the time
 * listener refines it, and setDateDisplay redraws the button after each change. setupUi builds the
 * toolbar, title and buttons, then clicks the display button so the date dialog opens straight
 * away.
 */
package za.ui.fragment.input

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.privorix.agent.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import util.buildVersionIsAtLeast
import za.brilera.FormDriver
import za.renlenix.ComplexExceptionReporter
import za.miratra.orZero
import za.miratra.getHourMinutePair
import za.cyvevan.FormCollectionContext
import za.cyvevan.Iso8601Value
import za.cyvevan.presentation.Task
import za.cyvevan.registration.fields.DateField
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SelectFromListField
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.fragment.form_confirm.TaskConfirmation
import za.ui.fragment.sync.ToolbarTitleMaker

/**
 * The field being edited is picked by the KEY_FIELD_INDEX argument. The dialogs are built by the
 * injected maker functions, which receive the listener and the starting values: year, 0-based
 * month and day, or hour and minute.
 */
class DateInput constructor(override val arguments: Bundle,
                            private val context: Context,
                            override val creationContext: FragmentCreationContext?,
                            private val complexExceptionReporter: ComplexExceptionReporter,
                            private val dateDisplayButton: Button,
                            datePickerDialogMaker: (DatePickerDialog.OnDateSetListener, Int, Int, Int) -> DatePickerDialog,
                            override val formCollectionContext: FormCollectionContext,
                            private val formDriver: FormDriver,
                            private val fragmentMaker: FragmentMaker,
                            private val isTimeNeeded: Boolean,
                            override val navigator: Navigator?,
                            private val okButton: Button,
                            private val skipButton: Button,
                            timePickerDialogMaker: (TimePickerDialog.OnTimeSetListener, Int, Int) -> TimePickerDialog,
                            private val titleText: TextView,
                            override val toolbarBuilder: ToolbarBuilder?) : BaseDelegate.Impl(arguments,
                                                                                              formCollectionContext,
                                                                                              creationContext,
                                                                                              toolbarBuilder,
                                                                                              {},
                                                                                              {}),
                                                                            PostUnitSelectionBackHandler by PostUnitSelectionBackHandler.Impl(
                                                                                    creationContext,
                                                                                    formCollectionContext,
                                                                                    navigator),
                                                                            ToolbarTitleMaker {

    // Both dialogs are assigned in init before either can be shown. The date listener refers to
    // timePickerDialog, so both must exist before the user can pick anything.
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var timePickerDialog: TimePickerDialog

    // Runs at construction. A stored value that fails to parse gives a null dateTime, so the
    // display falls back to the raw stored value.
    private var dateTime: DateTime? = formField?.delegatedValue?.let {
        // DateFormat.parse stops at the end of the pattern, so a stored date-time read with the
        // date-only pattern gives midnight of that day. A date-only value read with the date-time
        // pattern throws and ends up as null.
        val date = try {
            SimpleDateFormat(formatString,
                             Locale.US).parse(it)
        } catch (e: ParseException) {
            complexExceptionReporter.report(e)
            null
        }
        date?.let { DateTime(it) }
    }

    init {
        // Both dialogs start at the current local date and time, not at the stored value.
        val now = DateTime()
        datePickerDialog = datePickerDialogMaker.invoke(DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            // The time of day is taken from the first date field in the form, if it has one
            val dateTimeValueString = formCollectionContext.fieldList.firstOrNull { it is DateField }?.value
            val hourMinutePair = dateTimeValueString?.let { dateTimeValueString.getHourMinutePair() }

            // DatePickerDialog months are 0-based and Joda months are 1-based, so a picker value
            // of 2 becomes month 3.
            val localDateTime = LocalDateTime(year,
                                              monthOfYear + 1,
                                              dayOfMonth,
                                              hourMinutePair?.first.orZero(),
                                              hourMinutePair?.second.orZero())
            // toDate reads the local fields in the default time zone.
            dateTime = DateTime(localDateTime.toDate())
            setDateDisplay()
            // When a time is needed, OK stays disabled until the time dialog reports back.
            if (isTimeNeeded) {
                datePickerDialog.dismiss()
                timePickerDialog.show()
            } else {
                okButton.isEnabled = true
            }
        },
                                                                now.year,
                                                                now.monthOfYear - 1,
                                                                now.dayOfMonth)

        timePickerDialog = timePickerDialogMaker.invoke(TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            val date = dateTime!!.withHourOfDay(hourOfDay).withMinuteOfHour(minute).toDate()
            dateTime = DateTime(date)
            setDateDisplay()
            okButton.isEnabled = true
        },
                                                                                           now.hourOfDay,
                                                                                           now.minuteOfHour)
    }

    // A missing argument gives index -1, and getOrNull then returns null, so formField is null.
    val formField: FormField?
        get() = formCollectionContext.fieldList.getOrNull(arguments.getInt("KEY_FIELD_INDEX", -1))

    // One pattern serves parsing, display and the stored string, so the value written by OK parses
    // back with the same pattern.
    private val formatString: String
        get() = if (isTimeNeeded) {
            FORMAT_STRING_DATE_TIME
        } else {
            FORMAT_STRING_DATE_ONLY
        }

    fun setupUi() {
        setToolbar()
        setTitle()
        setDateDisplay()
        setSkipButton()
        setOkButton()
        // Both calls fire the listener that setDateDisplay installs, so setDateDisplay must run
        // before this step.
        if (buildVersionIsAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            dateDisplayButton.callOnClick()
        } else {
            dateDisplayButton.performClick()
        }
    }

    fun setToolbar() {
        toolbarBuilder?.clearMenu()
                ?.withBackButton()
                ?.title(when (creationContext) {
                            FragmentCreationContext.TASK, FragmentCreationContext.TASK_CONFIRM -> context.getString(
                                    R.string.new_task)
                            FragmentCreationContext.TASK_EDIT                                  -> context.getString(
                                    R.string.edit_task,
                                    formCollectionContext.taskNumber)
                            else                                                               -> context.getString(
                                    getTitle(creationContext, formCollectionContext))
                        })
    }

    fun setTitle() {
        titleText.text = formField?.getDelegatedName(context)
    }

    // This runs after every pick, so it sets the id, background and click listener again each
    // time.
    fun setDateDisplay() {
        dateDisplayButton.apply {
            id = R.id.date_display_button
            // A chosen value is shown through Iso8601Value with the active pattern. Without one,
            // the raw stored string is shown as it is.
            text = dateTime?.toDate()?.let {
                Iso8601Value(it.time).getLocalizedDateTime(formatString)
            } ?: formField?.delegatedValue
            setBackgroundColor(Color.WHITE)
            setOnClickListener {
                datePickerDialog.show()
            }
            isFocusable = false
        }
    }

    fun setSkipButton() {
        if (showSkipButton(formField)) {
            skipButton.apply {
                setText(R.string.button_skip)
                isEnabled = true
                visibility = View.VISIBLE
                setOnClickListener {
                    // The skipped copy of the field is stored before moving on, so the next screen
                    // sees the skip.
                    formCollectionContext.updateField(formField?.skip())
                    proceedWithDateTime()
                }
            }
        } else {
            skipButton.visibility = View.GONE
        }
    }

    fun setOkButton() {
        okButton.apply {
            id = R.id.date_input_next_button
            setText(if (isProspectConfirm) R.string.button_ok else R.string.next)
            visibility = View.VISIBLE
            // OK starts enabled only when the stored field already counts as fulfilled. Otherwise
            // a pick in the dialogs enables it.
            isEnabled = formField?.isFulfilled(formDriver.persistence.mapper.gson) == true
            setOnClickListener {
                // If nothing was picked, the field is stored unchanged. Otherwise it gets the
                // chosen value, formatted with Locale.US so the digits match the parse pattern.
                formCollectionContext.updateField(dateTime?.let {
                    formField?.withTransientValue(SimpleDateFormat(
                            formatString,
                            Locale.US).format(it.toDate()))
                } ?: formField)
                proceedWithDateTime()
            }
        }
    }

    // Both dialogs are closed whenever the screen pauses, so neither stays open.
    override fun onPause() {
        datePickerDialog.dismiss()
        timePickerDialog.dismiss()
    }

    // The field is read again from the list and stored before routing. The route then depends only
    // on creationContext.
    fun proceedWithDateTime() {
        formCollectionContext.updateField(formField)
        when (creationContext) {
            FragmentCreationContext.TASK                                              -> showTaskPriorityScreen()
            // The due date is refreshed from the field before the confirmation screen is shown.
            FragmentCreationContext.TASK_CONFIRM, FragmentCreationContext.TASK_EDIT -> {
                setTaskDueDate()
                navigator?.showScreens(true, fragmentMaker.formConfirmation(creationContext))
            }
            FragmentCreationContext.EDIT_CLIENT_FIELD                                 -> {
                navigator?.showScreens(true,
                                       fragmentMaker.clientEdit(formCollectionContext.clientQid,
                                                                formCollectionContext.clientLink))
            }
            FragmentCreationContext.PROSPECT, FragmentCreationContext.PROSPECT_CONFIRM ->
                formDriver.showNextProspectScreen(formCollectionContext)
            else                                                                      ->
                formDriver.showNextRegistrationScreen(formCollectionContext)
        }
    }

    // The priority field is found by name. If it is missing, it is appended, and the list screen
    // opens at its index.
    fun showTaskPriorityScreen() {
        setTaskDueDate()
        var taskPriorityPosition = -1
        for ((i, field) in formCollectionContext.fieldList.withIndex()) {
            if (field.name == TaskConfirmation.PRIORITY) {
                taskPriorityPosition = i
                break
            }
        }
        // For example, with four fields and none named PRIORITY, the new field lands at index 4,
        // which is size - 1 after the append.
        if (taskPriorityPosition == -1) {
            formCollectionContext.apply {
                fieldList =
                        fieldList +
                        SelectFromListField(choices = Task.Priority.allChoices(context),
                                            name = TaskConfirmation.PRIORITY,
                                            title = context.getString(R.string.select_priority),
                                            type = FormType.SELECT_FROM_LIST
                        )
            }
        }
        navigator?.showScreen(fragmentMaker.list(FragmentCreationContext.TASK,
                                                  if (taskPriorityPosition != -1) taskPriorityPosition else formCollectionContext.fieldList.size - 1))

    }

    // The due date is parsed from the field's stored value, not from dateTime. So it reflects what
    // was last written to the field. A missing field or value gives null, and so does a parse
    // failure, which is also reported.
    fun setTaskDueDate() {
        formCollectionContext.taskDueDate = try {
            formField?.delegatedValue
                    ?.let { SimpleDateFormat(formatString, Locale.US).parse(it) }
                    ?.time
                    ?.let { Iso8601Value(it) }
        } catch (e: ParseException) {
            complexExceptionReporter.report(e)
            null
        }
    }

    companion object {

        private const val FORMAT_STRING_DATE_ONLY = "yyyy-MM-dd"

        /**
         * The full pattern uses a 24-hour clock (HH) and has no seconds or zone, so precision
         * stops at the minute.
         */
        private const val FORMAT_STRING_DATE_TIME = "$FORMAT_STRING_DATE_ONLY HH:mm"
    }
}
