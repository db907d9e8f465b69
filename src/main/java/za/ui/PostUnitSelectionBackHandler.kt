/*
 * Decides whether a back press from the unit identification or group selection screen should
 * rewind the navigator's history to an earlier screen instead of doing a normal pop. The
 * handlesBackPress getter walks the navigation history from newest to oldest. It compares each
 * recipe id with the list input, billing, sync protocol and unit selection screens, and chooses a
 * target index based on whether the creation context is a registration or a prospect. At the first
 * target above zero it calls navigator.backtrack with an optional bundle and returns true. Impl
 * keeps this logic as written, while NoOp overrides the getter to always return false.
 */
package za.ui

import android.os.Bundle
import extensions.orFalse
import za.cyvevan.FormCollectionContext
import za.ui.fragment.BaseFragment
import za.ui.fragment.BillingDetailsFragment
import za.ui.fragment.list_input.ListInputFragment
import za.ui.fragment.portfolio.UnitSelectionListFragment
import za.ui.fragment.sync.connection.SyncProtocolSelectionFragment

interface PostUnitSelectionBackHandler {
    val navigator: Navigator?
    val creationContext: FragmentCreationContext?

    val handlesBackPress: Boolean
        get() {
            // The search runs only when a navigator exists and one of the two identification
            // screens is on top. If either check fails, or creationContext is null, the getter
            // falls through to return false.
            if (navigator != null && (navigator!!.isUnitIdentificationAtStackTop() || navigator!!.isGroupSelectionAtStackTop())) {
                creationContext?.let {
                    val navigationHistory = navigator?.navigationHistory ?: listOf()
                    // idx starts one past the last entry because the loop pre-decrements it, so
                    // the newest entry is checked first and index 0 last.
                    var idx = navigationHistory.size
                    var backTrackTo = -1
                    val isRegistration = creationContext?.isRegistration.orFalse()
                    val isProspect = creationContext?.isProspect.orFalse()

                    val listInputRecipeId =
                        BaseFragment.getRecipeIdFor(ListInputFragment::class.java)
                    val billingRecipeId =
                        BaseFragment.getRecipeIdFor(BillingDetailsFragment::class.java)
                    val syncProtocolRecipeId =
                        BaseFragment.getRecipeIdFor(SyncProtocolSelectionFragment::class.java)
                    val unitSelectRecipeId =
                        BaseFragment.getRecipeIdFor(UnitSelectionListFragment::class.java)
                    // Unit selection visibility is read once, before the loop. It decides whether
                    // the registration branch lands just after unit selection, or on unit
                    // selection itself with a bundle.
                    val unitSelectionVisible =
                        navigator?.isRecipeVisible(unitSelectRecipeId).orFalse()
                    var bundle: Bundle? = null

                    while (--idx >= 0) {
                        val entry = navigationHistory[idx]
                        // A list input entry is a target in every creation context, not only for
                        // registrations or prospects.
                        if (entry == listInputRecipeId) {
                            backTrackTo = idx
                        } else if (isRegistration && navigator?.isUnitIdTail(entry)
                                .orFalse()
                        ) {

                            if (navigationHistory.contains(unitSelectRecipeId)) {

                                // Example: with history [A, U, B, C], U being unit selection at
                                // index 1, a visible unit selection gives backTrackTo 2. A hidden
                                // one gives 1 and attaches the REGISTRATION_MORE_UNITS bundle.
                                backTrackTo =
                                    if (unitSelectionVisible) navigationHistory.lastIndexOf(
                                        unitSelectRecipeId
                                    ) + 1 else {
                                        // This is the only path that sets bundle; every other
                                        // branch leaves it null when backtrack is called.
                                        bundle = Bundle().apply {
                                            putSerializable(
                                                "KEY_CREATION_CONTEXT",
                                                FragmentCreationContext.REGISTRATION_MORE_UNITS
                                            )
                                        }
                                        navigationHistory.lastIndexOf(unitSelectRecipeId)
                                    }
                            } else {
                                // No unit selection in the history for this registration
                                backTrackTo = idx
                            }

                        } else if (isProspect && entry == billingRecipeId) {
                            backTrackTo = idx
                        } else if (isProspect && navigator?.isUnitIdTail(entry).orFalse()) {
                            // navigationHistory[idx] is the same entry that matched isUnitIdTail,
                            // so the target moves two steps only when that tail entry is also the
                            // sync protocol recipe.
                            backTrackTo = if (navigationHistory[idx] == syncProtocolRecipeId) {
                                idx + 2
                            } else {
                                idx + 1
                            }
                        }

                        // backTrackTo is -1 until something matches, and a target of exactly 0
                        // also fails this test, so the loop keeps scanning older entries.
                        // backtrack is then given backTrackTo + 1.
                        if (backTrackTo > 0) {
                            navigator?.backtrack(bundle, backTrackTo + 1)
                            return true
                        }
                    }
                }
            }
            return false
        }

    class Impl(
            override val creationContext: FragmentCreationContext?,
            private val formContext: FormCollectionContext?,
            override val navigator: Navigator?
    ) : PostUnitSelectionBackHandler

    class NoOp(
            override val creationContext: FragmentCreationContext?,
            private val formContext: FormCollectionContext?,
            override val navigator: Navigator?
    ) : PostUnitSelectionBackHandler {
        /**
         * Always false, so the caller's default back handling runs and the navigator is never
         * touched.
         */
        override val handlesBackPress: Boolean
            get() = false
    }
}
