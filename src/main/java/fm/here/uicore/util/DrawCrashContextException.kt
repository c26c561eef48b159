/*
 * Exception that carries a tagged message when drawing content fails.
 */
package fm.here.uicore.util

internal class DrawCrashContextException(message: String, cause: Throwable): Exception(message, cause)
