/*
 * Registers DiscordRepository in the authenticated Koin scope.
 */
package fm.here.core.features.discord.koin

import fm.here.base.koin.authedScope
import fm.here.core.features.discord.DiscordRepository
import org.koin.dsl.module

val CoreDiscordModule = module {
  // Scoped, so each authed scope gets one repository built on the injected Discord service.
  authedScope { scoped { DiscordRepository(discordService = get()) } }
}
