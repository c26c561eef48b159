package fm.here.api.features.auth.session

/**
 * Reads and writes one nullable session token, where null means no session.
 */
interface LocalSessionStore {
    suspend fun read(): String?
    suspend fun write(token: String?)
}
