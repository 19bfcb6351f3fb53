/*
 * Converts a SynapseToken to and from a nine-element structure: five strings, a string array of
 * capabilities, a plan type string, a Long exp and a nested g2p product. The descriptor fixes
 * names and indices 0 to 8, and both serialize and deserialize rely on them. Nested elements go to
 * an ArraySerializer of strings and to G2PProduct's serializer, which the annotation on G2PProduct
 * makes G2PProductSerializer, so decoding a token runs G2PProductSerializer and, through it,
 * PlanSerializer. Deserialization accepts elements in any order and requires all nine, tracked as
 * one bit per index.
 */
package account.token

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ArraySerializer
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
 * Custom serializer for [SynapseToken] objects.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object SynapseTokenSerializer : KSerializer<SynapseToken> {
    /**
     * Returns the serial descriptor for the [SynapseToken] class.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.rallaro.polaris.account.token.SynapseToken") {
            // Indices come from declaration order, from sub at 0 through g2p at 8. Reordering
            // shifts every index used in both methods below.
            element("sub", String.serializer().descriptor)
            element("name", String.serializer().descriptor)
            element("email", String.serializer().descriptor)
            element("sessionId", String.serializer().descriptor)
            element("companyId", String.serializer().descriptor)
            element("capabilities", ArraySerializer(String.serializer()).descriptor)
            element("planType", String.serializer().descriptor)
            element("exp", Long.serializer().descriptor)
            element("g2p", G2PProduct.serializer().descriptor)
        }

    /**
     * Serializes an instance of [SynapseToken].
     *
     * @param encoder is the target encoder.
     * @param value is the actual instance to be serialized.
     */
    override fun serialize(
        encoder: Encoder,
        value: SynapseToken,
    ) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.sub)
            encodeStringElement(descriptor, 1, value.name)
            encodeStringElement(descriptor, 2, value.email)
            encodeStringElement(descriptor, 3, value.sessionId)
            encodeStringElement(descriptor, 4, value.companyId)
            // A new ArraySerializer is built on each call to encode capabilities, and its
            // descriptor matches the one declared at index 5.
            encodeSerializableElement(descriptor, 5, ArraySerializer(String.serializer()), value.capabilities)
            encodeStringElement(descriptor, 6, value.planType)
            encodeLongElement(descriptor, 7, value.exp)
            encodeSerializableElement(descriptor, 8, G2PProduct.serializer(), value.g2p)
        }
    }

    /**
     * Deserializes an instance of [SynapseToken] type.
     *
     * @param decoder is the given decoder.
     * @return the parsed [SynapseToken] record.
     */
    override fun deserialize(decoder: Decoder): SynapseToken {
        return decoder.decodeStructure(descriptor) {
            // Nine bits are tracked, from 0x1 for sub up to 0x100 for g2p, so the complete mask is
            // 0x1ff (511).
            var seen = 0
            var sub: String? = null
            var name: String? = null
            var email: String? = null
            var sessionId: String? = null
            var companyId: String? = null
            var capabilities: Array<String>? = null
            var planType: String? = null
            // exp starts at 0L, a value that input can also hold, so only bit 0x80 shows whether
            // it was decoded.
            var exp: Long = 0L
            var g2p: G2PProduct? = null

            while (true) {
                // Elements may arrive in any order the decoder chooses. The loop runs until
                // DECODE_DONE and rejects any other index with a SerializationException.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        sub = decodeStringElement(descriptor, index)
                        seen = seen or 0x1
                    }
                    1 -> {
                        name = decodeStringElement(descriptor, index)
                        seen = seen or 0x2
                    }
                    2 -> {
                        email = decodeStringElement(descriptor, index)
                        seen = seen or 0x4
                    }
                    3 -> {
                        sessionId = decodeStringElement(descriptor, index)
                        seen = seen or 0x8
                    }
                    4 -> {
                        companyId = decodeStringElement(descriptor, index)
                        seen = seen or 0x10
                    }
                    5 -> {
                        // The previous capabilities array, which is null the first time, is passed
                        // as the element's prior value.
                        capabilities = decodeSerializableElement(descriptor, index, ArraySerializer(String.serializer()), capabilities)
                        seen = seen or 0x20
                    }
                    6 -> {
                        planType = decodeStringElement(descriptor, index)
                        seen = seen or 0x40
                    }
                    7 -> {
                        exp = decodeLongElement(descriptor, index)
                        seen = seen or 0x80
                    }
                    8 -> {
                        // Decoding g2p runs G2PProductSerializer, whose own missing-field check
                        // can throw before this token's check is reached.
                        g2p = decodeSerializableElement(descriptor, index, G2PProduct.serializer(), g2p)
                        seen = seen or 0x100
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }

            // Every element is required
            if (seen != 0x1ff) {
                // Example: a token lacking exp and g2p gives seen = 0x7f, which differs from
                // 0x1ff, so this throws naming both missing elements.
                throwMissingFieldException(seen, 0x1ff, descriptor)
            }

            // Once the mask is complete every nullable local is non-null, so the assertions below
            // cannot throw.
            SynapseToken(
                sub = sub!!,
                name = name!!,
                email = email!!,
                sessionId = sessionId!!,
                companyId = companyId!!,
                capabilities = capabilities!!,
                planType = planType!!,
                exp = exp,
                g2p = g2p!!,
            )
        }
    }
}
