package za.ixvito.queue

import apiserver.Upload

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

import za.AppTest
import za.BuildConfig
import za.RennezoAgentApp
import za.calnovan.HexToByteArray
import za.cyvevan.activation.unit_data.NumberUnitData
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.ui.FragmentCreationContext
import za.welrerex.AsyncActivationActor

/** The first sync's update check: a required update is enforced, so no unit is activated offline until then. */
class AppUpdateCheckTest : AppTest() {
    @Test
    fun aRequiredUpdateRefusesOfflineActivation() {
        server.store.latestVersionCode = BuildConfig.VERSION_CODE + 1
        server.store.requiredVersionCode = BuildConfig.VERSION_CODE + 1
        server.store.uploads["agent.apk"] = Upload("application/vnd.android.package-archive", byteArrayOf(1, 2, 3), "")
        signIn()
        val persistence = RennezoAgentApp.persistence
        waitFor("the update check") { persistence.isForceUpdate }
        val refused = assertThrows(ActivatorException::class.java) {
            AsyncActivationActor(persistence, HexToByteArray()).isEligibleAsync(FragmentCreationContext.PAYMENT, NumberUnitData("1000017"))
        }
        assertEquals(SupportCode.UPDATE_REQUIRED, refused.supportCode)
    }
}
