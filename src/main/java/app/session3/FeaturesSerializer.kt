/*
 * Writes SessionFeature values as their constant names in a string primitive. When reading, any
 * name that matches no constant becomes SessionFeature.Unknown instead of an exception.
 */
package app.session3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object FeaturesSerializer : KSerializer<SessionFeature> {
    override val descriptor : SerialDescriptor = PrimitiveSerialDescriptor("Features", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): SessionFeature {
        return try {
            // valueOf matches names exactly and case-sensitively, so "remoteView" would also fall
            // back to Unknown.
            SessionFeature.valueOf(decoder.decodeString())
        } catch (ex: IllegalArgumentException) {
            SessionFeature.Unknown
        }
    }

    override fun serialize(encoder: Encoder, value: SessionFeature) {
        encoder.encodeString(value.name)
    }
}
