/*
 * Enumerates three profile pages, in the order Card, Edit, Settings.
 */
package fm.here.ui.features.welcome

internal enum class RevivedProfilePage { Card, Edit, Settings }
