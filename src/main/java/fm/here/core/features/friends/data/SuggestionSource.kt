/*
 * Why a friend was suggested; Unknown is the fallback when none given.
 */
package fm.here.core.features.friends.data

enum class SuggestionSource {
    CommonRoom,
    ContactBook,
    DomainName,
    MutualFriend,
    Unknown
}
