/*
 * Gathers stateless static helpers: bit and flag tests, array capacity growth, a recursive writer
 * that renders strings, numbers, booleans, byte arrays, RpcError, Hashtables and single-typed
 * collections as nested XML-style tags, guards that demand JSON encoders or decoders, reflection
 * and context lookups, a combined reveal animation, and ViewModelFactory2 builders fed from
 * entry-point components. serializeValue and appendEscapedString work together by appending into
 * the caller's StringBuffer. No order of calls is needed between helpers. The abstract class also
 * offers many open methods whose defaults do nothing or return 0, false or null, so a subclass
 * overrides only what it uses.
 */
package app.util2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import animation.AnimationHost

import app.computerlist.ActivityComponent
import app.device.DeviceHelper
import app.computerlist.FragmentComponent
import app.sytevio.RpcError
import app.inject.Repository
import app.log.Logger2
import app.viewmodel.ActivityEntryPoint
import app.viewmodel.FragmentEntryPoint
import app.viewmodel.ViewModelFactory2


import codec.Base642
import com.google.android.material.circularreveal.CircularRevealWidget as CircularRevealView
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo

import com.ec.sytevio.SerializationException




import kotlinx.serialization.encoding.Decoder as SerialDecoder
import kotlinx.serialization.encoding.Encoder as SerialEncoder

import entrypoints.EntryPointAccessors


import io.sentry.android.core.SentryLogcatAdapter

import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException
import java.util.Hashtable
import java.util.Objects

import kotlinx.serialization.json.JsonDecoder

import kotlinx.serialization.json.JsonEncoder




import kotlin.jvm.KotlinReflectionNotSupportedError as ReflectionMissingException



import strings.StringUtils



/**
 * Every open member below has an empty or constant default, so subclasses can be created without
 * implementing any of them.
 */
abstract class CommonHelpers {
    companion object {
        public const val ZERO: Int = 0

        @JvmField
        public var instance: Any? = null

        @JvmField
        public var initialized: Boolean = false

        @JvmStatic
        public fun extractBits(context: Int, id: Int): Int {
            // Shifts right by id and keeps the low five bits, giving 0..31; for example context
            // 176 (binary 10110000) with id 4 gives 176 shr 4 = 11, and 11 and 31 = 11.
            return (context shr id) and 0x1F
        }


        @JvmStatic
        public fun hasHighBitFlag(context: Int): Boolean {
            // Tests bit 15 only, so 0x8001 gives true and 0x7FFF gives false.
            return (context and 0x8000) != ZERO
        }

        @JvmStatic
        public fun isSupportedFlags(id: Int): Boolean {
            // Only the listed values and zero are accepted; any other id returns false.
            return when (id) {
                15 -> true
                255 -> true
                // The checks for 32768 and 32783 are the same, since SDK_INT >= 30 and SDK_INT >
                // 29 agree for whole numbers, so both need API 30 or later.
                32768 -> Build.VERSION.SDK_INT >= 30
                32783 -> Build.VERSION.SDK_INT > 29
                33023 -> true
                else -> id == ZERO
            }
        }

        @JvmStatic
        public fun logError(priority: Int, message: String, throwable: Throwable) {
            // The processed message is put ahead of the full stack trace, and the two are sent to
            // Logger2 as a single string at the given priority.
            val s = StringUtils.withNewline(message, "\n").toString()
            val error = StringWriter()
            throwable.printStackTrace(PrintWriter(error))
            val result = s + error.toString()
            Logger2.log(priority, result)
        }

        @JvmStatic
        public fun serializeValue(context: Any, callback: StringBuffer, id: Boolean) {
            if (id) {
                callback.append("<value>")
            }
            when {
                // Char is matched here and written as a one-character string, so 'a' becomes
                // <string>a</string>.
                context is String || context is Char -> {
                    appendEscapedString(callback, context.toString())

                }

                // Byte and Short are widened to Int, so a Short 7 is written as <int>7</int>, the
                // same as an Int.
                context is Int || context is Byte || context is Short ->  {
                    val s = (context as Number).toInt()
                    callback.append("<int>")
                    callback.append(s)
                    callback.append("</int>")
                }

                context is Long ->  {
                    val l = context as Long
                    callback.append("<long>")
                    callback.append(l)
                    callback.append("</long>")
                }

                // Float is widened to Double before appending, so the decimal text printed is the
                // Double form of the widened value.
                context is Double || context is Float ->  {
                    val v = (context as Number).toDouble()
                    callback.append("<double>")
                    callback.append(v)
                    callback.append("</double>")
                }

                context is Boolean ->  {
                    val res = context as Boolean
                    callback.append("<boolean>")
                    // Booleans are written as 1 or 0, not as true or false.
                    callback.append(if (res) "1" else "0")
                    callback.append("</boolean>")
                }

                context is ByteArray -> {
                    val bArr: ByteArray = context as ByteArray
                    callback.append("<base64>")
                    callback.append(Base642.encode(bArr.size, bArr))
                    callback.append("</base64>")
                }

                // An RpcError becomes an ecresult holding its code as an int followed by its
                // escaped message string.
                context is RpcError -> {
                    callback.append("<ecresult>")
                    val i = context.code
                    callback.append("<int>")
                    callback.append(i)
                    callback.append("</int>")
                    appendEscapedString(callback, context.message)
                    callback.append("</ecresult>")
                }

                context is Hashtable<*, *> -> {
                    val hashtable: Map<*, *> = context
                    callback.append("<struct>")
                    val enumeration = context.keys()
                    while (enumeration.hasMoreElements()) {
                        // Null keys and keys whose value is null are skipped without output; any
                        // key that is not a String stops the whole call with an exception.
                        val obj = enumeration.nextElement() ?: continue
                        val str = obj as? String
                            ?: throw SerializationException(
                                "SyteVio Hashtable keys must be of type String.  Found: type=" +
                                        obj.javaClass.name + " value=" + obj
                            )
                        val value = hashtable[str] ?: continue
                        callback.append("<member>")
                        callback.append("<name>")
                        // Member names escape only & and <, the same two characters that
                        // appendEscapedString handles.
                        callback.append(str.replace("&", "&amp;").replace("<", "&lt;"))
                        callback.append("</name>")
                        serializeValue(value, callback, true)
                        callback.append("</member>")
                    }
                    callback.append("</struct>")
                }

                // A Collection needs at least one element, no null elements, and one element
                // class. For listOf(1, 2) the output is
                // <array><type>int</type><data><value><int>1</int></value><value><int>2</int></value></data></array>.
                context is Collection<*> -> {
                    var next: Class<*>? = null
                    val collection: Collection<*> = context
                    if (collection.isEmpty()) {
                        throw SerializationException(
                            "SYTEVIO does not support serialization of empty Collections!"
                        )
                    }
                    callback.append("<array>")
                    val iterator = collection.iterator()
                    while (iterator.hasNext()) {
                        val obj = iterator.next()
                            ?: throw SerializationException(
                                "SYTEVIO does not support serialization of null Collection elements!"
                            )
                        // The first element fixes the expected class and writes the type tag;
                        // later elements are checked with isInstance against that exact class, so
                        // an Int followed by a Short fails even though both are written as int.
                        if (next == null) {
                            next = obj.javaClass
                            callback.append("<type>")
                            val typeName: String =
                                when {
                                    obj is String || obj is Char -> { "string" }
                                    obj is Int || obj is Byte || obj is Short -> { "int" }
                                    obj is Long -> { "long" }
                                    obj is Double || obj is Float -> { "double" }
                                    obj is Boolean -> { "boolean" }
                                    obj is ByteArray -> { "base64" }
                                    obj is RpcError -> { "ecresult" }
                                    // Nested collections are not in this list, so a collection of
                                    // collections throws here.
                                    obj is Hashtable<*, *> -> { "struct" }
                                    else -> throw SerializationException(
                                        "SyteVio Collection elements cannot have type " +
                                                obj.javaClass.name
                                    )
                                }
                            callback.append(typeName)
                            callback.append("</type>")
                            callback.append("<data>")
                        } else if (!next.isInstance(obj)) {
                            throw SerializationException(
                                "SYTEVIO Collections must contain elements that " +
                                        "are all of the same type: " +
                                        "expected=" + next.name + " found=" +
                                        obj.javaClass.name
                            )
                        }
                        serializeValue(
                            obj,
                            callback,
                            true
                        )
                        // The closing data tag is written after the last element; the loop only
                        // exits through this break because the list is known not to be empty.
                        if (!iterator.hasNext()) {
                            callback.append("</data>")
                            break
                        }
                    }
                    callback.append("</array>")
                }

                else -> throw SerializationException(
                    "SyteVio does not support serialization of instances of class " +
                            context.javaClass.name
                )
            }
            if (id) {
                callback.append("</value>")
            }
        }



        @JvmStatic
        public fun newPreviewArgs(count: Int, context: Class<*>?): Array<Any?> {
            if (context != null) {
                val loadedProviderClass: Class<*> = context
                try {
                    val ctor = (loadedProviderClass.constructors.filter { ctor -> ctor.parameterTypes.size == ZERO }.singleOrNull())
                        ?: throw IllegalArgumentException("PreviewParameterProvider constructor can not have parameters")
                    ctor.setAccessible(true)
                    ctor.newInstance()
                        ?: throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.tooling.preview.PreviewParameterProvider<*>")
                    // the created instance never has the provider type here
                    throw ClassCastException()
                } catch (e: ReflectionMissingException) {
                    // A missing kotlin-reflect at runtime is reported as IllegalStateException
                    // with setup guidance rather than the raw error.
                    throw IllegalStateException(
                        "Deploying Compose Previews with" +
                                " PreviewParameterProvider arguments requires adding a dependency to the kotlin-reflect library." +
                                "\nConsider adding 'debugImplementation \"org.jetbrains.kotlin:kotlin-reflect:\$kotlin_version\"' to the module's build.gradle."
                    )
                }
            }
            return arrayOfNulls<Any>(ZERO)
        }

        @JvmStatic
        public fun toLongPair(value: Int): Long {
            // The right-hand operand is always 0, so value goes to the high 32 bits and the low
            // half is zero; for example 1 gives 4294967296 and -1 gives -4294967296.
            return (value.toLong() shl 32) or (0L and 0xFFFFFFFFL)
        }

        @JvmStatic
        public fun requireJsonEncoder(serialEncoderRaw: SerialEncoder) {
            // Any encoder that is not a JsonEncoder fails, and its runtime class is put in the
            // message.
            if (serialEncoderRaw !is JsonEncoder) {
                throw IllegalStateException(
                    "This serializer can be used only with Json format." +
                            "Expected Encoder to be JsonEncoder, got " + serialEncoderRaw.let {
                        it::class
                    }
                )
            }
        }

        @JvmStatic
        public fun appendEscapedString(callback: StringBuffer, str: String) {
            callback.append("<string>")
            val length = str.length
            for (i in 0 until length) {
                val currentChar = str[i]
                if (currentChar == '&') {
                    callback.append("&amp;")
                } else if (currentChar == '<') {
                    callback.append("&lt;")
                } else {
                    callback.append(currentChar)
                }
            }
            callback.append("</string>")
        }

        @JvmStatic
        public fun requireJsonDecoder(serialDecoderRaw: SerialDecoder): JsonDecoder {
            (serialDecoderRaw as? JsonDecoder)?.let {
                return it
            } ?: run {
                throw IllegalStateException(
                    "This serializer can be used only with Json format." +
                            "Expected Decoder to be JsonDecoder, got " + serialDecoderRaw.let {
                        it::class
                    }
                )
            }
        }

        @JvmStatic
        public fun loadClassOrNull(context: String): Class<*>? {
            return try {
                Class.forName(context)
            } catch (cause: ClassNotFoundException) {
                SentryLogcatAdapter.e("PreviewLogger", "Unable to find PreviewProvider '$context'", cause)
                null
            }
        }


        @JvmStatic
        public fun formatValueMessage(value: Any, name: String): String {
            return StringBuilder().apply {
                append(name)
                append(" value: ")
                append(value)
            }.toString()
        }


        @JvmStatic
        public fun newCapacity(context: Int, id: Int): Int {
            if (id < 0) { // overflow
                throw AssertionError("cannot store more than MAX_VALUE elements")
            }
            // First tries about 1.5 times plus one; context 10 gives 10 + 5 + 1 = 16.
            var newCapacity = context + (context shr 1) + 1
            if (newCapacity < id) {
                // If that is still too small, uses the next power of two above id - 1; with id 100
                // that is highestOneBit(99) = 64, shifted to 128.
                newCapacity = Integer.highestOneBit(id - 1) shl 1
            }
            // Large inputs can wrap to a negative result in either step; that case is capped at
            // Integer.MAX_VALUE.
            return if (newCapacity < 0)
                Integer.MAX_VALUE else newCapacity // still overflow, return max positive value
        }




        @JvmStatic
        public fun createActivityFactory(
            activity: AppCompatActivity,
            factory: ViewModelProvider.Factory,
        ): ViewModelFactory2 {
            // The activity's entry point must be an ActivityComponent, otherwise the cast throws
            // ClassCastException; the presenter it creates supplies the repository and animation
            // host for the factory.
            val presenterHost = (EntryPointAccessors.get(activity, ActivityEntryPoint::class.java) as ActivityComponent)
                .createPresenter()
            return ViewModelFactory2(
                presenterHost.repository as Repository,
                Objects.requireNonNull(factory),
                presenterHost.animationHost as AnimationHost
            )
        }
        @JvmStatic
        public fun Context.getApplication(): Application {
            var ctx = this
            if (ctx is Application) return ctx

            if (ctx is ContextWrapper) {
                while (ctx is ContextWrapper) {
                    ctx = ctx.baseContext
                    if (ctx is Application) return ctx
                }
            }

            throw IllegalStateException(
                "Could not find an Application in the given context: $this"
            )
        }


        /**
         * Combines a property animation of the view's RevealInfo toward (x, y, radius) with a
         * platform circular reveal, played together. The view must also be a View or the cast
         * below throws.
         */
        public fun createRevealAnimator(view: CircularRevealView, x: Float, y: Float, radius: Float): AnimatorSet {
            val circularRevealAnimator = ObjectAnimator.ofObject(
                view,
                CircularRevealView.CircularRevealProperty.CIRCULAR_REVEAL,
                CircularRevealView.CircularRevealEvaluator.CIRCULAR_REVEAL,
                RevealInfo(x, y, radius)
            )
            // The platform reveal starts from the radius currently stored on the view, so a
            // RevealInfo must already be set or this throws.
            val currentRevealValue = view.getRevealInfo()
                ?: throw IllegalStateException("Caller must set a non-null RevealInfo before calling this.")
            val startRadius = currentRevealValue.radius

            val animator: Animator = android.view.ViewAnimationUtils.createCircularReveal(
                (view as View), x.toInt(), y.toInt(), startRadius.toFloat(), radius.toFloat()
            )

            return AnimatorSet().apply {
                playTogether(circularRevealAnimator, animator)
            }
        }

        public fun getResourceNameOrId(context: DeviceHelper, id: Int): String {
            // Ids at or below 16777215 are returned as decimal text without any lookup.
            return if (id <= 16777215) {
                id.toString()
            } else {
                try {
                    // Higher ids are looked up through the helper's context; an id with no
                    // resource falls back to decimal text.
                    context.context.resources.getResourceName(id)
                } catch (notFound: Resources.NotFoundException) {
                    id.toString()
                }
            }
        }

        @JvmStatic
        public fun createFragmentFactory(fragment: Fragment, factory: ViewModelProvider.Factory): ViewModelFactory2 {
            // Same as the activity version, but the presenter comes from the activity component
            // that the fragment's FragmentComponent exposes.
            val presenterHost = (EntryPointAccessors.get(fragment, FragmentEntryPoint::class.java) as FragmentComponent)
                .activityComponent.createPresenter()
            return ViewModelFactory2(
                presenterHost.repository as Repository,
                Objects.requireNonNull(factory),
                presenterHost.animationHost as AnimationHost
            )
        }
    }

    /**
     * Does nothing unless overridden.
     */
    public open fun setScrollRange(scrollRange: Int, context: Int) {}

    public open fun onError(error: Throwable) {}

    /**
     * Default never reports a swipe.
     */
    public open fun isSwipeGesture(x: Float, y: Float): Boolean = false

    /**
     * Default never settles the view.
     */
    public open fun shouldSettle(view: View, yVelocity: Float): Boolean = false

    public open fun prepare() {}

    /**
     * Default never flings.
     */
    public open fun shouldFlingBy(value: Float): Boolean = false

    /**
     * Default returns no flags for any layout.
     */
    public open fun getLayoutFlags(layout: CoordinatorLayout): Int = 0

    public open fun applyMargin(layoutParams: ViewGroup.MarginLayoutParams, value: Int) {}

    /**
     * Default writes nothing and never throws, though overrides may throw IOException.
     */
    @Throws(IOException::class)
    public open fun writeBytes(byteArr: ByteArray, offset: Int, length: Int) {}

    public open fun applyMarginPair(layoutParams: ViewGroup.MarginLayoutParams, i: Int, i2: Int) {}

    /**
     * The default offset, size, minimum, maximum, peek height and margin methods below all return
     * 0.
     */
    public open fun getViewOffset(view: View): Int = 0

    public open fun getSize(): Int = 0

    /**
     * Default never allows dismissing a child.
     */
    public open fun canDismissView(child: View): Boolean = false

    public open fun getMinValue(): Int = 0

    public open fun getOffset(): Int = 0

    /**
     * Default holds no value.
     */
    public open fun getValue(): Any? = null

    public open fun getPeekHeight(): Int = 0

    /**
     * Default fraction is 0 for any number.
     */
    public open fun getFraction(number: Int): Float = 0f

    public open fun getMarginEnd(layoutParams: ViewGroup.MarginLayoutParams): Int = 0

    /**
     * Does nothing unless overridden.
     */
    public open fun reset() {}

    public open fun getMaxValue(): Int = 0

    /**
     * Default measures every margin as 0.
     */
    public open fun measureMargin(layoutParams: ViewGroup.MarginLayoutParams): Int = 0
}
