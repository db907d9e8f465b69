/*
 * Shows web content: each onResume builds a State, puts its title on a cleared toolbar and loads
 * its URL into the WebView, and either view may be null. Disposable handling is delegated to
 * DisposableHolder.Impl.
 */
package za.ui.fragment

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import za.ui.DisposableHolder
import za.ui.ToolbarBuilder

/**
 * Displays web content in Agent
 */
class WebViewDisplay(
    private val toolbarBuilder: ToolbarBuilder?,
    private val webView: WebView?
) : DisposableHolder by DisposableHolder.Impl() {

    fun onResume() {
        val state = initialState()
        setToolbar(state)
        setWebView(state)
    }

    // region Methods
    fun setToolbar(state: State) {
        toolbarBuilder
            ?.clearMenu()
            ?.title(state.toolbarTitle)
            ?.show()
    }

    fun setWebView(state: State) {
        // Returning false keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        }
        webView?.loadUrl(state.url)
    }
    // endregion

    fun initialState() = State(
        toolbarTitle = "",
        url = ""
    )

    // region Models
    data class State(val toolbarTitle: String, val url: String)
    // endregion
}
