// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat

/** Storage the app gives the client for the config JSON. */
interface ConfigCache {
    suspend fun read(key: String): String?
    suspend fun write(key: String, value: String)
}
