/*
 * Encodes BoardElementId as its token string through StringIdSerializer and rebuilds it with the
 * constructor.
 */
package fm.here.api.serializer

import fm.here.api.data.BoardElementId

class BoardElementIdSerializer : StringIdSerializer<BoardElementId>("BoardElementIdSerializer", ::BoardElementId, BoardElementId::token)
