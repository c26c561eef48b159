/*
 * The single value that a completed banner show call returns.
 */
package fm.here.design.components

object BannerResult
