/*
 * Draws an animated vector progress icon, parsed from the new_progress_animated drawable XML, as
 * an 85 by 85 image centred in a wrap-content column. The XML is read only on the first pass and
 * kept as an AnimatedVector: the root supplies the image resource and each target element one
 * AnimatedTarget. A Boolean state created as false is read into atEnd and handed, with the vector,
 * to ProgressContent; AnimationTrigger later receives the same state object. Pixel and viewport
 * sizes are packed into Long pairs and pushed, with the tint filter, into a reused VectorPainter
 * whose composition is rebuilt only when the viewport changes.
 */
package app.progress

import android.content.Context
import android.util.TypedValue
import android.util.Xml

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.b0_2
import androidx.compose.runtime.e1_2
import androidx.compose.runtime.k2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.n_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.p_2
import androidx.compose.runtime.r2_2
import androidx.compose.runtime.t_2
import androidx.compose.runtime.w_2
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import com.rallaro.R

import app.graphics.ColorConverter
import app.graphics.ColorFilter
import app.graphics.TintFilter

import app.composition.StringFormatter

import app.vector.ContentWrapper
import app.vector.VectorNodeApplier

import java.util.ArrayList

import app.resources.CurrentThreadCache

import app.lambda.ComposableLambdas
import app.lambda.RetryPolicy

import app.layout.nodes.ComponentHolder
import app.layout.nodes.LayoutNodeSetters
import app.layout.nodes.NodeInitializer

import app.compose.DensityLocals

import ui.density.Density

import coroutine.context.AlignmentFactory
import coroutine.context.ModifierFactory
import coroutine.context.ModifierLayout

import app.functions.ParamDescriptor
import app.functions.SuspendPredicate

import app.disposal.CompositionDisposer

import app.settings.MultiLambda

import app.geometry.SizeValue

import app.animation.ColorDefaults
import app.animation.ColorResolver
import app.animation.ProgressContent

import app.animated.AnimatedTarget
import app.animated.AnimatedVector

import app.vectorxml.VectorXmlAttrs

import app.input.KeyboardMode

import app.common.EffectKey

fun drawProgressIcon(
    composer: n_2?,
    flags: Int
) {
    // The cast throws when composer is null or is not a t_2.
    val impl = composer as t_2
    impl.Q(323661891)
    // The layout is built only when impl.H accepts the low bit of flags and whether flags is
    // nonzero; otherwise impl.K() runs, and in both cases the last line attaches
    // MultiLambda(flags).
    if (impl.H(flags and 1, flags != 0)) {
        val baseModifier = ModifierFactory.EMPTY
        val wrapped = SizeKt.`wrapContentSize$default`(baseModifier, null, false, 3, null)
        // Arrangement.Center centres the children vertically and CENTER_HORIZONTALLY centres them
        // horizontally, so the single image sits in the middle of the wrapped column.
        val rowColumnPolicy = ColumnKt.columnMeasurePolicy(
            Arrangement.Center,
            AlignmentFactory.CENTER_HORIZONTALLY,
            impl,
            54
        )
        val stamp = impl.P
        val locals = impl.l()
        val applyRowColumnPolicy = ModifierLayout.materialize(impl, wrapped)
        ComponentHolder.INSTANCE.javaClass
        val nodeSetters = LayoutNodeSetters.CONSTRUCTOR
        com.rallaro.R()
        if (impl.O) {
            impl.k(nodeSetters)
        } else {
            impl.b0()
        }
        b0_2.x(impl, rowColumnPolicy, LayoutNodeSetters.SET_MEASURE_POLICY)
        b0_2.x(impl, locals, LayoutNodeSetters.SET_LOCALS)
        val setStamp: NodeInitializer = LayoutNodeSetters.SET_KEY_HASH
        // updateKeyHash runs when impl.O is true or when the value from impl.E() no longer equals
        // the stamp read before the node was set up.
        if (impl.O || impl.E() != stamp) {
            StringFormatter.updateKeyHash(
                stamp,
                impl,
                stamp,
                setStamp
            )
        }
        b0_2.x(impl, applyRowColumnPolicy, LayoutNodeSetters.SET_MODIFIER)
        val columnScope = ColumnScopeInstance
        val currentContext =
            impl.j(AndroidCompositionLocals_androidKt.b) as Context
        val resources = currentContext.resources
        val theme = currentContext.theme
        var animatedSlot = impl.E()
        val empty = m_2.a
        // Parsing happens only while the slot still equals m_2.a; the finished AnimatedVector goes
        // to impl.Y, and later passes reuse it without touching resources.
        if (animatedSlot === empty) {
            val parser = resources.getXml(R.drawable.new_progress_animated)
            VectorXmlAttrs.advanceToStart(parser)
            val attrs = Xml.asAttributeSet(parser)
            // theme is nullable here, so a null theme falls back to resources.obtainAttributes,
            // which reads the attributes without any theme.
            val typedArray = theme?.obtainStyledAttributes(attrs, VectorXmlAttrs.ATTRS, 0, 0)
                ?: resources.obtainAttributes(attrs, VectorXmlAttrs.ATTRS)
            try {
                val imageResId = typedArray.getResourceId(0, 0)
                val list = ArrayList<AnimatedTarget>()
                parser.next()
                // XmlPullParser event 3 is END_TAG and event 2 is START_TAG, so scanning stops at
                // the closing animated-vector tag or at the end of input, and each opening target
                // tag yields one AnimatedTarget; a missing name gives an empty path name.
                while (!VectorXmlAttrs.isDone(parser) && (parser.eventType != 3 || parser.name != "animated-vector")) {
                    if (parser.eventType == 2 && parser.name == "target") {
                        val animated = theme?.obtainStyledAttributes(attrs, VectorXmlAttrs.TARGET_ATTRS, 0, 0)
                            ?: resources.obtainAttributes(attrs, VectorXmlAttrs.TARGET_ATTRS)
                        val target = try {
                            val pathName = animated.getString(0) ?: ""
                            AnimatedTarget(
                                pathName,
                                ColorResolver.resolve(animated.getResourceId(1, 0), theme, resources)
                            )
                        } finally {
                            // Each per-target TypedArray is recycled in finally, even if
                            // ColorResolver.resolve throws.
                            animated.recycle()
                        }
                        list.add(target)
                    }
                    parser.next()
                }
                animatedSlot = AnimatedVector(KeyboardMode.loadImageVector(imageResId, theme, resources), list)
            } finally {
                typedArray.recycle()
                parser.close()
            }
            impl.Y(animatedSlot)
        }
        val animatedVector = animatedSlot as AnimatedVector
        var triggerSlot = impl.E()
        // The trigger state starts as false and is created once; atEnd is re-read from it on every
        // pass, so the value given to ProgressContent follows the state.
        if (triggerSlot === empty) {
            triggerSlot = b0_2.u(false)
            impl.Y(triggerSlot)
        }
        val triggerState = triggerSlot as e1_2
        val atEnd = triggerState.value as Boolean
        ColorDefaults.Default
        val image = animatedVector.image
        val defaultWidth = image.defaultWidth
        val defaultHeight = image.defaultHeight
        val viewportWidth = image.viewportWidth
        val viewportHeight = image.viewportHeight
        val name = image.name
        val tintColor = image.tintColor
        val tintBlendMode = image.tintBlendMode
        val content = ComposableLambdas.remember(10512245, ProgressContent(atEnd, animatedVector), impl)
        val density = impl.j(DensityLocals.density) as Density
        val widthPx = density.toPx(defaultWidth)
        val heightPx = density.toPx(defaultHeight)
        // Width bits go into the high 32 bits and height bits into the low 32; for example a
        // defaultWidth of 24 at density 2 gives widthPx 48f, and shifting right by 32 recovers the
        // bits of 48f.
        val combinedViewportBits = (java.lang.Float.floatToRawIntBits(widthPx)
            .toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(heightPx)
                    .toLong() and 4294967295L)
        // A NaN viewport side falls back to the pixel size, so with viewportWidth NaN and widthPx
        // 48f the viewport width becomes 48f.
        val viewportWidth1 =
            if (java.lang.Float.isNaN(viewportWidth)) {
                java.lang.Float.intBitsToFloat(
                    (combinedViewportBits shr 32).toInt()
                )
            } else {
                viewportWidth
            }
        val viewportHeight1 =
            if (java.lang.Float.isNaN(viewportHeight)) {
                java.lang.Float.intBitsToFloat(
                    (combinedViewportBits and 4294967295L).toInt()
                )
            } else {
                viewportHeight
            }
        // This second pair packs the viewport sides in the same layout; it goes both to the
        // vector's viewportSize and to ContentWrapper.
        val combinedContentBits = (java.lang.Float.floatToRawIntBits(viewportWidth1)
            .toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(viewportHeight1)
                    .toLong() and 4294967295L)
        val lastTint = impl.w()
        // The tint counts as unchanged only when impl.w() returns a Long equal to tintColor; any
        // other value, including the first pass, stores tintColor through impl.Z.
        val tintChanged = if (lastTint is Long && tintColor == lastTint) {
            false
        } else {
            impl.Z(tintColor)
            true
        }
        val filterChanged = tintChanged or impl.e(tintBlendMode)
        var filterSlot = impl.E()
        // The filter is rebuilt when the tint or blend mode changed or on the first pass; a
        // tintColor of 16L yields no filter at all.
        if (filterChanged || filterSlot === empty) {
            filterSlot = if (tintColor != 16L) {
                TintFilter(tintColor, tintBlendMode)
            } else {
                null
            }
            impl.Y(filterSlot)
        }
        val colorFilter = filterSlot as ColorFilter?
        impl.O(-1837507429)
        // The painter is created once, but its two size fields, colour filter, viewport size and
        // name are set on every pass so they follow the current image.
        var painterSlot = impl.E()
        if (painterSlot === empty) {
            painterSlot = VectorPainter()
            impl.Y(painterSlot)
        }
        val painter = painterSlot as VectorPainter
        val vector = painter.f
        (painter.d as r2_2).setValue(SizeValue(combinedViewportBits))
        (painter.e as r2_2).setValue(true)
        (vector.colorFilter as r2_2).setValue(colorFilter)
        (vector.viewportSize as r2_2).setValue(SizeValue(combinedContentBits))
        vector.name = name
        impl.M(206, androidx.compose.runtime.v_2.e)
        if (impl.O) {
            k2.x(impl.H)
        }
        // An o_2 kept from an earlier pass is reused; otherwise a new one wrapping a p_2 built
        // from impl is created and stored through impl.Z.
        val holder = impl.w() as? o_2
            ?: o_2(
                p_2(
                    impl,
                    impl.P,
                    impl.p,
                    impl.B,
                    impl.g.G0
                )
            ).also { impl.Z(it) }
        val parentContext = holder.f
        (parentContext.f as r2_2).setValue(impl.l())
        impl.o(false)
        val viewportChanged = impl.d(viewportWidth) or impl.d(viewportHeight)
        var compositionSlot = impl.E()
        // The composition is given new content only when a viewport side changes or on the first
        // pass; a live painter.g is reused, and a new a0_2 over the vector root is made only when
        // painter.g is null or disposed.
        if (viewportChanged || compositionSlot === empty) {
            var composition = painter.g
            if (composition != null && !composition.isDisposed()) {
                compositionSlot = composition
            } else {
                composition = a0_2(parentContext, VectorNodeApplier(vector.root))
                compositionSlot = composition
            }
            // The content is wrapped together with the packed viewport pair, so it is composed
            // against the viewport size.
            composition.a(RetryPolicy(2008312779, ContentWrapper(content, combinedContentBits), true))
            impl.Y(compositionSlot)
        }
        val composition = compositionSlot as w_2
        painter.g = composition
        val compositionChanged = impl.h(composition)
        var disposerSlot = impl.E()
        // A new CompositionDisposer is made whenever the composition object differs, which keeps
        // the disposer tied to the composition stored in painter.g.
        if (compositionChanged || disposerSlot === empty) {
            disposerSlot = CompositionDisposer(composition, 17)
            impl.Y(disposerSlot)
        }
        b0_2.d(painter, disposerSlot as ParamDescriptor, impl)
        impl.o(false)
        val fit = ContentScale.Fit
        // The image is fixed at 85 by 85 before a_2.a receives a rounded shape with corner size 5;
        // the background added below wraps this result.
        val clipped = androidx.compose.ui.graphics.a_2.a(
            SizeKt.size_3ABfNKs(baseModifier, 85f),
            0.0f,
            0.0f,
            0.0f,
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(5f),
            124927
        )
        val contextLocal = AndroidCompositionLocals_androidKt.b
        val themeContext = impl.j(contextLocal) as Context
        val typedValue = TypedValue()
        // The background colour comes from the theme's colorSecondary attribute, resolved to its
        // resource id and then read with the current theme.
        themeContext.theme.resolveAttribute(R.attr.colorSecondary, typedValue, true)
        val colorResId = typedValue.resourceId
        val colorContext = impl.j(contextLocal) as Context
        impl.j(AndroidCompositionLocals_androidKt.a)
        val colorResources = (impl.j(contextLocal) as Context).resources
        val colorTheme = colorContext.theme
        CurrentThreadCache.cache
        // The background comes before the 10 padding, so the vector is inset 10 inside the
        // coloured rounded square and scaled with ContentScale.Fit; the null second argument means
        // no content description.
        ImageKt.Image(
            painter,
            null,
            PaddingKt.padding_3ABfNKs(
                BackgroundKt.`background_bw27NRU$default`(
                    clipped,
                    ColorConverter.toColor(colorResources.getColor(colorResId, colorTheme)),
                    null,
                    2,
                    null
                ),
                10f
            ),
            null,
            fit,
            0.0f,
            null,
            impl,
            24624,
            104
        )
        // AnimationTrigger is built once around triggerState and handed to b0_2.e under the fixed
        // EffectKey.INSTANCE key.
        var effectSlot = impl.E()
        if (effectSlot === empty) {
            effectSlot = AnimationTrigger(triggerState, null)
            impl.Y(effectSlot)
        }
        b0_2.e(impl, EffectKey.INSTANCE, effectSlot as SuspendPredicate)
        impl.o(true)
    } else {
        impl.K()
    }
    // The MultiLambda is attached only when impl.p() returns non-null.
    impl.p()?.d = MultiLambda(flags)
}
