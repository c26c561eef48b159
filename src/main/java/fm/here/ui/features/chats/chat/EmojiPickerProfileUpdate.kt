package fm.here.ui.features.chats.chat

import fm.here.core.data.UpdatableField
import fm.here.core.features.profile.data.UserProfile
import fm.here.ui.features.emojipicker.EmojiPicker

// Puts the picked emoji in front of the recent reactions, keeping at most 30 of them.
internal suspend fun AbstractMessageOptionsPresenter.EmojiPickerProfileUpdate(
    profile: UserProfile,
    result: EmojiPicker.EmojiPickerResult
) {
    // Duplicates are kept, so an emoji may appear twice. With 30 stored, the new one makes 31 and
    // the oldest is dropped.
    userProfileRepository.update(
        recentReactions = UpdatableField.update(
            (profile.recentReactions
                .toMutableList()
                .apply { add(0, (result as EmojiPicker.EmojiPickerResult.EmojiResult).emoji) })
                .take(30)
        )
    )
}
