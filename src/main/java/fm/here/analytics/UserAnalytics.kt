package fm.here.analytics

import kotlinx.serialization.Serializable

/**
 * The user properties trackAuthedProfiles sends; only the fields it sets.
 */
@Serializable
internal data class UserAnalytics(
    val canary: Boolean,
    val internalTester: Boolean,
)
