/*
 * Maps chat ids between API and core types, keeping the token unchanged.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatId as ApiChatId

public fun ApiChatId.toCore(): ChatId {
  return ChatId(token = token)
}

public fun ChatId.toApi(): ApiChatId {
  return ApiChatId(token = token)
}
