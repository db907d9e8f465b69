package za.zalneren

import android.content.Context
import android.graphics.Bitmap

import java.io.File

/**
 * The kinds of file the app keeps, each in its own folder of the app's private files.
 */
enum class FileType(val folder: String) {
    CLIENT_PHOTO("client_photos"),
    UNIT_PHOTO("unit_photos"),
    ORG_LOGO("org_logos"),
    OPTION_VALUES("option_values"),
}

/**
 * Names and writes the app's private files.
 */
class FileHandler {

    fun getFile(context: Context, fileType: FileType, filename: String): File =
        File(File(context.filesDir, fileType.folder).apply { mkdirs() }, filename)

    fun saveBitmap(context: Context, fileType: FileType, filename: String, format: Bitmap.CompressFormat, bitmap: Bitmap) {
        getFile(context, fileType, filename).outputStream().use { bitmap.compress(format, 90, it) }
    }
}
