/*
 * Shows a non-cancellable dialog for picking one of several texts. It builds its views in onCreate
 * from the shared dialog layout and hands their setup to OptionList.
 */
package za.ui.dialog

import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.privorix.agent.R
import za.ui.MainActivity
import za.ui.recycler.RadioItemAdapter

/**
 * Unlike TextDisplayDialog, both buttons are optional here, and the options are a list of texts
 * shown by RadioItemAdapter.
 */
class OptionListDialog(
        private val activity: MainActivity,
        private val negativeButtonParameters : ButtonParameters?,
        private val positiveButtonParameters: ButtonParameters?,
        private val optionList: List<String>,
        private val titleText: String?
) : AppCompatDialog(activity, R.style.RennezoDialog) {

    /**
     * The layout must be set before the findViewById calls below look up its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog)
        // The adapter receives the activity's isRightToLeft flag, so this dialog requires a
        // MainActivity rather than any Activity.
        val adapter = RadioItemAdapter(this.context,activity.isRightToLeft,optionList)
        // The selection getter reads the adapter when a button is clicked, so handlers receive the
        // choice as it stands at that moment.
        OptionList (
            adapter = adapter ,
            upperButtonDivider = findViewById(R.id.button_divider),
            layoutManagerMaker = {LinearLayoutManager(activity)},
            upperButton = findViewById(R.id.negative_button),
            upperButtonParameters = negativeButtonParameters,
            bodyList = findViewById(R.id.body_list),
            lowerButton = findViewById(R.id.positive_button),
            lowerButtonParameters = positiveButtonParameters,
            selectionGetter = {adapter.getSelection()},
            titleText = titleText,
            titleTextView = findViewById(R.id.dialog_title_text_view),
            dialog = this)
    }
}
