/*
 * Wraps photo preparation or upload failures so they become UnreadablePhoto.
 */
package fm.here.core.features.social

class UnreadablePhotoException(cause: Exception) : Exception("Photo could not be read", cause)
