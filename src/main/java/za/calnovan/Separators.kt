package za.calnovan

object Separators {
    /** A run of anything but letters and digits, in any script: splits text into words. */
    const val alphanumericSeparator = "[^\\p{L}\\p{N}]+"
}
