/*
 * Hosts one date input step of a form, with an optional time part, by passing everything to a
 * DateInput delegate that owns the UI. On view creation it reads the creation context and the time
 * flag from the fragment arguments, builds a form driver, and builds lambdas that create date and
 * time pickers. The date lambda seeds the picker from the first DateField's unsaved value, then
 * its stored value, else the given date. The time lambda seeds from the stored value only. Pause
 * and back-press handling reach the delegate only after onViewCreated has run.
 */
package za.ui.fragment.input

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.privorix.agent.R
import extensions.orFalse
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.brilera.FormDriver
import za.renlenix.ComplexExceptionReporter
import za.miratra.getHourMinutePair
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.DateField
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment

class DateInputFragment : BaseFragment() {
    override val layoutResource: Int = R.layout.fragment_date

    private var delegate: DateInput? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        // On API 33 and up the typed getSerializable overload is used, and older versions cast
        // instead; missing arguments or a missing context throw at the !!.
        val creationContext = arguments?.let {
            if (buildVersionIsAtLeast(33)) {
                it.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
            } else {
                it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
            }
        }!!
        val collectionContext: FormCollectionContext = formCollectionContext!!
        // This local shadows the fragment property and falls back to an empty Bundle, so the
        // delegate never receives null.
        val arguments = arguments ?: Bundle()
        val errorReporter = ComplexExceptionReporter()
        val valueDisplayButton: Button = view.findViewById(R.id.button_value_display)

        // Opens the picker on the previously chosen date, preferring the unsaved value over the stored one.
        val dateFormatter = { listener: DatePickerDialog.OnDateSetListener, year: Int, month: Int, day: Int ->
            val field = collectionContext.fieldList.find { it is DateField }
            if (field != null && field.transientValue != null) {
                // Cutting at the last space drops a trailing time part, leaving the
                // "year-month-day" text that launchCalendarWithPreviouslySelectedDate parses.
                launchCalendarWithPreviouslySelectedDate(context, listener, field.transientValue!!.substringBeforeLast(" "))
            } else {
                val f = collectionContext.fieldList.find { it is DateField }
                if (f != null && f.value != null) {
                    launchCalendarWithPreviouslySelectedDate(context, listener, f.value!!.substringBeforeLast(" "))
                } else {
                    DatePickerDialog(context, R.style.DateDialogTheme, listener, year, month, day)
                }
            }
        }

        val formMaker = FragmentMaker()
        val formDriver = FormDriver.Impl(context, formMaker, navigator, RennezoAgentApp.persistence)
        val inputMaker = FragmentMaker()
        // getBoolean gives false for an absent key, so the !! fails only when the fragment has no
        // arguments at all.
        val isTimeNeeded = this.arguments?.getBoolean("KEY_IS_TIME_NEEDED")!!
        val inputNavigator = navigator
        val rangeEndButton: Button = view.findViewById(R.id.end_button)
        val rangeStartButton: Button = view.findViewById(R.id.start_button)

        val timeFormatter = { listener: TimePickerDialog.OnTimeSetListener, hour: Int, minute: Int ->
            val field = collectionContext.fieldList.find { it is DateField }
            val calendar = (field?.value?.getHourMinutePair())
            TimePickerDialog(context, R.style.DateDialogTheme, listener, calendar?.first ?: hour, calendar?.second ?: minute, false)
        }

        val titleTextView: TextView = view.findViewById(R.id.title_text_view)

        val input = DateInput(arguments, context, creationContext, errorReporter, valueDisplayButton, dateFormatter, collectionContext, formDriver, inputMaker, isTimeNeeded, inputNavigator, rangeEndButton, rangeStartButton, timeFormatter, titleTextView, toolbarBuilder)
        input.setupUi()
        // The delegate is kept so that onPause and handlesBackPress can forward to it.
        delegate = input
    }

    /**
     * The year is the text before the first '-', the month lies between the first and last '-',
     * and the day follows the last '-'. The month is reduced by one because DatePickerDialog
     * counts months from zero. Any non-numeric part makes toInt throw.
     */
    private fun launchCalendarWithPreviouslySelectedDate(
        context: Context,
        listener: DatePickerDialog.OnDateSetListener,
        fieldValue: String
    ) = DatePickerDialog(
        context,
        R.style.DateDialogTheme,
        listener,
        fieldValue.substringBefore("-").toInt(),
        fieldValue.substringAfter("-").substringBeforeLast("-").toInt() - 1,
        fieldValue.substringAfterLast("-").toInt()
    )

    /**
     * If the view was never created, the delegate is null and only the superclass pause runs.
     */
    override fun onPause() {
        super.onPause()
        delegate?.onPause()
    }

    /**
     * Reports false while there is no delegate or it gives no answer.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()
}
