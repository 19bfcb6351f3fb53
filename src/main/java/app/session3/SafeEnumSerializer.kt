/*
 * Writes CustomerActionType values as their constant names in a string primitive. When reading,
 * any incoming name that matches no constant becomes CustomerActionType.Unknown, so unrecognised
 * action names decode without throwing.
 */
package app.session3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SafeEnumSerializer : KSerializer<CustomerActionType> {
    /**
     * The descriptor's serial name is the simple class name of CustomerActionType.
     */
    override val descriptor : SerialDescriptor = PrimitiveSerialDescriptor(CustomerActionType::class.java.simpleName, PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): CustomerActionType {
        return try {
            // valueOf is exact and case-sensitive, so a name that differs only in case also yields
            // Unknown.
            CustomerActionType.valueOf(decoder.decodeString())
        } catch (ex: IllegalArgumentException) {
            CustomerActionType.Unknown
        }
    }

    override fun serialize(encoder: Encoder, value: CustomerActionType) {
        encoder.encodeString(value.name)
    }
}
