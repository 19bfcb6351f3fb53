/*
 * Packs many small, unrelated mappings into one function object. The cases code chosen at
 * construction selects the branch, and each branch casts its input to the type it expects, so a
 * wrong input fails with ClassCastException. The branches configure backend message JSON, set
 * flags on h_2 inputs, walk contexts and view trees, and register JSON element serializers
 * supplied by ProviderFactory.
 */
package app.polaris.support

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.s0_2
import app.device.DeviceViewModel
import app.session3.SessionFeature
import b5.k_2
import be.l_2
import com.rallaro.R
import com.rallaro.polaris.attended.SessionActivity
import com.rallaro.polaris.session.protocol.Messages
import java.lang.ref.WeakReference
import sf.h_2
import sf.m_2
import sf.p_2
import tf.y_2
import app.extras.c_2
import z4.x
import z4.z_2

class MappingFunction(val cases: Int) : (Any?) -> Any? {

    /**
     * The activity is ignored, and this object always uses code 14.
     */
    constructor(activity: SessionActivity) : this(14)

    override fun invoke(input: Any?): Any? = when (cases) {
        0 -> Messages.FromBackend.BackendMessageDeserializer.configureSessionEventJson(input as h_2)
        1 -> Messages.FromBackend.BackendMessageDeserializer.configureServiceElevationJson(input as h_2)
        2 -> Messages.FromBackend.BackendMessageDeserializer.configureMediaMessageJson(input as h_2)
        3 -> Messages.FromBackend.BackendMessageDeserializer.configureDeserializeJson(input as h_2)
        4 -> Messages.FromBackend.BackendMessageDeserializer.configureCustomerEventJson(input as h_2)
        5 -> (input as l_2).f as String?
        6 -> k_2.a_2()
        // Cases 7, 8 and 9 behave the same: they set b and d and return Unit.
        7 -> (input as h_2).run {
            b = true
            d = true
        }
        8 -> (input as h_2).run {
            b = true
            d = true
        }
        9 -> (input as h_2).run {
            b = true
            d = true
        }
        10 -> DeviceViewModel(s0_2.b(input as c_2))
        // Returns A only when its f0.a equals the input's s.b, and null otherwise; case 12 is
        // identical.
        11 -> (input as x).A?.takeIf { parent ->
            parent.f0.a == input.s.b
        }
        12 -> (input as x).A?.takeIf { parent ->
            parent.f0.a == input.s.b
        }
        13 -> (input as x).s.b
        // Throws NullPointerException on a null input and returns Unit otherwise.
        14 -> {
            (input as Boolean?)!!
            Unit
        }
        15 -> (input as h_2).run {
            b = true
        }
        16 -> (input as pf.a_2).let { builder ->
            pf.a_2.a(builder, "JsonPrimitive", p_2(ProviderFactory(14)))
            pf.a_2.a(builder, "JsonNull", p_2(ProviderFactory(15)))
            pf.a_2.a(builder, "JsonLiteral", p_2(ProviderFactory(16)))
            pf.a_2.a(builder, "JsonObject", p_2(ProviderFactory(17)))
            pf.a_2.a(builder, "JsonArray", p_2(ProviderFactory(18)))
            Unit
        }
        // Formats one map entry: y_2.a writes the key into the builder, then ':' and the value's
        // string form follow.
        17 -> (input as Map.Entry<*, *>).run {
            (key as String).let { key ->
                (value as m_2).let { value ->
                    StringBuilder().also {
                        // key first, then ':' and the value
                        y_2.a(key, it)
                        it.append(':').append(value)
                    }.toString()
                }
            }
        }
        18 -> input == null
        // Cases 19, 20 and 22 all yield the wrapped base context, or null for a Context that is
        // not a ContextWrapper.
        19 -> (input as Context).let { context ->
            if (context is ContextWrapper) context.baseContext else null
        }
        20 -> (input as Context).let { context ->
            if (context is ContextWrapper) context.baseContext else null
        }
        21 -> z4.q()
        22 -> (input as Context).let { context ->
            if (context is ContextWrapper) context else null
        }?.baseContext
        23 -> (input as Context).let { context ->
            if (context is Activity) context else null
        }
        24 -> (input as x).A
        25 -> (input as x).let { destination ->
            when (destination) {
                is z_2 -> destination.i(destination.f0.a)
                else -> null
            }
        }
        26 -> (input as View).parent?.let { parent ->
            if (parent is View) parent else null
        }
        // The tag may be stored directly or behind a WeakReference, and a cleared reference gives
        // null.
        27 -> (input as View).getTag(R.id.nav_controller_view_tag)?.let { tag ->
            when (tag) {
                is WeakReference<*> -> tag.get() as z4.p_2?
                is z4.p_2 -> tag
                else -> null
            }
        }
        // A feature named X becomes "X" with the double quotes included. Any code not matched
        // above tests whether the Char input is '-'.
        28 -> "\"${(input as SessionFeature).name}\""
        else -> (input as Char) == '-'
    }
}
