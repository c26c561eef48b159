// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat.override

/** How overridden values combine with the cached config: only local-over-remote is used. */
enum class OverrideBehavior { LOCAL_OVER_REMOTE }
