package za

import org.junit.Assert.assertNotNull
import org.junit.Test

/** The app's start: launched from the launcher against the API stand-in, an agent signs in and gets home. */
class StartRun : AppTest() {
    @Test
    fun signsInAndShowsHome() {
        signIn()
        assertNotNull(RennezoAgentApp.persistence.session)
    }
}
