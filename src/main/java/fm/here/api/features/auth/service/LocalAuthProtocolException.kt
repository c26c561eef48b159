package fm.here.api.features.auth.service

/**
 * The server answered 2xx, but without success or with a blank token or uid.
 */
class LocalAuthProtocolException : Exception("Invalid account response")
