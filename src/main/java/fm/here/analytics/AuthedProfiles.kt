package fm.here.analytics

import fm.here.base.data.AppVersion
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Identical consecutive version and tester pairs are tracked once, and any non-Mobile version
 * counts as canary.
 */
internal suspend fun AnalyticsImpl.Authed.trackAuthedProfiles(impl: AnalyticsImpl) = ProfileMap(ProfileMapNotNull(userProfileRepository.observe()))
    .distinctUntilChanged()
    .collect { (appVersion, isInternalTester) ->
        impl.trackProperties(
            analytics,
            UserAnalytics.serializer(),
            UserAnalytics(
                canary = appVersion !is AppVersion.Mobile,
                internalTester = isInternalTester,
            ),
        )
    }
