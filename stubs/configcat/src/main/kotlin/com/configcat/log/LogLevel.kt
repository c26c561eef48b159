// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat.log

/** The lowest level the client reports; levels are ordered from most to least verbose. */
enum class LogLevel { DEBUG, INFO, WARNING, ERROR }
