/*
 * Turns a Plan into a structure of six flat elements and back: two Booleans, an Int and three
 * strings. The element indices set by the descriptor are shared by serialize and deserialize.
 * Deserialize collects elements in any order and marks each one in a bit mask, and it builds a
 * Plan only once all six are present. G2PProductSerializer nests this serializer for its plan
 * element.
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
 * Custom serializer for [Plan] objects.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object PlanSerializer : KSerializer<Plan> {
    /**
     * Returns the serial descriptor for the [Plan] class.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.rallaro.polaris.account.token.Plan") {
            // Indices follow declaration order, from isTrial at 0 through billingFrequency at 5. A
            // new element needs a matching index in both methods below and a wider required mask.
            element("isTrial", Boolean.serializer().descriptor)
            element("isActive", Boolean.serializer().descriptor)
            element("pcLimit", Int.serializer().descriptor)
            element("tier", String.serializer().descriptor)
            element("description", String.serializer().descriptor)
            element("billingFrequency", String.serializer().descriptor)
        }

    /**
     * Serializes an instance of [Plan].
     *
     * @param encoder is the target encoder.
     * @param value is the actual instance to be serialized.
     */
    override fun serialize(
        encoder: Encoder,
        value: Plan,
    ) {
        // Elements are written in fixed index order, even though the decoder accepts them in any
        // order.
        encoder.encodeStructure(descriptor) {
            encodeBooleanElement(descriptor, 0, value.isTrial)
            encodeBooleanElement(descriptor, 1, value.isActive)
            encodeIntElement(descriptor, 2, value.pcLimit)
            encodeStringElement(descriptor, 3, value.tier)
            encodeStringElement(descriptor, 4, value.description)
            encodeStringElement(descriptor, 5, value.billingFrequency)
        }
    }

    /**
     * Deserializes an instance of [Plan] type.
     *
     * @param decoder is the given decoder.
     * @return the parsed [Plan] record.
     */
    override fun deserialize(decoder: Decoder): Plan {
        return decoder.decodeStructure(descriptor) {
            // The Boolean and Int locals start at false and 0, values that real input can also
            // carry. Presence is judged only by the bits in seen, never by these defaults.
            var seen = 0
            var isTrial = false
            var isActive = false
            var pcLimit = 0
            var tier: String? = null
            var description: String? = null
            var billingFrequency: String? = null

            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        isTrial = decodeBooleanElement(descriptor, 0)
                        seen = seen or 0x1
                    }
                    1 -> {
                        isActive = decodeBooleanElement(descriptor, 1)
                        seen = seen or 0x2
                    }
                    2 -> {
                        // A decoded pcLimit of 0 has the same value as the initial 0, so bit 0x4
                        // is the only record that it was supplied.
                        pcLimit = decodeIntElement(descriptor, 2)
                        seen = seen or 0x4
                    }
                    3 -> {
                        tier = decodeStringElement(descriptor, 3)
                        seen = seen or 0x8
                    }
                    4 -> {
                        description = decodeStringElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        billingFrequency = decodeStringElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }

            // Every element is required
            if (seen != 0x3f) {
                // Example: input with every element except tier gives seen = 0x37
                // (0x1+0x2+0x4+0x10+0x20), which differs from 0x3f, so this throws naming tier as
                // missing.
                throwMissingFieldException(seen, 0x3f, descriptor)
            }

            // This point is reached only with all six bits set, so the assertions on the three
            // strings hold.
            Plan(
                isTrial = isTrial,
                isActive = isActive,
                pcLimit = pcLimit,
                tier = tier!!,
                description = description!!,
                billingFrequency = billingFrequency!!,
            )
        }
    }
}
