/*
 * Registers a Koin module that, inside the scope opened by authedScope, builds a
 * BoardElementRepository from the clock, context, coroutine scope, board element service and user
 * id in the container.
 */
package fm.here.core.features.board

import android.content.Context
import fm.here.api.features.board.BoardElementService
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock
import org.koin.dsl.module

val CoreBoardModule = module {
    authedScope {
        // scoped gives one repository per scope instance, and creating it fails if any of the five
        // dependencies cannot be resolved.
        scoped<BoardElementRepository> {
            BoardElementRepository(
                clock = get<Clock>(),
                context = get<Context>(),
                coroutineScope = get<CoroutineScope>(),
                boardElementService = get<BoardElementService>(),
                userId = get<UserId>(),
            )
        }
    }
}
