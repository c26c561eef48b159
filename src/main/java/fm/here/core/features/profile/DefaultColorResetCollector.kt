package fm.here.core.features.profile

import fm.here.core.data.UpdatableField

import kotlinx.coroutines.flow.FlowCollector

// Assigns a new random default color to the profile; the emitted value itself is not used.
private class DefaultColorResetCollector(private val manager: UserProfileManager) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A fresh random color is generated for every emission.
        val updateableField = UpdatableField.Companion.update(manager.generateRandomDefaultColor())
        val result = manager.userProfileRepository.update(updateableField)
        // A failed update is only logged, not rethrown, so upstream collection keeps running.
        result.exceptionOrNull()?.let { throwable ->
            UserProfileManager.log.e("Failed to update defaultColor: ${throwable.message}")
        }
    }
}
