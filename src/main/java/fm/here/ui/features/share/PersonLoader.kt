/*
 * Holds one user id so its Person can be fetched later through the share manager.
 */
package fm.here.ui.features.share

import androidx.core.app.Person

import fm.here.base.data.UserId

private class PersonLoader(
    private val manager: ShareManager,
    private val userId: UserId,
) {
    suspend fun load(): Person {
        return manager.personForUser(userId)
    }
}
