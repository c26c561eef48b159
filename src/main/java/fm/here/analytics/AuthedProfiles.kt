package fm.here.analytics

import fm.here.base.data.AppVersion
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Identical consecutive version and tester pairs are tracked once. AppVersion has no canary
 * kind, so canary is always false.
 */
internal suspend fun AnalyticsImpl.Authed.trackAuthedProfiles(impl: AnalyticsImpl) = ProfileMap(ProfileMapNotNull(userProfileRepository.observe()))
    .distinctUntilChanged()
    .collect { (appVersion, isInternalTester) ->
        impl.trackProperties(
            impl.segment ?: return@collect,
            UserAnalytics.serializer(),
            UserAnalytics(
                canary = false,
                internalTester = isInternalTester,
            ),
        )
    }
