package fm.here.core.features.profile.koin

import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.core.features.profile.UserProfileManager
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The signed-in user's profile: one repository and one manager per authed scope. The manager is
 * built as soon as the scope opens, since it keeps the profile in step with the signed-in user.
 */
public val CoreProfileModule: Module = module {
    authedScope {
        scoped {
            UserProfileRepository(
                coroutineScope = get(),
                onlineStatusRepository = get(),
                profileService = get(),
                userId = get<UserId>(),
            )
        }
        scoped(createdAtStart = true) {
            UserProfileManager(
                authManager = get(),
                buildConfig = get(),
                coroutineScope = get(),
                random = get(),
                storedPrefs = get(),
                userProfileRepository = get(),
            )
        }
    }
}
