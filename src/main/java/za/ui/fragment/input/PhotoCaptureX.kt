/*
 * Takes a photo for a form field or an order from the live camera or from a gallery pick, shows it
 * for approval, and then uploads it or moves on. setupUi must run first because it creates the
 * camera manager and toolbar; onResume then asks for camera permission, and onPermissionSuccess
 * either saves a pending gallery pick or renders the state chosen by determineState.
 * renderViewState switches the shared buttons between a capture mode and a preview mode. A
 * captured or picked bitmap is saved through savePhotoToFile, and accepting it leads to
 * uploadFieldPhoto or uploadOrderPhoto and then the next screen. The flags resumeToCapture,
 * isUpdatedPhoto and permissionAsked, the KEY_FILE_PATH entry in arguments, captureButton and
 * currentFlashMode carry state between these calls.
 */
package za.ui.fragment.input

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

import com.rennezo.libcamera.camerax.CameraManager
import com.rennezo.libcamera.camerax.Viewport
import com.rennezo.libcamera.extensions.enableFocusOnTouch
import com.rennezo.libcamera.extensions.executeOnIoThread
import com.rennezo.libcamera.extensions.executeOnMainThread
import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import za.AudioLevelsManager
import za.PhotoImageLoader
import za.RennezoAgentApp
import za.RequestMaker
import za.brilera.FormDriver
import za.renlenix.ComplexExceptionReporter
import za.miratra.getOrder
import za.cyvevan.FormCollectionContext
import za.cyvevan.Order
import za.cyvevan.photo.PhotoUrl
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.PhotoField
import za.calsato.PermissionUtils
import za.calsato.RequestCode.REQUEST_CAMERA
import za.zalneren.FileHandler
import za.zalneren.FileType.CLIENT_PHOTO
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentCreationContext.EDIT_CLIENT_FIELD
import za.ui.FragmentCreationContext.ORDER
import za.ui.FragmentCreationContext.PROSPECT
import za.ui.FragmentCreationContext.PROSPECT_CONFIRM
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.OrderNavigation
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.card.BannerCardView
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.fragment.input.PhotoCaptureX.ViewState.CAPTURING_PHOTO
import za.ui.fragment.input.PhotoCaptureX.ViewState.HAS_PREVIEW

/**
 * Takes a photo with the in-app camera preview, or uses one picked from the gallery.
 * The photo is cropped to the field's viewport, saved as a jpg image file, and the path to
 * that file is stored in persistence; while online it is also uploaded. In an order, the photo is
 * the signed contract.
 */
class PhotoCaptureX(
    val activity: Activity,
    val context: Context,
    private val creationContext: FragmentCreationContext?,
    internal val formCollectionContext: FormCollectionContext,
    private val arguments: Bundle,
    private val previewContainer: ViewGroup,
    val cameraPreview: PreviewView,
    private val viewport: Viewport,
    private val photoPreviewContainer: ViewGroup,
    private val imageView: ImageView,
    private val photoPreviewBanner: BannerCardView,
    private val instructions: ViewGroup,
    private val photoInstructionsProfile: ViewGroup,
    private val photoInstructionsDocument: ViewGroup,
    private val photoInstructionsIds: ViewGroup,
    private val instructionNextButton: Button,
    private val focusRing: ImageView,
    private val startButton: Button,
    private val endButton: Button,
    private val bottomButton: Button,
    private val dialogBuilder: DialogBuilder,
    val complexExceptionReporter: ComplexExceptionReporter,
    private val fileHandler: FileHandler,
    private val formDriver: FormDriver,
    private val fragmentMaker: FragmentMaker,
    private val invalidateImage: (File?) -> Unit,
    val isVisible: () -> Boolean,
    private val navigator: Navigator?,
    private val permissionUtils: PermissionUtils,
    private val persistence: Persistence,
    private val photoImageLoader: PhotoImageLoader,
    private val requestMaker: RequestMaker,
    private val rootView: View?,
    private val toolbarBuilder: ToolbarBuilder?,
    private val viewLifecycleOwner: LifecycleOwner,
    private val audioLevelsManager: AudioLevelsManager
) : DisposableHolder by DisposableHolder.Impl(), OrderNavigation {

    // Limits the automatic permission request to one per grant attempt. It is set when the request
    // is made and when any result arrives. The OK button of the denial dialog resets it, so the
    // next onResume, for example on returning from the settings screen, asks again.
    private var permissionAsked: Boolean = false
    // Starts true in prospect confirm, which forces the capture view even when a photo is already
    // saved. determineState clears it once capture is shown. The gallery button sets it again, so
    // coming back from the picker without a pick reopens the camera.
    private var resumeToCapture = isProspectConfirm()

    /** Set once a photo was taken on this screen, so leaving it keeps the new photo. */
    var isUpdatedPhoto = false

    // Created in setupUi and set to null in onDestroyView. takePhoto does nothing while it is
    // null.
    var cameraManager: CameraManager? = null
        private set

    /**
     * A missing index defaults to -1, which getOrNull turns into null, as does a field that isn't
     * a PhotoField. An order's contract photo has no field.
     */
    internal val formField: PhotoField?
        get() = formCollectionContext.fieldList.getOrNull(arguments.getInt("KEY_FIELD_INDEX", -1)) as? PhotoField

    /** Client photos are of a person, an order's photo is its contract, others say what they show by name. */
    val photoType: PhotoField.PhotoType
        get() = when {
            creationContext == ORDER -> PhotoField.PhotoType.DOCUMENT_PHOTO
            formField?.type == FormType.PHOTO -> PhotoField.PhotoType.PERSON_PHOTO
            else -> formField?.getPhotoType(context) ?: PhotoField.PhotoType.NONE
        }

    /** The key the photo is kept under: the field's upload address without its query, else its file name. */
    private val photoKey: String
        get() = formField?.getProperCacheKey() ?: imageFileName

    // Falls back to a name built from the order's qid, so an order with qid 42 gets the name
    // order-42.
    private val imageFileName: String
        get() = formField?.getImageFileName() ?: "order-${arguments.getOrder()?.qid}"

    // Kept in the arguments bundle, which is also handed to the photo picker, so the value
    // outlives the trip to that screen. onPermissionSuccess reads it and clears it.
    internal var selectedGalleryFilePath: String?
        get() = arguments.getString("KEY_FILE_PATH")
        set(filePath) = arguments.putString("KEY_FILE_PATH", filePath)

    // The title falls back to the error string when the chosen branch yields null, for example a
    // non-order screen with no photo field.
    fun setupUi() {
        toolbarBuilder?.clearMenu()?.withBackButton()?.title(
            when {
                creationContext == ORDER -> context.getString(R.string.order_fulfillment)
                // photo fields get the client photo title
                formField?.type == FormType.PHOTO -> context.getString(R.string.title_client_photo)
                // for "edit client" mode, set form field name as title
                (creationContext == EDIT_CLIENT_FIELD) -> formField?.name
                // otherwise, use the field's displayName
                else -> formField?.displayName
            } ?: context.getString(R.string.error)
        )
        viewport.viewTreeObserver.addOnPreDrawListener(PreDrawAspectListener(viewport, this))
        cameraManager = CameraManager(activity, viewLifecycleOwner).apply {
            initialize()
            // Focus-on-touch is wired to the same manager that drives the preview; the focus ring
            // is the indicator view passed in.
            cameraPreview.enableFocusOnTouch(this, focusRing)
        }
        // The instructions for the kind of photo come first; Next opens the camera.
        val instruction = when (photoType) {
            PhotoField.PhotoType.PERSON_PHOTO -> photoInstructionsProfile
            PhotoField.PhotoType.DOCUMENT_PHOTO -> photoInstructionsDocument
            PhotoField.PhotoType.ID_PHOTO -> photoInstructionsIds
            else -> null
        }
        // Shown only when this photo type has instructions and the screen will open in capture
        // mode. The non-consuming check leaves resumeToCapture set, so the later determineState
        // call still sees it.
        instructions.visibility = if (instruction != null && determineStateWithoutConsuming() == CAPTURING_PHOTO) View.VISIBLE else View.GONE
        instruction?.visibility = View.VISIBLE
        instructionNextButton.setOnClickListener { instructions.visibility = View.GONE }
    }

    // There are three cases. Not granted and not yet asked: request the permission. Granted:
    // continue. Not granted but already asked: do nothing and wait for the result or the dialog.
    fun onResume() {
        if (!permissionUtils.isGranted(REQUEST_CAMERA) && !permissionAsked) {
            permissionAsked = true
            permissionUtils.requestSinglePermission(REQUEST_CAMERA)
        } else if (permissionUtils.isGranted(REQUEST_CAMERA)) {
            onPermissionSuccess()
        }
    }

    fun onPermissionSuccess() {
        startButton.visibility = View.VISIBLE
        endButton.visibility = View.VISIBLE
        // This matches the three-button layout in renderViewState: the bottom button and its
        // parent appear only for optional fields outside prospect confirm.
        val optional = !isProspectConfirm() && formField?.isOptional == true
        (bottomButton.parent as? View)?.visibility = if (optional) View.VISIBLE else View.GONE
        bottomButton.visibility = if (optional) View.VISIBLE else View.GONE

        val galleryPick = selectedGalleryFilePath
        if (null != galleryPick) {
            // Cleared before saving, so a later resume does not save the same pick twice.
            selectedGalleryFilePath = null
            viewLifecycleOwner.executeOnIoThread { saveGalleryPhoto(this, galleryPick, viewLifecycleOwner) }
        } else {
            renderViewState(determineState(), null)
        }
    }

    // requestCode is compared with the ordinal of the REQUEST_CAMERA enum constant. A single
    // denied permission in the map is enough to show the dialog.
    fun onRequestPermissionsResult(requestCode: Int, permissions: Map<String, Boolean>) {
        permissionAsked = true
        if (requestCode == REQUEST_CAMERA.ordinal) {
            if (permissions.values.any { !it }) {
                dialogBuilder.show(
                    activity,
                    context.getString(R.string.dialog_camera_permission_required_for_registration_body),
                    null,
                    ButtonParameters(
                        id = R.id.camera_permission_required_for_registration_ok_button,
                        text = context.getString(R.string.button_ok),
                        onClick = {
                            permissionAsked = false
                            val intent = Intent().apply {
                                // Opens this app's details page in system settings, where the user
                                // can grant the camera permission by hand.
                                this.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                this.data = Uri.fromParts("package", context.packageName, null)
                            }
                            activity.startActivity(intent)
                        }
                    ),
                    context.getString(R.string.permission_required)
                )
            } else {
                onPermissionSuccess()
            }
        }
    }

    fun onPause() {
        // clear() comes from the DisposableHolder delegate, which also holds the upload
        // subscriptions added below.
        clear()
        cameraManager?.pauseCamera()
    }

    fun onDestroyView() {
        cameraManager?.stopCamera()
        cameraManager = null
    }

    /** The volume key takes the photo while the camera is showing. */
    fun takePhotoWithVolumeButton() {
        // captureButton is set only in capture mode, and it is disabled while a capture is
        // running, so a repeated key press does not start a second capture.
        if (previewContainer.visibility == View.VISIBLE) captureButton?.takeIf { it.isEnabled }?.performClick()
    }

    private var captureButton: Button? = null

    /**
     * Writes the photo as a jpg and keeps its path under the photo's key. A photo saved earlier at
     * another path is removed. The field is marked for upload.
     */
    fun savePhotoToFile(bitmap: Bitmap) {
        // Read before the new bitmap is written, so the callback can compare the old path with the
        // new one.
        val currentPhotoFileInPersistence = persistence.getFileByKey(photoKey)
        // A delegated photo's file still belongs to the field it came from.
        val delegatedPhotoFile = formField?.value?.takeIf { it != photoKey }?.let { persistence.getFileByKey(it) }
        fileHandler.saveBitmap(context, CLIENT_PHOTO, imageFileName, Bitmap.CompressFormat.JPEG, bitmap)
        val absolutePath = fileHandler.getFile(context, CLIENT_PHOTO, imageFileName).absolutePath
        // The callback deletes the old file only when it exists and differs from both the new path
        // and the delegated file. Example: old path A, new path B and delegated file C: A is
        // deleted. If A equals C, it is kept.
        persistence.savePhoto(photoKey, absolutePath) {
            // Remove the previously stored photo if it lives at a different path
            if (null != currentPhotoFileInPersistence &&
                currentPhotoFileInPersistence.exists() &&
                currentPhotoFileInPersistence.absolutePath != absolutePath &&
                currentPhotoFileInPersistence.absolutePath != delegatedPhotoFile?.absolutePath
            ) {
                currentPhotoFileInPersistence.delete()
            }
        }
        formField?.isUploadNecessary = true
    }

    fun executeOnMainThread(owner: LifecycleOwner, action: suspend () -> Unit) = owner.executeOnMainThread(action)

    // Reading the state also consumes a pending resumeToCapture, so only the first render after it
    // was set is forced into capture.
    fun determineState(): ViewState = determineStateWithoutConsuming().also {
        if (it == CAPTURING_PHOTO) resumeToCapture = false
    }

    private fun determineStateWithoutConsuming(): ViewState =
        if ((savedPhoto() == null && formField?.delegatedValue == null) || resumeToCapture || isUpdatedPhoto.not() && creationContext == ORDER) {
            CAPTURING_PHOTO
        } else {
            HAS_PREVIEW
        }

    // Null both when no file is stored under the key and when the stored file has been deleted.
    private fun savedPhoto(): File? = persistence.getFileByKey(photoKey)?.takeIf { it.exists() }

    fun renderViewState(
        viewState: ViewState,
        bitmap: Bitmap?
    ) {
        // Read at render time and captured by the accept listener below.
        val drawPhotoFromCache = formField?.delegatedValue
        val updatingClientPhoto: Boolean = creationContext == EDIT_CLIENT_FIELD
        var noButton: Button? = null
        val okButton: Button
        val cancelButton: Button
        // When the field is optional (not in prospect confirm), start is skip, end is
        // gallery or retake and bottom is take photo or next. Otherwise start is gallery or
        // retake and end is take photo or next, with no skip button.
        if (!isProspectConfirm() && formField?.isOptional == true) {
            noButton = startButton
            okButton = endButton
            cancelButton = bottomButton
        } else {
            okButton = startButton
            cancelButton = endButton
        }

        when (viewState) {
            CAPTURING_PHOTO -> {
                // Flash starts at AUTO each time capture mode is shown. A tap on the menu item
                // moves to the next mode, updates the icon and applies the new mode to the camera.
                currentFlashMode = FlashState.AUTO
                cameraManager?.updateFlashMode(currentFlashMode.toCameraParameter())
                toolbarBuilder?.menu(R.menu.flash_menu, { flashMenuItem ->
                    flashMenuItem.setIcon(nextFlashState(currentFlashMode))
                    cameraManager?.updateFlashMode(currentFlashMode.toCameraParameter())
                    true
                })

                photoPreviewContainer.visibility = View.GONE
                previewContainer.visibility = View.VISIBLE
                // The camera is prepared on the IO thread; the preview is shown only afterwards,
                // back on the main thread.
                viewLifecycleOwner.executeOnIoThread {
                    cameraManager?.prepareCamera()
                    viewLifecycleOwner.executeOnMainThread { showCameraPreview(this, true) }
                }

                captureButton = cancelButton
                cancelButton.id = R.id.take_photo_button
                cancelButton.setText(R.string.fragment_photo_take)
                // The capture button is the cancel-role button: the bottom button for optional
                // fields, the end button otherwise.
                cancelButton.setOnClickListener { button -> takePhoto(button) }

                okButton.id = R.id.photo_gallery_button
                okButton.setText(R.string.gallery)
                // Orders offer no gallery option; their photo comes from the camera.
                okButton.visibility = if (creationContext == ORDER) View.GONE else View.VISIBLE
                okButton.setOnClickListener {
                    toolbarBuilder?.clearMenu()
                    resumeToCapture = true
                    // The picker gets the same arguments bundle, which also holds KEY_FILE_PATH.
                    navigator?.showScreen(
                        fragmentMaker.photoPicker(creationContext, arguments, arguments.getInt("KEY_FIELD_INDEX"))
                    )
                }
            }

            HAS_PREVIEW -> {
                toolbarBuilder?.clearMenu()

                // With no fresh bitmap, the preview is loaded from the stored file. A
                // just-captured bitmap is shown directly.
                if (bitmap == null) {
                    // Without a fresh bitmap, a missing or deleted file gives the loader a null
                    // photoFile.
                    photoImageLoader.loadInto(fileType = CLIENT_PHOTO, imageView = imageView, photoFile = savedPhoto())
                } else {
                    imageView.setImageBitmap(bitmap)
                }

                photoPreviewContainer.visibility = View.VISIBLE
                showCameraPreview(this, false)
                previewContainer.visibility = View.GONE
                captureButton = null

                cancelButton.id = R.id.photo_accept_button
                cancelButton.setText(if (isProspectConfirm()) R.string.button_ok else R.string.next)
                cancelButton.isEnabled = true
                cancelButton.setOnClickListener {
                    // Runs before the copy and upload below, with the file stored under photoKey
                    // at that moment.
                    invalidateImage(savedPhoto())
                    // A delegated photo is copied under this field's own key, except when
                    // editing an existing client.
                    if (drawPhotoFromCache != null && drawPhotoFromCache != photoKey && !updatingClientPhoto) {
                        // Example: when the delegated key is a and this field's key is b, the
                        // existing file stored under a is also stored under b. Nothing is copied
                        // when the file is missing.
                        persistence.getFileByKey(drawPhotoFromCache)?.takeIf { it.exists() }?.let {
                            persistence.savePhoto(photoKey, it.absolutePath, null)
                        }
                    }
                    selectedGalleryFilePath = null
                    resumeToCapture = false
                    // Orders upload their contract and wait for the server; other fields take
                    // photoKey as a transient value and then try the upload.
                    if (creationContext == ORDER) {
                        uploadOrderPhoto(cancelButton)
                    } else {
                        formCollectionContext.updateField(formField?.withTransientValue(photoKey))
                        uploadFieldPhoto(cancelButton)
                    }
                }

                okButton.id = R.id.update_photo_button
                okButton.visibility = View.VISIBLE
                okButton.setText(R.string.retake)
                okButton.setOnClickListener {
                    // Retake only redraws the capture view; the saved file stays until a new photo
                    // replaces it.
                    renderViewState(CAPTURING_PHOTO, null)
                }
            }
        }

        // The skip button is set up in either view state. It exists only for optional fields
        // outside prospect confirm.
        noButton?.let {
            with(it) {
                id = R.id.skip_button
                visibility = View.VISIBLE
                setText(R.string.button_skip)
            }

            it.setOnClickListener {
                val file = savedPhoto()
                invalidateImage(file)
                // The saved file is deleted and the field is marked as skipped, so no photo from
                // this screen stays stored.
                file?.delete()

                selectedGalleryFilePath = null
                resumeToCapture = false
                formCollectionContext.updateField(formField?.skip())
                showNextScreen()
            }
        }
    }

    private fun takePhoto(button: View) {
        val cameraManager = cameraManager ?: return
        // The button stays disabled while the capture runs. It is handed to saveCapturedPhoto or
        // showCaptureError; if no ImageCapture is available, it is enabled again at once.
        button.isEnabled = false
        cameraManager.getImageCapture()?.takePicture(cameraManager.cameraExecutor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                // The image is closed in finally, so its buffer is released even when cropping
                // throws.
                val bitmap = try {
                    cameraManager.cropAndRotateCameraPhoto(image, viewport.aspectRatioOrDefault(), viewport.maxDimension, viewport.isLandscape)
                } finally {
                    image.close()
                }
                // Cropping runs on the camera executor; saving the bitmap moves to the IO thread.
                viewLifecycleOwner.executeOnIoThread { saveCapturedPhoto(this@PhotoCaptureX, bitmap, viewLifecycleOwner, button) }
            }

            override fun onError(exception: ImageCaptureException) {
                executeOnMainThread(viewLifecycleOwner) { showCaptureError(this@PhotoCaptureX, button, exception) }
            }
        }) ?: run { button.isEnabled = true }
    }

    // Person photos are always square. Other photos use the field's ratio, or the default when
    // there is no field or no ratio.
    private fun Viewport.aspectRatioOrDefault() = when (photoType) {
        PhotoField.PhotoType.PERSON_PHOTO -> PhotoField.SQUARE_ASPECT_RATIO
        else -> formField?.aspectRatio ?: PhotoField.DEFAULT_ASPECT_RATIO
    }

    /**
     * While online the photo goes to its upload address (one is asked for when the field has
     * none), and the field then holds that address. Offline, or when the upload fails, the saved
     * file stays marked for upload. The form goes on either way.
     */
    private fun uploadFieldPhoto(button: View) {
        val field = formField
        val file = savedPhoto()
        // With no field, no saved file or no network, the form moves on at once. The file stays
        // marked for upload by savePhotoToFile.
        if (field == null || file == null || !RennezoAgentApp.networkMonitor.isOnline()) {
            showNextScreen()
            return
        }
        button.isEnabled = false
        navigator?.showLoadingScreen()
        // Deferred so that the address lookup and the upload both start on subscription, on the IO
        // scheduler. The stored address drops its query: one ending in a.jpg?x=1 is kept as ending
        // in a.jpg.
        disposables.add(
            Observable.defer {
                (field.uploadUrl?.let { Observable.just(it) }
                    ?: requestMaker.post<PhotoUrl>("photo_urls", mapOf("content_type" to "image/jpeg"), PhotoUrl::class.java).map { it.uploadUrl!! }.toObservable())
                    .flatMap { url -> requestMaker.upload(url, file).map { url.substringBefore('?') } }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach { navigator?.hideLoadingScreen() }
                .subscribe({ url ->
                    persistence.savePhoto(url, file.absolutePath, null)
                    // The file is now stored under the address as well, and the field holds that
                    // address with no upload pending.
                    formCollectionContext.updateField(field.withTransientValue(url).also { (it as PhotoField).isUploadNecessary = false })
                    showNextScreen()
                }, { error ->
                    complexExceptionReporter.report(error)
                    // Errors are reported but do not stop the form; the field keeps its file key
                    // and the upload flag.
                    showNextScreen()
                })
        )
    }

    /** The signed contract goes to the address the order gives for it, then the order is told. */
    private fun uploadOrderPhoto(button: View) {
        // With no order or no saved file, this returns without a loading screen and leaves the
        // button enabled.
        val order = arguments.getOrder() ?: return
        val file = savedPhoto() ?: return
        button.isEnabled = false
        navigator?.showLoadingScreen()
        disposables.add(
            requestMaker.get<PhotoUrl>(order.signatureUrl ?: "orders/${order.qid}/signature_upload", PhotoUrl::class.java)
                .toObservable()
                .flatMap { photoUrl -> requestMaker.upload(photoUrl.uploadUrl!!, file).flatMap(UploadResultMapper(this, order, photoUrl)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach { navigator?.hideLoadingScreen() }
                .subscribe({ updated ->
                    statedOrder(navigator, fragmentMaker, arguments.apply { putParcelable("KEY_ORDER", updated as Order) }, orderPaybillNumbers())
                }, { error ->
                    button.isEnabled = true
                    complexExceptionReporter.errorDialog(activity, error)
                })
        )
    }

    /** Tells the server where the order's signed contract now is; emits the order as it then stands. */
    fun onUploadOrderPhotoResult(order: Order, photoUrl: PhotoUrl): ObservableSource<*> =
        requestMaker.put<Order>(
            "orders/${order.qid}/signature",
            mapOf("signature_url" to photoUrl.uploadUrl?.substringBefore('?')),
            Order::class.java
        ).toObservable()

    // The organization's paybill numbers are copied into an ArrayList of Parcelable for the
    // bundle. The list is empty when there is no session, organization or map.
    private fun orderPaybillNumbers() =
        ArrayList<android.os.Parcelable>(persistence.session?.organization?.paybillNumbers?.values.orEmpty())

    fun showNextScreen() {
        // Prospect screens go to the prospect flow, client edits open the client edit screen, and
        // every other context, including null, goes to the next registration screen.
        when (creationContext) {
            PROSPECT,
            PROSPECT_CONFIRM -> formDriver.showNextProspectScreen(formCollectionContext)
            EDIT_CLIENT_FIELD ->
                navigator?.showScreens(
                    true,
                    fragmentMaker.clientEdit(
                        formCollectionContext.clientQid,
                        formCollectionContext.clientLink
                    )
                )
            else -> formDriver.showNextRegistrationScreen(formCollectionContext)
        }
    }

    // Steps through the cycle AUTO to ON to OFF and back to AUTO. Any state other than AUTO or ON
    // counts as OFF. It stores the new mode and returns the icon for it; the caller then applies
    // the mode to the camera.
    fun nextFlashState(currentState: FlashState): Int {
        return when (currentState) {
            FlashState.AUTO -> {
                currentFlashMode = FlashState.ON
                R.drawable.ic_flash_on_24px
            }
            FlashState.ON -> {
                currentFlashMode = FlashState.OFF
                R.drawable.ic_flash_off_24px
            }
            else -> {
                currentFlashMode = FlashState.AUTO
                R.drawable.ic_flash_auto_24px
            }
        }
    }

    // False without a navigator or outside the registration and prospect contexts; otherwise the
    // answer comes from PostUnitSelectionBackHandler for this form.
    val handlesBackPress: Boolean
        get() =
            if (navigator == null || creationContext !in listOf(
                    FragmentCreationContext.REGISTRATION, FragmentCreationContext.PROSPECT
                )
            ) false else
                PostUnitSelectionBackHandler.Impl(
                    creationContext,
                    formCollectionContext,
                    navigator
                ).handlesBackPress

    // Covers both an explicit prospect-confirm screen and any resubmitted prospect form.
    private fun isProspectConfirm() =
        formCollectionContext.isProspectResubmission ||
                creationContext == PROSPECT_CONFIRM

    enum class ViewState {
        CAPTURING_PHOTO,
        HAS_PREVIEW
    }

    enum class FlashState {
        AUTO,
        ON,
        OFF;

        /**
         * Maps each state to the matching CameraX ImageCapture flash constant.
         */
        fun toCameraParameter(): Int = when (this) {
            AUTO -> ImageCapture.FLASH_MODE_AUTO
            ON -> ImageCapture.FLASH_MODE_ON
            OFF -> ImageCapture.FLASH_MODE_OFF
        }
    }

    // Read by the flash menu and by renderViewState, and changed only through nextFlashState or a
    // reset to AUTO.
    private var currentFlashMode: FlashState = FlashState.AUTO
}

/** Shows a photo taken from the gallery, once it is saved. */
internal fun galleryBitmapOnMain(x: PhotoCaptureX, bitmap: Bitmap): suspend () -> Unit = { showGalleryPreview(x, bitmap) }
