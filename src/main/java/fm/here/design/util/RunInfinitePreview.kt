/*
 * Declares a parameterless marker annotation; its targets and retention are Kotlin's defaults.
 */
package fm.here.design.util

annotation class RunInfinitePreview
