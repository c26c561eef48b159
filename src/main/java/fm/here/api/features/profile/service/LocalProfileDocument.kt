package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// A raw document as returned by the local server.
@Serializable
class LocalProfileDocument(
    // Whether the requested document exists.
    val exists: Boolean,

    // Path of the document.
    val id: String, 

    // Document contents; null when the reply carries none.
    val data: JsonObject? = null
)
