/*
 * Maps fonts between the API and core types field by field, and replaces a null ChatFonts with
 * ChatFonts.Empty.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatFonts as ApiFonts

fun ChatFonts?.orEmpty() = this ?: ChatFonts.Empty

fun ApiFonts.toCore() = ChatFonts(
  section = section,
  system = system,
  title = title
)

fun ChatFonts.toApi() = ApiFonts(
  section = section,
  system = system,
  title = title
)
