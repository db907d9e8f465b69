/*
 * Wraps the physical layer's output bytes, which may be null; construction is module-internal.
 */
package za.dalvetec.cable.apc

class ApcPhysicalLayerResult internal constructor(
    val result: ByteArray?
)
