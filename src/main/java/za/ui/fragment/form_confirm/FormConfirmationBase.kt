package za.ui.fragment.form_confirm

import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.zalneren.Persistence
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.FormFieldAdapter

/**
 * Lifecycle contract for form confirmation screens. Host fragments forward onResume and onPause to
 * it.
 */
interface FormConfirmationBase {

    /**
     * If onBackPressed should be handled by any Fragments holding a FormConfirmationBase
     */
    val handlesBackPress: Boolean
        get() = false

    fun onResume()

    fun onPause()

    /**
     * Lists the form's answers; a tapped answer and the confirm button go to hooks that subclasses
     * override. The constructor dependencies are private and cannot be seen by subclasses.
     */
    open class Impl(
        private val adapterMaker: (
            fields: List<FormField>,
            onDropdownClicked: (FormField) -> Unit,
            onEndDropdownClicked: (FormField) -> Unit
        ) -> FormFieldAdapter,
        private val confirmButton: Button?,
        private val fragmentMaker: FragmentMaker,
        private val formCollectionContext: FormCollectionContext?,
        private val navigator: Navigator?,
        private val persistence: Persistence,
        private val recyclerView: RecyclerView?,
        private val toolbarBuilder: ToolbarBuilder?
    ) : FormConfirmationBase {
        override fun onResume() {
            recyclerView?.layoutManager = LinearLayoutManager(recyclerView?.context)
            recyclerView?.adapter = adapterMaker(
                formCollectionContext?.fieldList.orEmpty().filter(::isShown), ::onFieldClicked, ::onFieldClicked
            )
            confirmButton?.setOnClickListener { onConfirm() }
        }

        override fun onPause() {
        }

        /** The group is chosen before the form and display-only rows are not answers. */
        protected open fun isShown(field: FormField) =
            field.type != FormType.GROUP_SELECTION && field.type != FormType.DISPLAY_ONLY

        protected open fun onFieldClicked(field: FormField) {}

        protected open fun onConfirm() {}
    }
}
