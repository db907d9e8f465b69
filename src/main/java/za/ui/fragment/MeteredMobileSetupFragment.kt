package za.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import za.RennezoAgentApp
import za.cyvevan.LockingProvider
import za.cyvevan.Order
import za.miratra.getCreationContext
import za.miratra.getOrder
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.OrderNavigation

/**
 * A phone's setup with its locking provider: once the agent has enrolled it, the phone joins the
 * order it is for, and the order moves on.
 */
class MeteredMobileSetupFragment : BaseFragment(), OrderNavigation {

    override val layoutResource: Int = R.layout.signature_instruction

    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: Bundle()
        @Suppress("DEPRECATION")
        val provider = arguments.getSerializable("KEY_LOCKING_PROVIDER") as LockingProvider
        toolbarBuilder.clearMenu().withBackButton().title(R.string.order_fulfillment)
        view.findViewById<ImageView>(R.id.icon).visibility = View.GONE
        view.findViewById<TextView>(R.id.body_title).setText(R.string.metered_mobile_setup_title)
        view.findViewById<TextView>(R.id.body_text).text = getString(R.string.metered_mobile_setup_body,
            RennezoAgentApp.persistence.session?.organization?.lockingProviderChoices?.find { it.provider == provider }?.text)
        view.findViewById<Button>(R.id.end_button).apply {
            setText(R.string.next)
            setOnClickListener { button -> addToOrder(arguments, provider, button) }
        }
    }

    private fun addToOrder(arguments: Bundle, provider: LockingProvider, button: View) {
        val order = arguments.getOrder()
        if (arguments.getCreationContext() != FragmentCreationContext.ORDER || order == null) {
            navigator.showScreens(true, FragmentMaker().home())
            return
        }
        button.isEnabled = false
        navigator.showLoadingScreen()
        disposables.add(
            RennezoAgentApp.requestMaker.post<Order>(
                "orders/${order.qid}/units",
                mapOf("imei" to arguments.getString("KEY_IMEI"), "locking_provider" to provider.name),
                Order::class.java
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ ->
                    navigator.hideLoadingScreen()
                    button.isEnabled = true
                }
                .subscribe({ updated ->
                    val paybillNumbers = ArrayList<Parcelable>(RennezoAgentApp.persistence.session?.organization?.paybillNumbers?.values.orEmpty())
                    statedOrder(navigator, FragmentMaker(), arguments.apply { putParcelable("KEY_ORDER", updated) }, paybillNumbers)
                }, { ComplexExceptionReporter().errorDialog(requireActivity(), it) })
        )
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
