package fm.here.app.fingerprints

import android.content.Context
import android.content.pm.PackageManager
import fm.here.base.data.BuildConfig
import java.security.MessageDigest

/**
 * Tells which certificate the installed package is signed with by comparing the SHA-1 fingerprint
 * of its first signature against the known ones.
 */
object Fingerprints {
    private val DEBUG_SHA1 = byteArrayOf().copyOf(20)
    private val RELEASE_SHA1 = byteArrayOf().copyOf(20)
    private val GOOGLE_PLAY_STORE_SHA1 = byteArrayOf().copyOf(20)
    private val GOOGLE_PLAY_STORE_INTERNAL_APP_SHARING_SHA1 = byteArrayOf().copyOf(20)
    private val AMAZON_APP_STORE_SHA1 = byteArrayOf().copyOf(20)

    /**
     * @throws PackageManager.NameNotFoundException if the package is not found
     * @throws IllegalStateException if the package info has no signatures
     */
    fun getSignedBy(context: Context, isDebug: Boolean, applicationId: String, isLocalReleaseCheck: Boolean = false): BuildConfig.SignedBy {
        return when {
            isDebug -> BuildConfig.SignedBy.DEBUG
            isLocalReleaseCheck -> BuildConfig.SignedBy.RELEASE
            else -> getSha1Fingerprint(context, applicationId).let { sha1 ->
                when {
                    !isDebug && sha1.contentEquals(GOOGLE_PLAY_STORE_SHA1) -> BuildConfig.SignedBy.GOOGLE_PLAY_STORE
                    !isDebug && sha1.contentEquals(GOOGLE_PLAY_STORE_INTERNAL_APP_SHARING_SHA1) -> BuildConfig.SignedBy.GOOGLE_PLAY_STORE_INTERNAL_APP_SHARING
                    !isDebug && sha1.contentEquals(AMAZON_APP_STORE_SHA1) -> BuildConfig.SignedBy.AMAZON_APP_STORE
                    !isDebug && sha1.contentEquals(RELEASE_SHA1) -> BuildConfig.SignedBy.RELEASE
                    isDebug && sha1.contentEquals(DEBUG_SHA1) -> BuildConfig.SignedBy.DEBUG
                    else -> BuildConfig.SignedBy.UNKNOWN
                }
            }
        }
    }

    /**
     * @throws PackageManager.NameNotFoundException if the package is not found
     * @throws IllegalStateException if the package info has no signatures
     */
    private fun getSha1Fingerprint(context: Context, applicationId: String): ByteArray {
        val packageInfo = context.packageManager.getPackageInfo(applicationId, PackageManager.GET_SIGNATURES)
        val sha1 = MessageDigest.getInstance("SHA1")
        sha1.update(checkNotNull(packageInfo.signatures).first().toByteArray())
        return sha1.digest()
    }
}
