/*
 * Maps API suggestion sources to the core enum by matching names, so core code does not handle API
 * types.
 */
package fm.here.core.features.friends.data

/**
 * No else branch: an added API value fails compilation until it is mapped here.
 */
fun fm.here.api.features.friends.data.SuggestionSource.toCore() = when (this) {
    fm.here.api.features.friends.data.SuggestionSource.MutualFriend -> SuggestionSource.MutualFriend
    fm.here.api.features.friends.data.SuggestionSource.DomainName -> SuggestionSource.DomainName
    fm.here.api.features.friends.data.SuggestionSource.CommonRoom -> SuggestionSource.CommonRoom
    fm.here.api.features.friends.data.SuggestionSource.ContactBook -> SuggestionSource.ContactBook
    fm.here.api.features.friends.data.SuggestionSource.Unknown -> SuggestionSource.Unknown
}
