/*
 * Koin module that provides one shared LocalSocialService, built as LocalSocialServiceImpl with a
 * Koin-resolved dependency.
 */
package fm.here.api.features.social.koin

import fm.here.api.features.social.service.LocalSocialService
import fm.here.api.features.social.service.LocalSocialServiceImpl
import org.koin.dsl.module

val ApiSocialModule = module {
  single<LocalSocialService> { LocalSocialServiceImpl(get()) }
}
