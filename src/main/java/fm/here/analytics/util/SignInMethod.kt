/*
 * Maps each sign-in method to its snake_case analytics label.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.SignInMethod.serialName: String
    get() = when (this) {
        Analytics.SignInMethod.EMAIL -> "email"
        Analytics.SignInMethod.EMAIL_LINK -> "email_link"
        Analytics.SignInMethod.GOOGLE -> "google"
        // GOOGLE_LEGACY keeps a label separate from GOOGLE, so the two are reported as different
        // methods.
        Analytics.SignInMethod.GOOGLE_LEGACY -> "google_legacy"
        Analytics.SignInMethod.PHONE -> "phone"
    }
