package za.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.lifecycle.Lifecycle

import com.privorix.agent.R

import extensions.orFalse

import java.util.ArrayDeque

import za.miratra.fadeInView
import za.miratra.fadeOutView
import za.ui.fragment.BaseFragment
import za.ui.fragment.BillingDetailsFragment
import za.ui.fragment.FragmentConstructor
import za.ui.fragment.input.PhotoCaptureFragment
import za.ui.fragment.sync.CableSyncFragment
import za.ui.fragment.sync.connection.PickUnitFromStockFragment
import za.ui.fragment.sync.connection.ScanFragment
import za.calnovan.ScreenUtils

/**
 * Navigator is a class responsible for managing navigation within an Android application
 * using a series of fragment transactions. It manages a stack of screens, or "recipes",
 * and performs the necessary fragment transactions to move from one screen to another.
 *
 * @param activity The [MainActivity] instance in which this [Navigator] is used.
 */
class Navigator(
    private val activity: MainActivity,
    private val loadingScreen: View? = null,
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
) {
    /** Represents the top (currently visible) fragment. */
    var topFragment: BaseFragment? = null
        private set

    /**
     * Every navigation call returns without effect until this is set to true, and so does
     * handlesBackPress, which then returns false.
     */
    var isReady: Boolean = false
    /** Represents the recipe of the top (currently visible) fragment. */
    private var topFragmentRecipe: Recipe? = null

    /** Stack to keep the track of the history of visited screens. */
    private val recipeStack = ArrayDeque<Recipe>()

    /** Recipe ids of the screens in the history, most recent first. */
    val navigationHistory: List<String>
        get() = recipeStack.toList().map { it.recipeId }

    /**
     * Represents a Recipe, which consists of the arguments of the fragment,
     * the constructor that creates it, and the id of the screen.
     *
     * @param arguments the arguments passed to the created fragment.
     * @param constructor creates the fragment.
     * @param recipeId the id of the screen.
     */
    class Recipe(
        val arguments: Bundle? = null,
        val constructor: FragmentConstructor,
        val recipeId: String,
    ): Parcelable {
        /**
         * writeToParcel and createFromParcel must keep the same field order: arguments,
         * constructor name, recipe id.
         */
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeBundle(arguments)
            // The constructor is stored by name and restored with valueOf, so a name that valueOf
            // no longer knows fails the restore.
            parcel.writeString(constructor.name)
            parcel.writeString(recipeId)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Recipe> {
                override fun createFromParcel(parcel: Parcel): Recipe {
                    return Recipe(
                        parcel.readBundle(Recipe::class.java.classLoader),
                        FragmentConstructor.valueOf(parcel.readString()!!),
                        parcel.readString()!!
                    )
                }
                override fun newArray(size: Int) = arrayOfNulls<Recipe>(size)
            }
        }
    }

    /**
     * Go to the root screen, and remove all previous screens.
     */
    fun showRootScreen(recipe: Recipe) {
        if (!isReady) return
        if (!canCommit()) return
        // The current top is not pushed, so after this the history is empty and back presses are
        // not handled.
        recipeStack.clear()
        commitToFragmentManager(recipe = recipe)
    }

    /**
     * Navigates to a new screen and pushes the current one onto the stack.
     */
    fun showScreen(recipe: Recipe) {
        showScreens(false, recipe)
    }

    /**
     * Handle existing screen case with mutating the screen stack.
     *
     * If the screen is found in the stack, the stack is popped up to and including it.
     *
     * @return true if the screen is at the top or was found in the stack, false otherwise.
     */
    private fun handleExistingScreen(recipeId: String) : Boolean {
        // If the target is already on top, the stack is left unchanged and the top is not pushed,
        // so showing it again replaces it in place.
        if (recipeId == topFragmentRecipe?.recipeId) return true
        val index = recipeStack.indexOfFirst { it.recipeId == recipeId }
        if (index < 0) return false
        // The stack is most recent first. For [C, B, A] with target B at index 1, C and B are
        // popped, leaving [A].
        for (i in 0..index) {
            recipeStack.pollFirst()
        }
        return true
    }

    /**
     * Navigate a set of screens.
     *
     * Pushes the current top screen, and pushes the set of
     * screens, setting the last one as the push target.
     */
    fun showScreens(ensureUniqueness: Boolean, vararg newScreens: Recipe) {
        if (!isReady) return
        if (newScreens.isEmpty()) return
        if (!canCommit()) return
        // If the first screen was found with uniqueness on, the current top is dropped instead of
        // pushed.
        if (!ensureUniqueness || !handleExistingScreen(newScreens.first().recipeId)) {
            topFragmentRecipe?.let { recipeStack.push(it) }
        }
        // All but the last screen are pushed in order, and only the last is created. For X, Y, Z,
        // Z is shown, and back goes Y, then X, then the earlier top.
        for(i in 0..<newScreens.size - 1) {
            recipeStack.push(newScreens[i])
        }
        commitToFragmentManager(recipe = newScreens.last())
    }

    /**
     * Proceed to go back to the previous screen.
     *
     * @param result Data to be sent to the previous screen.
     */
    fun backtrack(result: Bundle? = null, numberOfScreensToRemove: Int = 1) {
        if (!isReady) return
        // Only a saved state makes commit() throw; a permission result arrives while paused.
        if (activity.supportFragmentManager.isStateSaved) return
        // Discards numberOfScreensToRemove - 1 recipes, then pops one more to show. For 2, one
        // recipe is dropped and the next is shown. pop throws on an empty deque, so the stack must
        // hold at least that many.
        for(i in 0..<numberOfScreensToRemove - 1) {
            recipeStack.pop()
        }
        val screen = recipeStack.pop()
        commitToFragmentManager(result, screen)
    }

    fun hideLoadingScreen() {
        loadingScreen?.let {
            // The fade is posted to the view's queue rather than run in place.
            it.post { it.fadeOutView() }
        }
    }

    fun showLoadingScreen(transparent: Boolean = false) {
        loadingScreen?.let {
            it.post { it.fadeInView() }
            // The background changes at once, while the fade-in is posted.
            it.setBackgroundResource(if (transparent) R.color.gray_lightest else R.color.black_transparent)
        }
    }

    /**
     * Only the fragment is removed; recipeStack, topFragment and topFragmentRecipe stay as they
     * are.
     */
    fun removeLastScreen() {
        topFragment?.let { fragment ->
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commitNowAllowingStateLoss()
        }
    }

    /**
     * Proceed to go back to the previous screen.
     *
     * @return true if the back press was handled, false if there was no screen to go back to.
     */
    fun handlesBackPress(): Boolean {
        if (!isReady) return false
        // The visible fragment gets the first chance to consume the press.
        if (topFragment?.handlesBackPress == true) {
            return true
        }
        if (recipeStack.isNotEmpty()) {
            hideLoadingScreen()
            backtrack(numberOfScreensToRemove = 1)
            return true
        } else {
            return false
        }
    }

    fun isUnitIdentificationAtStackTop(): Boolean {
        // This checks the most recent screen in history, the one under the visible screen, not the
        // visible screen itself. An empty history gives false.
        return isUnitIdTail(navigationHistory.firstOrNull())
    }

    fun isUnitIdTail(recipeId: String?): Boolean {
        val flow = listOf(
            BaseFragment.getRecipeIdFor(CableSyncFragment::class.java),
            BaseFragment.getRecipeIdFor(ScanFragment::class.java),
            "UNIT_ENTRY_FORM_RECIPE_ID",
            BaseFragment.getRecipeIdFor(PickUnitFromStockFragment::class.java)
        )
        return flow.contains(recipeId)
    }

    fun isGroupSelectionAtStackTop(): Boolean {
        val targets = listOf(
            BaseFragment.getRecipeIdFor(BillingDetailsFragment::class.java),
            "GROUP_SELECT_RECIPE_ID"
        )
        return targets.contains(recipeStack.firstOrNull()?.recipeId)
    }

    fun isRecipeVisible(recipeId: String) : Boolean {
        return activity.supportFragmentManager.findFragmentByTag(recipeId)?.isVisible.orFalse()
    }

    /**
     * The visible top is not in navigationHistory, so it returns false here.
     */
    fun isRecipeInHistory(recipeId: String) : Boolean {
        return navigationHistory.contains(recipeId)
    }

    /**
     * Commit the transaction to the FragmentManager and update the top fragment.
     *
     * @param result The result fragment arguments to be passed.
     */
    private fun commitToFragmentManager(result: Bundle? = null, recipe: Recipe) {
        topFragmentRecipe = recipe
        val oldTopFragment = topFragment
        // A new fragment instance is built on every commit, including on backtrack; only the
        // recipe's arguments carry over.
        val newTopFragment = recipe.constructor()
        // If both exist, result is merged into the recipe's own Bundle, and its keys win. For
        // {a=1} and {a=2,b=3}, this gives {a=2,b=3}, and those keys stay on the recipe. Otherwise
        // whichever one is non-null is used.
        newTopFragment.arguments = (recipe.arguments?.let { args -> result?.let { args.putAll(it); args } }
            ?: recipe.arguments
            ?: result)
        // commit() is asynchronous, but topFragment is updated at once. The recipe id is the tag
        // that isRecipeVisible looks up.
        activity.supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.fullscreen_fragment_container, newTopFragment, recipe.recipeId)
            .commit()
        topFragment = newTopFragment
        mainHandler.post {
            if (oldTopFragment is PhotoCaptureFragment || oldTopFragment is ScanFragment) {
                // Classes are compared by simple name, so moving between two screens of the same
                // class leaves the status bar alone.
                if (oldTopFragment?.let { it::class.simpleName } != newTopFragment::class.simpleName) {
                    ScreenUtils.adjustStatusBarAppearance(activity, false)
                }
            }
        }
    }

    private fun canCommit(): Boolean {
        val fragmentManager = activity.supportFragmentManager
        // Committing after state is saved throws, so navigation is skipped silently while this is
        // false.
        return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                !fragmentManager.isStateSaved &&
                !activity.isFinishing &&
                !activity.isDestroyed
    }
}
