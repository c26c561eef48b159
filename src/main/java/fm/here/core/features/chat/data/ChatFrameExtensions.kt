/*
 * Converts chat frames between the API model and the core model, in both directions. The API model
 * groups the eight border images under an images object, while the core model holds them as flat
 * fields. Each direction therefore flattens or regroups them, and converts sizes side by side in
 * the same way. A frame whose edge mode has no counterpart becomes null instead of a frame.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatFrame as ApiChatFrame
import fm.here.core.data.toApi
import fm.here.core.data.toCore

/**
 * Missing images and sizes stay null. Only an Unknown edge mode makes the whole result null,
 * through the early return inside the constructor call.
 */
public fun ApiChatFrame.toCore(): ChatFrame? {
  return ChatFrame(
    id = id,
    name = name,
    // Drop frames with unknown edge-mode.
    edgeMode = edgeMode.toCore() ?: return null,
    top = images.top?.toCore(),
    bottom = images.bottom?.toCore(),
    left = images.left?.toCore(),
    right = images.right?.toCore(),
    topLeft = images.topLeft?.toCore(),
    topRight = images.topRight?.toCore(),
    bottomLeft = images.bottomLeft?.toCore(),
    bottomRight = images.bottomRight?.toCore(),
    sizes = sizes?.toCore(),
  )
}

public fun ApiChatFrame.EdgeMode.toCore(): ChatFrame.EdgeMode? {
  return when (this) {
    ApiChatFrame.EdgeMode.Repeating -> ChatFrame.EdgeMode.Repeating
    ApiChatFrame.EdgeMode.Centered -> ChatFrame.EdgeMode.Centered
    // Unknown has no core value, so it yields null and the frame conversion drops the frame.
    ApiChatFrame.EdgeMode.Unknown -> null
  }
}

public fun ApiChatFrame.Sizes.toCore(): ChatFrame.Sizes {
  return ChatFrame.Sizes(
    top = top?.toCore(),
    bottom = bottom?.toCore(),
    left = left?.toCore(),
    right = right?.toCore(),
    topLeft = topLeft?.toCore(),
    topRight = topRight?.toCore(),
    bottomLeft = bottomLeft?.toCore(),
    bottomRight = bottomRight?.toCore(),
  )
}

/**
 * Rebuilds the nested images object from the flat fields; if the edge mode does not map, the early
 * return builds no ApiChatFrame.
 */
public fun ChatFrame.toApi(): ApiChatFrame? {
  return ApiChatFrame(
    id = id,
    name = name,
    edgeMode = edgeMode.toApi() ?: return null,
    images = ApiChatFrame.Images(
      top = top?.toApi(),
      bottom = bottom?.toApi(),
      left = left?.toApi(),
      right = right?.toApi(),
      topLeft = topLeft?.toApi(),
      topRight = topRight?.toApi(),
      bottomLeft = bottomLeft?.toApi(),
      bottomRight = bottomRight?.toApi(),
    ),
    sizes = sizes?.toApi(),
  )
}

public fun ChatFrame.EdgeMode.toApi(): ApiChatFrame.EdgeMode? {
  // This when has no else branch, so a new core edge mode will not compile until it gets a branch
  // here.
  return when (this) {
    ChatFrame.EdgeMode.Repeating -> ApiChatFrame.EdgeMode.Repeating
    ChatFrame.EdgeMode.Centered -> ApiChatFrame.EdgeMode.Centered
  }
}

public fun ChatFrame.Sizes.toApi(): ApiChatFrame.Sizes {
  return ApiChatFrame.Sizes(
    top = top?.toApi(),
    bottom = bottom?.toApi(),
    left = left?.toApi(),
    right = right?.toApi(),
    topLeft = topLeft?.toApi(),
    topRight = topRight?.toApi(),
    bottomLeft = bottomLeft?.toApi(),
    bottomRight = bottomRight?.toApi(),
  )
}
