/*
 * Models template-loading failures as one case, FailedToFetch, carrying no details.
 */
package fm.here.core.features.templates.data

public sealed interface RoomTemplateError {
    public data object FailedToFetch : RoomTemplateError
}
