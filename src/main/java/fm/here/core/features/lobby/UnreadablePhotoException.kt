/*
 * Exception saying a photo could not be read, which keeps the underlying cause.
 */
package fm.here.core.features.lobby

internal class UnreadablePhotoException(cause: Exception) : Exception("Photo could not be read", cause)
