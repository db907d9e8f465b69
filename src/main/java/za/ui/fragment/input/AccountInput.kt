/*
 * Drives an account-number entry screen. The init block sets up the title, an optional
 * description, the skip and end buttons, and a digits-only input. Typing enables the end button
 * when LuhnNumberValidator judges the input a possible number, and enables skip only while the
 * input is empty. Pressing the end button disables it and runs AccountNumberValidator on an IO
 * thread, handling the result on the main thread. Tasks then store the number and move on to
 * confirmation or assignee selection, while referrals store it only if the account passes the
 * referral check. Each rejection dialog re-enables the button from its OK handler, so the button's
 * enabled state is what stops repeat submissions.
 */
package za.ui.fragment.input

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import za.brilera.FormDriver
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.miratra.getCreationContext
import za.miratra.getFieldIndex
import za.miratra.isBadNetwork
import za.miratra.ltrText
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.TextField
import za.zalneren.Persistence
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.TextInputFilter
import za.ui.ToolbarBuilder
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.fragment.form_confirm.TaskConfirmation
import za.calnovan.AccountNumberValidator
import za.calnovan.LuhnNumberValidator

class AccountInput(
	private val accountNumberValidator: AccountNumberValidator,
	private val activity: Activity,
	override val arguments: Bundle,
	override val context: Context,
	private val complexExceptionReporter: ComplexExceptionReporter,
	override val creationContext: FragmentCreationContext,
	private val descTextViewA: TextView?,
	private val descTextViewB: TextView?,
	private val descTextViewC: TextView?,
	private val dialogBuilder: DialogBuilder?,
	val editText: EditText?,
	override val formCollectionContext: FormCollectionContext,
	override val fragmentMaker: FragmentMaker,
	override val hideKeyboard: () -> Unit,
	val isRightToLeft: Boolean,
	override val navigator: Navigator?,
	val endButton: Button?,
	override val persistence: Persistence,
	val showKeyboard: () -> Unit,
	private val skipButton: Button?,
	private val spannedFromHtml: (CharSequence) -> Spanned,
	private val subtitleTextView: TextView?,
	val titleTextView: TextView?,
	override val toolbarBuilder: ToolbarBuilder?
) : PostUnitSelectionBackHandler by PostUnitSelectionBackHandler.Impl(creationContext, formCollectionContext, navigator),
	TextEntryDelegate by TextEntryDelegate.Impl(arguments, formCollectionContext, creationContext, toolbarBuilder, showKeyboard, hideKeyboard, context, editText, isRightToLeft, endButton, subtitleTextView, titleTextView),
	FormDriver by FormDriver.Impl(context, fragmentMaker, navigator, persistence) {
	/**
	 * Looked up again on every access rather than cached, so each read returns whatever
	 * formCollectionContext holds at the argument's field index at that moment. A null result
	 * makes the title, prefill and skip steps fall through to their null cases.
	 */
	val formField: FormField?
		get() = formCollectionContext.fieldAt(arguments.getFieldIndex())

	/**
	 * setEditText runs last, after both buttons exist and are configured, because it sets their
	 * initial enabled state from the prefilled text. The description is shown only for REFERRAL
	 * fields.
	 */
	init {
		setToolbar(persistence)
		setTitle()
		if (formField?.type == FormType.REFERRAL) {
			setDescription()
		}
		setSkipButton()
		setEndButton()
		setEditText()
	}

	fun setTitle() {
		// Tasks always use the fixed prompt; otherwise displayName is used, falling back to the
		// field's name.
		if (arguments.getCreationContext()?.isTask == true) {
			titleTextView?.text = context.getString(R.string.enter_account_number)
		} else {
			titleTextView?.text = formField?.displayName ?: formField?.name
		}
	}

	fun setEditText() {
		editText?.apply {
			hint = context.getString(R.string.account_number)
			inputType = InputType.TYPE_CLASS_NUMBER
			// The filter keeps only characters for which isDigit is true, on top of the numeric
			// keyboard type.
			filters = arrayOf(object : TextInputFilter() {
				override fun isAcceptable(c: Char) = Character.isDigit(c)
			})
			isFocusableInTouchMode = true
			isFocusable = true

			// Prefill happens before the watcher is attached, so it does not fire the watcher; the
			// button states are instead computed explicitly further down.
			formField?.delegatedValue?.let { setText(it) }

			// The keyboard opens for required fields and also when formField is null, since only
			// an explicit true for isOptional suppresses it.
			if (formField?.isOptional != true) {
				showKeyboard()
			}

			if (isRightToLeft) {
				ltrText(text)
			}
			// Done and Next both act as an end-button press, but only while that button is
			// enabled. Either action is consumed (true) even when the button is disabled, so the
			// IME's default action never runs for them.
			setOnEditorActionListener { _, actionId, _ ->
				if (listOf(EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT)
						.contains(actionId)
				) {
					if (endButton?.isEnabled == true) {
						endButton.performClick()
					}
					true
				} else {
					false
				}
			}

			// The two states are driven independently. For example, "" leaves skip enabled and end
			// disabled unless the validator accepts an empty string, while any typed digit
			// disables skip.
			val setNextButtonState = { input: CharSequence? ->
				endButton?.isEnabled = LuhnNumberValidator().isPossibleUnitNumber(input?.toString())
			}
			val setSkipButtonState = { input: CharSequence? ->
				skipButton?.isEnabled = input.isNullOrEmpty()
			}

			// set initial button state
			setNextButtonState(text)
			setSkipButtonState(text)
			addTextChangedListener(object : TextWatcher {
				// In right-to-left layouts, ltrText is reapplied after every edit and not just to
				// the prefilled text.
				override fun afterTextChanged(s: Editable) {
					if (isRightToLeft) {
						ltrText(s)
					}
					setNextButtonState(s)
					setSkipButtonState(s)
				}

				override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
				override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
			})
		}
	}

	fun setDescription() {
		descTextViewA?.also { textView ->
			val description = formField?.let { field -> if (field is TextField) field else null }?.displayDescription
			if (description != null && description.isNotEmpty()) {
				textView.text = spannedFromHtml(description)
				textView.visibility = View.VISIBLE
				if (isRightToLeft) {
					textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
				}
			} else {
				textView.visibility = View.GONE
			}
		}
		descTextViewB?.also { textView -> textView.visibility = View.VISIBLE }
		descTextViewC?.also { textView -> textView.visibility = View.VISIBLE }
	}

	fun setSkipButton() {
		skipButton?.apply {
			// The click disables the button against repeat taps and stores the skipped field. It
			// then routes to the prospect flow for PROSPECT or PROSPECT_CONFIRM, and to the
			// registration flow for every other context.
			if (showSkipButton(formField)) {
				setText(R.string.button_skip)
				visibility = View.VISIBLE
				setOnClickListener {
					skipButton.isEnabled = false
					formCollectionContext.updateField(formField?.skip())
					when (creationContext) {
						FragmentCreationContext.PROSPECT,
						FragmentCreationContext.PROSPECT_CONFIRM ->
							showNextProspectScreen(formCollectionContext)
						else ->
							showNextRegistrationScreen(formCollectionContext)
					}
				}
			} else {
				visibility = View.GONE
			}
		}
	}

	fun setEndButton() {
		endButton?.apply {
			id = R.id.referral_entry_next_button
			// The label reads OK when isProspectConfirm is true and Next otherwise.
			setText(if (isProspectConfirm) R.string.button_ok else R.string.next)
			setOnClickListener {
				// Disabled before the asynchronous check starts. Only the failure dialogs' OK
				// handlers turn it back on; success paths navigate away instead.
				endButton.isEnabled = false
				val validatingAccountNumber = editText?.text.toString()

				if (creationContext.isTask) {
					submitTask(validatingAccountNumber)
				} else {
					submitReferral(validatingAccountNumber)
				}
			}
		}
	}

	fun submitTask(accountNumber: String) {
		// for tasks, check if it's a valid account number
		navigator?.showLoadingScreen()
		// The account predicate here accepts any account, so only the validator's own lookup
		// decides the result.
		disposables.add(accountNumberValidator.checkAccountNumber(accountNumber, { true }, true)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ result ->
					navigator?.hideLoadingScreen()
					when (result) {
						AccountNumberValidator.Result.PASS -> {
							// The number goes into a copy of the field named ACCOUNT_NUMBER. If no
							// such field exists, updateField receives null.
							val accountField = formCollectionContext.fieldList
								.firstOrNull { it.name == TaskConfirmation.ACCOUNT_NUMBER }

							val updatedField = accountField?.delegatedCopy(null, false, null, accountNumber, null)
							formCollectionContext.updateField(updatedField)

							// In TASK_CONFIRM the flow returns straight to the confirmation screen
							// and skips the assignee steps.
							if (creationContext == FragmentCreationContext.TASK_CONFIRM) {
								navigator?.showScreens(true, fragmentMaker.formConfirmation(creationContext))
								return@subscribe
							}

							// add account assignee field
							val accountAssigneeField = formCollectionContext.fieldList
								.firstOrNull { it.name == TaskConfirmation.ASSIGNEE }

							// only add accountAssignee once
							if (accountAssigneeField == null) {
								// Appended only when no ASSIGNEE field exists yet, so repeated
								// passes through this screen never add a duplicate.
								formCollectionContext.fieldList = formCollectionContext.fieldList + TextField(
									name = TaskConfirmation.ASSIGNEE,
									type = FormType.DISPLAY_ONLY,
									displayName = context.getString(R.string.assigned_to)
								)
							}
							navigator?.showScreen(fragmentMaker.selectRecentUser(FragmentCreationContext.TASK))
						}

						else -> {
							// Every result other than PASS is treated as an invalid number. The
							// loading screen has already been hidden above.
							dialogBuilder?.show(
								activity,
								context.getString(R.string.invalid_account_number_body),
								positiveButtonParameters = ButtonParameters(
									id = R.id.invalid_unit_number_ok_button,
									text = context.getString(R.string.button_ok),
									onClick = {
										// re-enable the button and show the keyboard again
										endButton?.isEnabled = true
										showKeyboard()
									}
								),
								title = context.getString(R.string.invalid_account_number)
							)
						}
					}
				},
				{
					// The loading screen is hidden here as well, because the success branch's call
					// does not run on error.
					navigator?.hideLoadingScreen()
					complexExceptionReporter.errorDialog(activity, it, onComplete = {
						// re-enable the button and show the keyboard again
						endButton?.isEnabled = true
						showKeyboard()
					})
				}
			)
		)
	}

	fun submitReferral(accountNumber: String) {
		// for referrals, check the account is still locked and has referrals remaining
		navigator?.showLoadingScreen()
		// The predicate passes when referralsRemaining is unknown or above zero and isUnlocked is
		// exactly false. For example, remaining 3 and locked passes, remaining 0 fails, and a null
		// account fails because isUnlocked is then null, not false.
		disposables.add(
			accountNumberValidator.checkAccountNumber(accountNumber, { account ->
				(account?.referralsRemaining?.let { it > 0L } ?: true) && account?.isUnlocked == false
			}, false)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnEach {
					// doOnEach hides the loading screen for success and error alike, before either
					// subscriber callback runs.
					navigator?.hideLoadingScreen()
				}
				.subscribe(
					{ referralCheckResult ->
						when (referralCheckResult) {
							// FAIL or NOT_FOUND clears any earlier transient value, so a rejected
							// number is never carried forward.
							AccountNumberValidator.Result.FAIL, AccountNumberValidator.Result.NOT_FOUND -> {
								formCollectionContext.updateField(formField?.withTransientValue(null))
								displayReferralLimitReachedError(accountNumber)
							}
							else -> {
								formCollectionContext.updateField(formField?.withTransientValue(accountNumber))
								when (creationContext) {
									FragmentCreationContext.PROSPECT,
									FragmentCreationContext.PROSPECT_CONFIRM ->
										showNextProspectScreen(formCollectionContext)
									else ->
										showNextRegistrationScreen(formCollectionContext)
								}
							}
						}
					}, { throwable ->
						if (throwable.isBadNetwork) {
							// On a network failure, a session with offline permission may continue
							// after a warning, with the number stored unverified. Without a
							// session or permission, the stored value is cleared and a support
							// error is shown.
							val session = persistence.session
							if (session != null && session.isOfflineAllowed) {
								displayPossibleReferralLimitWarning {
									formCollectionContext.updateField(formField?.withTransientValue(accountNumber))
									when (creationContext) {
										FragmentCreationContext.PROSPECT,
										FragmentCreationContext.PROSPECT_CONFIRM ->
											showNextProspectScreen(formCollectionContext)
										else ->
											showNextRegistrationScreen(formCollectionContext)
									}
								}
							} else {
								// can't continue without network if the user doesn't have permission to use offline mode
								formCollectionContext.updateField(formField?.withTransientValue(null))
								displayNoOfflinePermissionError()
							}
						} else {
							// Any non-network error goes to the reporter, whose completion
							// restores the button and keyboard.
							complexExceptionReporter.errorDialog(activity, throwable, onComplete = {
								// re-enable the button and show the keyboard again
								endButton?.isEnabled = true
								showKeyboard()
							})
						}
					}
				)
		)
	}

	/**
	 * The rejected account number is inserted into the dialog body through the string's format
	 * argument.
	 */
	fun displayReferralLimitReachedError(accountNumber: String) {
		dialogBuilder?.show(
			activity,
			text = context.getString(R.string.referral_reached_body, accountNumber),
			positiveButtonParameters = ButtonParameters(
				id = R.id.account_invalid_or_referral_limit_reached_ok_button,
				text = context.getString(R.string.button_ok),
				onClick = {
					// re-enable the button and show the keyboard again
					endButton?.isEnabled = true
					showKeyboard()
				}
			),
			title = context.getString(R.string.limit_reached)
		)
	}

	/**
	 * OK runs the caller's continuation instead of re-enabling the end button, because the caller
	 * moves on to the next screen.
	 */
	fun displayPossibleReferralLimitWarning(onClick: () -> Unit) {
		dialogBuilder?.show(
			activity,
			text = context.getString(R.string.referral_unknown_body),
			positiveButtonParameters = ButtonParameters(
				id = R.id.possible_referral_limit_ok_button,
				text = context.getString(R.string.button_ok),
				onClick = onClick
			),
			title = context.getString(R.string.alert)
		)
	}

	/**
	 * Body, category title and support code all come from SupportCode.NO_OFFLINE_PERMISSION, with
	 * the numeric code passed as a string.
	 */
	fun displayNoOfflinePermissionError() {
		dialogBuilder?.showSupport(
			activity,
			positiveButtonParameters = ButtonParameters(
				id = R.id.no_offline_permission_ok_button,
				text = context.getString(R.string.button_ok),
				onClick = {
					// re-enable the button and show the keyboard again
					endButton?.isEnabled = true
					showKeyboard()
				}
			),
			body = SupportCode.NO_OFFLINE_PERMISSION.body(context),
			category = context.getString(SupportCode.NO_OFFLINE_PERMISSION.title),
			supportCode = SupportCode.NO_OFFLINE_PERMISSION.codeNumber.toString()
		)
	}
}
