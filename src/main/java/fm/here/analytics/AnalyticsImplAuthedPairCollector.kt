/*
 * Takes each pair of first app version and internal-tester flag, writes both as Firebase user
 * properties, then stores them in impl's shared state.
 */
package fm.here.analytics

import fm.here.base.data.AppVersion
import kotlinx.coroutines.flow.FlowCollector

internal class AnalyticsImplAuthedPairCollector(
    private val authed: AnalyticsImpl.Authed,
    private val impl: AnalyticsImpl,
) : FlowCollector<Pair<AppVersion, Boolean>> {
    override suspend fun emit(value: Pair<AppVersion, Boolean>) {
        val (firstAppVersion, isInternalTester) = value

        authed.firebaseAnalytics.setUserProperty(
            "androidFirstAppVersion",
            firstAppVersion.toSemanticVersion(),
        )
        authed.firebaseAnalytics.setUserProperty(
            "isInternalTester",
            if (isInternalTester) "true" else null,
        )
        impl.firstAppVersion.value = firstAppVersion
        impl.isInternalTester.value = isInternalTester
    }
}
