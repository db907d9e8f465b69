/*
 * Builds a developer menu as a list of sections shown in a RecyclerView: an optional
 * application-flow section of debug switches, then environment selection, test screens and a
 * Zendevan diagnostics row. Each row or switch carries its own click lambda. Test rows open other
 * screens through the navigator. Environment rows end in setHost, which asks for confirmation
 * before logging out with the chosen environment and showing the pre-login screen as the new root.
 * The switches write persisted debug flags and then rebuild every section and hand the result to
 * the adapter, so their labels follow the new values.
 */
package za.ui.fragment.menu.development

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R
import com.zendevan.android.getZendevanAuth

import za.RennezoAgentApp
import za.Environments
import za.Environments.Companion.DEV_URL_REGEX
import za.Environments.DEV
import za.Environments.LIVE
import za.Environments.STAGING
import za.cyvevan.DevelopmentSection
import za.ui.Navigator
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.ui.fragment.FragmentConstructor
import za.ui.recycler.DevelopmentSectionAdapter

class DevelopmentFragment: BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = view.findViewById(R.id.development_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The sections are built once here; later changes reach the list only through the
        // adapter's updateData, called from the switch lambdas.
        recyclerView.adapter = DevelopmentSectionAdapter(createSections())
    }

    private fun createSections(): MutableList<DevelopmentSection> {
        val sections = mutableListOf<DevelopmentSection>()

        // The application-flow section comes first and appears only while a session is stored; the
        // other three sections are always added, in this order.
        if (RennezoAgentApp.persistence.session != null) {
            sections.add(createApplicationFlowToolsSection())
        }

        sections.add(createEnvironmentSection())
        sections.add(createTestsSection())
        sections.add(createZendevanSection())

        return sections
    }

    /**
     * The layout must contain development_recycler_view, which both onViewCreated and
     * createApplicationFlowToolsSection look up.
     */
    override val layoutResource = R.layout.fragment_development

    override fun onResume() {
        super.onResume()

        // This runs on every resume, clearing the toolbar menu before the back button and title
        // are set.
        toolbarBuilder
            .clearMenu()
            .withBackButton()
            .title(R.string.activity_main_menuitem_development_submenu)
    }

    /**
     * Each test row opens its screen with a null first Recipe argument, a FragmentConstructor
     * value and the recipe id derived from that fragment's class; the five rows are listed in the
     * order they are added.
     */
    private fun createTestsSection(): DevelopmentSection {
        val developmentRows = mutableListOf<DevelopmentSection.DevelopmentRow>().also {
            it.add(DevelopmentSection.DevelopmentRow(R.string.dev_apc_inject) {
                navigator.showScreen(
                    Navigator.Recipe(
                        null, FragmentConstructor.INJECT_MESSAGE,
                        getRecipeIdFor(InjectMessageFragment::class.java)
                    )
                )
            })
            it.add(DevelopmentSection.DevelopmentRow(R.string.dev_legacy_apc_stressor) {
                navigator.showScreen(
                    Navigator.Recipe(
                        null, FragmentConstructor.STRESSOR,
                        getRecipeIdFor(StressorFragment::class.java)
                    )
                )
            })
            it.add(DevelopmentSection.DevelopmentRow(R.string.dev_audio_fx_disabler) {
                navigator.showScreen(
                    Navigator.Recipe(
                        null, FragmentConstructor.AUDIO_EFFECT,
                        getRecipeIdFor(AudioEffectFragment::class.java)
                    )
                )
            })
            it.add(DevelopmentSection.DevelopmentRow(R.string.dev_ace_apc_stressor) {
                navigator.showScreen(
                    Navigator.Recipe(
                        null, FragmentConstructor.ACE_STRESSOR,
                        getRecipeIdFor(AceStressorFragment::class.java)
                    )
                )
            })
            it.add(DevelopmentSection.DevelopmentRow(R.string.activity_main_menuitem_run_autoconfigurator) {
                navigator.showScreen(
                    Navigator.Recipe(
                        null, FragmentConstructor.AUTO_CONFIG,
                        getRecipeIdFor(AutoConfigFragment::class.java)
                    )
                )
            })
        }
        return DevelopmentSection(R.string.activity_main_menuitem_tests_submenu, developmentRows)
    }

    private fun createZendevanSection(): DevelopmentSection {
        val rows = mutableListOf(
            DevelopmentSection.DevelopmentRow(R.string.dev_zendevan_diagnostics) {
                val context = requireContext()
                // The auth state is read each time the row is tapped, so the toast shows the
                // values current at that moment rather than those present when the section was
                // built.
                val zendevanAuth = getZendevanAuth(context)
                // Shows the current authentication and offline-mode flags of the Zendevan auth
                // state in a long toast.
                Toast.makeText(
                    requireActivity(),
                    "isAuthenticated=${zendevanAuth.isAuthenticated.value} " +
                            "isOfflineMode=${zendevanAuth.isOfflineMode.value}",
                    Toast.LENGTH_LONG
                ).show()
            }
        )
        return DevelopmentSection(R.string.dev_zendevan_section_title, rows)
    }

    private fun createEnvironmentSection(): DevelopmentSection {
        val developmentRows = mutableListOf<DevelopmentSection.DevelopmentRow>().also {
            // Only the DEV row asks for input: it opens a dialog with a single text field for a
            // full base URL, and it does nothing if the fragment has no context.
            it.add(
                DevelopmentSection.DevelopmentRow(
                    DEV.nameId,
                    onClick = {
                        context?.let { context ->
                            val dialogView: EnvironmentDialogView = getCustomEnvironmentDialogLayout(context)
                            val alertDialog = AlertDialog.Builder(context, R.style.RennezoDialog)
                                .setTitle("Enter full address")
                                .setView(dialogView.container)
                                .setPositiveButton(R.string.button_ok) { _, _ ->
                                    val urlText = dialogView.input.text.trim()
                                    // The input is trimmed before the check, so surrounding spaces
                                    // are never part of what is matched or stored; a blank or
                                    // non-matching entry only shows a toast and leaves DEV.baseUrl
                                    // unchanged.
                                    if (urlText.isEmpty() || !DEV_URL_REGEX.matches(urlText)) {
                                        Toast.makeText(requireActivity(), "Malformed URL", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // The base URL is written to DEV before the confirmation
                                        // in setHost, so it stays changed even if that
                                        // confirmation is then cancelled.
                                        DEV.baseUrl = dialogView.input.text.trim().toString()
                                        setHost(DEV)
                                    }
                                }
                                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                                .show()
                            // This runs after show() and stretches the dialog window to the full
                            // screen width, with its height fitting the content.
                            alertDialog.window?.apply {
                                setLayout(MATCH_PARENT, WRAP_CONTENT)
                            }
                        }
                    }
                )
            )
            // STAGING and LIVE need no input and go straight to the confirmation in setHost.
            it.add(DevelopmentSection.DevelopmentRow(STAGING.nameId, onClick = { setHost(STAGING) }))
            it.add(DevelopmentSection.DevelopmentRow(LIVE.nameId, onClick = { setHost(LIVE) }))
        }

        return DevelopmentSection(R.string.dev_environment, developmentRows)
    }

    /**
     * The margins and padding are raw pixel values rather than dp, so their size on screen varies
     * with display density.
     */
    private fun getCustomEnvironmentDialogLayout(context: Context): EnvironmentDialogView {
        val editText = EditText(context).apply {
            hint = "https://example.com/api"
            setHintTextColor(ContextCompat.getColor(context, R.color.gray_light))

            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(24, 64, 24, 0)
            }
            setPadding(32, 0, 32, 32)
        }

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(editText)
        }

        return EnvironmentDialogView(container, editText)
    }

    /**
     * Pairs the container, which becomes the dialog's view, with the field that the OK handler
     * reads.
     */
    data class EnvironmentDialogView(val container: LinearLayout, val input: EditText)

    /**
     * Cancel does nothing. OK calls logOut with the chosen environment and then shows the
     * pre-login screen as the new root. The message names the environment through its shortName.
     */
    private fun setHost(environment: Environments) {
        val builder = DialogBuilder(RennezoAgentApp.eventProcessor)
        builder.show(
            requireActivity(),
            getString(R.string.switch_environment, environment.shortName),
            ButtonParameters(
                R.id.restart_cancel_button,
                requireContext().getString(R.string.cancel),
                {}
            ),
            ButtonParameters(R.id.confirm_environment_switch,
                getString(R.string.button_ok),
                { RennezoAgentApp.persistence.logOut(environment = environment); navigator.showRootScreen(za.ui.FragmentMaker().preLogin()) }
            ),
            getString(R.string.dev_exit_title)
        )
    }

    private fun createApplicationFlowToolsSection(): DevelopmentSection {
        // The RecyclerView is looked up when the section is built and is captured by both switch
        // lambdas, which later reach the adapter through it.
        val view = getView()
        val recyclerView: RecyclerView? = view?.findViewById(R.id.development_recycler_view)

        // Each switch label is picked from the flag's current value. For example, if
        // debugAutofillPhoneNumber is false, the label is dev_autofill_phone_numbers_disabled.
        // Toggling stores the new value and rebuilds all sections, so the label flips to the
        // enabled text.
        val developmentSwitches: List<DevelopmentSection.DevelopmentSwitch> =
            listOf(
                DevelopmentSection.DevelopmentSwitch(
                    when (RennezoAgentApp.persistence.debugAutofillPhoneNumber) {
                        true -> R.string.dev_autofill_phone_numbers_enabled
                        false -> R.string.dev_autofill_phone_numbers_disabled
                    },
                    RennezoAgentApp.persistence.debugAutofillPhoneNumber, { isChecked ->
                        RennezoAgentApp.persistence.debugAutofillPhoneNumber = isChecked
                        val adapter = recyclerView?.adapter as DevelopmentSectionAdapter
                        adapter.updateData(createSections())
                    }
                ),
                DevelopmentSection.DevelopmentSwitch(
                    when (RennezoAgentApp.persistence.debugAutofillAllForApplicationFlow) {
                        true -> R.string.dev_autofill_all_for_application_flow_enabled
                        false -> R.string.dev_autofill_all_for_application_flow_disabled
                    },
                    RennezoAgentApp.persistence.debugAutofillAllForApplicationFlow, { isChecked ->
                        RennezoAgentApp.persistence.debugAutofillAllForApplicationFlow = isChecked
                        val adapter = recyclerView?.adapter as DevelopmentSectionAdapter
                        adapter.updateData(createSections())
                    }
                )
            )

        val developmentSection = DevelopmentSection(
            R.string.dev_application_flow_tools,
            developmentSwitches
        )
        return developmentSection
    }
}
