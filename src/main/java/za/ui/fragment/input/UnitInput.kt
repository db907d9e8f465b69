package za.ui.fragment.input

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import za.PhotoImageLoader
import za.RequestMaker
import za.brilera.UnitIdentityProducerKeycode
import za.calnovan.LuhnNumberValidator
import za.cyvevan.FormCollectionContext
import za.dalvetec.cable.UnitIdentificationResult
import za.miratra.getOrder
import za.miratra.getProductImageUrl
import za.miratra.getProductName
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.dialog.DialogBuilder
import za.zalneren.FileType
import za.zalneren.Persistence

/**
 * A unit identified by typing its number: the number is looked up as a unit, and the flow that
 * asked for a unit takes it from there.
 */
class UnitInput(
    private val activity: Activity,
    override val arguments: Bundle,
    private val context: Context,
    private val exceptionReporter: ComplexExceptionReporter,
    override val creationContext: FragmentCreationContext,
    private val dialogBuilder: DialogBuilder,
    private val editText: EditText?,
    override val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    private val isRightToLeft: Boolean,
    override val hideKeyboard: () -> Unit,
    override val navigator: Navigator?,
    private val endButton: Button?,
    private val persistence: Persistence,
    private val requestMaker: RequestMaker,
    private val showKeyboard: () -> Unit,
    private val subtitleTextView: TextView?,
    private val titleTextView: TextView?,
    private val titleImageView: ImageView?,
    override val toolbarBuilder: ToolbarBuilder?,
    private val unitIdentityConsumer: ObservableTransformer<List<UnitIdentificationResult>, *>,
    private val unitIdentityProducer: UnitIdentityProducerKeycode,
    private val photoImageLoader: PhotoImageLoader,
) : PostUnitSelectionBackHandler by PostUnitSelectionBackHandler.Impl(creationContext, formCollectionContext, navigator),
    TextEntryDelegate by TextEntryDelegate.Impl(arguments, formCollectionContext, creationContext, toolbarBuilder, showKeyboard, hideKeyboard, context, editText, isRightToLeft, endButton, subtitleTextView, titleTextView) {

    private val isOrder = creationContext == FragmentCreationContext.ORDER

    init {
        setToolbar(persistence)
        titleTextView?.setText(if (isOrder) R.string.unit_number_or_imei else R.string.unit_number)
        // The product the unit must be, when the flow names one.
        arguments.getProductName()?.let { subtitleTextView?.text = it }
        arguments.getProductImageUrl()?.let { url ->
            titleImageView?.visibility = View.VISIBLE
            photoImageLoader.loadInto(fileType = FileType.UNIT_PHOTO, imageView = titleImageView!!, serverUrl = url)
        }
        editText?.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    endButton?.isEnabled = isPossibleNumber(s.toString())
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT).also {
                    if (it && endButton?.isEnabled == true) endButton.performClick()
                }
            }
            showKeyboard()
        }
        endButton?.apply {
            setText(R.string.next)
            isEnabled = false
            setOnClickListener { identify(editText?.text?.toString().orEmpty()) }
        }
    }

    /** An order takes a unit by its number, or a phone by its IMEI. */
    private fun isPossibleNumber(input: String) =
        LuhnNumberValidator().isPossibleUnitNumber(input) || isOrder && LuhnNumberValidator().isPossibleImei(input)

    private fun identify(unitNumber: String) {
        val order = arguments.getOrder()
        if (isOrder && order != null && LuhnNumberValidator().isPossibleImei(unitNumber)) {
            // A phone is set up with its locking provider before it joins the order.
            navigator?.showScreen(fragmentMaker.simpleListSelect(arguments, context = creationContext, imei = unitNumber))
            return
        }
        endButton?.isEnabled = false
        hideKeyboard()
        navigator?.showLoadingScreen()
        disposables.add(
            unitIdentityProducer.identify(unitNumber)
                .compose(unitIdentityConsumer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { navigator?.hideLoadingScreen() },
                    {
                        navigator?.hideLoadingScreen()
                        exceptionReporter.errorDialog(activity, it) {
                            endButton?.isEnabled = true
                            showKeyboard()
                        }
                    }
                )
        )
    }
}
