/*
 * Holds a local account's identity fields; only code in this module can construct it.
 */
package fm.here.api.features.auth.service

class LocalAccount internal constructor(
    val uid: String,
    val displayName: String?,
    val username: String?,
)
