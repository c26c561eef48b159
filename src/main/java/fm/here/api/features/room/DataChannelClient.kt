/*
 * Defines a text channel that streams incoming strings as a Flow and sends each string by
 * suspending until a Result is returned.
 */
package fm.here.api.features.room

import kotlinx.coroutines.flow.Flow

interface DataChannelClient {

    fun receive(): Flow<String>

    suspend fun send(message: String): Result<Boolean>

}
