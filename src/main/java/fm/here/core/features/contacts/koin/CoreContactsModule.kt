/*
 * Registers contacts dependencies with Koin: one app-wide ContactsRepository running on the IO
 * dispatcher.
 */
package fm.here.core.features.contacts.koin

import fm.here.base.koin.authedScope
import fm.here.core.features.contacts.ContactsManager
import fm.here.core.features.contacts.ContactsRepository
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module

val CoreContactsModule =
    module {
        single { ContactsRepository(get(), Dispatchers.IO, get()) }

        // ContactsManager is scoped inside authedScope, so each instance of that scope gets its
        // own manager.
        authedScope {
            scoped { ContactsManager(get(), get()) }
        }
    }
