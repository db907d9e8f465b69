/*
 * Hosts a ProductList. In onViewCreated it reads the account identifiers, creation context, unit
 * list and upgrade from the fragment arguments, wires in views and collaborators, and then
 * forwards onResume to it. Cards are built on resume, not when the view is created.
 */
package za.ui.fragment.replacement

import android.os.Build
import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.miratra.getUpgrade
import za.cyvevan.Unit
import za.zalneren.FileHandler
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.fragment.BaseFragment

class ProductListFragment : BaseFragment() {

    /**
     * Stays null until onViewCreated, and onResume skips it through ?. while null.
     */
    private var delegate: ProductList? = null

    override val layoutResource = R.layout.fragment_product_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an arguments bundle every argument becomes null, giving an empty title and no
        // cards. The activity cast throws if the host is not a MainActivity.
        delegate = ProductList(
                arguments?.getString("KEY_ACCOUNT_PRESENTABLE_NUMBER"),
                arguments?.getString("KEY_ACCOUNT_QID"),
                arguments?.getString("KEY_ACCOUNT_UUID"),
                view.findViewById(R.id.card_container),
                requireContext(),
                arguments?.let {
                    // API 33 and later use the typed getter. Older versions use the untyped one
                    // with as?, so a value of the wrong type becomes null instead of throwing.
                    @Suppress("DEPRECATION")
                    if (buildVersionIsAtLeast(Build.VERSION_CODES.TIRAMISU)) {
                        it.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
                    } else {
                        it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                    }
                },
                FragmentMaker(),
                PhotoImageLoader(FileHandler(), RennezoAgentApp.persistence, coil),
                (activity as MainActivity).navigator,
                view.findViewById(R.id.title),
                toolbarBuilder,
                arguments?.let {
                    @Suppress("DEPRECATION")
                    if (buildVersionIsAtLeast(Build.VERSION_CODES.TIRAMISU)) {
                        // toList copies the parcelled ArrayList into a read-only List.
                        it.getParcelableArrayList("KEY_UNIT_LIST", Unit::class.java)?.toList()
                    } else {
                        (it.getParcelableArrayList<Unit>("KEY_UNIT_LIST") as ArrayList<Unit>?)?.toList()
                    }
                },
                arguments?.getUpgrade())
    }

    override fun onResume() {
        super.onResume()
        // super runs first, so the fragment has resumed before the cards are rebuilt.
        delegate?.onResume()
    }
}
