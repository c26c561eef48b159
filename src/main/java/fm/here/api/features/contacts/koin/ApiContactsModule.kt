/*
 * Koin module that registers, inside authedScope, a contacts Retrofit client built from the
 * NAMED_GZIP Retrofit and a ContactsService wrapping it. Both are scoped, so each scope instance
 * shares one of each.
 */
package fm.here.api.features.contacts.koin

import fm.here.api.features.contacts.service.ContactsService
import fm.here.api.features.contacts.service.RetrofitContactsService
import fm.here.api.koin.NAMED_GZIP
import fm.here.base.koin.authedScope
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiContactsModule = module {
    authedScope {
        scoped {
            ContactsService(get<RetrofitContactsService>())
        }
        scoped<RetrofitContactsService> {
            get<Retrofit>(qualifier = NAMED_GZIP).create(RetrofitContactsService::class.java)
        }
    }
}
