package fm.here.api.features.auth.session

/**
 * Holds one session token; write(null) clears it.
 */
internal interface LocalSessionStore {
    suspend fun read(): String?
    suspend fun write(token: String?)
}
