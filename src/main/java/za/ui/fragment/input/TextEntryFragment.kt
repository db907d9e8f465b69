/*
 * Hosts the text entry screen and hands almost all of its behaviour to one delegate. onViewCreated
 * reads the creation context, the unit identity list, the unit selection and the field index from
 * the arguments. It then picks a text, phone, account, prospect or unit input delegate from the
 * field type and creation context, and wires it to the layout's views and app-wide services. The
 * fragment then forwards back press handling, resume and pause to that delegate.
 */
package za.ui.fragment.input

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.EditText

import com.privorix.agent.R
import com.google.gson.Gson

import util.buildVersionIsAtLeast

import za.RennezoAgentApp
import za.PhoneNumberValidator
import za.PhotoImageLoader
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.brilera.UnitIdentityConsumerBase
import za.brilera.UnitIdentityProducerKeycode
import za.renlenix.ComplexExceptionReporter
import za.miratra.getCreationContext
import za.miratra.getFieldIndex
import za.miratra.getUnitSelection
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.fields.FormType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.FileHandler
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.calnovan.AccountNumberValidator
import za.calnovan.ApplicationAutoFillUtil
import za.calnovan.HexToByteArray
import za.calnovan.NetworkUtils

class TextEntryFragment : BaseFragment() {

    /**
     * The layout must contain every view id looked up below, for example edit_text, end_button and
     * the helper text views.
     */
    override val layoutResource = R.layout.fragment_text_entry

    /**
     * Null until onViewCreated runs, and replaced each time the view is created again.
     */
    private var delegate: TextEntryDelegate? = null


    /**
     * Only the text, account, phone and unit delegates are asked; a ProspectInput or a missing
     * delegate gives false.
     */
    override val handlesBackPress: Boolean
        get() = when (val delegate = delegate) {
            is AccountInput -> delegate.handlesBackPress
            is TextInput -> delegate.handlesBackPress
            is PhoneInput -> delegate.handlesBackPress
            is UnitInput -> delegate.handlesBackPress
            else -> false
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty Bundle stands in when there are no arguments, but the creation context and unit
        // identity list below are still asserted non-null.
        val arguments = arguments ?: Bundle()

        // The screen requires a creation context argument; if getCreationContext returns null, the
        // !! throws.
        val creationContext = arguments.getCreationContext()!!
        // The list must be present for every creation context, not only payments; if the key is
        // missing, the !! throws.
        val unitIdentityList: ArrayList<UnitIdentificationResult> =
            (if (buildVersionIsAtLeast(33)) {
                // On API 33 and above the typed overload is used; older releases only have the
                // deprecated untyped call.
                arguments.getParcelableArrayList(
                    "KEY_UNIT_IDENTITY_LIST", UnitIdentificationResult::class.java
                )
            } else {
                @Suppress("DEPRECATION") arguments.getParcelableArrayList<UnitIdentificationResult>(
                    "KEY_UNIT_IDENTITY_LIST"
                )
            })!!

        // Reads the fragment's own arguments, not the fallback bundle, so this is null when there
        // are no arguments; only the unit delegate's consumer uses it.
        val unit: UnitSelection? =
            this@TextEntryFragment.arguments?.getUnitSelection()?.unit

        // App-wide singletons, shared by whichever delegate is built.
        val persistence = RennezoAgentApp.persistence
        val requestMaker = RennezoAgentApp.requestMaker

        // getOrNull turns an out-of-range index into a null field. For example, index 5 in a list
        // of three fields gives null, so type is null and no type-based branch matches.
        val field = formCollectionContext.fieldList
            .getOrNull(arguments.getFieldIndex())
        // formCollectionContext, navigator, toolbarBuilder, locationReader, timeReader and coil
        // are not declared here; they are inherited from BaseFragment.
        val type = field?.type
        // Every delegate gets this view as nullable, but each showKeyboard lambda asserts it with
        // !! when it is called.
        val editText = view.findViewById<EditText>(R.id.edit_text)

        val context: Context = requireContext()
        // One FragmentMaker is shared by the delegate and, for unit input, by the identity
        // consumer as well.
        val fragmentMaker = FragmentMaker()
        // The same Gson instance goes to both the unit identity consumer and the producer.
        val gson: Gson = RennezoAgentApp.gson

        // Branches are tried in order. For example, a PAYMENT with identified units and a
        // PHONE_NUMBER field gets TextInput, not PhoneInput, and a CUSTOMER_NAME field in a task
        // context also gets TextInput. The final else builds UnitInput with its own consumer and
        // producer, each with a separate AsyncActivationActor and NetworkUtils, and with the
        // consumer given the fragment's arguments or an empty Bundle.
        delegate = when {
            // Payments that already carry identified units are entered as plain text
            type in listOf(
                FormType.CUSTOMER_AGE,
                FormType.CUSTOMER_NAME,
                FormType.SALE_PRICE,
                FormType.TEXT_LINE,
                FormType.TEXT_SCANNED,
                FormType.UPFRONT_AMOUNT
            ) || (creationContext == FragmentCreationContext.PAYMENT && unitIdentityList.isNotEmpty()) -> {

                // The auto-fill helper is keyed by the session token's auth name, which is null
                // when there is no session.
                TextInput(
                    activity = requireActivity(),
                    arguments = arguments,
                    autoFillUtil = ApplicationAutoFillUtil(persistence.session?.token?.authName),
                    context = context,
                    complexExceptionReporter = ComplexExceptionReporter(),
                    creationContext = creationContext,
                    currentTimeProvider = RennezoAgentApp.currentTimeProvider,
                    helperTextA = view.findViewById(R.id.text_entry_helper_a),
                    dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
                    editText = editText,
                    formCollectionContext = formCollectionContext,
                    fragmentMaker = fragmentMaker,
                    hideKeyboard = ::hideKeyboard,
                    isRightToLeft = isRightToLeft,
                    navigator = navigator,
                    endButton = view.findViewById(R.id.end_button),
                    persistence = persistence,
                    requestMaker = requestMaker,
                    scanCard = view.findViewById(R.id.scan),
                    showKeyboard = { showKeyboard(editText!!) },
                    startButton = view.findViewById(R.id.start_button),
                    stringToHtmlTransformer = { html -> Html.fromHtml(html, 0) },
                    subtitleTextView = view.findViewById(R.id.subtitle_text_view),
                    titleTextView = view.findViewById(R.id.title_text_view),
                    toolbarBuilder = toolbarBuilder,
                    unitIdentifications = unitIdentityList
                )
            }

            // Only reached when the first branch did not match, so phone types inside a payment
            // that already has identified units never get here.
            type in listOf(
                FormType.PHONE_NUMBER,
                FormType.CUSTOMER_PHONE
            ) -> {
                // The validator asserts persistence.session with !!, so building this delegate
                // throws when there is no session. This delegate also gets the second helper text
                // view.
                PhoneInput(
                    arguments = arguments,
                    activity = requireActivity(),
                    autofillUtil = ApplicationAutoFillUtil(persistence.session?.token?.authName),
                    context = context,
                    exceptionReporter = ComplexExceptionReporter(),
                    creationContext = creationContext,
                    helperTextA = view.findViewById(R.id.text_entry_helper_a),
                    helperTextB = view.findViewById(R.id.text_entry_helper_b),
                    dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
                    editText = editText,
                    formCollectionContext = formCollectionContext,
                    fragmentMaker = fragmentMaker,
                    hideKeyboard = ::hideKeyboard,
                    isRightToLeft = isRightToLeft,
                    navigator = navigator,
                    endButton = view.findViewById(R.id.end_button),
                    persistence = persistence,
                    phoneNumberValidator = PhoneNumberValidator(
                        context = context,
                        session = persistence.session!!
                    ),
                    showKeyboard = { showKeyboard(editText!!) },
                    startButton = view.findViewById(R.id.start_button),
                    requestMaker = requestMaker,
                    stringToHtmlTransformer = { html -> Html.fromHtml(html, 0) },
                    subTitleTextView = view.findViewById(R.id.subtitle_text_view),
                    titleTextView = view.findViewById(R.id.title_text_view),
                    toolbarBuilder = toolbarBuilder
                )
            }
            // A REFERRAL field, or any task creation context whose field type matched no earlier
            // branch, gets account input.
            type == FormType.REFERRAL || creationContext.isTask -> {
                // The start button is bound as the skip button here, and the HTML lambda calls
                // toString on its input before converting it.
                AccountInput(
                    arguments = arguments,
                    accountNumberValidator = AccountNumberValidator(context, persistence, requestMaker),
                    activity = requireActivity(),
                    context = context,
                    complexExceptionReporter = ComplexExceptionReporter(),
                    creationContext = creationContext,
                    descTextViewA = view.findViewById(R.id.text_entry_helper_a),
                    descTextViewB = view.findViewById(R.id.text_entry_helper_b),
                    descTextViewC = view.findViewById(R.id.text_entry_helper_c),
                    dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
                    editText = editText,
                    formCollectionContext = formCollectionContext,
                    fragmentMaker = fragmentMaker,
                    hideKeyboard = ::hideKeyboard,
                    isRightToLeft = isRightToLeft,
                    navigator = navigator,
                    endButton = view.findViewById(R.id.end_button),
                    persistence = persistence,
                    showKeyboard = { showKeyboard(editText!!) },
                    skipButton = view.findViewById(R.id.start_button),
                    spannedFromHtml = { html -> Html.fromHtml(html.toString(), 0) },
                    subtitleTextView = view.findViewById(R.id.subtitle_text_view),
                    titleTextView = view.findViewById(R.id.title_text_view),
                    toolbarBuilder = toolbarBuilder
                )
            }

            // Only an existing prospect whose field type matched no earlier branch reaches this
            // point; this delegate is built without a dialog builder.
            creationContext == FragmentCreationContext.EXISTING_PROSPECT -> {
                ProspectInput(
                    activity = requireActivity(),
                    arguments = arguments,
                    context = context,
                    exceptionReporter = ComplexExceptionReporter(),
                    editText = editText,
                    endButton = view.findViewById(R.id.end_button),
                    formCollectionContext = formCollectionContext,
                    creationContext = creationContext,
                    fragmentMaker = fragmentMaker,
                    hideKeyboard = ::hideKeyboard,
                    isRightToLeft = isRightToLeft,
                    navigator = navigator,
                    persistence = persistence,
                    requestMaker = requestMaker,
                    showKeyboard = { showKeyboard(editText!!) },
                    subtitleTextView = view.findViewById(R.id.subtitle_text_view),
                    titleTextView = view.findViewById(R.id.title_text_view),
                    toolbarBuilder = toolbarBuilder
                )
            }

            else ->
                UnitInput(
                activity = requireActivity(),
                arguments = arguments,
                context = context,
                exceptionReporter = ComplexExceptionReporter(),
                creationContext = creationContext,
                dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
                editText = editText,
                formCollectionContext = formCollectionContext,
                fragmentMaker = fragmentMaker,
                isRightToLeft = isRightToLeft,
                hideKeyboard = ::hideKeyboard,
                navigator = navigator,
                endButton = view.findViewById(R.id.end_button),
                persistence = persistence,
                requestMaker = requestMaker,
                showKeyboard = { showKeyboard(editText!!) },
                subtitleTextView = view.findViewById(R.id.subtitle_text_view),
                titleTextView = view.findViewById(R.id.title_text_view),
                titleImageView = view.findViewById(R.id.title_image_view),
                toolbarBuilder = toolbarBuilder,
                unitIdentityConsumer = UnitIdentityConsumerBase.Impl().getTransformer(
                    activity = requireActivity(),
                    actor = AsyncActivationActor(
                        persistence = persistence,
                        byteArrayMaker = HexToByteArray()
                    ),
                    formActor = AsyncFormActor(
                        persistence = persistence,
                        paygClockHourMoneyConsumer = PaygClockHourMoneyConsumer()
                    ),
                    context = context,
                    exceptionReporter = ComplexExceptionReporter(),
                    creationContext = creationContext,
                    formCollectionContext = formCollectionContext,
                    arguments = this@TextEntryFragment.arguments ?: Bundle(),
                    fragmentMaker = fragmentMaker,
                    gson = gson,
                    locationReader = locationReader,
                    navigator = navigator,
                    networkUtils = NetworkUtils(),
                    persistence = persistence,
                    refreshIntentServiceMaker = RefreshIntentServiceMaker(
                        context = context.applicationContext,
                        elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
                        persistence = persistence
                    ),
                    requestMaker = requestMaker,
                    timeReader = timeReader,
                    unit = unit,
                ),
                unitIdentityProducer = UnitIdentityProducerKeycode.Impl(
                    actor = AsyncActivationActor(
                        persistence = persistence,
                        byteArrayMaker = HexToByteArray()
                    ),
                    context = context,
                    gson = gson,
                    locationReader = locationReader,
                    networkUtils = NetworkUtils(),
                    persistence = persistence,
                    requestMaker = requestMaker,
                    timeReader = timeReader
                ),
                photoImageLoader = PhotoImageLoader(
                    fileHandler = FileHandler(),
                    persistence = RennezoAgentApp.persistence,
                    coil = coil
                )
            )
        }
    }


    override fun onResume() {
        super.onResume()

        // Only the phone delegate takes part in resume; any other delegate, or none, returns here.
        val phoneInput = delegate as? PhoneInput ?: return
        phoneInput.onResume()
    }

    override fun onPause() {
        // The delegate is paused before the base fragment's own pause runs; nothing happens if no
        // delegate was created.
        delegate?.onPause()
        super.onPause()
    }
}
