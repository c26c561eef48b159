package fm.here.api.features.groups.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

/** Group object type from the API when joining a group. Includes a result property. */
@Serializable
data class JoinGroupResponse(val group: Group, val resultType: ResultType) {
    /**
     * Decoding uses Serializer below rather than the default enum serializer, so unrecognised
     * values can fall back to Unknown.
     */
    @Serializable(with = ResultType.Serializer::class)
    enum class ResultType {
        /** Your profile was already a member of this group. */
        AlreadyMember,

        /** Indicates group was successfully added to your list. */
        Added,

        /** Fallback for result values that are not recognised. */
        Unknown;

        /**
         * Unknown is passed as the fallback entry.
         */
        internal object Serializer : EnumSerialNameSerializer<ResultType>(ResultType::class, Unknown)
    }
}
