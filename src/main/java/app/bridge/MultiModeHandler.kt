package app.bridge

import android.util.Log
import androidx.preference.Preference
import androidx.preference.k_2
import app.auth.ui.ActivityMainBinding
import app.core.ScopeBridge
import app.session.SessionEvent
import app.session.SessionEventLogger
import app.session.SessionEvents
import colorspace.DoubleTransform
import colorspace.TransferCurves
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.textfield.v_2
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import com.rallaro.utils.CommonUtils
import java.nio.charset.Charset
import report.CrashReport
import shape.AbsoluteCornerSize
import shape.ClampedCornerSize
import shape.CornerSize
import shape.CornerSizeTransform
import transport.Transformer

/**
 * One class backs several unrelated interfaces. `kind` picks the behaviour inside each method, and
 * any kind a method does not list takes that method's else branch.
 */
class MultiModeHandler(val kind: Int) : Transformer, ScopeBridge, k_2, v_2, CornerSizeTransform, DoubleTransform {

    /**
     * Instances built from a session logger always get kind 6, so apply treats its input as a
     * SessionEvent.
     */
    constructor(session: SessionEventLogger) : this(6)

    override fun transformCornerSize(value: CornerSize): CornerSize {
        val x0 = MaskableFrameLayout.x0

        // Only absolute sizes are wrapped in ClampedCornerSize; every other CornerSize is returned
        // unchanged.
        return if (value is AbsoluteCornerSize) {
            ClampedCornerSize(value.size)
        } else {
            value
        }
    }

    /**
     * Kind 6 expects a SessionEvent and every other kind a CrashReport; a mismatched object fails
     * the cast with ClassCastException. Both branches return UTF-8 bytes.
     */
    override fun apply(obj: Any?): Any? {
        when (this.kind) {
            6 ->     {
                val sessionEvent = obj as SessionEvent

                val protoJson = SessionEvents.SESSION_EVENT_ENCODER.encode(sessionEvent)
                Log.d("EventGDTLogger", "Session Event Type: ${sessionEvent.eventType.name}")
                return protoJson.toByteArray(Charsets.UTF_8)
            }
            else ->     {
                val crashlyticsReport = obj as CrashReport

                val jsonReport =     CrashReportJsonTransform.JSON_ENCODER.encode(crashlyticsReport)
                return jsonReport.toByteArray(Charset.forName("UTF-8"))
            }
        }
    }

    override fun create(value: ActivityMainBinding): Any? {
        return when (this.kind) {
            8 -> FirebaseSessionsRegistrar.b(value)
            9 -> FirebaseSessionsRegistrar.a(value)
            17 -> FirebaseInstallationsRegistrar.a(value)
            27 -> TransportRegistrar.c(value)
            28 -> TransportRegistrar.b(value)
            else -> TransportRegistrar.a(value)
        }
    }

    override fun applyAsDouble(value: Double): Double {
        when (this.kind) {
            20 -> {
                val result: Double
                // Works on the magnitude and restores the sign at the end, so f(-x) = -f(x).
                val magnitude: Double = Math.copySign(value, 1.0)
                // Inverse of kind 21: 0.41666… is 1/2.4, and the threshold equals 0.04045 ×
                // 0.07739938, so both curves switch pieces at matching points.
                result = if (magnitude >= 0.0031308049535603718) {
                    (Math.pow(
                        magnitude,
                        0.4166666666666667
                    ) - 0.05213270142180095) / 0.9478672985781991
                } else {
                    magnitude / 0.07739938080495357
                }
                return Math.copySign(result, value)
            }
            21 -> {
                val result: Double
                val magnitude: Double = Math.copySign(value, 1.0)
                // Example: 0.02 falls in the linear piece, giving 0.02 × 0.0773994 ≈ 0.00155.
                result = if (magnitude >= 0.04045) {
                    Math.pow(magnitude * 0.9478672985781991 + 0.05213270142180095, 2.4)
                } else {
                    magnitude * 0.07739938080495357
                }
                return Math.copySign(result, value)
            }
            22 -> {
                return TransferCurves.hlgOetf(TransferCurves.hlgParameters, value)
            }
            23 -> {
                return TransferCurves.hlgEotf(TransferCurves.hlgParameters, value)
            }
            24 -> {
                return TransferCurves.pqOetf(TransferCurves.pqParameters, value)
            }
            25 -> {
                return TransferCurves.pqEotf(TransferCurves.pqParameters, value)
            }
            else -> {
                return value
            }
        }
    }

    /**
     * Only kind 10 flips the saved-password flag and returns false; every other kind returns true
     * without side effects.
     */
    override fun e(key: Preference): Boolean {
        if (this.kind != 10) {
            return true
        }
        CommonUtils.setPasswordSaved(!CommonUtils.isPasswordSaved())
        return false
    }
}
