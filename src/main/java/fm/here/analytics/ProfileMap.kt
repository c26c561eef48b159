/*
 * Adapts a flow of user profiles into pairs of first app version and internal-tester flag,
 * converting each profile as it is collected.
 */
package fm.here.analytics

import fm.here.base.data.AppVersion
import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileMap(
    private val flow: Flow<UserProfile>,
) : Flow<Pair<AppVersion, Boolean>> {
    suspend override fun collect(collector: FlowCollector<Pair<AppVersion, Boolean>>) = flow.collect(ProfileMapCollector(collector))
}
