package za

import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

import org.junit.Assert.assertEquals
import org.junit.Test

import za.cyvevan.User
import za.renlenix.ActivatorException
import za.renlenix.SupportCode

/** The request layer against the API stand-in: idempotent writes, and failures as support codes. */
class RequestMakerTest : AppTest() {

    private fun codeOf(call: Single<*>) = (runCatching { call.blockingGet() }.exceptionOrNull() as ActivatorException).supportCode

    @Test
    fun aPaymentPutTwiceIsAppliedOnce() {
        signIn()
        val before = server.store.transactions.size
        val payment = mapOf("amount" to "100.00", "account_qid" to "AC000001")
        repeat(2) { RennezoAgentApp.requestMaker.put<JsonObject>("payments/same-uuid", payment, JsonObject::class.java).blockingGet() }
        assertEquals(before + 1, server.store.transactions.size)
    }

    @Test
    fun errorAnswersBecomeTheirSupportCodes() {
        signIn()
        val requestMaker = RennezoAgentApp.requestMaker
        val tooSmall = mapOf("amount" to "0", "account_qid" to "AC000001")
        assertEquals(SupportCode.PAYMENT_AMOUNT_TOO_SMALL, codeOf(requestMaker.put<JsonObject>("payments/small", tooSmall, JsonObject::class.java)))
        assertEquals(SupportCode.BAD_ACCOUNT_NUMBER, codeOf(requestMaker.get<JsonObject>("accounts/AC999999", JsonObject::class.java)))
        assertEquals(SupportCode.CONTENT_TYPE_EXCEPTION, codeOf(requestMaker.get<JsonObject>("uploads/logo.png", JsonObject::class.java)))
        server.store.tokens.clear()
        assertEquals(SupportCode.SESSION_EXPIRED, codeOf(requestMaker.get<User>("users/me", User::class.java)))
    }
}
