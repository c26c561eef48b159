/*
 * Translates core UpdatableField values into the API's UpdatableField, keeping Ignore as ignore
 * and carrying an Update's value across, optionally transformed.
 */
package fm.here.core.data

fun <T> fm.here.core.data.UpdatableField<T>.toApi(): fm.here.api.data.UpdatableField<T> = when (this) {
    is fm.here.core.data.UpdatableField.Ignore -> fm.here.api.data.UpdatableField.ignore()
    is UpdatableField.Update -> fm.here.api.data.UpdatableField.update(value)
}

/**
 * The transform runs only for Update, so Ignore never calls it.
 */
inline fun <T, R> fm.here.core.data.UpdatableField<T>.toApi(transform: (T) -> R): fm.here.api.data.UpdatableField<R> = when (this) {
    is fm.here.core.data.UpdatableField.Ignore -> fm.here.api.data.UpdatableField.ignore()
    is UpdatableField.Update -> fm.here.api.data.UpdatableField.update(transform(value))
}
