/*
 * Reports whether a location is mocked, using isMock on Android S and later and isFromMockProvider
 * below that.
 */
package za.pelnemex

import android.location.Location
import android.os.Build

class MockLocationIdentifier {

    fun isMock(location: Location): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else location.isFromMockProvider
    }

}
