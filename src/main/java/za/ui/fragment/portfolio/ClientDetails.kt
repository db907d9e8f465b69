package za.ui.fragment.portfolio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import za.NetworkMonitor
import za.PhotoImageLoader
import za.RequestMaker
import za.brilera.AttributePersist
import za.brilera.FormDriver
import za.cyvevan.FormCollectionContext
import za.cyvevan.presentation.Client
import za.renlenix.ComplexExceptionReporter
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.card.ProfileCardView
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.dialog.OptionListDialog
import za.ui.recycler.ClientAccountListAdapter
import za.ui.recycler.ClientProspectListAdapter

/**
 * One client: profile and fields, then its accounts and prospects in tabs. The client can be edited
 * a field at a time, and a new account or prospect can be started for them.
 */
class ClientDetails(
    private val accountAdapterMaker: (List<Client.Account>) -> ClientAccountListAdapter,
    private val activity: FragmentActivity,
    private val endButton: Button,
    private val startButton: Button,
    private val arguments: Bundle,
    private val asyncFormActor: AsyncFormActor,
    private val attributePersist: AttributePersist,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    private val currentTimeProvider: () -> Long,
    private val errorLayout: View,
    private val detailsScroll: ScrollView,
    private val dialogBuilder: DialogBuilder,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    private val imageLoader: PhotoImageLoader,
    private val infoCard: AccordionCardView,
    private val isRightToLeft: Boolean,
    private val navigator: Navigator,
    private val noProspectsText: TextView,
    private val persistence: Persistence,
    private val profileCardView: ProfileCardView,
    private val prospectAdapterMaker: (List<Client.Prospect>) -> ClientProspectListAdapter,
    private val prospectRecycler: RecyclerView,
    private val requestMaker: RequestMaker,
    private val tabLayout: TabLayout,
    private val toolbarBuilder: ToolbarBuilder,
    private val assembleUri: (String, String) -> Uri,
    private val networkMonitor: NetworkMonitor,
) : DisposableHolder by DisposableHolder.Impl() {

    private val qid = arguments.getString("KEY_CLIENT_QID")
    private val registrationUuid = arguments.getString("KEY_REGISTRATION_UUID")
    private var client: Client? = null

    fun setupUi() {
        toolbarBuilder.clearMenu().withBackButton().title(arguments.getString("KEY_CLIENT_NAME").orEmpty())
        prospectRecycler.layoutManager = LinearLayoutManager(context)
        Tab.values().filter { it != Tab.PROSPECTS || persistence.session?.isProspectReadAllowed == true }.forEach {
            tabLayout.addTab(tabLayout.newTab().setText(it.titleId).setTag(it), it.name == arguments.getString("KEY_TAB_NAME", Tab.DETAILS.name))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                arguments.putString("KEY_TAB_NAME", (tab.tag as Tab).name)
                render()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        endButton.setText(R.string.edit_client)
        endButton.setOnClickListener { chooseFieldToEdit() }
    }

    fun onResume() {
        fetchFromDatabase()
        disposables.add(attributePersist.ensure("CLIENT").ignoreElements().onErrorComplete()
            .observeOn(AndroidSchedulers.mainThread()).subscribe { fetchFromDatabase() })
        // The client as the server holds it now, when there is a network to ask.
        if (qid != null && networkMonitor.isOnline()) {
            disposables.add(requestMaker.get<za.cyvevan.Client>("clients/$qid", za.cyvevan.Client::class.java)
                .doOnSuccess { persistence.saveClient(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ fetchFromDatabase() }, { complexExceptionReporter.report(it) }))
        }
    }

    private fun fetchFromDatabase() {
        databaseDisposable?.dispose()
        databaseDisposable = persistence.observe { listOfNotNull(getClientDetails(qid, registrationUuid, context)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                client = it.firstOrNull()
                errorLayout.visibility = View.VISIBLE
                render()
            }, { complexExceptionReporter.errorDialog(activity, it) })
    }

    private fun render() {
        val client = client ?: return
        val tab = tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag as? Tab ?: Tab.DETAILS
        toolbarBuilder.title(client.clientName.orEmpty())
        detailsScroll.visibility = if (tab == Tab.DETAILS) View.VISIBLE else View.GONE
        profileCardView.loadProfile(client.primaryPhoto, imageLoader, persistence)
        profileCardView.configureName(client.clientName)
        val phone = client.clientPhone.orEmpty()
        profileCardView.configurePhone(
            Intent(Intent.ACTION_DIAL, assembleUri("tel", phone)), isRightToLeft, client.clientPhone,
            Intent(Intent.ACTION_SENDTO, assembleUri("smsto", phone)),
        )
        infoCard.configureTitle(context.getString(R.string.client_information))
        infoCard.setInfo(imageLoader, pairs = client.getPairedInfoList(context, persistence))
        endButton.visibility = if (tab == Tab.DETAILS && arguments.getBoolean("KEY_CAN_EDIT_CLIENT") && !client.fieldList.isNullOrEmpty()) View.VISIBLE else View.GONE
        // A new account from the details and accounts tabs, a new prospect from the prospects tab.
        val newProspect = tab == Tab.PROSPECTS
        startButton.setText(if (newProspect) R.string.card_new_prospect_title else R.string.new_account)
        startButton.setOnClickListener { startForm(if (newProspect) FragmentCreationContext.PROSPECT else FragmentCreationContext.REGISTRATION) }
        val session = persistence.session
        startButton.visibility = if (if (newProspect) session?.isProspectCreateAllowed == true else session?.isRegistrationAllowed == true) View.VISIBLE else View.GONE

        val accounts = client.accountList.orEmpty().sortedByDescending { it.registrationDate?.asMillis ?: currentTimeProvider() }
        val prospects = client.prospectList.orEmpty()
        prospectRecycler.adapter = when (tab) {
            Tab.ACCOUNTS -> accountAdapterMaker(accounts)
            Tab.PROSPECTS -> prospectAdapterMaker(prospects)
            Tab.DETAILS -> null
        }
        val empty = tab == Tab.ACCOUNTS && accounts.isEmpty() || tab == Tab.PROSPECTS && prospects.isEmpty()
        prospectRecycler.visibility = if (tab != Tab.DETAILS && !empty) View.VISIBLE else View.GONE
        noProspectsText.setText(if (tab == Tab.ACCOUNTS) R.string.no_accounts else R.string.no_prospects_found)
        noProspectsText.visibility = if (empty) View.VISIBLE else View.GONE
    }

    /** Edits one field of the client: its input screen, then the confirmation sends it. */
    private fun chooseFieldToEdit() {
        val client = client ?: return
        if (!networkMonitor.isOnline()) {
            dialogBuilder.show(activity, context.getString(R.string.no_network_body), null,
                ButtonParameters(R.id.positive_button, context.getString(R.string.button_ok), null), context.getString(R.string.no_network))
            return
        }
        val fields = client.fieldList.orEmpty()
        val names = fields.map { it.getDelegatedName(context).orEmpty() }
        OptionListDialog(activity as MainActivity, null, ButtonParameters(R.id.positive_button, context.getString(R.string.next), { name: Any? ->
            fields.getOrNull(names.indexOf(name))?.let { field ->
                formCollectionContext.clear()
                formCollectionContext.fieldList = listOf(field)
                formCollectionContext.clientQid = client.clientQid
                formCollectionContext.clientLink = client.clientLink
                formCollectionContext.clientName = client.clientName
                navigator.showScreen(
                    FormDriver.Impl(context, fragmentMaker, navigator, persistence)
                        .getFragment(FragmentCreationContext.EDIT_CLIENT_FIELD, field, formCollectionContext)
                )
            }
        }), names, context.getString(R.string.edit_client)).show()
    }

    /** A registration or prospect for this client, from the choice of product group. */
    private fun startForm(creationContext: FragmentCreationContext) {
        formCollectionContext.clear()
        asyncFormActor.startForm(context, qid, formCollectionContext.gson, formCollectionContext)
        navigator.showScreen(fragmentMaker.list(creationContext, 0, isProductGroupSelect = true))
    }

    private enum class Tab(val titleId: Int) {
        DETAILS(R.string.details), ACCOUNTS(R.string.accounts), PROSPECTS(R.string.prospects)
    }
}
