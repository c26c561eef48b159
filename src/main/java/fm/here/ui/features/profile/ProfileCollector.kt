/*
 * Writes every emitted UserProfile into the given property, which therefore always holds the
 * latest profile collected.
 */
package fm.here.ui.features.profile

import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KMutableProperty0

internal class ProfileCollector(
    private val property: KMutableProperty0<UserProfile?>
) : FlowCollector<UserProfile> {

    override suspend fun emit(value: UserProfile) {
        property.set(value)
    }
}
