/*
 * Describes the running build: debug flag, app name and id, version, and which signer or store the
 * package came from, with EMPTY as a blank default.
 */
package fm.here.base.data

data class BuildConfig(
    val isDebug: Boolean,
    val applicationName: String,
    val applicationId: String,
    val appVersion: AppVersion,
    val signedBy: SignedBy,
) {
    enum class SignedBy {
        DEBUG,
        RELEASE,
        GOOGLE_PLAY_STORE,
        GOOGLE_PLAY_STORE_INTERNAL_APP_SHARING,
        AMAZON_APP_STORE,
        UNKNOWN,
    }

    companion object {
        /**
         * Strings are blank, yet the build counts as release-signed and not debug.
         */
        val EMPTY = BuildConfig(
            isDebug = false,
            applicationName = "",
            applicationId = "",
            appVersion = AppVersion.EMPTY,
            signedBy = SignedBy.RELEASE,
        )
    }
}
