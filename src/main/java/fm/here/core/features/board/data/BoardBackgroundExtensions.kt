package fm.here.core.features.board.data

import android.net.Uri
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.Url
import fm.here.core.data.toHttpsUrlOrNull

// Numeric values are built-in background ids; anything else must be a valid https url.
fun String.toBoardBackgroundUrl(config: EnvironmentConfig.UiConfig): Url? {
    return (
        if (toIntOrNull() != null) {
            // For example, "3" gives websiteUrl/images/bg/3.jpg; "-1" also parses as an Int and
            // gives -1.jpg.
            val url = Uri.parse(config.websiteUrl.value).buildUpon()
                .appendPath("images")
                .appendPath("bg")
                .appendPath("$this.jpg")
                .build()

            Url(url.toString())
        } else {
            // Any other string yields null unless it is an https url.
            Url(this).takeIf { it.value.toHttpsUrlOrNull() != null }
        }
        )
}
