/*
 * Loads a photo into an ImageView through the Coil loader, choosing among a cached download of a
 * server URL, a saved photo file, a content Uri and a placeholder drawable. loadInto picks the
 * source; downloads go through a target that saves the bitmap under a random file name and records
 * it against the URL in Persistence, so a later call finds it via getFileByKey. When a server URL
 * exists, a local file that fails to load triggers a background download. When coil is null, the
 * Coil-based paths enqueue nothing.
 */
package za

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView

import coil3.ImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.size.Scale

import com.rennezo.libcamera.camerax.rotationExtractor
import com.privorix.agent.R

import java.io.File
import java.util.UUID

import za.miratra.isValid
import za.zalneren.FileHandler
import za.zalneren.FileType
import za.zalneren.Persistence

class PhotoImageLoader(
    private val fileHandler: FileHandler,
    private val persistence: Persistence,
    private val coil: ImageLoader?
) {
    /**
     * Order with a non-empty serverUrl: cached download, then photoFile, then a visible download;
     * without one: photoFile, then a valid uri, then the placeholder, so a Uri is only used when
     * there is no server URL.
     */
    fun loadInto(point: Point? = null, fileType: FileType, imageView: ImageView, photoFile: File? = null, uri: Uri? = null, serverUrl: String? = null) {
        val isUriValid = uri != null && uri.isValid(imageView.context)
        if (serverUrl != null && serverUrl.isNotEmpty()) {
            // Passed as the file-load fallback; state 0 makes the download refresh the cache
            // without drawing into the view.
            val downloadUrlStart = {
                loadFromUrl(point, fileType, imageView, 0, serverUrl)
            }
            val serverUrlFile = persistence.getFileByKey(serverUrl)
            if (serverUrlFile != null && serverUrlFile.exists()) {
                // if we have a downloaded photo, and it exists, load it
                loadFile(point, serverUrlFile, downloadUrlStart, getPlaceHolderInt(fileType), imageView)
                return
            } else if (photoFile != null && photoFile.exists()) {
                // if we have a saved photo, load it
                loadFile(point, photoFile, downloadUrlStart, getPlaceHolderInt(fileType), imageView)
                return
            } else {
                // download photo and link
                loadFromUrl(point, fileType, imageView, 1, serverUrl)
                return
            }
        } else if (photoFile != null && photoFile.exists()) {
            // no server url, but the photo exists locally
            loadFile(point, photoFile, {}, getPlaceHolderInt(fileType), imageView)
            return
        } else if (isUriValid) {
            // load from uri (camera preview)
            loadFromUri(point, fileType, imageView, uri)
        } else {
            // load placeholder
            loadPlaceHolder(getPlaceHolderInt(fileType), imageView)
            return
        }
    }

    private fun loadFromUrl(point: Point?, type: FileType, imageView: ImageView, photoLoadState: Int, photoPath: String) {
        val builder = ImageRequest
            .Builder(imageView.context)
            .data(photoPath)
            .target(getCoilTarget(type, imageView, photoPath, photoLoadState))
            .error(getPlaceHolderInt(type))
        // Without a Point the request decodes to fit within 3000 by 4000; with one it fills
        // point.x by point.y.
        when (point) {
            null -> {
                builder.size(3000, 4000)
                builder.scale(Scale.FIT)
            }
            else -> {
                builder.size(point.x, point.y)
                builder.scale(Scale.FILL)
            }
        }
        coil?.enqueue(builder.build())
    }

    private fun loadFile(point: Point?, file: File, onLoadFallback: () -> Unit, placeHolder: Int, imageView: ImageView) {
        try {
            // Any failure reading EXIF data is ignored, so the request below is still built.
            val exInterface = androidx.exifinterface.media.ExifInterface(file.absolutePath)
            rotationExtractor(exInterface)
        } catch (e: Exception) {}

        val imageRequest = ImageRequest
            .Builder(imageView.context)
            .data(file)
            .target(imageView)

        when (point) {
            null -> {
                imageRequest.size(3000, 4000)
                imageRequest.scale(Scale.FIT)
            }
            else -> {
                imageRequest.size(point.x, point.y)
                imageRequest.scale(Scale.FILL)
            }
        }

        imageRequest.placeholder(placeHolder)
        imageRequest.error(placeHolder)
        // Results are drawn through this target; on error it shows the error image and runs
        // onLoadFallback, which loadInto uses to start a background download.
        imageRequest.target(object : coil3.target.Target {
            override fun onStart(placeholder: coil3.Image?) {
            }

            override fun onError(error: coil3.Image?) {
                imageView.setImageDrawable(error?.asDrawable(imageView.context.resources))
                onLoadFallback()
            }

            override fun onSuccess(result: coil3.Image) {
                imageView.setImageDrawable(result.asDrawable(imageView.context.resources))
            }
        })
        coil?.enqueue(imageRequest.build())
    }

    private fun loadFromUri(
        point: Point?,
        fileType: FileType,
        imageView: ImageView,
        uri: Uri?
    ) {
        // built holds the handle enqueue returns; it is null when uri is null or coil is null, and
        // then the placeholder resource is set directly.
        val built = if (uri != null) {
            val builder = ImageRequest.Builder(imageView.context)
            builder.data(uri)
                .target(imageView)
                .error(getPlaceHolderInt(fileType))
            when (point) {
                null -> {
                    builder.size(3000, 4000)
                    builder.scale(Scale.FIT)
                }
                else -> {
                    builder.size(point.x, point.y)
                    builder.scale(Scale.FILL)
                }
            }
            coil?.enqueue(builder.build())
        } else null

        if (built == null) {
            imageView.setImageResource(getPlaceHolderInt(fileType))
            return
        }
    }

    /**
     * The placeholder resource itself is loaded through Coil rather than set directly.
     */
    private fun loadPlaceHolder(placeHolder: Int, imageView: ImageView) {
        coil?.enqueue(
            ImageRequest
                .Builder(imageView.context)
                .data(placeHolder)
                .target(imageView)
                .build()
        )
    }

    /**
     * policy is the photoLoadState from loadFromUrl: 1 shows every result in the view, any other
     * value only saves the download.
     */
    private fun getCoilTarget(
        fileType: FileType,
        imageView: ImageView,
        url: String,
        policy: Int
    ): coil3.target.Target {
        val coilImageTarget = object : coil3.target.Target {
            override fun onStart(placeholder: coil3.Image?) {
                if (policy == 1) {
                    imageView.setImageDrawable(placeholder?.asDrawable(imageView.context.resources))
                }
            }

            override fun onSuccess(result: coil3.Image) {
                // Only results that are a BitmapDrawable can be saved; other results are shown
                // when policy is 1 and are not cached.
                val resultBitmap = (result.asDrawable(imageView.context.resources) as? BitmapDrawable)?.bitmap

                if (resultBitmap == null) {
                    if (policy == 1) {
                        imageView.setImageDrawable(result.asDrawable(imageView.context.resources))
                    }
                } else {
                    // Saving runs on a new thread with a random UUID as the file name; the format
                    // is PNG only when the URL ends in ".png", JPEG otherwise. The old cached file
                    // is looked up first so it can be removed once the new path is recorded.
                    Thread {
                        val newFileKey = UUID.randomUUID().toString()
                        val oldFile = persistence.getFileByKey(url)
                        fileHandler.saveBitmap(
                            context = imageView.context,
                            fileType = fileType,
                            filename = newFileKey,
                            format = if (url.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                            bitmap = resultBitmap
                        )
                        val newFileLocation = fileHandler.getFile(
                            context = imageView.context,
                            fileType = fileType,
                            filename = newFileKey
                        ).absolutePath

                        // After the new path is recorded the old file is deleted unless it has the
                        // same path, and for policy 1 the bitmap is posted so the view is updated
                        // on its own thread instead of the worker thread.
                        persistence.savePhoto(url, newFileLocation) {
                            if (oldFile != null && oldFile.exists() && oldFile.absolutePath != newFileLocation) {
                                oldFile.delete()
                            }
                            if (policy == 1) {
                                imageView.post { imageView.setImageBitmap(resultBitmap) }
                            }
                        }
                    }.start()
                }
            }

            override fun onError(error: coil3.Image?) {
                if (policy == 1) {
                    imageView.setImageDrawable(error?.asDrawable(imageView.context.resources))
                }
            }
        }
        // The view's tag keeps a reference to the target for as long as the tag is not replaced.
        imageView.tag = coilImageTarget
        return coilImageTarget
    }

    /**
     * CLIENT_PHOTO and UNIT_PHOTO map to drawables; any other type yields 0.
     */
    private fun getPlaceHolderInt(fileType: FileType): Int {
        return when (fileType) {
            FileType.CLIENT_PHOTO -> R.drawable.profile_placeholder
            FileType.UNIT_PHOTO -> R.drawable.ic_launcher
            else -> 0
        }
    }

    companion object {

    }
}
