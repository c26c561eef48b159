package fm.here.analytics

import fm.here.analytics.data.SegmentUserTraits
import fm.here.base.data.AppVersion
import fm.here.core.features.auth.data.User

/**
 * A null displayName gives an empty firstName but a null name. For example, "Ann Lee" gives
 * firstName "Ann".
 */
internal fun User.buildUserTraits(
    firstAppVersion: AppVersion?,
    friendCount: Int?,
    isInternalTester: Boolean?,
): SegmentUserTraits {
    return SegmentUserTraits(
        userId = id.token,
        email = email,
        // First word of the display name, or the whole name when it has no space
        firstName = displayName?.let { it.substringBefore(" ", it) } ?: "",
        displayName = displayName,
        firstAppVersion = firstAppVersion?.toSemanticVersion(),
        friendCount = friendCount,
        isInternalTester = isInternalTester,
    )
}
