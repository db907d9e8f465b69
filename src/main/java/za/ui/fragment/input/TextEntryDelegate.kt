package za.ui.fragment.input

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import za.cyvevan.FormCollectionContext
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.ToolbarBuilder

/**
 * Input behaviour for the text entry screen; the fragment picks one implementation per created
 * view.
 */
internal interface TextEntryDelegate : BaseDelegate {

    /**
     * Views are nullable because lookups may miss them. Each instance gets its own
     * DisposableHolder.Impl, so disposables are not shared.
     */
    class Impl(
        override val arguments: Bundle,
        override val formCollectionContext: FormCollectionContext?,
        override val creationContext: FragmentCreationContext,
        override val toolbarBuilder: ToolbarBuilder?,
        private val showKeyboard: () -> Unit,
        override val hideKeyboard: () -> Unit,
        private val context: Context,
        private val editText: EditText?,
        private val isRightToLeft: Boolean,
        private val endButton: Button?,
        private val subtitleTextView: TextView?,
        private val titleTextView: TextView?
    ) : TextEntryDelegate,
        DisposableHolder by DisposableHolder.Impl()


}
