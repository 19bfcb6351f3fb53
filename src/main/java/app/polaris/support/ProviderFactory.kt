/*
 * Supplies values on demand, with the cases code choosing which one. These include session event
 * serializers, Balloon and lifecycle objects, a view model factory, the JSON element serializers
 * that MappingFunction case 16 registers, and serializers for the SessionType and SupportType
 * enums.
 */
package app.polaris.support

import androidx.lifecycle.w0_2
import app.device.DeviceViewModel
import app.session3.SessionType
import app.session3.SupportType
import com.rallaro.polaris.session.protocol.Messages
import com.skydoves.balloon.Balloon
import rf.d1_2
import rf.j1_2
import sf.a0_2
import sf.d0_2
import sf.g_2
import sf.t_2
import sf.w_2
import app.extras.d_2

class ProviderFactory(val cases: Int) : () -> Any? {
    override fun invoke(): Any? = when (cases) {
        0 -> Messages.FromBackend.SessionEvent.ClientConnected.createSerializer()
        1 -> Messages.FromBackend.SessionEvent.ConsoleConnected.createSerializer()
        2 -> Messages.FromBackend.SessionEvent.Created.createSerializer()
        3 -> Messages.FromBackend.SessionEvent.Created.createFieldSerializer()
        4 -> Messages.FromBackend.SessionEvent.CustomerEvent.ServiceElevationEvent.createSerializer()
        5 -> Messages.FromBackend.SessionEvent.FeaturesDisabled.createSerializer()
        6 -> Messages.FromBackend.SessionEvent.FeaturesEnabled.createSerializer()
        7 -> d1_2(String::class, j1_2.a)
        8 -> w0_2()
        // Registers MappingFunction(10) as the way to build a DeviceViewModel, then builds the
        // result with f.
        9 -> {
            val builder = d_2(0)
            builder.c(DeviceViewModel::class, MappingFunction(10))
            builder.f()
        }
        10 -> Balloon.h()
        11 -> Balloon.n()
        12 -> Balloon.j()
        // Code 13 never returns a value, because invoking it always throws.
        13 -> throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
        14 -> d0_2.b
        15 -> w_2.b
        16 -> t_2.b
        17 -> a0_2.b
        18 -> g_2.b
        // Code 19 builds the SessionType serializer under its qualified name. Every other
        // unmatched code, whether 20 and above or negative, gets the SupportType serializer.
        19 -> rf.w_2(
            "com.rallaro.polaris.session.SessionApi.SessionType",
            SessionType.values()
        )
        else -> rf.w_2(
            "com.rallaro.polaris.session.SessionApi.SupportType",
            SupportType.values()
        )
    }
}
