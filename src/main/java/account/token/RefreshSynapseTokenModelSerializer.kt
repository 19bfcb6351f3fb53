/*
 * Encodes a RefreshSynapseTokenModel as a two-element structure, access token first and then
 * refresh token, and decodes it back. Both methods use indices 0 and 1 as the descriptor declares
 * them. Decoding tracks which elements arrived in a two-bit mask and fails unless both did.
 */
package account.token

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Custom serializer for [RefreshSynapseTokenModel] objects.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object RefreshSynapseTokenModelSerializer : KSerializer<RefreshSynapseTokenModel>{
    /**
     * Returns the serial descriptor for the [RefreshSynapseTokenModel] class.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.rallaro.polaris.account.token.RefreshSynapseTokenModel") {
            // accessToken is index 0 and refreshToken is index 1, and the methods below depend on
            // this order.
            element("accessToken", String.serializer().descriptor)
            element("refreshToken", String.serializer().descriptor)
        }

    /**
     * Serializes an instance of [RefreshSynapseTokenModel].
     *
     * @param encoder is the target encoder.
     * @param value is the actual instance to be serialized.
     */
    override fun serialize(encoder: Encoder, value: RefreshSynapseTokenModel) {
        // The access token is written before the refresh token.
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.accessToken)
            encodeStringElement(descriptor, 1, value.refreshToken)
        }
    }

    /**
     * Deserializes an instance of [RefreshSynapseTokenModel] type.
     *
     * @param decoder is the given decoder.
     * @return the parsed [RefreshSynapseTokenModel] record.
     */
    override fun deserialize(decoder: Decoder): RefreshSynapseTokenModel {
        return decoder.decodeStructure(descriptor) {
            // Bit 0x1 marks accessToken and bit 0x2 marks refreshToken, so a full set is 0x3.
            var seen = 0
            var accessToken: String? = null
            var refreshToken: String? = null

            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        // The decoded index is passed straight back, and here it equals the branch
                        // constant.
                        accessToken = decodeStringElement(descriptor, index)
                        seen = seen or 0x1
                    }
                    1 -> {
                        // A repeated refreshToken replaces the earlier value, and setting its bit
                        // again has no further effect.
                        refreshToken = decodeStringElement(descriptor, index)
                        seen = seen or 0x2
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }

            // Both elements are required
            if (seen != 0x3) {
                // Example: input with only accessToken leaves seen = 0x1, so this throws reporting
                // refreshToken as missing, and no model is built.
                throwMissingFieldException(seen, 0x3, descriptor)
            }

            // The mask check above guarantees both locals are non-null, so neither assertion can
            // throw.
            RefreshSynapseTokenModel(
                accessToken = accessToken!!,
                refreshToken = refreshToken!!
            )
        }
    }
}
