@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.account

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.m0_2
import androidx.appcompat.app.t0_2
import androidx.appcompat.app.x0_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.accessibility.t_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.a1_2
import androidx.recyclerview.widget.f0_2
import app.callbacks.ActionCallback
import app.computerlist.ViewClickHandler
import app.connection.PermissionHandler
import app.connection.SessionViewModel
import app.device.DeviceHelper
import app.di.Memoizer
import app.common.TaggedDispatcher
import app.dispatch.TaggedProvider
import app.disposal.DisposalHelper
import app.fab.SizeSpec
import app.graphics.Checks
import app.indexed.Element
import app.indexed.ElementSource
import app.indexed.ElementWrapper
import app.indexed.IndexedLookup
import app.insets.InsetsListener
import app.insets.InsetsSnapshot
import app.json.JsonEncoderConfig
import app.json.JsonEventWriter
import app.keyhandler.NotificationParams
import app.menu.ActionMenu
import app.menu.MenuCallback
import app.navigation.NavigationAction
import app.reactive.Reporter
import app.rest.BodyConverter
import app.rest.DeferredCall
import app.rest.RemoteCall
import app.rest.ResponseAdapter
import app.screens.ScreenListener
import app.session.CustomerActionEvent
import app.session3.CustomerActionType
import app.session3.FinishEvent
import app.session3.RemoteAccessGranted
import app.session.SessionEvent
import app.session3.SessionType
import app.session3.StartEvent
import app.session3.StopEvent
import app.session3.TimedAccess
import app.sheet.InsetsCallback
import app.sheet.SheetDialog
import app.support.Toolkit
import app.websocket.BackendMessageListener
import app.websocket.ConnectionStateLogger
import app.websocket.WebsocketSession
import app.wrappers.TargetHolder
import com.rallaro.R
import com.rallaro.polaris.session.websocket.WebsocketConnection
import com.rallaro.utils.CommonUtils
import com.rallaro.utils.OperationListener
import com.rallaro.utils.ResultListener
import com.rallaro.views.MyComputersFragment
import com.rallaro.views.SettingsBaseAccountFragment
import com.quamevio.viewer.JediScreen
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import kotlinx.coroutines.CancellableContinuationImpl
import okhttp3.ResponseBody
import java.io.IOException
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.Optional
import java.util.concurrent.atomic.AtomicInteger

/**
 * One adapter serving many callback interfaces. `kind` picks the behaviour where a method
 * branches, and each method casts `target` to the type it needs, so calling a method on an
 * instance built with a different target throws ClassCastException.
 */
class ResultDispatcher(
    @JvmField var target: Any?,
    @JvmField val kind: Int
) : Reporter,
    androidx.appcompat.app.b_2,
    MenuCallback,
    InsetsListener,
    com.google.android.material.internal.g_2,
    com.google.android.play.core.appupdate.b_2,
    SizeSpec,
    IndexedLookup,
    ViewClickHandler,
    OperationListener,
    ResultListener,
    t_2,
    ActionCallback,
    OnCompleteListener<Any?>,
    ResponseAdapter,
    BodyConverter {

    /**
     * Each provider is built from the ones before it, so this order must stay. `target` ends up
     * holding the wrapped TargetHolder, not the DeviceHelper.
     */
    constructor(ctx: DeviceHelper) : this(null, 12) {
        val contextProvider = x0_2(ctx, 12)
        val firstProvider = Memoizer.wrap(com.google.android.play.core.appupdate.e_2(contextProvider, 1))
        val secondProvider = Memoizer.wrap(TaggedProvider(16, contextProvider, firstProvider, false))
        val thirdProvider = Memoizer.wrap(com.google.android.play.core.appupdate.e_2(contextProvider, 0))
        val fourthProvider = Memoizer.wrap(Toolkit(secondProvider, thirdProvider, contextProvider, 6))
        target = Memoizer.wrap(TargetHolder(fourthProvider, 13))
    }

    constructor(v: ViewGroup) : this(v.overlay, 11) { }
    constructor(items: HashSet<*>, permissionHandler: PermissionHandler) : this(items, 14)

    /**
     * Every element is wrapped once, up front, so get(index) is a plain array read. Valid indices
     * run from 0 to size() - 1.
     */
    constructor(dataSharingConfig: ElementSource) : this(Array(dataSharingConfig.size()) { ElementWrapper(dataSharingConfig.elementAt(it)) }, 17)
    /**
     * Kind 18 gets no counter (target is null). Every other kind starts with an AtomicInteger at
     * 0.
     */
    constructor(kind: Int) : this(if (kind == 18) null else AtomicInteger(0), kind)


    /**
     * `target` must be a JsonEncoderConfig. An IOException is swallowed and whatever text was
     * written up to that point is returned.
     */
    fun serialize(value: Any?): String {
        val stringWriter = StringWriter()
        try {
            val config = target as JsonEncoderConfig
            val jsonEventWriter = JsonEventWriter(
                stringWriter,
                config.objectEncoders,
                config.valueEncoders,
                config.defaultEncoder,
                config.skipNulls
            )
            jsonEventWriter.encodeValue(value)
            jsonEventWriter.finish()
            // Flushed before the StringWriter is read, so no output is left behind in jsonWriter.
            jsonEventWriter.jsonWriter.flush()
        } catch (ignored: IOException) {
        }
        return stringWriter.toString()
    }

    override fun convert(value: Any?): Any? {
        // A null conversion result becomes an empty Optional rather than null.
        return Optional.ofNullable((target as BodyConverter).convert(value as ResponseBody))
    }

    override fun responseType(): Type {
        return target as Type
    }

    /**
     * The call is enqueued, not executed, so this returns before any response arrives. The same
     * DeferredCall is handed to the callback to receive it.
     */
    override fun adapt(
        call: RemoteCall
    ): Any {
        val c = DeferredCall(call)
        call.enqueue(NotificationParams(c, 1))
        return c
    }

    /**
     * Only the first flag is kept, in slot 0 of the caller's array, which must have at least one
     * element. `z1` and `s` are ignored.
     */
    override fun onResult(
        z: Boolean,
        z1: Boolean,
        s: String?
    ) {
        (target as Array<Boolean>)[0] = z
    }

    override fun r(tag: Int) {
        with(target as m0_2) {
                C()
                val actionBar = D0

                actionBar?.w(0)

        }
    }

    override fun onOperationDone(
        isForceLogout: Boolean,
        success: Boolean,
        errorMessage: String?
    ) {
        // A force-logout flips the biometrics setting, and the toast names the new state. If it
        // was enabled, the message says "disabled".
        val fragment = target as SettingsBaseAccountFragment

            if (isForceLogout) {
                val isEnabled = CommonUtils.isBiometricsEnabled()
                CommonUtils.setBiometricsEnabled(!isEnabled)
                fragment.updateBiometricsRow()
                var statusMessage = "Biometric Authentication ${if (isEnabled)"disabled"else "enabled"} successfully."
                Toast.makeText(
                    fragment.activityContext.applicationContext,
                    statusMessage, Toast.LENGTH_SHORT
                ).show()
            } else if (success){
                Toast.makeText(
                    fragment.activityContext.applicationContext,
                    errorMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }
    }

    /**
     * An exception takes priority over cancellation. A cancelled task with no exception goes to
     * k(null), and only a normal completion resumes with the task result.
     */
    override fun onComplete(task: Task<Any?>) {
        with (target as CancellableContinuationImpl<Any?>) {
            val exception = task.exception

                if (exception == null) {
                    if (task.isCanceled) {
                        k(null)
                    } else {
                        resumeWith(Result.success(task.result))
                    }
                } else {
                    resumeWith(Result.failure(exception))
                }
        }
    }

    override fun onViewClick(view: View) {
        MyComputersFragment.onlineHostItemOnClick(target as MyComputersFragment, view)
    }

    /**
     * Kind 0: a refresh asked for before the manager is ready waits in `refreshPending`. It runs
     * once readiness becomes true, and the flag is cleared first so it runs only once.
     */
    override fun accept(value: Any?) {
        when (this.kind) {
            0 -> {
                val ready = value as Boolean
                with (target as AccountManager) {
                    this.ready = ready
                    if (ready && this.refreshPending) {
                        this.refreshPending = false
                        reloadComputerList()
                    }
                }

            }
            // Kind 7 opens a fresh connection. Both streams are subscribed before connect() so the
            // listeners are in place when the connection starts.
            7 -> {
               (target as WebsocketSession).apply {
                    val connection = WebsocketConnection(uri, host)
                    websocketConnection = connection
                    timeoutTask = connection.observableMessages.subscribe(BackendMessageListener(this),
                        ConnectionStateLogger.RECONNECT_ERROR_LOGGER,
                        io.reactivex.rxjava3.internal.functions.a_2.c)

                    reconnectTask = websocketConnection.observableEvents
                        .subscribe(TaggedDispatcher(this@apply, 9),
                        ConnectionStateLogger(this@apply),
                        io.reactivex.rxjava3.internal.functions.a_2.c)

                    websocketConnection.connect()
                    // Starting a new connection disposes any outstanding retry subscription.
                    // `retryCount` grows by one on each attempt.
                    retrySubscription?.let {
                        if (!it.isDisposed())
                            DisposalHelper.dispose(it)
                    }
                    retryCount++
                }
            }
            else -> {
                // All other kinds expect a SessionViewModel target and a SessionEvent value. Any
                // other value throws ClassCastException.
                val event = value as SessionEvent
                (target as SessionViewModel).let {
                    val sessionState = it.sessionState
                    val action = it.navigationSource
                    if (event is CustomerActionEvent) {
                        // Only RemoteControl customer actions navigate. Other action types are
                        // ignored.
                        when (event.action) {
                            CustomerActionType.RemoteControl ->
                                action.k(NavigationAction(R.id.action_global_rcFragment))
                            else -> {}
                        }
                    } else if (event is StartEvent) {
                        // A start event navigates only in unattended mode.
                        if (sessionState.sessionMode == SessionType.Unattended) {
                            action.k(NavigationAction(R.id.action_global_streamStartingFragment))
                        }
                    } else if (event is RemoteAccessGranted) {
                        it.onSessionConnected(event.chains)
                    } else if (event is FinishEvent) {
                        // A finish passes null where RemoteAccessGranted passes its chains.
                        it.onSessionConnected(null)
                    } else if (event !is StopEvent && event is TimedAccess) {
                        val agentMode = sessionState.sessionMode
                    }
                }
            }
        }
    }

    fun sendHint(
        percentage: Int,
        direction: Int,
        snappingOrientation: Int
    ) {
        with(target as JediScreen) {
            this.viewer.performHint(
                percentage, direction,
                snappingOrientation
            )
        }
    }


    /**
     * Listeners are grouped per screen and held weakly, so registering does not keep a listener
     * alive. WeakReference compares by identity, so registering the same listener twice adds two
     * entries.
     */
    fun registerListener(screen: Int, listener: ScreenListener?) {
        val listeners = target as HashMap<Int, HashSet<WeakReference<ScreenListener?>>>
        var hashSet = listeners.get(screen)
        if (hashSet == null) {
            hashSet = HashSet()
            listeners.put(screen, hashSet)
        }
        hashSet.add(WeakReference(listener))

    }

    override fun endPadding(): Int {
        return (target as ExtendedFloatingActionButton).P0
    }

    override fun getHeight(): Int {
        return (target as ExtendedFloatingActionButton).getMeasuredHeight()
    }

    override fun startPadding(): Int {
        return (target as ExtendedFloatingActionButton).O0
    }

    /**
     * minWidth is half of (j() - z0), truncated. Example: j()=56, z0=24 gives 16. With
     * measuredWidth=200, O0=16 and P0=20, the width is 200 - 32 + 16 + 20 = 204.
     */
    override fun getWidth(): Int {
        val extendedFloatingActionButton = (target as ExtendedFloatingActionButton)
        val minWidth =
            (extendedFloatingActionButton.j() - extendedFloatingActionButton.z0) / 2
        return extendedFloatingActionButton.measuredWidth - minWidth * 2 + extendedFloatingActionButton.O0 + extendedFloatingActionButton.P0
    }

    /**
     * Shrinks the size and moves the origin. Example: size 100x50 with left=10, top=5, right=10,
     * bottom=5 becomes 80x40, translated by (10, 5).
     */
    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val helper = target as Toolkit
        val transform = helper.transform()
        // The size is packed as two floats: width in the high 32 bits, height in the low 32 bits
        val width = Float.fromBits((helper.size() shr 32).toInt()) - (right + left)
        val height = Float.fromBits((helper.size() and 0xffffffffL).toInt()) - (bottom + top)
        // The height bits are masked after toLong() so sign extension cannot overwrite the width
        // in the high 32 bits.
        val packed = (height.toRawBits().toLong() and 0xffffffffL) or (width.toRawBits().toLong() shl 32)
        // The check reads back the packed values. A NaN also fails, because comparisons with NaN
        // are false.
        if (!(Float.fromBits((packed shr 32).toInt()) >= 0.0f && Float.fromBits((packed and 0xffffffffL).toInt()) >= 0.0f)) {
            Checks.fail("Width and height must be greater than or equal to zero")
        }
        helper.setSize(packed)
        transform.translate(left, top)
    }

    /**
     * The pivot is packed with x in the high 32 bits and y in the low 32. Translating to the
     * pivot, scaling, then translating back keeps the pivot point fixed.
     */
    fun scale(scaleX: Float, scaleY: Float, pivot: Long) {
        val transform = (target as Toolkit).transform()
        val pivotX = (pivot shr 32).toInt()
        val pivotY = (pivot and 0xffffffffL).toInt()
        transform.translate(Float.fromBits(pivotX), Float.fromBits(pivotY))
        transform.scale(scaleX, scaleY)
        transform.translate(-Float.fromBits(pivotX), -Float.fromBits(pivotY))
    }

    fun translate(tx: Float, ty: Float) = (target as Toolkit).let {
        it.transform().translate(tx, ty)
    }

    override fun layoutParams(): ViewGroup.LayoutParams {
        // -2 is WRAP_CONTENT for both width and height.
        return ViewGroup.LayoutParams(-2, -2)
    }

    /**
     * Kind 2 never handles a selection. Otherwise the toolbar's f1 gets the first chance, then the
     * i1 callback with feature id 0, and without one the result is false.
     */
    override fun onMenuItemSelected(m: ActionMenu, item: MenuItem): Boolean {
        when(kind){
            2 -> return false
            else -> {
                val listener = (target as ActionMenuView).S0
                if (listener != null) {
                    val toolbar = (listener as TargetHolder).target as Toolbar
                    if (toolbar.f1.a(item)) {
                        return true
                    }
                    val callback = toolbar.i1
                    return if (callback != null) ((callback as TaggedDispatcher).target as t0_2).b.onMenuItemSelected(0, item) else false
                }
            }
        }
        return false
    }

    override fun onMenuModeChange(m: ActionMenu) {
        when(kind){
            2 -> {
                val windowOwner = target as t0_2
                val mOriginalWindowCallback = windowOwner.b

                // If u() returns true the panel is closed. Otherwise it opens only when
                // onPreparePanel agrees.
                if (windowOwner.a.a.u()) {
                    mOriginalWindowCallback.onPanelClosed(108, m)
                } else if (mOriginalWindowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m)) {
                    mOriginalWindowCallback.onMenuOpened(108, m)
                }
            }
            else->{
                (target as ActionMenuView).N0?.onMenuModeChange(m)
            }
        }
    }

    override fun p(): Drawable? {
        val typedArrayWrapper = Toolkit.obtain((target as m0_2).z(), null, intArrayOf(R.attr.homeAsUpIndicator))
        val indexedDrawable = typedArrayWrapper.getDrawable(0)

        // The wrapper is recycled only after the drawable at index 0 has been read.
        typedArrayWrapper.recycle()
        return indexedDrawable
    }

    override fun k(drawerView: View): Boolean {

        return with (target as DrawerLayout) {
            // Returns false and leaves the drawer untouched when n() rejects the view or h()
            // returns 2.
            if ((!DrawerLayout.n(drawerView) || h(drawerView)==2)) {
                 false
            } else {
                c(drawerView, true)
                true
            }
        }
    }

    override fun onApplyInsets(view: View?, windowInsets: InsetsSnapshot): InsetsSnapshot {
        when(kind){
            6->{
                // The previous callback is removed before a new one is added, and contains()
                // guards the add. Together they keep at most one of this dialog's callbacks in u1.
                // The insets are returned unconsumed.
                with (target as SheetDialog) {
                    val previous = this.insetsCallback
                    if (previous != null) {
                        this.behavior.u1.remove(previous)
                    }
                    return windowInsets.also {
                        insetsCallback = InsetsCallback(container, windowInsets)
                        insetsCallback!!.setWindow(window)
                        val callbacks = behavior.u1
                        if (!callbacks.contains(insetsCallback)) {
                            callbacks.add(insetsCallback)
                        }
                    }
                }
            }
            else->{
                with (target as CollapsingToolbarLayout) {
                    // Insets are stored only when fitsSystemWindows. Layout is requested only when
                    // the stored value changes, and the insets are always consumed here.
                    val t: InsetsSnapshot? = if (fitsSystemWindows) windowInsets else null
                    if (!Objects.equals(S0, t)) {
                        S0 = t
                        requestLayout()
                    }
                }
                return windowInsets.impl.consumed()
            }
        }


    }

    override fun n(indicator: Drawable, contentDescRes: Int) {
        with(target as m0_2) {
            C()
            val actionBar = D0

            if (actionBar != null) {
                actionBar.y(indicator)
                actionBar.w(contentDescRes)
            }
        }
    }

    override fun l(): Boolean {
        with(target as m0_2) {
            C()
            val actionBar = D0

            return actionBar != null && (actionBar.e() and 4) != 0
        }
    }

    override fun f(): Context {
        return (target as m0_2).z()
    }

    fun animateAppearance(viewHolder: a1_2, preLayoutInfo: f0_2?, postLayoutInfo: f0_2) {
        val recyclerView = target as RecyclerView
        viewHolder.n(false)
        val animator = recyclerView.k1 as androidx.recyclerview.widget.h_2
        val z: Boolean
        // With no pre-layout info, or an unchanged position, the view starts fully transparent and
        // is queued in `i`. Otherwise g() animates from the old position to the new one.
        val b = if (preLayoutInfo == null ||
            preLayoutInfo.a == postLayoutInfo.a &&
            preLayoutInfo.b == postLayoutInfo.b
        ) 'n' else 'y'
        if (b == 'n') {
            animator.l(viewHolder)
            viewHolder.a.alpha = 0.0f
            animator.i.add(viewHolder)
            z = true
        } else {
            z = animator.g(
                viewHolder, preLayoutInfo!!.a, preLayoutInfo.b,
                postLayoutInfo.a, postLayoutInfo.b
            )
        }
        // S() runs only when an animation was actually scheduled.
        if (z) {
            recyclerView.S()
        }
    }

    fun animatePersistence(
        viewHolder: a1_2,
        preLayoutInfo: f0_2,
        postLayoutInfo: f0_2?
    ) {
        val recyclerView = target as RecyclerView
        recyclerView.s.j(viewHolder)
        recyclerView.f(viewHolder)
        viewHolder.n(false)
        val animator = recyclerView.k1 as androidx.recyclerview.widget.h_2

        val preX = preLayoutInfo.a
        val preY = preLayoutInfo.b
        val itemView = viewHolder.a
        // Missing post-layout info falls back to the view's current left/top.
        val postX = postLayoutInfo?.a ?: itemView.left
        val postY = postLayoutInfo?.b ?: itemView.top

        // A view that moved and for which h() is false is laid out at its new position before g()
        // animates it. Otherwise it is queued in `h`, and S() always follows.
        val animatingInput:Boolean = if (!viewHolder.h() && (preX != postX || preY != postY)) {
            itemView.layout(postX, postY, itemView.width + postX, itemView.height + postY)
            animator.g(viewHolder, preX, preY, postX, postY)
        } else {
            animator.l(viewHolder)
            animator.h.add(viewHolder)
            true
        }
        if (animatingInput) {
            recyclerView.S()
        }
    }

    override fun get(index: Int): Element {
        return (target as Array<ElementWrapper>)[index]
    }

}
