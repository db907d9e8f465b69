/*
 * A named photo entry holding a local file, a URL and an optional name id.
 */
package za.ui.card

import java.io.File

class PairedPhoto(
  val file: File,
  name: String?,
  val nameId: Int? = null,
  val url: String
) : PairedInfo(name)
