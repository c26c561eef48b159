/*
 * Embeds a WebView through AndroidView. The factory creates it once with script enabled, update
 * reloads it only when its current URL differs from the embed's URL, and onRelease destroys the
 * view when it leaves the composition.
 */
package fm.here.design.components.chat

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Plays [embed] in a web view as wide as the bubble: landscape for YouTube, portrait for TikTok.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun EmbedWebView(
    embed: Embed,
    modifier: Modifier = Modifier,
) {
    // The when is exhaustive over the sealed Embed, so adding a subtype stops compiling here until
    // it gets a ratio.
    val aspectRatio = when (embed) {
        is Embed.YouTubeEmbed -> 16f / 9f
        is Embed.TikTokEmbed -> 9f / 16f
    }
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                // Media waits for a tap from the user instead of starting on load.
                settings.mediaPlaybackRequiresUserGesture = true
            }
        },
        update = { webView ->
            if (webView.url != embed.url) webView.loadUrl(embed.url)
        },
        onRelease = { webView ->
            webView.destroy()
        },
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio),
    )
}
