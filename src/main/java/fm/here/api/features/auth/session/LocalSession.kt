package fm.here.api.features.auth.session

/**
 * A signed-in session. Compared by identity: a new sign-in is a new session even for the same
 * token and user.
 */
class LocalSession(
    val token: String,
    val uid: String,
)
