/*
 * Koin definition that resolves the core BoardId from the requesting scope and converts it with
 * toApi.
 */
package fm.here.core.features.room.koin

import fm.here.api.data.BoardId as ApiBoardId
import fm.here.core.data.BoardId as CoreBoardId
import fm.here.core.data.toApi
import org.koin.core.definition.Definition

internal val ToApiBoardIdDefinition: Definition<ApiBoardId> = {
    get<CoreBoardId>().toApi()
}
