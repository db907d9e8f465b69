/*
 * Pairs an optional reply APCMessage with its physical-layer result; only the reply is exposed.
 */
package za.dalvetec.cable.apc

class LinkLayerResult internal constructor(
    val replyMessage: APCMessage?,
    private val physicalLayerResult: ApcPhysicalLayerResult?
)
