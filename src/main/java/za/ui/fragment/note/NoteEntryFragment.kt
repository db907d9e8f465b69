/*
 * Shows a note-entry screen whose behaviour depends on which kind of note the launching arguments
 * ask for. When the view is created, it reads a serialized FragmentCreationContext from the
 * arguments. Its flags pick one of three delegates (generic, replacement or task). That delegate
 * is wired to the screen's views, keyboard helpers and app-wide services, and its setupUi runs
 * straight away. After that, the fragment only forwards resume and pause to whichever delegate was
 * built. If no flag matches, nothing is built and those calls do nothing.
 */
package za.ui.fragment.note

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.privorix.agent.R

import util.buildVersionIsAtLeast

import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.miratra.getUnitIdentification
import za.cyvevan.SyncProtocol
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment

class NoteEntryFragment : BaseFragment() {
    /**
     * Layout that must contain the edit text, start and end buttons and title view looked up in
     * onViewCreated.
     */
    override val layoutResource = R.layout.fragment_note_entry

    /**
     * Stays null until onViewCreated, and stays null for good when the creation context matches
     * none of the three note kinds.
     */
    private var delegate: NoteEntryFragmentDelegate? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // API 33 and later use the typed getSerializable; older versions use the deprecated
        // untyped overload with a safe cast, so a value of another type gives null instead of a
        // cast exception.
        val creationContext: FragmentCreationContext? = arguments?.let {
            if (buildVersionIsAtLeast(33)) {
                it.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
            }
        }
        // Fails with a NullPointerException when arguments are missing or lack the context;
        // passing it smart-casts the value so the branch checks below need no safe calls.
        creationContext!!
        // The cast fails if the layout has no such view or it is not an EditText.
        val searchUnitEditText = view.findViewById(R.id.fragment_replacement_note_edit_text) as EditText
        // Builds a TextWatcher that forwards afterTextChanged to the given callback.
        @Suppress("SpellCheckingInspection")
        val textWatcherMaker = { afterTextChangedCallback: (Editable) -> Unit ->
            object : TextWatcher {
                // Only afterTextChanged forwards anything; the other two callbacks are
                // deliberately empty.
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable) {
                    afterTextChangedCallback.invoke(s)
                }
            }
        }

        // Branches are tried in order, so the first true flag wins; a context with both
        // isGenericNote and isReplacement set gets the generic delegate.
        delegate = when {
            // The account QID and UUID are handed over as the values being replaced, and apply
            // runs setupUi before the delegate is stored in the field.
            creationContext.isGenericNote -> GenericNoteEntry(
                replacingQid = arguments?.getString("KEY_ACCOUNT_QID"),
                replacingUuid = arguments?.getString("KEY_ACCOUNT_UUID"),
                activity = activity as Activity,
                backButton = view.findViewById(R.id.start_button),
                creationContext = arguments?.let {
                    // Same version-dependent read as above, passed on as a nullable value rather
                    // than reusing the checked local.
                    if (buildVersionIsAtLeast(33)) {
                        it.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                    }
                },
                exceptionReporter = ComplexExceptionReporter(),
                context = requireContext(),
                editText = searchUnitEditText,
                formCollectionContext = formCollectionContext,
                fragmentMaker = FragmentMaker(),
                gson = RennezoAgentApp.gson,
                hideKeyboard = ::hideKeyboard,
                lengthFilter = InputFilter::LengthFilter,
                navigator = (activity as MainActivity).navigator,
                persistence = RennezoAgentApp.persistence,
                nextButton = view.findViewById(R.id.end_button),
                showKeyboard = { this.showKeyboard(searchUnitEditText) },
                stockStatusQid = arguments?.getString("KEY_STOCK_STATUS_QID"),
                addAfterTextChangedCallback = textWatcherMaker,
                timeReader = timeReader,
                titleTextView = view.findViewById(R.id.title_text_view),
                toolbarBuilder = toolbarBuilder,
                unitQId = arguments?.getString("KEY_UNIT_QID"),
            ).apply { setupUi() }
            // Unlike the other two kinds, this path requires a unit identification and a toolbar
            // builder; a missing value for either throws here.
            creationContext.isReplacement -> ReplacementNoteEntry(
                accountNumber = arguments?.getString("KEY_ACCOUNT_NUMBER"),
                accountQid = arguments?.getString("KEY_ACCOUNT_QID"),
                accountUuid = arguments?.getString("KEY_ACCOUNT_UUID"),
                context = requireContext(),
                creationContext = arguments?.let {
                    if (buildVersionIsAtLeast(33)) {
                        it.getSerializable(
                            "KEY_CREATION_CONTEXT",
                            FragmentCreationContext::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                    }
                },
                editText = searchUnitEditText,
                formCollectionContext = formCollectionContext,
                fragmentMaker = FragmentMaker(),
                hideKeyboard = ::hideKeyboard,
                isStockListIncluded = arguments?.getBoolean("KEY_INCLUDE_STOCK"),
                maxLengthMaker = InputFilter::LengthFilter,
                navigator = (activity as MainActivity).navigator,
                newUnitIdentification = arguments?.getUnitIdentification()!!,
                nextButton = view.findViewById(R.id.end_button),
                productImageUrl = arguments?.getString("KEY_PRODUCT_IMAGE_URL"),
                productName = arguments?.getString("KEY_PRODUCT_NAME"),
                productQid = arguments?.getStringArray("KEY_PRODUCT_QID_LIST")?.get(0),
                showKeyboard = { this.showKeyboard(searchUnitEditText) },
                skipButton = view.findViewById(R.id.start_button),
                syncProtocolList = arguments?.getStringArray("KEY_SYNC_PROTOCOL_LIST")?.map {
                    // Each stored string is turned back into a SyncProtocol; the whole list is
                    // null when the key is absent.
                    SyncProtocol.parse(it)
                }?.toList(),
                textWatcherMaker = textWatcherMaker,
                titleText = view.findViewById(R.id.title_text_view),
                toolbarBuilder = toolbarBuilder!!,
                unitConditionQidAllowList = arguments?.getStringArray("KEY_UNIT_CONDITION_LIST")?.toList(),
                unitQid = arguments?.getString("KEY_UNIT_QID"),
            ).apply { setupUi() }
            // The task variant also gets a dialog builder and request maker, and is keyed by a
            // task field name instead of unit or account data.
            creationContext.isTask -> TaskNoteEntry(
                activity = activity as Activity,
                backButton = view.findViewById(R.id.start_button),
                creationContext = arguments?.let {
                    if (buildVersionIsAtLeast(33)) {
                        it.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                    }
                },
                exceptionReporter = ComplexExceptionReporter(),
                context = requireContext(),
                dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
                editText = searchUnitEditText,
                formCollectionContext = formCollectionContext,
                fragmentMaker = FragmentMaker(),
                hideKeyboard = ::hideKeyboard,
                lengthFilter = InputFilter::LengthFilter,
                navigator = (activity as MainActivity).navigator,
                persistence = RennezoAgentApp.persistence,
                requestMaker = RennezoAgentApp.requestMaker,
                nextButton = view.findViewById(R.id.end_button),
                showKeyboard = { this.showKeyboard(searchUnitEditText) },
                taskFieldName = arguments?.getString("KEY_TASK_FIELD_NAME"),
                addAfterTextChangedCallback = textWatcherMaker,
                titleTextView = view.findViewById(R.id.title_text_view),
                toolbarBuilder = toolbarBuilder,
            ).apply { setupUi() }
            else -> null
        }
    }

    override fun onResume() {
        super.onResume()
        // The delegate resumes after the base class, so base setup is done before the delegate
        // touches views or services.
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate pauses before the base class, the reverse of the order used in onResume.
        delegate?.onPause()
        super.onPause()
    }
}
