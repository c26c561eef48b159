/*
 * Copies the sp value between the API and core font size types.
 */
package fm.here.core.data

fun fm.here.api.data.FontSize.toCore(): FontSize = FontSize(spValue = spValue)

fun FontSize.toApi(): fm.here.api.data.FontSize = fm.here.api.data.FontSize(spValue = spValue)
