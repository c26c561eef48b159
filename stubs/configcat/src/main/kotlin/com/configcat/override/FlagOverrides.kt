// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat.override

/** Set in the client's options block: where overrides come from and how they combine. */
class FlagOverrides {
    var behavior: OverrideBehavior = OverrideBehavior.LOCAL_OVER_REMOTE
    var dataSource: OverrideDataSource = OverrideDataSource.map(emptyMap())
}
