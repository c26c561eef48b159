package fm.here.config

import java.net.URI

/**
 * Validated HTTPS endpoints for the REST API, the Socket.IO server and the website.
 *
 * [apiBaseUrl] must end with a trailing slash. [socketOrigin], [websiteOrigin] and
 * [websiteAliasOrigin] must be plain origins without a path.
 */
data class RevivedEndpoints(
    val apiBaseUrl: String,
    val socketOrigin: String,
    val websiteOrigin: String,
    val socketPath: String = "/socket.io/",
    val socketNamespace: String = "/",
    val websiteAliasOrigin: String? = null,
) {
    init {
        validateHttps(apiBaseUrl, originOnly = false)
        validateHttps(socketOrigin, originOnly = true)
        validateHttps(websiteOrigin, originOnly = true)
        websiteAliasOrigin?.let { validateHttps(it, originOnly = true) }
        require(apiBaseUrl.endsWith('/')) { "API base URL must end with /" }
        require(socketPath.startsWith('/') && socketPath.endsWith('/')) {
            "Socket transport path must start and end with /"
        }
        require('?' !in socketPath && '#' !in socketPath) {
            "Socket path cannot contain a query or fragment"
        }
        require(socketNamespace == "/") { "The revived server uses the default socket namespace" }
    }

    // Requires an https URI with a host and no user info, query or fragment; origins may only have an empty or "/" path.
    private fun validateHttps(value: String, originOnly: Boolean) {
        // A malformed string throws URISyntaxException here, not IllegalArgumentException like the
        // checks below.
        val uri = URI(value)
        require(uri.scheme == "https" && !uri.host.isNullOrBlank()) {
            "Configure an HTTPS endpoint with a valid hostname"
        }
        require(uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null) {
            "Endpoints must not contain credentials, queries, or fragments"
        }
        if (originOnly) {
            require(uri.path.isNullOrEmpty() || uri.path == "/") {
                "Website and socket origins must not contain an API path"
            }
        }
    }

    val websiteHosts: Set<String>
        get() = listOfNotNull(websiteOrigin, websiteAliasOrigin)
            .map { URI(it).host.lowercase() }
            .toSet()

    companion object {
        /** A non-resolvable placeholder for when no endpoints are configured. */
        val Unconfigured = RevivedEndpoints(
            apiBaseUrl = "https://android-dev.invalid/api/",
            socketOrigin = "https://android-dev.invalid",
            websiteOrigin = "https://android-dev.invalid",
        )
    }
}
