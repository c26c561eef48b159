package fm.here.uicore.coil

/**
 * An exception thrown by [CoilMaxSizeInterceptor] when an image exceeds the maximum size.
 *
 * @param message the detail message of the exception
 */
public class CoilMaxSizeException(message: String) : Exception(message)
