/*
 * Runs the optional note step of a replacement flow and then opens the replacement confirmation
 * screen. setupUi sets up the toolbar, the title, a note field limited in length, and the skip and
 * next buttons, then shows the keyboard. The note is read from and written back to the shared
 * formCollectionContext, so a note saved earlier reappears in the field. Both buttons finish in
 * showNextScreen, which hides the keyboard and passes on the account, product and unit values
 * given to the constructor unchanged.
 */
package za.ui.fragment.note

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.privorix.agent.R

import za.cyvevan.FormCollectionContext
import za.cyvevan.SyncProtocol
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder

class ReplacementNoteEntry(
    private val accountNumber: String?,
    private val accountQid: String?,
    private val accountUuid: String?,
    private val context: Context,
    private val creationContext: FragmentCreationContext?,
    private val editText: EditText,
    private val formCollectionContext: FormCollectionContext?,
    private val fragmentMaker: FragmentMaker,
    private val hideKeyboard: () -> Unit,
    private val isStockListIncluded: Boolean?,
    private val maxLengthMaker: (Int) -> InputFilter,
    private val navigator: Navigator,
    private val newUnitIdentification: UnitIdentificationResult,
    private val nextButton: Button,
    private val productImageUrl: String?,
    private val productName: String?,
    private val productQid: String?,
    private val showKeyboard: () -> Unit,
    private val skipButton: Button,
    private val syncProtocolList: List<SyncProtocol>?,
    private val textWatcherMaker: (onTextChanged: ((text: Editable) -> Unit)) -> TextWatcher,
    private val titleText: TextView,
    private val toolbarBuilder: ToolbarBuilder,
    private val unitConditionQidAllowList: List<String>?,
    private val unitQid: String?,
) : NoteEntryFragmentDelegate {
    override fun onPause() {
        super.onPause()
    }


    /**
     * setEditText must run before setSaveButton, because it restores the note, and the empty check
     * in setSaveButton relies on that restored text.
     */
    fun setupUi() {
        setToolbar()
        setTitle()
        setEditText()
        setCancelButton()
        setSaveButton()
        showKeyboard()
    }

    fun setToolbar() {
        toolbarBuilder
            .clearMenu()
            .withBackButton()
            .title(R.string.fragment_replace_title)
    }

    fun setTitle() {
        titleText.visibility = View.VISIBLE
        titleText.text = context.getString(R.string.add_note)
    }

    fun setEditText() {
        // += adds the 4000-character filter to the field's existing filters; each further call
        // adds another one.
        editText.filters += maxLengthMaker(4000)

        // When we show the EditText, if there was any text saved
        // it is there.
        editText.setText(formCollectionContext?.unitConditionNote)

        // The watcher is attached after setText, so restoring the note does not trigger it. Next
        // is then enabled for any non-empty text, including whitespace such as "  ".
        editText.addTextChangedListener(
            textWatcherMaker { s ->
                nextButton.isEnabled = s.toString().isNotEmpty()
            }
        )
    }

    fun setCancelButton() {
        skipButton.text = context.getString(R.string.button_skip)
        skipButton.id = R.id.replacement_note_skip
        skipButton.visibility = View.VISIBLE
        skipButton.setOnClickListener {
            // Skip discards any restored or typed note. When formCollectionContext is null,
            // nothing is stored.
            formCollectionContext?.unitConditionNote = null
            showNextScreen()
        }
    }

    fun setSaveButton() {
        nextButton.text = context.getString(R.string.next)
        nextButton.id = R.id.replacement_note_next
        nextButton.setOnClickListener {
            // The trimmed text is stored, and blank text becomes null, so "  " (which enabled
            // next) is saved the same way as skipping.
            var noteText: String? = editText.text.toString().trim()
            if (noteText == "") {
                noteText = null
            }
            formCollectionContext?.unitConditionNote = noteText
            showNextScreen()
        }
        // This only ever disables the button; when the restored text is non-empty, the enabled
        // state is left as it is.
        if (editText.text.isNullOrEmpty()) {
            nextButton.isEnabled = false
        }
    }

    fun showNextScreen() {
        hideKeyboard()
        // Only the two replacement contexts lead anywhere. Any other value, including null, throws
        // NotImplementedError after the keyboard is already hidden.
        when (creationContext) {
            FragmentCreationContext.REPLACEMENT, FragmentCreationContext.REPLACEMENT_CONFIRM -> {
                // isStockListIncluded and unitConditionQidAllowList are passed on under the names
                // includeStock and unitConditionList.
                navigator.showScreens(
                    true,
                    fragmentMaker.replacementConfirmation(
                        accountNumber = accountNumber,
                        accountQid = accountQid,
                        accountUuid = accountUuid,
                        creationContext = creationContext,
                        includeStock = isStockListIncluded,
                        newUnitIdentification = newUnitIdentification,
                        productImageUrl = productImageUrl,
                        productName = productName,
                        productQid = productQid,
                        supportedSyncProtocolList = syncProtocolList,
                        unitConditionList = unitConditionQidAllowList,
                        unitQid = unitQid
                    )
                )
            }
            else -> {
                throw NotImplementedError()
            }
        }
    }

    override fun onResume() {}
}
