package fm.here.core.features.auth.data

/**
 * Our domain representation of errors returned from authentication actions.
 */
interface AuthError {
    /**
     * Callers search this text for substrings, so rewording a message can change what
     * isAlreadyAssociated and isUnusualActivity return.
     */
    val message: String
    class Internal(override val message: String) : AuthError
    class Unexpected(override val message: String) : AuthError
    class Unsupported(override val message: String) : AuthError
}
