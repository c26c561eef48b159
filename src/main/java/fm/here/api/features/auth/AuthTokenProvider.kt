package fm.here.api.features.auth

class AuthTokenProvider {
    fun getAuthToken(): String? = null

    /**
     * Always fails, and getAuthToken() is always null, so callers must handle both.
     */
    suspend fun refresh(): Result<String> {
        return Result.failure(
            UnsupportedOperationException("No renewable local session is configured."),
        )
    }
}
