package fm.here.api.features.auth.service

/**
 * The sign-in link from an email, as received.
 */
@JvmInline
value class EmailLink(val value: String)
