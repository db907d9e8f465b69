/*
 * Gives screens a common base: each screen inflates the layout named by its subclass, shows the
 * toolbar and sets a non-fullscreen status bar once its view exists. Most shared services are read
 * from the hosting MainActivity on every access, so they work only while the fragment is attached
 * to that activity type. The keyboard helpers hide the soft keyboard through InputMethodManager,
 * or show it either at once or after the window first gains focus.
 */
package za.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import coil3.ImageLoader
import coil3.SingletonImageLoader
import io.reactivex.rxjava3.core.Observable
import za.LanguageManager
import za.ixvito.jobs.HubActionJob
import za.ixvito.worker.AsyncJobRunnerWorker
import za.LocationReader
import za.cyvevan.FormCollectionContext
import za.calsato.PermissionUtils
import za.pelnemex.OfflineTimeReader
import za.ui.MainActivity
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.calnovan.ScreenUtils

abstract class BaseFragment : Fragment() {
    /** Subclasses should override this if they want to handle
     * the Android back button.
     */
    open val handlesBackPress: Boolean = false

    /**
     * Each activity-backed property here calls requireActivity on every read, so reading it before
     * attach throws IllegalStateException, and a host that is not a MainActivity throws
     * ClassCastException.
     */
    val locationReader: LocationReader
        get() = (requireActivity() as MainActivity).locationReader

    val timeReader: OfflineTimeReader
        get() = (requireActivity() as MainActivity).offlineTimeReader

    val toolbarBuilder: ToolbarBuilder
        get() = (requireActivity() as MainActivity).toolbarBuilder

    val statusObservable: Observable<AsyncJobRunnerWorker.State>
        get() = (requireActivity() as MainActivity).statusObservable

    val completionObservable: Observable<Pair<HubActionJob, Throwable?>>
        get() = (requireActivity() as MainActivity).completionObservable

    /**
     * Created on first use and then kept for this fragment instance, bound to the fragment rather
     * than to the activity.
     */
    val permissionUtils: PermissionUtils by lazy { PermissionUtils(this) }

    val formCollectionContext: FormCollectionContext
        get() = (requireActivity() as MainActivity).formCollectionContext

    val navigator: Navigator
        get() = (requireActivity() as MainActivity).navigator

    /**
     * Reads the process-wide singleton image loader through the current context, so it also needs
     * the fragment to be attached.
     */
    val coil: ImageLoader
        get() = SingletonImageLoader.get(requireContext())

    val isRightToLeft: Boolean
        get() = (requireActivity() as MainActivity).isRightToLeft

    val languageManager: LanguageManager
        get() = (requireActivity() as MainActivity).languageManager

    /** Layout resource inflated by [onCreateView]. */
    abstract val layoutResource: Int

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutResource, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any subclass that calls super gets a visible toolbar and a non-fullscreen status bar
        // before its own setup runs.
        toolbarBuilder.show()

        ScreenUtils.updateStatusBar(requireActivity(), fullscreen = false)
    }

    /** @return true if the keyboard was hidden */
    fun hideKeyboard(): Boolean? {
        // Hide the keyboard, if showing:
        return view?.let { view ->
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
                view.windowToken, 0
            )
        }
    }

    /**
     * The focus check runs at call time, but the show request is posted to the view's UI queue and
     * so runs later.
     */
    private fun showTheKeyboardNow(view: View) {
        // Is it valid to show the keyboard?
        if (view.isFocused) {
            view.post {
                val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Call to show the keyboard if possible.
     */
    fun showKeyboard(view: View) {
        // Request focus for the view. If when this method is invoked
        // the view already has window focus, show the keyboard. Else wait until the window
        // gains focus to do so.
        view.requestFocus()
        // If the window already has focus, the keyboard is requested straight away. Otherwise the
        // request waits for the focus listener below.
        if (view.hasWindowFocus()) {
            showTheKeyboardNow(view)
        } else {
            val listener = object : ViewTreeObserver.OnWindowFocusChangeListener {
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    // Focus-loss events are ignored. The listener removes itself only after the
                    // first gain of focus, so it fires once.
                    if (hasFocus) {
                        showTheKeyboardNow(view)
                        view.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                    }
                }
            }
            view.viewTreeObserver.addOnWindowFocusChangeListener(listener)
        }
    }

    companion object {
        /**
         * The id is the class's canonical name; the !! throws for anonymous or local classes,
         * whose canonical name is null.
         */
        fun getRecipeIdFor(clazz: Class<*>): String {
            return clazz.canonicalName!!
        }
    }
}
