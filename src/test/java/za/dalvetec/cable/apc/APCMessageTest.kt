package za.dalvetec.cable.apc

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class APCMessageTest {
    @Test
    fun aPackedMessageReadsBackAndACorruptedOneFailsItsCheck() {
        val key = ByteArray(16)
        val sent = APCMessageType.REQUEST_ECHO_TEST.create(7, arrayOf("000102030405060708091011121314151617181920"), key)!!
        val raw = sent.toByteArray()
        val read = APCMessage(raw)
        assertEquals(APCMessageType.REQUEST_ECHO_TEST, read.type)
        assertEquals(7, read.sequence)
        assertArrayEquals(sent.body, read.body)
        assertTrue(read.isValid(key))
        assertFalse(read.isValid(APCLinkLayer.DEV_HASH_KEY))
        raw[5] = (raw[5] + 1).toByte()
        assertFalse(APCMessage(raw).isValid(key))
    }
}
