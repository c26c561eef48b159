/*
 * Member roles serialized by name through EnumSerialNameSerializer, which is given UNKNOWN as its
 * fallback value.
 */
package fm.here.api.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

/**
 * Member roles.
 */
@Serializable(with = MemberRole.Serializer::class)
public enum class MemberRole {
    MEMBER,
    HOST,
    OWNER,
    VIEWER,

    /**
     * The value handed to the serializer as its fallback.
     */
    UNKNOWN,
    ;

    public object Serializer : EnumSerialNameSerializer<MemberRole>(MemberRole::class, UNKNOWN)
}
