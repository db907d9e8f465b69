/*
 * Sends incoming deep-link URIs on to MainActivity when isTrustedDeepLink accepts them, whether
 * they arrive on first launch or on a reused instance. finish is inside the let block, so the
 * activity closes only when the intent carries a data URI, forwarded or not.
 */
package za.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity that redirects trusted deep-link URIs to the main activity for processing.
 */
class RedirectActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    /**
     * Covers an existing instance receiving a new intent, which then gets the same check and
     * forwarding as a fresh launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        intent?.data?.let {
            if (isTrustedDeepLink(it)) {
                val mainIntent = Intent(this, MainActivity::class.java).apply {
                    // CLEAR_TOP closes any activities above an existing MainActivity in its task
                    // so the URI reaches it. NEW_TASK lets it start in its own task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    data = it
                }
                startActivity(mainIntent)
            }
            finish()
        }
    }

    /**
     * All three checks must pass: an exact host match, a scheme of either activator or https, and
     * acceptance of the path by DeepLinker.isPathSupported. A URI with no host fails the first
     * check.
     */
    private fun isTrustedDeepLink(uri: Uri) = uri.host == "links.example" && listOf("activator", "https")
            .contains(uri.scheme) && DeepLinker.isPathSupported(uri)

}
