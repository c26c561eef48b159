/*
 * Holds one snapshot element as a serializable record: a required id, optional text, permission
 * flags and user fields, and a nullable nested payload for each element kind.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; every other property has a default, so input missing those
 * keys still decodes, taking false or null.
 */
@Serializable
data class LocalSnapshotElement(
  val id: String,
  val type: String? = null,
  val text: String? = null,
  val textTruncated: Boolean = false,
  val canEdit: Boolean = false,
  val revision: String? = null,
  val canArrange: Boolean = false,
  val canDelete: Boolean = false,
  val userId: String? = null,
  val userName: String? = null,
  val isAudioOn: Boolean? = null,
  val isVideoOn: Boolean? = null,
  val layout: LocalElementLayout? = null,
  val image: LocalElementImage? = null,
  val clip: LocalElementClip? = null,
  val note: LocalElementNote? = null,
  val file: LocalElementFile? = null,
  val whiteboard: LocalElementWhiteboard? = null,
)
