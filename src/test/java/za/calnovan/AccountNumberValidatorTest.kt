package za.calnovan

import org.junit.Assert.assertEquals
import org.junit.Test
import za.AppTest
import za.RennezoAgentApp
import za.calnovan.AccountNumberValidator.Result
import za.cyvevan.Account

class AccountNumberValidatorTest : AppTest() {
    @Test fun typedAccountNumbersPassFailOrAreNotFound() {
        signIn()
        val validator = AccountNumberValidator(activity, RennezoAgentApp.persistence, RennezoAgentApp.requestMaker)
        fun check(number: String, isLocalEnough: Boolean, isAcceptable: (Account?) -> Boolean) =
            validator.checkAccountNumber(number, isAcceptable, isLocalEnough).blockingFirst()
        // A task's account need only exist: the agent's own, or another agent's found on the server.
        assertEquals(Result.PASS, check("1000017", true) { true })
        assertEquals(Result.PASS, check("2000099", true) { it?.qid == "AC000004" })
        // A referral's account must still be locked.
        assertEquals(Result.FAIL, check("1000017", false) { it?.isUnlocked == true })
        assertEquals(Result.NOT_FOUND, check("9999998", false) { true })
    }
}
