package fm.here.core.data

/**
 * The value passes through unchanged.
 */
fun fm.here.api.data.FontSize.toCore(): FontSize = FontSize(spValue = value)

fun FontSize.toApi(): fm.here.api.data.FontSize = fm.here.api.data.FontSize(value = spValue)
