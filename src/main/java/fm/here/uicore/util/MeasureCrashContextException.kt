package fm.here.uicore.util

/** Wraps an exception thrown while measuring, carrying extra context in its message. */
internal class MeasureCrashContextException(message: String, cause: Throwable) :
    Exception(message, cause)
