package za.ui.fragment.stock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

import util.buildVersionIsAtLeast
import za.PhotoImageLoader
import za.RennezoAgentApp
import za.cyvevan.StockTransferEntry
import za.miratra.getRecipient
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.zalneren.FileHandler

/**
 * The units about to be sent and their recipient. Any can still be taken off the list; confirming
 * sends them one by one, and the stock list shows them on their way. Units already sent when one
 * is refused leave the list, so confirming again sends the rest.
 */
class StockTransferConfirmationFragment : BaseFragment() {

    override val layoutResource: Int = R.layout.fragment_multi_select_stock

    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: Bundle()
        val recipient = arguments.getRecipient()
        val entries: MutableList<StockTransferEntry> = (if (buildVersionIsAtLeast(33)) {
            arguments.getParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD", StockTransferEntry::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD")
        }) ?: arrayListOf()
        val persistence = RennezoAgentApp.persistence
        val subtitle = view.findViewById<TextView>(R.id.subtitle_text_view)
        val sendButton = view.findViewById<Button>(R.id.next_button)
        val showCount = { count: Int ->
            subtitle.text = getString(R.string.stock_unit_counter, count)
            sendButton.isEnabled = count > 0 && recipient != null
        }

        toolbarBuilder.clearMenu().withBackButton().title(R.string.send_stock_title)
        view.findViewById<TextView>(R.id.title_text_view).text = getString(R.string.send_stock_to, recipient?.fullName.orEmpty())
        showCount(entries.size)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = StockListConfirmAdapter(
                entries,
                PhotoImageLoader(FileHandler(), persistence, coil),
                isRightToLeft,
                { entry, left ->
                    entries.remove(entry)
                    showCount(left)
                },
                { layout, parent -> LayoutInflater.from(parent.context).inflate(layout, parent, false) }
            )
        }

        val sender = StockTransferSender(RennezoAgentApp.requestMaker, persistence)
        sendButton.setText(R.string.send)
        sendButton.setOnClickListener {
            sendButton.isEnabled = false
            navigator.showLoadingScreen()
            disposables.add(
                Observable.fromIterable(entries.toList())
                    .concatMapSingle { entry -> sender.send("SEND", entry.defaultAccountNumber, recipient).map { entry } }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ sent ->
                        val at = entries.indexOf(sent)
                        entries.removeAt(at)
                        view.findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyItemRemoved(at)
                    }, {
                        navigator.hideLoadingScreen()
                        showCount(entries.size)
                        ComplexExceptionReporter().errorDialog(requireActivity(), it)
                    }, {
                        navigator.hideLoadingScreen()
                        navigator.showScreens(true, FragmentMaker().stock(false))
                    })
            )
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
