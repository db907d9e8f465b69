/*
 * Runs a camera photo-capture screen by collecting its views and app-wide services in
 * onViewCreated, building a PhotoCaptureX from them, and keeping it as the delegate that later
 * lifecycle calls forward to. Two permission launchers registered during setup pass their results
 * to the delegate's onRequestPermissionsResult, keyed by a RequestCode ordinal. Between onResume
 * and onPause, a fragment-result listener on the activity's fragment manager turns a volume-button
 * event into a photo capture through the delegate. Back-press handling is taken from the delegate.
 */
package za.ui.fragment.input

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import coil3.memory.MemoryCache
import com.rennezo.libcamera.camerax.Viewport
import com.privorix.agent.R
import com.github.chrisbanes.photoview.PhotoView
import extensions.orFalse
import java.io.File
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.AudioLevelsManager
import za.PhotoImageLoader
import za.brilera.FormDriver
import za.renlenix.ComplexExceptionReporter
import za.calsato.RequestCode
import za.torteren.PhoneManager
import za.zalneren.FileHandler
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.card.BannerCardView
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment

class PhotoCaptureFragment : BaseFragment() {

    companion object {
    }

    override val layoutResource: Int = R.layout.fragment_photo_capture

    /**
     * Null until onViewCreated finishes building PhotoCaptureX, and every forwarded call uses a
     * safe call, so callbacks that arrive before then do nothing.
     */
    private var delegate: PhotoCaptureX? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = this.requireActivity()
        // A fragment started without arguments gets an empty bundle, so the creation-context
        // lookup below returns null instead of failing, and PhotoCaptureX still receives a
        // non-null bundle.
        val arguments = this.arguments ?: Bundle()
        val fragmentMaker = FragmentMaker()
        val persistence = RennezoAgentApp.persistence
        val context = this.requireContext()

        // On API 33 and above the typed getSerializable overload is used. Older versions use the
        // deprecated untyped call with a safe cast, so a value of another type also becomes null.
        // Either way creationContext can be null.
        val creationContext = if (buildVersionIsAtLeast(33)) {
            arguments.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
        }

        val formCollectionContext = this.formCollectionContext
        val previewContainer = view.findViewById<ViewGroup>(R.id.camerax_preview_container)

        val preview = view.findViewById<PreviewView>(R.id.camerax_preview)
        val viewport = view.findViewById<Viewport>(R.id.camerax_preview_viewport)
        val photoPreviewContainer = view.findViewById<ViewGroup>(R.id.photo_preview_container)
        val photoPreview = view.findViewById<PhotoView>(R.id.photo_preview)
        val photoPreviewBanner = view.findViewById<BannerCardView>(R.id.photo_preview_banner)
        val instructions = view.findViewById<ViewGroup>(R.id.instructions)
        val photoInstructionsProfile = view.findViewById<ViewGroup>(R.id.photo_instructions_profile)
        val photoInstructionsDocument = view.findViewById<ViewGroup>(R.id.photo_instructions_document)
        val photoInstructionsIds = view.findViewById<ViewGroup>(R.id.photo_instructions_ids)
        val instructionNextButton = view.findViewById<Button>(R.id.instruction_next_button)

        val focusRing = view.findViewById<ImageView>(R.id.focus_ring)
        val startButton = view.findViewById<Button>(R.id.start_button)
        val endButton = view.findViewById<Button>(R.id.end_button)
        val bottomButton = view.findViewById<Button>(R.id.bottom_button)
        val eventProcessor = RennezoAgentApp.eventProcessor

        val dialogs = DialogBuilder(eventProcessor)
        val fileHandler = FileHandler()

        // Removes the coil memory-cache entry whose key is the file's string form. A null file
        // leaves the cache untouched, and the lambda returns Unit explicitly to match its declared
        // type.
        val clearCache: (File?) -> Unit = { file ->
            file?.let { coil.memoryCache?.remove(key = MemoryCache.Key(it.toString())) }
            Unit
        }
        // Reads isVisible each time the lambda is called, so PhotoCaptureX sees the current state
        // rather than the value at creation.
        val isViewBound: () -> Boolean = { this.isVisible }
        val errors = ComplexExceptionReporter()

        // Gets its own FileHandler instance, separate from fileHandler, which is passed to
        // PhotoCaptureX as files.
        val photoLoader = PhotoImageLoader(FileHandler(), persistence, coil)

        val requests = RennezoAgentApp.requestMaker
        val reporter = RennezoAgentApp.reporter
        val audioLevelsManager = AudioLevelsManager(this.context, reporter, PhoneManager.audioSettings())

        // Set up permission requests
        permissionUtils.setSinglePermissionLauncher(
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { grantResult ->
                permissionUtils.getCurrentSingleRequestCode()?.let { code ->
                    delegate?.onRequestPermissionsResult(
                        requestCode = code.ordinal,
                        permissions = mapOf(code.permissions.first() to grantResult)
                    )
                }
            }
        )

        // Results are forwarded only on API 34 and above. They always use the REQUEST_IMAGES_34
        // ordinal and carry the whole permission-to-grant map. On older versions this callback
        // drops its results.
        permissionUtils.setMultiplePermissionLauncher(
            registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { grantResults ->
                if (buildVersionIsAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                    delegate?.onRequestPermissionsResult(
                        requestCode = RequestCode.REQUEST_IMAGES_34.ordinal,
                        permissions = grantResults
                    )
                }
            }
        )

        // Arguments are positional, so their order must match PhotoCaptureX's constructor. The
        // inline name comments are not checked by the compiler.
        PhotoCaptureX(
            /*activity = */ activity,
            /*context = */  context,
            /*creationContext = */ creationContext,
            /*formCollectionContext = */ formCollectionContext,
            /*arguments = */ arguments,
            // Collect arguments specific to layout and usage
            /*previewContainer = */ previewContainer,
            /*preview = */ preview,
            /*viewport = */ viewport,
            /*photoPreviewContainer = */ photoPreviewContainer,
            /*photoPreview = */ photoPreview,
            /*photoPreviewBanner = */ photoPreviewBanner,
            /*instructions = */ instructions,
            /*photoInstructionsProfile = */ photoInstructionsProfile,
            /*photoInstructionsDocument = */ photoInstructionsDocument,
            /*photoInstructionsIds = */ photoInstructionsIds,
            /*instructionNextButton = */ instructionNextButton,
            /*focusRing = */ focusRing,
            /*startButton = */ startButton,
            /*endButton = */ endButton,
            /*bottomButton = */ bottomButton,
            /*dialogs = */ dialogs,
            /*errors =*/ errors,
            /*files = */ fileHandler,
            /*driver = */ FormDriver.Impl(
                this.requireContext(),
                fragmentMaker,
                navigator,
                persistence
            ),
            /*fragments = */ fragmentMaker,
            /*clearImageCache = */ clearCache,
            /*isViewBound = */ isViewBound,
            /*nav = */ navigator,
            /*permissions = */ this.permissionUtils,
            /*persistence = */ persistence,
            /*loader = */ photoLoader,
            /*requests = */ requests,
            /*toolbarContainer = */ view,
            /*toolbarBuilder = */ toolbarBuilder,

            // Pass caller's viewLifecycleOwner to reuse it for reactive UI
            /*viewLifecycleOwner = */ viewLifecycleOwner,
            // Audio tools
            /*audioLevelManager = */ audioLevelsManager
        ).also {
            // delegate is assigned only after setupUi returns, so any fragment callback reaching
            // delegate during setup finds null. The loading screen is hidden once setup is
            // complete.
            it.setupUi()
            delegate = it
            navigator.hideLoadingScreen()

        }
    }

    /**
     * The listener is tied to viewLifecycleOwner. A capture is triggered only when the bundle's
     * boolean is true, and a missing extra reads as false.
     */
    private fun startListeningForFragmentUpdates() {
        requireActivity().supportFragmentManager.setFragmentResultListener(
            "key_volume_event_action",
            viewLifecycleOwner
        ) { _, bundle ->
            val result = bundle.getBoolean("key_volume_event_extra")
            if (result)
                delegate?.takePhotoWithVolumeButton()
        }
    }

    private fun stopListeningForFragmentUpdates() {
        // Clearing by the same key removes the listener, so volume events sent while paused do not
        // trigger a capture.
        requireActivity().supportFragmentManager.clearFragmentResultListener("key_volume_event_action")
    }

    override fun onResume() {
        super.onResume()
        // The delegate resumes before the volume listener is registered, so an incoming event
        // always finds a resumed delegate.
        delegate?.onResume()
        startListeningForFragmentUpdates()
    }

    override fun onPause() {
        super.onPause()
        // This mirrors onResume: the listener is removed before the delegate pauses, so no volume
        // event reaches it after its onPause.
        stopListeningForFragmentUpdates()
        delegate?.onPause()
    }

    override fun onDestroyView() {
        // The delegate is torn down before super.onDestroyView, while the views it holds still
        // belong to a live view hierarchy.
        delegate?.onDestroyView()
        super.onDestroyView()
    }

    /**
     * Uses the delegate's answer, with orFalse applied for the case where no delegate exists yet.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()
}
