package fm.here.uicore.util

/** Wraps an exception thrown during layout placement, carrying extra context in its message. */
internal class PlacementCrashContextException(message: String, cause: Throwable) :
    Exception(message, cause)
