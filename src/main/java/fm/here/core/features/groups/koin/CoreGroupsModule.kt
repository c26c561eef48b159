/*
 * Registers the groups and mural-remix repositories inside authedScope, each as a scoped singleton
 * built from Koin-resolved dependencies.
 */
package fm.here.core.features.groups.koin

import fm.here.api.features.groups.service.GroupsService
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.core.features.chat.ChatsDatabase
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.groups.MuralRemixRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

val CoreGroupsModule = module {
    authedScope {
        scoped {
            // Arguments are typed explicitly so Koin resolves the coroutine scope, chat database,
            // groups service and user id.
            GroupsRepository(
                get<CoroutineScope>(),
                get<ChatsDatabase>(),
                get<GroupsService>(),
                get<UserId>()
            )
        }
        scoped {
            // Both get() types are inferred from MuralRemixRepository's constructor parameters.
            MuralRemixRepository(
                get(), get()
            )
        }
    }
}
