package fm.here.core.features.profile

import kotlinx.coroutines.flow.FlowCollector

// Pushes a changed display name to the signed-in user.
private class DisplayNameSyncCollector(private val manager: UserProfileManager) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val current = manager.authManager.user.value
        // Skips when no user is signed in, or when the name already matches, avoiding a redundant
        // update call.
        if (current == null || current.displayName == value) return
        manager.authManager.setDisplayName(value)
    }
}
