// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat.override

/** Values that replace the cached ones, keyed by setting name. */
interface OverrideDataSource {
    val values: Map<String, Any>

    companion object {
        /** Overrides from a map; the map is copied, so later changes to it are not seen. */
        fun map(map: Map<String, Any>): OverrideDataSource {
            val copy = map.toMap()
            return object : OverrideDataSource {
                override val values: Map<String, Any> = copy
            }
        }
    }
}
