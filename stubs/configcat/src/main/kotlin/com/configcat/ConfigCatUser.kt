// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat

/** The user values are evaluated for. */
data class ConfigCatUser(
    val identifier: String,
    val email: String? = null,
    val country: String? = null,
    val custom: Map<String, Any>? = null,
)
