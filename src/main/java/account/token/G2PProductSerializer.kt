/*
 * Converts a G2PProduct to and from a six-element structure by hand, handing the nested plan
 * element to PlanSerializer. The descriptor fixes each element's name and index, and serialize and
 * deserialize both address elements by those same indices 0 to 5, so all three must change
 * together. Deserialization takes elements in whatever order the decoder yields them and records
 * each one in a bit mask. It builds the data class only after it has seen all six.
 */
package account.token

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Custom serializer for [G2PProduct] parsing: Uses [PlanSerializer] for serializing plan specifically.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object G2PProductSerializer : KSerializer<G2PProduct> {
    /**
     * Returns the serial descriptor for the [G2PProduct] class.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.rallaro.polaris.account.token.G2PProduct") {
        // Declaration order sets the element indices: memberKey is 0 and plan is 5. Inserting or
        // reordering a line shifts every index used below.
        element<String>("memberKey")
        element<String>("membershipKey")
        element<String>("accountKey")
        element<Boolean>("isBeta")
        element<Boolean>("isNetNewUser")
        // element<Plan> finds the serializer from the type, and the annotation on Plan names
        // PlanSerializer, so this descriptor matches the serializer used for index 5.
        element<Plan>("plan")
    }

    /**
     * Serializes an instance of [G2PProduct].
     *
     * @param encoder is the target encoder.
     * @param value is the actual instance to be serialized.
     */
    override fun serialize(
        encoder: Encoder,
        value: G2PProduct,
    ) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.memberKey)
            encodeStringElement(descriptor, 1, value.membershipKey)
            encodeStringElement(descriptor, 2, value.accountKey)
            encodeBooleanElement(descriptor, 3, value.isBeta)
            encodeBooleanElement(descriptor, 4, value.isNetNewUser)
            encodeSerializableElement(descriptor, 5, PlanSerializer, value.plan)
        }
    }

    /**
     * Deserializes an instance of [G2PProduct] type.
     *
     * @param decoder is the given decoder.
     * @return the parsed [G2PProduct] record.
     */
    override fun deserialize(decoder: Decoder): G2PProduct {
        return decoder.decodeStructure(descriptor) {
            // Bit n of seen is set when element n is decoded. The Boolean locals start as false,
            // so only this mask shows whether they arrived, not their values.
            var seen = 0
            var memberKey: String? = null
            var membershipKey: String? = null
            var accountKey: String? = null
            var isBeta = false
            var isNetNewUser = false
            var plan: Plan? = null

            // The loop ends only at DECODE_DONE. If the decoder yields the same index twice, the
            // later value replaces the earlier one and the bit is simply set again.
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        memberKey = decodeStringElement(descriptor, 0)
                        seen = seen or 0x1
                    }
                    1 -> {
                        membershipKey = decodeStringElement(descriptor, 1)
                        seen = seen or 0x2
                    }
                    2 -> {
                        accountKey = decodeStringElement(descriptor, 2)
                        seen = seen or 0x4
                    }
                    3 -> {
                        isBeta = decodeBooleanElement(descriptor, 3)
                        seen = seen or 0x8
                    }
                    4 -> {
                        isNetNewUser = decodeBooleanElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        // The current plan is passed as the previous value, and it is null the
                        // first time.
                        plan = decodeSerializableElement(descriptor, 5, PlanSerializer, plan)
                        seen = seen or 0x20
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }

            // Every element is required
            if (seen != 0x3f) {
                // Example: input without plan leaves seen at 0x1f, which differs from 0x3f, so
                // this throws with the missing element name taken from the descriptor, and the
                // constructor below is never reached.
                throwMissingFieldException(seen, 0x3f, descriptor)
            }

            // The non-null assertions cannot fail here, because the mask check has proved that
            // every nullable local was assigned.
            G2PProduct(
                memberKey = memberKey!!,
                membershipKey = membershipKey!!,
                accountKey = accountKey!!,
                isBeta = isBeta,
                isNetNewUser = isNetNewUser,
                plan = plan!!,
            )
        }
    }
}
