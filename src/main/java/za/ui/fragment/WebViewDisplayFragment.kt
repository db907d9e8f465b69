/*
 * Hosts a WebView screen: onViewCreated wraps the layout's WebView and the toolbar in a
 * WebViewDisplay, which reloads on each resume.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.privorix.agent.R

/**
 * Displays web content in Agent
 */
class WebViewDisplayFragment : BaseFragment() {

    override val layoutResource: Int
        get() = R.layout.fragment_webview

    private var delegate: WebViewDisplay? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        delegate = WebViewDisplay(
            toolbarBuilder = toolbarBuilder,
            webView = view.findViewById<WebView>(R.id.webview)
        )
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // Only the delegate's disposables are cleared; the delegate itself is kept for the next
        // onResume.
        delegate?.clear()
        super.onPause()
    }

}
