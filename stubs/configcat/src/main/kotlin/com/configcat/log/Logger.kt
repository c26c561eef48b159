// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat.log

/** Receives the client's messages at or above its [LogLevel]. */
interface Logger {
    fun debug(message: String)
    fun info(message: String)
    fun warning(message: String)
    fun error(message: String)
    fun error(message: String, throwable: Throwable)
}
