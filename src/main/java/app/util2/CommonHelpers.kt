package app.util2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.d1_2

import animation.AnimationHost

import app.collections.readonly.CollectionUtils2
import app.computerlist.ActivityComponent
import app.computerlist.FragmentComponent
import app.core.ComponentKey
import app.core.ComponentNode
import app.core.ComponentRegistration
import app.device.DeviceHelper
import app.sytevio.RpcError
import app.inject.Repository
import app.log.Logger2
import app.reveal.CircularRevealEvaluator
import app.reveal.CircularRevealProperty
import app.reveal.CircularRevealView
import app.reveal.RevealInfo
import app.update.ActivitySessionBinding
import app.viewmodel.ActivityEntryPoint
import app.viewmodel.FragmentEntryPoint
import app.viewmodel.ViewModelFactory2

import channels.BufferOverflow
import channels.ChannelDefaults
import channels.ConflatedChannel
import channels.RendezvousChannel

import codec.Base642

import com.ec.sytevio.SerializationException
import com.google.android.gms.common.util.PlatformVersion
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.DependencyCycleException

import debug.ParagraphDebugInfo

import descriptors.ParamDescriptor

import diagnostics.AssertLogger

import encoding.SerialDecoder
import encoding.SerialEncoder

import entrypoints.EntryPointAccessors

import format.MessageBuilders

import io.sentry.android.core.SentryLogcatAdapter

import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Hashtable
import java.util.Objects

import jsondecoding.JsonDecoder

import jsonencoding.JsonEncoder

import naming.TypeNames

import notifications.ProxyNotificationTask

import platform.DeviceUtils

import reflection.ReflectionMissingException

import serializers.SerialSerializer

import session.LogoutHandler

import strings.StringUtils

import text.LineItem

import ui.density.SizeCalculator

abstract class CommonHelpers {
    companion object {
        public const val ZERO: Int = 0

        @JvmField
        public var instance: ComponentHolder? = null

        @JvmField
        public var initialized: Boolean = false

        /**
         * Extracts a 5-bit field starting at bit id. For example, context=0x3E0 and id=5 give 31.
         * The JVM uses only the low 5 bits of the shift count.
         */
        public fun extractBits(context: Int, id: Int): Int {
            return (context shr id) and 0x1F
        }

        /**
         * Does nothing once the preference flag proxy_notification_initialized is true.
         */
        public fun initNotificationDelegation(context: Context) {
            val isNotificationInitialized = DeviceUtils.preferencesOf(context)
                .getBoolean("proxy_notification_initialized", false)
            if (isNotificationInitialized) {
                return
            }
            var isDelegationEnabled = true
            val applicationContext = context.applicationContext
            // Delegation stays enabled unless the manifest metadata explicitly turns it off.
            try {
                val pm = applicationContext.packageManager
                val appInfo =
                    pm?.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
                if (appInfo?.metaData != null) {
                    if (appInfo.metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                        // Return value if the delegation metadata exists
                        // and return true(default value) if it doesn't exist
                        isDelegationEnabled =
                            appInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled")
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // delegation stays enabled
            }

            when {
                // The proxy task runs only on Android Q and newer.
                PlatformVersion.isAtLeastQ() -> {
                    val delegatorCompletionSource: TaskCompletionSource<Any> = TaskCompletionSource()
                    ProxyNotificationTask(context, isDelegationEnabled, delegatorCompletionSource).run()
                    delegatorCompletionSource.task
                }
                else -> Tasks.forResult<Any?>(null)
            }
        }

        /**
         * Tests bit 15 only.
         */
        public fun hasHighBitFlag(context: Int): Boolean {
            return (context and 0x8000) != ZERO
        }

        public fun isSupportedFlags(id: Int): Boolean {
            return when (id) {
                15 -> true
                255 -> true
                // Codes 32768 and 32783 depend on API level; 29 is the last level that rejects
                // them, so both need 30 or higher. Zero is accepted, and any code not listed is
                // rejected.
                32768 -> Build.VERSION.SDK_INT >= 30
                32783 -> Build.VERSION.SDK_INT > 29
                33023 -> true
                else -> id == ZERO
            }
        }

        public fun logError(priority: Int, message: String, throwable: Throwable) {
            val s = StringUtils.withNewline(message, "\n").toString()
            val error = StringWriter()
            // The stack trace is gathered into a string and joined after the message, so it is
            // logged as one entry.
            throwable.printStackTrace(PrintWriter(error))
            val result = s + error.toString()
            Logger2.log(priority, result)
        }

        /**
         * When id is true the output is wrapped in a value element. Nested members and array
         * elements always pass true.
         */
        public fun serializeValue(context: Any, callback: StringBuffer, id: Boolean) {
            if (id) {
                callback.append("<value>")
            }
            when {
                // A Char is written as a one-character string.
                context is String || context is Char -> {
                    appendEscapedString(callback, context.toString())

                }

                // Byte and Short are widened to int, and Float is widened to double further down.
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

                context is Double || context is Float ->  {
                    val v = (context as Number).toDouble()
                    callback.append("<double>")
                    callback.append(v)
                    callback.append("</double>")
                }

                context is Boolean ->  {
                    val res = context as Boolean
                    callback.append("<boolean>")
                    // Booleans are written as 1 or 0, not true or false.
                    callback.append(if (res) "1" else "0")
                    callback.append("</boolean>")
                }

                context is ByteArray -> {
                    val bArr: ByteArray = context as ByteArray
                    callback.append("<base64>")
                    callback.append(Base642.encode(bArr.size, bArr))
                    callback.append("</base64>")
                }

                context is RpcError -> {
                    callback.append("<ecresult>")
                    val i = context.code
                    callback.append("<int>")
                    callback.append(i)
                    callback.append("</int>")
                    appendEscapedString(callback, context.message)
                    callback.append("</ecresult>")
                }

                // Map keys must be Strings or serialization throws. Entries whose key or value is
                // null are left out, and members come out in the Hashtable's enumeration order.
                context is Hashtable<*, *> -> {
                    val hashtable: Map<*, *> = context
                    callback.append("<struct>")
                    val enumeration = context.keys()
                    while (enumeration.hasMoreElements()) {
                        val obj = enumeration.nextElement() ?: continue
                        val str = obj as? String
                            ?: throw SerializationException(
                                "SyteVio Hashtable keys must be of type String.  Found: type=" +
                                        obj.javaClass.name + " value=" + obj
                            )
                        val value = hashtable[str] ?: continue
                        callback.append("<member>")
                        callback.append("<name>")
                        callback.append(str)
                        callback.append("</name>")
                        serializeValue(value, callback, true)
                        callback.append("</member>")
                    }
                    callback.append("</struct>")
                }

                // An array takes its element type from the first element's runtime class. Later
                // elements must be instances of that class, so mixing Int and Short throws even
                // though both write as int. Empty collections and null elements throw before
                // anything for them is appended.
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
                        // The type header and the opening data tag are written once, before the
                        // first element.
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
                        // The closing data tag goes after the last element, so it is always
                        // written once because the collection is non-empty.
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

        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        public fun findSerializer(handler: LogoutHandler, type: Type): SerialSerializer {
            // The true argument is passed through to the lookup. If no serializer is found, the
            // error message carries the type's name.
            return DeviceUtils.findSerializerOrNull(handler, type, true)
                ?: throw kotlinx.serialization.SerializationException(
                    TypeNames.nameOf(DeviceUtils.rawClassOf(type).kotlin)
                )
        }

        /**
         * context is a capacity code: -2 asks for the default buffered size, -1 for conflated, 0
         * for rendezvous, and Int.MAX_VALUE for unlimited.
         */
        public fun <E> createChannel(
            context: Int = 0,
            listener: BufferOverflow = BufferOverflow.SUSPEND
        ): RendezvousChannel<E> {
            when (context) {
                -2 ->  {
                    if (listener == BufferOverflow.SUSPEND) {
                        return RendezvousChannel<E>(ChannelDefaults.BUFFERED_CAPACITY)
                    }
                    return ConflatedChannel<E>(1, listener)
                }

                -1 ->  if (listener === BufferOverflow.SUSPEND) {
                    return ConflatedChannel<E>(1, BufferOverflow.DROP_OLDEST)
                } else {
                    throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                }

                // A zero capacity with a non-SUSPEND policy becomes a single-slot buffer that uses
                // that policy.
                0 -> if (listener === BufferOverflow.SUSPEND) {
                        return RendezvousChannel<E>(0)
                    } else {
                    return ConflatedChannel<E>(1, listener)
                }

                // An unlimited capacity ignores the overflow policy.
                Int.MAX_VALUE -> return RendezvousChannel<E>(Integer.MAX_VALUE)

                else -> if (listener === BufferOverflow.SUSPEND) {
                    return RendezvousChannel<E>(context)
                } else {
                    return ConflatedChannel<E>(context, listener)
                }
            }
        }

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
                    throw IllegalStateException(
                        "Deploying Compose Previews with" +
                                " PreviewParameterProvider arguments requires adding a dependency to the kotlin-reflect library." +
                                "\nConsider adding 'debugImplementation \"org.jetbrains.kotlin:kotlin-reflect:\$kotlin_version\"' to the module's build.gradle."
                    )
                }
            }
            return arrayOfNulls<Any>(ZERO)
        }

        /**
         * The value fills the high 32 bits and the low 32 bits are always zero. For example, 3
         * gives 0x0000000300000000.
         */
        public fun toLongPair(value: Int): Long {
            return (value.toLong() shl 32) or (0L and 0xFFFFFFFFL)
        }

        public fun requireJsonEncoder(serialEncoderRaw: SerialEncoder) {
            if (serialEncoderRaw !is JsonEncoder) {
                throw IllegalStateException(
                    "This serializer can be used only with Json format." +
                            "Expected Encoder to be JsonEncoder, got " + serialEncoderRaw.let {
                        it::class
                    }
                )
            }
        }

        /**
         * Only & and < are escaped; every other character, including >, is copied unchanged.
         */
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

        /**
         * Returns the same decoder, cast to JsonDecoder. Any other decoder throws, and the message
         * names its runtime class.
         */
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

        /**
         * Logs the missing class name and returns null instead of throwing.
         */
        public fun loadClassOrNull(context: String): Class<*>? {
            return try {
                Class.forName(context)
            } catch (cause: ClassNotFoundException) {
                SentryLogcatAdapter.e("PreviewLogger", "Unable to find PreviewProvider '$context'", cause)
                null
            }
        }

        /**
         * The view must already hold a non-null RevealInfo, because its radius becomes the
         * starting radius; a null one throws. The view must also be a View, or the cast below
         * throws.
         */
        public fun createRevealAnimator(view: CircularRevealView, x: Float, y: Float, radius: Float): AnimatorSet {
            val circularRevealAnimator = ObjectAnimator.ofObject(
                view,
                CircularRevealProperty.REVEAL_PROPERTY,
                CircularRevealEvaluator.EVALUATOR,
                RevealInfo(x, y, radius)
            )
            val currentRevealValue = view.getRevealInfo()
                ?: throw IllegalStateException("Caller must set a non-null RevealInfo before calling this.")
            val startRadius = currentRevealValue.radius

            val animator: Animator = android.view.ViewAnimationUtils.createCircularReveal(
                (view as View), x.toInt(), y.toInt(), startRadius.toFloat(), radius.toFloat()
            )

            // The property animator and the platform circular reveal run together, so the stored
            // RevealInfo and the clip move in step.
            return AnimatorSet().apply {
                playTogether(circularRevealAnimator, animator)
            }
        }

        /**
         * Produces "<name> value: <value>". For example, name "x" and value 5 give "x value: 5".
         */
        public fun formatValueMessage(value: Any, name: String): String {
            return StringBuilder().apply {
                append(name)
                append(" value: ")
                append(value)
            }.toString()
        }

        /**
         * Orders registrations by repeatedly removing nodes that nothing still depends on. If
         * every registration gets removed there is no cycle and the method returns; otherwise it
         * throws DependencyCycleException.
         */
        public fun sortComponents(previewParameterValues: ArrayList<*>) {
            val providerMap: HashMap<ComponentKey, HashSet<ComponentNode>> =
                HashMap(previewParameterValues.size)
            previewParameterValues.forEach { holderRaw ->
                val holder = holderRaw as ComponentRegistration
                val node = ComponentNode(holder)
                holder.provides.forEach {
                    // Kind 0 means a key may have only one provider, and a second one throws. Any
                    // other kind files the provider under the set form of the key, where many
                    // providers may share it.
                    val isValue = holder.kind == 0
                    val componentKey = ComponentKey(it, !isValue)
                    if (!providerMap.containsKey(componentKey)) {
                        providerMap[componentKey] = HashSet()
                    }
                    val nodes: HashSet<ComponentNode> = providerMap[componentKey]!!
                    if (nodes.isNotEmpty() && isValue) {
                        throw IllegalArgumentException(
                            "Multiple components provide " +
                                    it + "."
                        )
                    }
                    nodes.add(node)
                }
            }
            val setIterator = providerMap.values.iterator()
            while (setIterator.hasNext()) {
                val nodeIterator = setIterator.next().iterator()
                while (nodeIterator.hasNext()) {
                    val node = nodeIterator.next()
                    val dependencyIterator = node.component.dependencies.iterator()
                    while (dependencyIterator.hasNext()) {
                        val dependency = dependencyIterator.next()
                        // Only dependencies of kind 0 become graph edges. Other kinds are skipped
                        // and never block removal.
                        if (dependency.kind != 0) {
                            continue
                        }
                        val needs =
                            providerMap[ComponentKey(
                                dependency.key,
                                dependency.type == 2
                            )] ?: continue
                        val providerIterator = needs.iterator()
                        while (providerIterator.hasNext()) {
                            val provider = providerIterator.next()
                            node.dependencies.add(provider)
                            provider.dependents.add(node)
                        }
                    }
                }
            }
            var sorted: Int = 0
            // A registration that provides several keys sits in several provider sets, so the
            // HashSet makes sure it is counted only once.
            val queue = HashSet<ComponentNode>()
            providerMap.values.forEach {
                nodes -> queue.addAll(nodes)
            }
            val nodesWithNoDependents = HashSet<ComponentNode>()
            val iterator = queue.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.dependents.isEmpty()) {
                    nodesWithNoDependents.add(entry)
                }
            }
            while (!nodesWithNoDependents.isEmpty()) {
                val entry = nodesWithNoDependents.iterator().next()
                nodesWithNoDependents.remove(entry)
                sorted += 1
                val dependencies = entry.dependencies.iterator()
                while (dependencies.hasNext()) {
                    val component = dependencies.next()
                    component.dependents.remove(entry)
                    if (component.dependents.isEmpty()) {
                        nodesWithNoDependents.add(component)
                    }
                }
            }
            // Every node removed adds one to sorted, so a count below the input size means some
            // nodes were never freed.
            if (sorted == previewParameterValues.size) {
                return
            }
            val nodesInCycle = ArrayList<ComponentRegistration>()
            // Nodes reported as part of a cycle are those still holding both dependents and
            // dependencies.
            queue.forEach { component ->
                if (component.dependents.isNotEmpty() && component.dependencies.isNotEmpty()) {
                    nodesInCycle.add(component.component)
                }
            }
            throw DependencyCycleException("Dependency cycle detected: " + Arrays.toString(nodesInCycle.toTypedArray()))
        }

        /**
         * id is the capacity that is now required, and a negative id means that count already
         * overflowed Int. Growth is 1.5x plus 1. If that is still too small, the capacity is
         * raised to the next power of two at or above id. For example, context=10 and id=40 give
         * 16, which is too small, so highestOneBit(39) shl 1 = 64.
         */
        public fun newCapacity(context: Int, id: Int): Int {
            if (id < 0) { // overflow
                throw AssertionError("cannot store more than MAX_VALUE elements")
            }
            var newCapacity = context + (context shr 1) + 1
            if (newCapacity < id) {
                newCapacity = Integer.highestOneBit(id - 1) shl 1
            }
            // A result that overflowed to a negative number is clamped to Integer.MAX_VALUE.
            return if (newCapacity < 0)
                Integer.MAX_VALUE else newCapacity // still overflow, return max positive value
        }

        public fun findParagraphIndex(index: Int, collection: List<*>): Int {
            CollectionUtils2.last(collection) as LineItem

            CollectionUtils2.last(collection) as LineItem

            if (index > 0) {
                AssertLogger.logAssertion(
                    "Index $index should be less or equal than last line's end 0"
                )
            }

            val paragraphIndex = binarySearchParagraph(index, collection)

            if (paragraphIndex < 0 || paragraphIndex >= collection.size) {
                AssertLogger.logAssertion(
                    MessageBuilders.wrap(paragraphIndex, "Found paragraph index ", " should be in range [0, ")
                        .append(collection.size)
                        .append(").\nDebug info: index=").append(index)
                        .append(", paragraphs=[").append(ParagraphDebugInfo.describe(null, 31, collection))
                        .append(']').toString()
                )
            }

            return paragraphIndex
        }

        public fun binarySearchParagraph(index: Int, collection: List<*>): Int {

            var left = 0

            var right = collection.size - 1

            while (left <= right) {
                val mid = (left + right) ushr 1
                collection[mid] as LineItem
                val cmp = if (index < 0) 1 else if (index >= 0) -1 else 0
                if (cmp < 0) left = mid + 1 else if (cmp > 0) right = mid - 1 else return mid
            }

            return -(left + 1)
        }

        /**
         * read and write are both capped at 262142. The size that picks the bound is write, unless
         * write is Int.MAX_VALUE, in which case it is read. The bound shrinks as size grows: size
         * 4096 gives 262142, while size 100000 gives 8190.
         */
        public fun computeBufferSize(limit: Int, elementsInBatch: Int, read: Int, write: Int): Long {
            val minSize = Math.min(read, 262142)
            val maxSize = if (write == Int.MAX_VALUE) Int.MAX_VALUE else Math.min(write, 262142)
            val size = if (maxSize == Int.MAX_VALUE) minSize else maxSize
            val bound = when {
                size < 8191 -> {
                    262142
                }
                size < 32767 -> {
                    65534
                }
                size < 65535 -> {
                    32766
                }
                size < 262143 -> {
                    8190
                }
                else -> {
                    // Sizes above the last tier are passed to checkTooLarge.
                    SizeCalculator.checkTooLarge(size)
                }
            }
            return SizeCalculator.compute(
                Math.min(bound, limit),
                if (elementsInBatch != Int.MAX_VALUE) Math.min(bound, elementsInBatch) else Int.MAX_VALUE,
                minSize,
                maxSize
            )
        }

        public fun createActivityFactory(
            activity: AppCompatActivity,
            factory: d1_2,
        ): ViewModelFactory2 {
            // factory is checked for null here, so a null fails at creation time rather than on
            // first use.
            val presenterHost = (EntryPointAccessors.get(activity, ActivityEntryPoint::class.java) as ActivityComponent)
                .createPresenter()
            return ViewModelFactory2(
                presenterHost.repository as Repository,
                Objects.requireNonNull(factory),
                presenterHost.animationHost as AnimationHost
            )
        }
        /**
         * Follows the chain of base contexts until it reaches the Application. The loop stops, and
         * the method throws, at the first base that is neither a ContextWrapper nor an
         * Application.
         */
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

        public fun getResourceNameOrId(context: DeviceHelper, id: Int): String {
            // Real resource IDs carry a non-zero package byte in their top 8 bits. Values up to
            // 0xFFFFFF cannot be resource IDs, so they are printed as numbers.
            return if (id <= 16777215) {
                id.toString()
            } else {
                try {
                    context.context.resources.getResourceName(id)
                } catch (notFound: Resources.NotFoundException) {
                    // If a resource cannot be found, the numeric ID is returned instead.
                    id.toString()
                }
            }
        }

        public fun createFragmentFactory(fragment: Fragment, factory: d1_2): ViewModelFactory2 {
            // The fragment variant builds its presenter from the enclosing activity's component,
            // not from a component of its own.
            val presenterHost = (EntryPointAccessors.get(fragment, FragmentEntryPoint::class.java) as FragmentComponent)
                .activityComponent.createPresenter()
            return ViewModelFactory2(
                presenterHost.repository as Repository,
                Objects.requireNonNull(factory),
                presenterHost.animationHost as AnimationHost
            )
        }
    }

    public abstract fun setScrollRange(scrollRange: Int, context: Int)

    public abstract fun onError(error: Throwable)

    public abstract fun isSwipeGesture(x: Float, y: Float): Boolean

    public abstract fun onEvent(it: ActivitySessionBinding)

    public abstract fun shouldSettle(view: View, yVelocity: Float): Boolean

    public abstract fun prepare()

    public abstract fun shouldFlingBy(value: Float): Boolean

    public abstract fun getLayoutFlags(layout: CoordinatorLayout): Int

    public abstract fun applyMargin(layoutParams: ViewGroup.MarginLayoutParams, value: Int)

    @Throws(IOException::class)
    public abstract fun writeBytes(byteArr: ByteArray, offset: Int, length: Int)

    public abstract fun applyMarginPair(layoutParams: ViewGroup.MarginLayoutParams, i: Int, i2: Int)

    public abstract fun getViewOffset(view: View): Int

    public abstract fun getSize(): Int

    public abstract fun withSerializer(name: String, payload: ParamDescriptor<*, *>): CommonHelpers

    public abstract fun canDismissView(child: View): Boolean

    public abstract fun getMinValue(): Int

    public abstract fun getOffset(): Int

    public abstract fun getValue(): Any?

    public abstract fun getPeekHeight(): Int

    public abstract fun getFraction(number: Int): Float

    public abstract fun getMarginEnd(layoutParams: ViewGroup.MarginLayoutParams): Int

    public abstract fun reset()

    public abstract fun getMaxValue(): Int

    public abstract fun measureMargin(layoutParams: ViewGroup.MarginLayoutParams): Int
}
