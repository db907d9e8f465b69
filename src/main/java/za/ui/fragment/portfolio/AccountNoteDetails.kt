/*
 * Loads one account note and the account it belongs to from persistence, then fills the note
 * detail views with them. The constructor shows the loading screen. onResume starts
 * fetchFromDatabase, which looks up the note by its qid or uuid on the io scheduler, then looks up
 * the note's account, moves to the main thread and calls updateUI. Every value or error hides the
 * loading screen, and an error also opens the error dialog. The subscription is kept in
 * databaseDisposable, which onPause disposes so that no result reaches the views while paused.
 */
package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.view.View.TEXT_ALIGNMENT_VIEW_START
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.VisibleForTesting

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import za.renlenix.ComplexExceptionReporter
import za.miratra.hide
import za.miratra.show
import za.cyvevan.Account
import za.cyvevan.Note
import za.zalneren.Persistence
import za.ui.Navigator
import za.ui.ToolbarBuilder

class AccountNoteDetails(
    private val accountNoteQid: String?,
    private val accountNoteUuid: String?,
    private val activity: Activity,
    private val bodyView: TextView,
    private val context: Context,
    private val root: ViewGroup,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val recordedWhenView: TextView,
    private var databaseDisposable: Disposable? = null,
    private val isRightToLeft: Boolean,
    private val lastUpdatedLabelView: TextView,
    private val lastUpdatedView: TextView,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val recorderView: TextView,
    private val toolbarBuilder: ToolbarBuilder
) {

    //region Public Interface

    init {
        // Only the subscription callbacks in fetchFromDatabase hide this screen, so it stays up
        // until the first result or error arrives.
        navigator.showLoadingScreen()
    }

    fun onResume() {
        fetchFromDatabase()
    }

    fun onPause() {
        databaseDisposable?.dispose()
    }

    //endregion

    //region Helpers

    private fun fetchFromDatabase() {
        // Disposing a still-active earlier subscription keeps two loads from writing to the same
        // views when onResume runs twice without a pause.
        if (databaseDisposable?.isDisposed == false) {
            databaseDisposable?.dispose()
        }

        databaseDisposable = persistence.observe {
            getNoteByIdentifier(
                uri = accountNoteQid,
                uuid = accountNoteUuid
            )!!
        }
            .subscribeOn(Schedulers.io())
            .flatMapObservable { note ->
                persistence.observe {
                    // If the account cannot be found, the note still shows, and a default Account
                    // supplies the toolbar title.
                    getAccountByIdentifier(note.accountQid, note.accountRegistrationUuid) ?: Account()
                }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapObservable { account ->
                        Observable
                            .just(Any())
                            .doOnNext { this.updateUI(account, note) }
                    }
            }
            .subscribe(
                { navigator.hideLoadingScreen() },
                {
                    navigator.hideLoadingScreen()
                    complexExceptionReporter.errorDialog(activity, it)
                }
            )
    }

    @VisibleForTesting
    fun updateUI(account: Account, note: Note) {
        root.show()

        toolbarBuilder
            .withBackButton()
            .title(context.getString(R.string.account_with_number, account.getPresentableNumber(context)))
            .clearMenu()

        bodyView.text = note.body

        // Alignment changes only for right-to-left layouts; otherwise the body keeps the alignment
        // its layout gives it.
        if (isRightToLeft) {
            bodyView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        }

        recordedWhenView.text = note.recordedWhen.getLocalizedDateTime("yyyy-MM-dd HH:mm")

        // Both last-updated views are hidden first and shown again only when the note has a last
        // update, so a note without one never shows text left over from an earlier call.
        lastUpdatedLabelView.hide()
        lastUpdatedView.hide()

        note.lastNoteUpdate?.let {
            lastUpdatedView.text = context.getString(
                R.string.time_by_user,
                it.createdWhen.getLocalizedDateTime("yyyy-MM-dd HH:mm"),
                it.recorderStub.fullName
            )

            lastUpdatedLabelView.show()
            lastUpdatedView.show()
        }

        recorderView.text = note.recorderStub.fullName
    }

    //endregion
}
