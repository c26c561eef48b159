/*
 * Encodes BoardId as its token string through StringIdSerializer and rebuilds it with the BoardId
 * constructor.
 */
package fm.here.api.serializer

import fm.here.api.data.BoardId

class BoardIdSerializer : StringIdSerializer<BoardId>("BoardIdSerializer", ::BoardId, BoardId::token)
