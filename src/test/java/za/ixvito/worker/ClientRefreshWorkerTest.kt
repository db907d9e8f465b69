package za.ixvito.worker

import apiserver.Client

import org.junit.Assert.assertNotNull
import org.junit.Test

import za.AppTest
import za.RennezoAgentApp
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ixvito.queue.RefreshIntentServiceMaker.Mode
import za.ixvito.queue.RefreshIntentServiceMaker.Urgency

/** A client refresh, as the app asks for one: its worker queues the fetch, the runner stores every page of clients. */
class ClientRefreshWorkerTest : AppTest() {
    @Test
    fun aClientRefreshStoresTheClientsOfEveryPage() {
        signIn()
        // The agent's fourth client: the stand-in serves two a page, so it comes on the second page.
        server.store.clients["CL000009"] = Client("CL000009", "Ann Achieng", "+254711000009", "US000001")
        RefreshIntentServiceMaker(activity, RennezoAgentApp.elapsedTimeMaker, RennezoAgentApp.persistence).clientRefresh(Mode.ONE_TIME, Urgency.FORCE_QUEUE)
        waitFor("the new client") { RennezoAgentApp.persistence.getClientByIdentifier("CL000009", null) != null }
        listOf("CL000001", "CL000002", "CL000003").forEach { assertNotNull(RennezoAgentApp.persistence.getClientByIdentifier(it, null)) }
    }
}
