package fm.here.core.features.room.data

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.FeedItemId
import fm.here.core.data.MessageStyle
import fm.here.core.data.Reaction
import fm.here.core.data.Url
import fm.here.core.data.emptyImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.datetime.Instant

/**
 * An item in a room's feed. Each item type adds its own properties to the common ones.
 */
interface FeedItem {

    /**
     * The id of the item.
     */
    val id: FeedItemId

    /**
     * The id of the room.
     */
    val roomId: BoardId

    /**
     * The id of the creator of the item.
     */
    val creatorId: UserId?

    /**
     * The time when this item was created.
     */
    val createdAt: Instant?

    /**
     * The reactions for this item.
     */
    val reactions: PersistentList<Reaction>

    /**
     * The item didn't match any other available item types.
     */
    data class Unknown internal constructor(
        override val id: FeedItemId,
        override val roomId: BoardId,
        override val creatorId: UserId?,
        override val createdAt: Instant?,
        override val reactions: PersistentList<Reaction>,
    ) : FeedItem {

        // The constructor is internal, so only core (the mapping from the API) builds items;
        // EMPTY is the one instance the companion offers to other modules.
        companion object {
            /**
             * Every optional field is null and the reaction list is empty; as a data class, any
             * item holding these same values compares equal to EMPTY.
             */
            val EMPTY = Unknown(
                id = FeedItemId.EMPTY,
                roomId = BoardId.EMPTY,
                creatorId = null,
                createdAt = null,
                reactions = emptyImmutableList(),
            )
        }
    }

    /**
     * A simple text message.
     */
    data class Text internal constructor(
        override val id: FeedItemId,
        override val roomId: BoardId,
        override val creatorId: UserId?,
        override val createdAt: Instant?,
        override val reactions: PersistentList<Reaction>,
        val text: String?,
        val style: MessageStyle?,
    ) : FeedItem {

        /**
         * Only EMPTY is exposed here because the constructor is private; text and style are both
         * left null.
         */
        companion object {
            val EMPTY = Text(
                id = FeedItemId.EMPTY,
                roomId = BoardId.EMPTY,
                creatorId = null,
                createdAt = null,
                reactions = emptyImmutableList(),
                text = null,
                style = null,
            )
        }
    }

    /**
     * A reaction item carrying a text.
     */
    data class OutsideReaction internal constructor(
        override val id: FeedItemId,
        override val roomId: BoardId,
        override val creatorId: UserId?,
        override val createdAt: Instant?,
        override val reactions: PersistentList<Reaction>,
        val text: String,
    ) : FeedItem {

        /**
         * Unlike Text.text, text here is non-nullable, so this placeholder has to supply a string
         * instead of null.
         */
        companion object {
            val EMPTY = OutsideReaction(
                id = FeedItemId.EMPTY,
                roomId = BoardId.EMPTY,
                creatorId = null,
                createdAt = null,
                reactions = emptyImmutableList(),
                text = "",
            )
        }
    }

    /**
     * An image.
     */
    data class Image internal constructor(
        override val id: FeedItemId,
        override val roomId: BoardId,
        override val creatorId: UserId?,
        override val createdAt: Instant?,
        override val reactions: PersistentList<Reaction>,
        val url: Url?,
    ) : FeedItem {

        /**
         * url stays null in this placeholder, so readers of Image.url must handle a missing value.
         */
        companion object {
            val EMPTY = Image(
                id = FeedItemId.EMPTY,
                roomId = BoardId.EMPTY,
                creatorId = null,
                createdAt = null,
                reactions = emptyImmutableList(),
                url = null,
            )
        }
    }

    /**
     * A system-defined item with an optional icon and text.
     */
    data class System internal constructor(
        override val id: FeedItemId,
        override val roomId: BoardId,
        override val creatorId: UserId?,
        override val createdAt: Instant?,
        override val reactions: PersistentList<Reaction>,
        val icon: String?,
        val text: String?,
        val deletedId: FeedItemId?
    ) : FeedItem {

        /**
         * deletedId, icon and text are all null here; data class equality means a System item
         * matches EMPTY only when all eight fields match.
         */
        companion object {
            val EMPTY = System(
                id = FeedItemId.EMPTY,
                roomId = BoardId.EMPTY,
                creatorId = null,
                createdAt = null,
                reactions = emptyImmutableList(),
                icon = null,
                text = null,
                deletedId = null,
            )
        }
    }
}
