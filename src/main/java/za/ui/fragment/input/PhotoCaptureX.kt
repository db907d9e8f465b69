package za.ui.fragment.input

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.exifinterface.media.ExifInterface

import com.rennezo.libcamera.camera.rotationExtractor
import com.rennezo.libcamera.scanner.CameraPreview
import com.privorix.agent.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.util.Locale

import kotlin.math.max

import za.PhotoImageLoader
import za.PhotoProcessor
import za.brilera.FormDriver
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.miratra.IntUtils
import za.cyvevan.FormCollectionContext
import za.cyvevan.MatrixInfo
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
import za.ui.FragmentCreationContext.PROSPECT
import za.ui.FragmentCreationContext.PROSPECT_CONFIRM
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.fragment.input.PhotoCapture.ViewState.CAPTURING_PHOTO
import za.ui.fragment.input.PhotoCapture.ViewState.HAS_PREVIEW

/**
 * Takes a photo with the in-app camera preview, or uses one picked from the gallery.
 * The photo is compressed and saved as a jpg image file, and the path to
 * that file is stored in persistence.
 */
class PhotoCapture(
    private val activity: Activity,
    private val arguments: Bundle,
    private val bottomButton: Button,
    private val bottomButtonContainer: LinearLayout,
    private val cameraPreview: CameraPreview,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    private val creationContext: FragmentCreationContext?,
    private val dialogBuilder: DialogBuilder,
    private val endButton: Button,
    private val fileHandler: FileHandler,
    internal val formCollectionContext: FormCollectionContext,
    private val formDriver: FormDriver,
    private val fragmentMaker: FragmentMaker,
    private val imageView: ImageView,
    private val invalidateImage: (File?) -> Unit,
    private val isVisible: () -> Boolean,
    private val navigator: Navigator?,
    private val permissionUtils: PermissionUtils,
    private val persistence: Persistence,
    private val photoImageLoader: PhotoImageLoader,
    private val rootView: View?,
    private val startButton: Button,
    private val twoButtonsContainer: LinearLayout,
    private val toolbarBuilder: ToolbarBuilder?
) : DisposableHolder by DisposableHolder.Impl() {

    private var permissionAsked: Boolean = false
    /**
     * In prospect confirm the first state decision shows the camera even if a photo is already
     * saved; determineState clears this after one use.
     */
    private var resumeToCapture = isProspectConfirm()

    /**
     * A missing index defaults to -1, which getOrNull turns into null, as does a field that isn't
     * a PhotoField.
     */
    internal val formField: PhotoField?
        get() = formCollectionContext.fieldList.getOrNull(arguments.getInt("KEY_FIELD_INDEX", -1)) as? PhotoField

    /**
     * Kept in the arguments bundle under "KEY_FILE_PATH"; non-null means a gallery pick is waiting
     * to be processed on the next permission success.
     */
    internal var selectedGalleryFilePath: String?
        get() = arguments.getString("KEY_FILE_PATH")
        set(filePath) = arguments.putString("KEY_FILE_PATH", filePath)

    init {
        // If the chosen title source is null, the error string is shown as the title.
        toolbarBuilder?.clearMenu()?.withBackButton()?.title(
            when {
                // photo fields get the client photo title
                formField?.type == FormType.PHOTO -> context.getString(R.string.title_client_photo)
                // for "edit client" mode, set form field name as title
                (creationContext == FragmentCreationContext.EDIT_CLIENT_FIELD) -> formField?.name
                // otherwise, use the field's displayName
                else -> formField?.displayName
            } ?: context.getString(R.string.error)
        )
    }

    fun onResume() {
        // The camera permission is requested at most once until onRequestPermissionsResult runs;
        // after a denial it is asked again only once the settings dialog's OK resets
        // permissionAsked.
        if (!permissionUtils.isGranted(REQUEST_CAMERA) && !permissionAsked) {
            permissionUtils.request(REQUEST_CAMERA)
        } else if (permissionUtils.isGranted(REQUEST_CAMERA)) {
            onPermissionSuccess()
        }
    }

    /**
     * Button layout is set before any state is rendered, because renderViewState reuses
     * startButton, endButton and bottomButton by role.
     */
    fun onPermissionSuccess() {
        startButton.visibility = View.VISIBLE
        endButton.visibility = View.VISIBLE
        val bottomButtonContainerLayoutParams = bottomButtonContainer
            .layoutParams as? RelativeLayout.LayoutParams
        val twoButtonsContainerLayoutParams = twoButtonsContainer
            .layoutParams as? RelativeLayout.LayoutParams

        if (!isProspectConfirm() && formField?.isOptional == true) {
            bottomButtonContainer.visibility = View.VISIBLE
            bottomButtonContainerLayoutParams?.height = IntUtils.getDpToPx(48)
            bottomButtonContainerLayoutParams?.setMargins(0, 9, 0, IntUtils.getDpToPx(4))
            bottomButtonContainer.layoutParams = bottomButtonContainerLayoutParams
            bottomButton.visibility = View.VISIBLE
            // Passing 0 removes the bottom alignment, so the two-button row no longer sits at the
            // bottom while the bottom button is shown; the else branch restores it.
            twoButtonsContainerLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
        } else {
            bottomButtonContainer.visibility = View.GONE
            bottomButton.visibility = View.GONE
            twoButtonsContainerLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        cameraPreview.maxDimension = formField?.maxDimension
        cameraPreview.requestLayout()

        // A pending gallery pick is processed instead of the normal state decision, so
        // determineState and resumeToCapture are skipped on this path.
        if (null != selectedGalleryFilePath) {
            // Posted to the view's queue, so the work starts after onResume has returned.
            rootView?.post {
                disposables.add(
                    compressAndSavePhoto(
                        getMatrixInfo = {
                            val exifInterface = try {
                                // An unreadable file ends up as an exception inside the Observable
                                // body, so it reaches the error callback below rather than
                                // crashing.
                                ExifInterface(selectedGalleryFilePath!!)
                            } catch (iOException: IOException) {
                                throw RuntimeException()
                            }
                            val orientation = exifInterface.rotationExtractor()
                            val matrix = if (orientation == 0) {
                                // Orientation 0 needs no rotation; a null matrix makes the crop
                                // copy pixels untransformed.
                                null
                            } else {
                                Matrix()
                                    .apply { postRotate(orientation.toFloat()) }
                            }

                            MatrixInfo(
                                orientation = orientation,
                                matrix = matrix
                            )
                        },

                        getBitmap = {
                            val options = BitmapFactory.Options()
                            options.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(selectedGalleryFilePath, options)
                            val imageHeight: Int = options.outHeight
                            val imageWidth: Int = options.outWidth
                            options.inSampleSize = max(imageHeight, imageWidth) / formField!!.maxDimension
                            options.inJustDecodeBounds = false
                            BitmapFactory.decodeFile(selectedGalleryFilePath, options)
                        },
                        context = context
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // The first decode only reads the bounds. The sample size is the
                                // long side over maxDimension: a 4000x3000 image with maxDimension
                                // 1000 gives 4, so it decodes at 1000x750. BitmapFactory rounds
                                // the size down to a power of two (3 acts as 2), and values of 1
                                // or less, including 0 for small images, decode at full size.
                                renderViewState(HAS_PREVIEW, it)
                            },
                            { error ->
                                complexExceptionReporter.errorDialog(activity, error) {
                                    // The error dialog may close after the user has left, so the
                                    // camera is reopened only while still visible.
                                    if (isVisible()) {
                                        renderViewState(CAPTURING_PHOTO, null)
                                    }
                                }
                            }
                        )
                )
            }
        } else {
            // Throws if the field index in arguments does not point at a PhotoField.
            renderViewState(determineState(formField!!), null)
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permissionAsked = true
        // The request code is compared against the enum ordinal, so it must match what
        // permissionUtils.request sends.
        if (requestCode == REQUEST_CAMERA.ordinal) {
            if (!permissionUtils.hasPermission(
                    requestCode = requestCode,
                    permissions = permissions,
                    grantResults = grantResults
                )
            ) {
                // On denial, OK opens this app's system settings page. permissionAsked is reset
                // first, so coming back triggers a new request in onResume.
                dialogBuilder.show(
                    activity,
                    context.getString(
                        R.string.dialog_camera_permission_required_for_registration_body
                    ),
                    null,
                    ButtonParameters(
                        id = R.id.camera_permission_required_for_registration_ok_button,
                        text = context.getString(R.string.button_ok),
                        onClick = {
                            permissionAsked = false
                            val intent = Intent().apply {
                                this.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                this.data = Uri.fromParts(
                                    "package",
                                    context.packageName, null
                                )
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
        clear()
        cameraPreview.pause()
    }

    /**
     * Runs on the io scheduler and emits the cropped bitmap once, then completes. Anything thrown
     * inside, including the !! on the field's values, is delivered as onError.
     */
    fun compressAndSavePhoto(
        getMatrixInfo: () -> MatrixInfo,
        getBitmap: () -> Bitmap,
        context: Context
    ): Observable<Bitmap> {
        return Observable.create<Bitmap> { subscriber ->
            val maxDimension = formField?.maxDimension!!
            val aspectRatio = formField?.aspectRatio

            val processor = PhotoProcessor(
                maxDimension = maxDimension,
                aspectRatio = aspectRatio,
                getMatrixInfo = getMatrixInfo,
                getBitmap = getBitmap,
                resizeImage = { source, width, height ->
                    Bitmap.createScaledBitmap(source!!, width!!, height!!, false)
                },
                cropImage = { bitmap, left, top, width, height, matrixInfo ->
                    Bitmap.createBitmap(
                        bitmap!!,
                        left!!,
                        top!!,
                        width!!,
                        height!!,
                        matrixInfo.matrix,
                        false
                    )
                }
            )

            val croppedBitmap = processor.transform()

            // Read before savePhoto changes what the key points to, so the earlier file can still
            // be found and removed afterwards.
            val currentPhotoFileInPersistence = persistence.getFileByKey(
                formField?.properCacheKey!!
            )

            fileHandler.saveBitmap(
                context = context,
                fileType = CLIENT_PHOTO,
                filename = formField?.imageFileName!!,
                format = Bitmap.CompressFormat.JPEG,
                bitmap = croppedBitmap
            )

            val absolutePath = fileHandler.getFile(
                context = context,
                fileType = CLIENT_PHOTO,
                filename = formField?.imageFileName
            ).absolutePath

            persistence.savePhoto(
                key = formField?.properCacheKey!!,
                imagePath = absolutePath
            ) {
                // Remove the previously stored photo if it lives at a different path
                if (null != currentPhotoFileInPersistence &&
                    currentPhotoFileInPersistence.exists() &&
                    currentPhotoFileInPersistence.absolutePath != absolutePath
                ) {
                    // A save to the same path has just overwritten the file, so it is deleted only
                    // when the path differs.
                    currentPhotoFileInPersistence.delete()
                }
            }

            // Set only after the file and its persistence entry are both written.
            formField?.uploadNecessary = true

            subscriber.onNext(croppedBitmap)
            subscriber.onComplete()
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Shows the camera when there is neither a saved file nor a delegated value, or when a
     * one-shot resumeToCapture request is pending. That request is consumed here.
     */
    fun determineState(photoField: PhotoField): ViewState {
        return if ((!photoField.imageFile(context, persistence).exists() &&
                        photoField.delegatedValue == null) || resumeToCapture) {

            resumeToCapture = false
            CAPTURING_PHOTO
        } else {
            HAS_PREVIEW
        }
    }

    fun renderViewState(
        viewState: ViewState,
        bitmap: Bitmap?
    ) {
        val drawPhotoFromCache = formField?.delegatedValue
        val updatingClientPhoto: Boolean = creationContext == FragmentCreationContext.EDIT_CLIENT_FIELD
        var noButton: Button? = null
        var okButton: Button

        when (viewState) {
            CAPTURING_PHOTO -> {
                // Flash returns to AUTO every time the camera is shown. Each menu click moves it
                // one step through nextFlashState and shows that step's icon.
                currentFlashMode = FlashState.AUTO

                toolbarBuilder?.menu(R.menu.flash_menu, { flashMenuItem ->
                    // Click code
                    flashMenuItem.setIcon(nextFlashState(currentFlashMode))
                    true
                })

                imageView.visibility = View.GONE

                cameraPreview.setErrorRunnable {
                    complexExceptionReporter.errorDialog(
                        host = activity,
                        throwable = ActivatorException(SupportCode.CAMERA_NOT_OPENED)
                    ) {
                        // On dismiss
                        if (!updatingClientPhoto && drawPhotoFromCache == null) {
                            // When the camera can't open, the form still moves on. Outside client
                            // edit and with no delegated photo, the field first gets this fixed
                            // transient value.
                            formCollectionContext.updateField(formField?.withTransientValue("\u2603"))
                        }

                        selectedGalleryFilePath = null
                        formCollectionContext.updateField(formField)
                        showNextScreen()
                    }
                }
                cameraPreview.resume()
                cameraPreview.visibility = View.VISIBLE

                var cancelButton: Button

                // When the field is optional (not in prospect confirm), start is skip, end is
                // gallery and bottom is take photo. Otherwise start is gallery and end is take
                // photo, with no skip button.
                if (!isProspectConfirm() && formField?.isOptional == true) {
                    noButton = startButton
                    okButton = endButton
                    cancelButton = bottomButton
                } else {
                    okButton = startButton
                    cancelButton = endButton
                }

                cancelButton.id = R.id.take_photo_button
                cancelButton.setText(R.string.fragment_photo_take)
                cancelButton.setOnClickListener { button ->
                    button.isEnabled = false

                    // The button stays disabled until the save succeeds or fails, so a second tap
                    // can't start an overlapping capture.
                    cameraPreview.cameraInstance?.takePicture(
                        parameters = currentFlashMode.toCameraParameter(),
                        onPictureTaken = { imageBytes, _ ->

                            val getMatrixInfo = {
                                val exifInterface = try {
                                    ExifInterface(ByteArrayInputStream(imageBytes))
                                } catch (iOException: IOException) {
                                    throw RuntimeException()
                                }
                                val orientation = exifInterface.rotationExtractor()
                                val matrix = if (orientation == 0) {
                                    null
                                } else {
                                    Matrix().apply {
                                        postRotate(orientation.toFloat())
                                    }
                                }

                                MatrixInfo(
                                    orientation = orientation,
                                    matrix = matrix
                                )
                            }
                            val bitmapProvider: () -> Bitmap = {
                                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                            }
                            disposables.add(
                                compressAndSavePhoto(
                                    getMatrixInfo = getMatrixInfo,
                                    getBitmap = bitmapProvider,
                                    context = cancelButton.context
                                )
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                        { bitmap ->
                                            button.isEnabled = true
                                            renderViewState(HAS_PREVIEW, bitmap)
                                        },
                                        {
                                            button.isEnabled = true
                                            complexExceptionReporter.errorDialog(activity, it) {
                                                // On dismiss
                                                if (isVisible()) {
                                                    renderViewState(CAPTURING_PHOTO, bitmap)
                                                }
                                            }
                                        }
                                    )
                            )
                        }
                    )
                }

                okButton.id = R.id.photo_gallery_button
                okButton.setText(R.string.gallery)
                okButton.setOnClickListener {
                    toolbarBuilder?.clearMenu()
                    // Set before opening the picker: if the user returns without choosing,
                    // determineState shows the camera again even if a photo exists.
                    resumeToCapture = true
                    navigator?.showScreen(
                        fragmentMaker.photoPicker(
                            creationContext!!,
                            arguments.getInt("KEY_FIELD_INDEX")
                        )
                    )
                }
            }

            HAS_PREVIEW -> {
                toolbarBuilder?.clearMenu()

                // With no fresh bitmap, the preview is loaded from the stored file or the
                // delegated cache key. A just-captured bitmap is shown directly.
                if (bitmap == null) {
                    photoImageLoader.loadInto(
                        fileType = CLIENT_PHOTO,
                        target = imageView,
                        photoFile = formField?.imageFile(context, persistence),
                        delegatedCacheKey = drawPhotoFromCache
                    )
                } else {
                    imageView.setImageBitmap(bitmap)
                }

                imageView.visibility = View.VISIBLE
                // The camera is paused while the preview is shown; Retake resumes it through the
                // CAPTURING_PHOTO branch.
                cameraPreview.pause()
                cameraPreview.visibility = View.GONE

                var okButton = startButton
                val cancelButton: Button

                if (!isProspectConfirm() && formField?.isOptional == true) {
                    noButton = startButton
                    okButton = endButton
                    cancelButton = bottomButton
                } else {
                    cancelButton = endButton
                }
                cancelButton.id = R.id.photo_accept_button
                cancelButton.setText(if (isProspectConfirm()) R.string.button_ok else R.string.next)
                cancelButton.setOnClickListener {
                    invalidateImage(formField?.imageFile(it.context, persistence))

                    // A delegated photo is copied under this field's own cache key, except when
                    // editing an existing client.
                    if (drawPhotoFromCache != null) {
                        if (!updatingClientPhoto) {
                            persistence.getFileByKey(drawPhotoFromCache)?.let {
                                if (it.exists()) {
                                    persistence.savePhoto(
                                        formField?.properCacheKey!!,
                                        it.absolutePath,
                                        null
                                    ) // Recaching internally
                                }
                            }
                        }
                    }
                    formCollectionContext.updateField(formField?.withTransientValue(formField?.properCacheKey))

                    // Cleared so a later resume doesn't process the same gallery pick again.
                    selectedGalleryFilePath = null
                    resumeToCapture = false
                    formCollectionContext.updateField(formField)
                    showNextScreen()
                }

                okButton.id = R.id.update_photo_button
                okButton.setText(R.string.retake)
                okButton.setOnClickListener {
                    renderViewState(CAPTURING_PHOTO, null)
                }
            }
        }

        noButton?.let {
            with(it) {
                id = R.id.skip_button
                visibility = View.VISIBLE
                setText(R.string.button_skip)
            }

            // Skipping deletes any saved photo for the field and marks the field skipped before
            // moving on.
            it.setOnClickListener {
                val file = formField?.imageFile(it.context, persistence)
                invalidateImage(file)
                file?.delete()

                selectedGalleryFilePath = null
                resumeToCapture = false
                formCollectionContext.updateField(formField?.skip())
                showNextScreen()
            }
        }
    }

    fun showNextScreen() {
        // Prospect flows and client edit have their own next screens; every other context,
        // including null, continues registration.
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

    /**
     * Advances AUTO to ON to OFF and back to AUTO, updating currentFlashMode. Returns the icon for
     * the new state, not the old one.
     */
    fun nextFlashState(currentState: FlashState): Int {
        var newState = when (currentState) {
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

        return newState
    }

    /**
     * Only registration and prospect flows with a navigator delegate back handling; everything
     * else reports false.
     */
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

    /**
     * A prospect resubmission counts as confirm even when the creation context is different.
     */
    private fun isProspectConfirm() =
        formCollectionContext.isProspectResubmission ||
                creationContext == FragmentCreationContext.PROSPECT_CONFIRM

    enum class ViewState {
        CAPTURING_PHOTO,
        HAS_PREVIEW
    }

    enum class FlashState {
        AUTO,
        ON,
        OFF;

        /**
         * Locale.ENGLISH keeps the result stable on every device locale: "auto", "on" or "off".
         */
        fun toCameraParameter(): String = toString().toLowerCase(Locale.ENGLISH)
    }

    private var currentFlashMode: FlashState = FlashState.AUTO
}
