package za.zalneren

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import za.RennezoAgentApp
import za.cyvevan.AccountState
import za.cyvevan.Client
import za.cyvevan.User
import za.cyvevan.registration.Prospect
import za.ixvito.jobs.JobType

/** The app's store on its real driver, as the application opens it. */
@RunWith(RobolectricTestRunner::class)
class PersistenceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val persistence get() = RennezoAgentApp.persistence
    private inline fun <reified T> json(text: String): T = RennezoAgentApp.gson.fromJson(text, T::class.java)

    @Test fun aFreshDatabaseIsAtSchema105AndKnowsNoCacheTime() {
        assertEquals(-1, persistence.clientListCacheTime)
        persistence.saveTimeCache { it.copy(clientListCacheTime = 5) }
        assertEquals(5, persistence.clientListCacheTime)
        assertEquals(-1, persistence.stockListCacheTime)
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("agent.db").path, null, SQLiteDatabase.OPEN_READONLY)
        assertEquals(105, db.version)
        db.close()
    }

    @Test fun aSavedClientReadsBackAsThePortfolioShowsIt() {
        persistence.saveClients(listOf(json<Client>("""{"qid":"CL000001","name":"Grace Wanjiru","primary_phone":"+254700000201",
            "_embedded":{"za:accounts":{"_embedded":{"item":[{"qid":"AC000001","number":1000017,"state":"ENABLED","currency":"KES",
            "payment_due_when":{"_type":"iso8601","value":"2024-06-01T00:00:00.000"},"total_paid":{"_type":"decimal","value":"1500.00"},
            "_embedded":{"za:units":{"_embedded":{"item":[{"qid":"UN000001","default_account_number":"1000017","protocol":"SMALLPADV1",
            "_embedded":{"za:product":{"qid":"PR000001","name":"Home lamp kit"},"za:product_variant":{"qid":"PV000001"}}}]}}}}]}}}}""")))
        val client = persistence.portfolioClientList.single()
        assertEquals("Grace Wanjiru", client.clientName)
        assertEquals("+254700000201", client.clientPhone)
        val account = client.accountList!!.single()
        assertEquals(AccountState.ENABLED, account.state)
        assertEquals(listOf("1000017"), account.unitNumbers)
        assertEquals("1000017", account.getPresentableNumber(app))
        assertEquals(1500.0, persistence.getAccountByUnitNumber("1000017")!!.totalPaid!!.asDouble, 0.0)
    }

    @Test fun queuedJobsAreClaimedByPriorityAndDeduplicated() {
        persistence.saveSession(User(qid = "US000001"))
        persistence.saveJob(JobType.NOTE_PUT, "{}", null, "note-1", 0, null)
        persistence.saveJob(JobType.PAYMENT_PUT, "{\"old\":1}", null, "pay-1", 0, null)
        persistence.saveJob(JobType.PAYMENT_PUT, "{\"new\":1}", null, "pay-1", 1, null)
        val claimed = persistence.claimPriorityJob(JobType.PAYMENT_PUT, "US000001")!!
        assertEquals("{\"new\":1}", claimed.json)
        assertEquals(listOf(JobType.NOTE_PUT), persistence.getNextJobBatch(0, "US000001").map { it.jobType })
        assertNull(persistence.claimPriorityJob(JobType.NOTE_PUT, "US000001"))
    }

    @Test fun aSessionSurvivesARestartUntilLogOut() {
        persistence.saveSession(json("""{"qid":"US000001","first_name":"Amina","last_name":"Otieno",
            "_embedded":{"za:primary_organization":{"qid":"OR000001","name":"Sunbright Energy"}}}"""))
        val restarted = Persistence(app, RennezoAgentApp.gson)
        assertEquals("Amina Otieno", restarted.session?.user?.fullName)
        assertEquals("Sunbright Energy", restarted.session?.organization?.name)
        restarted.logOut()
        assertNull(restarted.session)
        assertNull(Persistence(app, RennezoAgentApp.gson).session)
    }

    @Test fun oneProspectFetchedAgainKeepsTheOthers() {
        persistence.saveProspects(listOf("PP000001", "PP000002").map { json<Prospect>("""{"qid":"$it","customer_name":"$it"}""") }, null, replaceAll = true)
        persistence.saveProspects(listOf(json<Prospect>("""{"qid":"PP000002","customer_name":"Kim"}""")), null)
        assertEquals(listOf("Kim", "PP000001"), persistence.prospectList.mapNotNull { it.prospectName }.sorted())
    }
}
