/*
 * Internal exception with the fixed message "Invalid profile response" and no cause.
 */
package fm.here.api.features.profile.service

internal class LocalProfileProtocolException :
    Exception("Invalid profile response")
