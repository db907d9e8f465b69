/*
 * Runs one form step that shows, refreshes and records a device location for a single form field,
 * chosen from the shared form collection by an index in the arguments bundle. setupUi wires the
 * buttons, loads a location from the field's stored JSON or the reader's cached fix, renders it
 * and decides whether Next shows. Update location requests a fresh fix, retries with a second
 * stream request on error, and asks the user to accept it in a dialog. Skip, Next, or an accepted
 * fix in edit or confirm flows writes the field and hands off to the screen the creation context
 * selects. The fetching flag and disposables are shared with pause and back handling so a running
 * fetch can be cancelled.
 */
package za.ui.fragment.input

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.privorix.agent.R
import com.google.gson.Gson

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single

import kotlin.math.round as rint

import za.LocationReader
import za.brilera.FormDriver
import za.cyvevan.FormCollectionContext
import za.cyvevan.Location
import za.cyvevan.registration.fields.FormField
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentCreationContext.EDIT_CLIENT_FIELD
import za.ui.FragmentCreationContext.PROSPECT
import za.ui.FragmentCreationContext.PROSPECT_CONFIRM
import za.ui.FragmentCreationContext.REGISTRATION
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.fragment.sync.ToolbarTitleMaker

/**
 * Every view is nullable, so each UI step is a silent no-op for any view that is absent; the
 * toolbar builder is only used once, during construction.
 */
class LocationSelection(
      private val accuracyTextView: TextView?,
      private val activity: Activity,
      private val arguments: Bundle,
      private val bottomButton: Button?,
      private val context: Context,
      private val creationContext: FragmentCreationContext?,
      private val dateTextView: TextView?,
      private val dialogBuilder: DialogBuilder,
      private val formCollectionContext: FormCollectionContext,
      private val formDriver: FormDriver?,
      private val fragmentMaker: FragmentMaker,
      private val gson: Gson,
      private val locationButton: Button?,
      private val locationReader: LocationReader,
      private val navigator: Navigator?,
      private val nextButton: Button?,
      private val skipButton: Button?,
      private val sourceTextView: TextView?,
      builder: ToolbarBuilder?,
      private val updateLocationButton: Button?,
) : DisposableHolder by DisposableHolder.Impl(), ToolbarTitleMaker {

    /**
     * True from the start of updateLocation until its success or error callback runs, or until
     * pause or back press cancels the fetch; back press reads it to cancel instead of navigating.
     */
    private var isFetchingLocation = false

    /**
     * The candidate shown on screen, which may be invalid; it reaches the form only through
     * setLocationField.
     */
    private var location: Location? = null

    init {
        builder
                ?.clearMenu()
                ?.withBackButton()
                ?.title(getTitle(creationContext))
    }

    fun setLocation(location: Location?) {
        this.location = location
    }

    /**
     * Looked up on every access, so a missing key (index -1) or an out-of-range index yields null,
     * and the field updates then pass null.
     */
    val formField: FormField? get() = formCollectionContext.fieldList.getOrNull(arguments.getInt("KEY_FIELD_INDEX", -1))

    /**
     * refreshLocation must run before the display and button refreshes, because both read the
     * location it sets.
     */
    fun setupUi() {
        setButtons()
        refreshLocation()
        refreshLocationDisplay()
        refreshButtons()
    }

    fun setButtons() {
        locationButton?.id = R.id.location_display_button

        skipButton?.apply {
            id = R.id.skip_button
            visibility = View.VISIBLE
            setText(R.string.button_skip)
            setOnClickListener {
                setLocationField(isSkipped = true)
                proceed()
            }

        }
        nextButton?.apply {
            id = R.id.location_input_next_button
            visibility = View.VISIBLE
            setText(if (isProspectConfirm()) R.string.button_ok else R.string.next)
            setOnClickListener { setLocationField(isSkipped = false); proceed() }
        }
        updateLocationButton?.apply {
            id = R.id.location_input_update_location_button
            visibility = View.VISIBLE
            setText(R.string.update_location)
            setOnClickListener { updateLocation() }
        }

        // The bottom button shows only outside prospect confirmation and only for a field
        // explicitly marked optional; a null isOptional counts as not optional.
        bottomButton?.visibility = if (isProspectConfirm()) View.GONE else if (formField?.isOptional == true) View.VISIBLE else View.GONE
    }

    fun refreshLocation() {
        // A stored value replaces any location set earlier, and JSON that fails to parse leaves
        // null; when there is no stored value, the previous location is kept.
        formField?.delegatedValue?.let {
            location = try {
                gson.fromJson(it, Location::class.java)
            } catch (exception: Exception) {
                null
            }
        }

        // Prospect confirmation keeps a missing location empty, while other flows fall back to the
        // reader's cached fix, which the display still checks with isValid.
        if (location == null && !isProspectConfirm()) location = Location(locationReader.getCachedLocation())
    }

    fun refreshLocationDisplay() {
        val location = this.location
        // A missing or invalid location resets every view to its placeholder text, with a dash in
        // place of the date.
        if (location == null || !location.isValid) {
            locationButton?.setText(R.string.no_coordinates_recorded)
            sourceTextView?.setText(R.string.location_source_none)
            accuracyTextView?.setText(R.string.location_accuracy_none)
            dateTextView?.text = context.getString(R.string.location_date, "—")

        } else {
            // Edit and confirm flows hide the source, accuracy and date views whose data is
            // missing, while other flows leave those views visible.
            if (creationContext?.isEditOrConfirm == true) {
                locationButton?.text = location.format("#.#####")
                location.provider
                        ?.let {
                            // Only the exact provider string "gps" reads as GPS; any other
                            // provider is labelled network.
                            sourceTextView?.setText(if (it == "gps") R.string.location_source_gps
                            else R.string.location_source_network)
                            sourceTextView?.visibility = View.VISIBLE
                        }
                        ?: run { sourceTextView?.visibility = View.GONE }
                location.accuracyInMeters?.let {
                    // kotlin.math.round rounds halves to even, so 12.6 m shows as 13 and 12.5 m as
                    // 12.
                    accuracyTextView?.text = context.getString(R.string.location_accuracy_within, rint(it).toInt())
                    accuracyTextView?.visibility = View.VISIBLE
                } ?: run { accuracyTextView?.visibility = View.GONE }
                location.providerTimestamp
                        ?.let {
                            dateTextView?.text = context.getString(R.string.location_date, it.getLocalizedDateTime("yyyy-MM-dd HH:mm"))
                            dateTextView?.visibility = View.VISIBLE
                        }
                        ?: run { dateTextView?.visibility = View.GONE }
            } else {
                locationButton?.text = location.format("#.#####")
                location.provider
                        ?.let {
                            sourceTextView?.setText(if (it == "gps") R.string.location_source_gps
                            else R.string.location_source_network)
                        }
                        ?: run { sourceTextView?.setText(R.string.location_source_none) }
                // Unlike the edit branch, a missing accuracy or timestamp here keeps whatever text
                // the view showed before.
                location.accuracyInMeters?.let {
                    accuracyTextView?.text = context.getString(R.string.location_accuracy_within, rint(it).toInt())
                }
                location.providerTimestamp
                        ?.let { dateTextView?.text = context.getString(R.string.location_date, it.getLocalizedDateTime("yyyy-MM-dd HH:mm")) }
            }
        }
    }

    fun refreshButtons() {
        // Since && binds tighter than ||, Next shows for any prospect confirmation, and otherwise
        // only outside edit or confirm with a valid location; in edit or confirm, accepting a fix
        // proceeds by itself.
        nextButton?.visibility =
                if (isProspectConfirm() || creationContext?.isEditOrConfirm != true && location?.isValid == true) View.VISIBLE
                else View.GONE
    }

    fun onPause() {
        // Clearing the disposables drops a running fetch, so its callbacks cannot open a dialog
        // after pause.
        clear()
        isFetchingLocation = false
        navigator?.hideLoadingScreen()
    }

    // A running location fetch is cancelled first; otherwise prospect and registration flows use the shared back handling.
    val handlesBackPress: Boolean
        get() {
            // Cancelling needs a navigator; the press is consumed and the loading screen hidden.
            navigator?.takeIf { isFetchingLocation }?.let {
                it.hideLoadingScreen()
                isFetchingLocation = false
                disposables.clear()
                return true
            }

            // Only prospect and registration contexts delegate to the shared handler; any other
            // context, or a missing navigator, leaves the press unhandled.
            return navigator
                    ?.takeIf { creationContext in listOf(PROSPECT, REGISTRATION) }
                    ?.let { PostUnitSelectionBackHandler.Impl(creationContext, formCollectionContext, it).handlesBackPress }
                    ?: false
        }

    fun updateLocation() {
        navigator?.showLoadingScreen()
        isFetchingLocation = true
        // The first stream is requested with true, and on any error a second one with false is
        // deferred so it is created only on failure; both deliver on the main thread.
        disposables.add(locationReader.getLocationStream(true)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { Single.defer { locationReader.getLocationStream(false) }.observeOn(AndroidSchedulers.mainThread()) }
                .subscribe(
                        {
                            // Cancel in the dialog keeps the current location, while Yes rebuilds
                            // a Location from the raw fix, refreshes the screen and, in edit or
                            // confirm flows, also writes the field and proceeds.
                            isFetchingLocation = false
                            val location = Location(it)
                            navigator?.hideLoadingScreen()
                            dialogBuilder.show(
                                    activity,
                                    context.getString(
                                            R.string.current_location_found_body,
                                            location.format("#.#####"),
                                            if (location.provider == "gps") context.getString(R.string.location_source_gps) else context.getString(R.string.location_source_network),
                                            context.getString(R.string.location_accuracy_within, rint(location.accuracyInMeters!!).toInt()),
                                    ),
                                    ButtonParameters(R.id.use_location_discard_button, context.getString(R.string.cancel), null),
                                    ButtonParameters(R.id.use_location_confirm_button, context.getString(R.string.button_yes)) {
                                        setLocation(Location(it))
                                        refreshLocationDisplay()
                                        refreshButtons()
                                        if (creationContext?.isEditOrConfirm == true) {
                                            setLocationField(false)
                                            proceed()
                                        }
                                    },
                                    context.getString(R.string.success),
                            )
                        },
                        {
                            // The loading screen stays up behind the error dialog until OK is
                            // pressed.
                            isFetchingLocation = false
                            dialogBuilder.show(
                                    activity,
                                    context.getString(R.string.no_location_found_body),
                                    null,
                                    ButtonParameters(R.id.dialog_ok_button, context.getString(R.string.button_ok)) { navigator?.hideLoadingScreen() },
                                    context.getString(R.string.no_location_found_title),
                            )
                        },
                ))
    }

    fun setLocationField(isSkipped: Boolean) {
        // A valid location that is not skipped is stored as JSON, and everything else, including
        // Next with an invalid location, marks the field skipped.
        formCollectionContext.updateField(
                when {
                    location?.isValid == true && !isSkipped -> formField?.withTransientValue(gson.toJson(location))
                    else -> formField?.skip()
                },
        )
    }

    fun proceed() {
        // The field is read again from the collection and written before routing: prospect
        // contexts go to the next prospect screen, client edit returns to the client edit screen,
        // and any other context, null included, goes to the next registration screen.
        formCollectionContext.updateField(formField)
        when (creationContext) {
            PROSPECT, PROSPECT_CONFIRM -> formDriver?.showNextProspectScreen(formCollectionContext)
            EDIT_CLIENT_FIELD -> navigator?.showScreens(true, fragmentMaker.clientEdit(formCollectionContext.clientQid, formCollectionContext.clientLink))
            else -> formDriver?.showNextRegistrationScreen(formCollectionContext)
        }
    }

    /**
     * A prospect resubmission counts as confirmation even when the creation context is something
     * else.
     */
    private fun isProspectConfirm() = formCollectionContext.isProspectResubmission || creationContext == PROSPECT_CONFIRM
}
