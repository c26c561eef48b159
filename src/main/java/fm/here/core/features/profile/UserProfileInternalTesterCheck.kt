package fm.here.core.features.profile

import fm.here.core.features.profile.data.UserProfile

/**
 * Takes a bare profile, not a result, and returns its tester flag.
 */
suspend fun userProfileInternalTesterCheck(
    it: UserProfile,
): Boolean = it.isInternalTester
