/*
 * Maps the build's signing channel to a short analytics label.
 */
package fm.here.analytics.util

import fm.here.base.data.BuildConfig

val BuildConfig.SignedBy.serialName
    get() = when (this) {
        BuildConfig.SignedBy.GOOGLE_PLAY_STORE -> "google"
        // Internal app sharing reports as "google_sharing", apart from the plain "google" store
        // label.
        BuildConfig.SignedBy.GOOGLE_PLAY_STORE_INTERNAL_APP_SHARING -> "google_sharing"
        BuildConfig.SignedBy.AMAZON_APP_STORE -> "amazon"
        BuildConfig.SignedBy.RELEASE -> "release"
        BuildConfig.SignedBy.DEBUG -> "debug"
        BuildConfig.SignedBy.UNKNOWN -> "unknown"
    }
