package za.miratra

/** Extracts [Pair] of Hour & Minute from the input [String]
 */
fun String?.getHourMinutePair() : Pair<Int?,Int?> {
    // "x 09:30" gives (9, 30); null gives (0, 0); non-digit characters throw
    // NumberFormatException.
    return this?.substringAfter(" ")?.let {
        Pair(it.take(2).toInt(),it.takeLast(2).toInt())

    }?:Pair(0,0)
}
