/*
 * Parses a hex string two digits per byte, and returns null for empty, odd-length or non-hex
 * input.
 */
package za.calnovan

internal class HexToByteArray {

    fun convert(src: String): ByteArray? {
        val length = src.length
        val returnArray = ByteArray(length / 2)
        if (length == 0 || length % 2 != 0) {
            return null
        }
        for (i in 0 until length step 2) {
            val current =
                Character.digit(src[i], 16)
            val next =
                Character.digit(src[i + 1], 16)
            if (current == -1 || next == -1) {
                return null
            }
            // The high digit is shifted left four bits and the low digit added, so "ff" gives 255,
            // which is stored as the byte -1.
            returnArray[i / 2] = ((current shl 4) + next).toByte()
        }

        return returnArray
    }
}
