/*
 * Bridges WebView navigation and page-load callbacks into the shared WebViewState. A URL-load
 * handler, when given, takes over all navigation. Page start and finish flip the loading state,
 * and a lost render process is only logged.
 */
package fm.here.ui.features.room.mediaplayer

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import fm.here.ui.features.room.canvas.state.LoadingState
import fm.here.ui.features.room.canvas.state.WebViewState
import timber.log.Timber

internal class MediaPlayerWebClient(
    private val webViewState: WebViewState,
    private val onUrlLoadRequest: ((url: Uri) -> Unit)? = null,
) : WebViewClient() {

    /**
     * The handler gets every requested URL. Returning true then stops the WebView from loading it
     * itself; with no handler, false lets the WebView navigate normally.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        onUrlLoadRequest?.invoke(request.url)
        return onUrlLoadRequest != null
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Set after the superclass call, so observers of webViewState see Loading once each page
        // begins.
        webViewState.loadingState = LoadingState.Loading
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webViewState.loadingState = LoadingState.Finished
    }

    /**
     * Returning true reports the crash as handled, so the app process is not killed; only a log
     * line is written.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail,
    ): Boolean = log.e("WebView render process gone").run { true }

    private companion object {
        /**
         * A getter, so the tag is applied again on each access.
         */
        private val log get() = Timber.tag("MediaPlayerWebClient")
    }
}
