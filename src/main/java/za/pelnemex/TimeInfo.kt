/*
 * Holds a time in milliseconds and a label naming its source.
 */
package za.pelnemex

class TimeInfo(val millis: Long, val source: String) {

    companion object

}
