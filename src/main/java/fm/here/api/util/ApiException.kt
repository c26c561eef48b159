/*
 * Exception that keeps the API's error text and appends it to the message after a colon.
 */
package fm.here.api.util

class ApiException(val apiError: String, message: String, cause: Throwable) : Exception("$message: $apiError",cause)
