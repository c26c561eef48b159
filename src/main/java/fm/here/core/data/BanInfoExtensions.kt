/*
 * Maps ban info between the API and core types, copying both fields unchanged.
 */
package fm.here.core.data

fun fm.here.api.data.BanInfo.toCore() = BanInfo(
    at = this.at,
    by = this.by
)

fun BanInfo.toApi() = fm.here.api.data.BanInfo(
    at = this.at,
    by = this.by
)
