/*
 * Shows the remote machine's screen and turns this fragment's toolbar, key panel and mouse
 * controls into input for the remote side. onCreateView builds the view binding; onViewCreated
 * attaches the fragment to the input controller, sets up the EGL-backed renderer, wires click and
 * checked listeners, and subscribes to two session streams on the main thread. Incoming video
 * reaches the renderer through onFrame, and onDestroyView undoes that setup in reverse. The
 * handlers share several pieces of state: the binding, the monitor list with the selected monitor
 * id, the soft keyboard helper, and the renderer's vertical translation. showSpecKeyPanel and
 * resetToolbarLayout move the renderer in opposite directions by the same amount.
 */
package com.rallaro.polaris.remotecontrol.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings

import com.rallaro.R
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment
import com.rallaro.polaris.session.protocol.AppletType

import dagger.hilt.android.AndroidEntryPoint

import device.DeviceUtils

import app.remotecontrol.Dispatcher

import java.nio.IntBuffer

import javax.inject.Inject

import app.keyboard.DirectMouseButtonListener
import app.keyboard.FragmentEventConsumer
import app.keyboard.RemoteControlInputController
import app.keyboard.SoftKeyboardHelper

import protocol.Monitor

import org.webrtc_lmi.EglBase
import org.webrtc_lmi.RendererCommon
import org.webrtc_lmi.VideoFrame
import org.webrtc_lmi.VideoSink

import app.pendo.PendoHelper

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

import remotecontrol.RemoteControlViewBinding

import remotesession.CursorImage
import remotesession.InputMode
import remotesession.RemoteViewEvents


import app.session3.BaseSessionEvent
import app.session3.SessionManager
import app.session3.SpeakerOnState
import app.session3.SessionType

import app.settings.SettingsDataStore

import app.ui2.BiometricCompatUtils

import ui.HotSpotTexture

/**
 * The class is a VideoSink, so decoded frames are pushed straight into onFrame. It is also the one
 * click and checked-change listener for every toolbar, key and toggle button registered in
 * onViewCreated. Hilt injects the annotated fields before any view callback runs.
 */
@AndroidEntryPoint
class RemoteControlFragment : Hilt_RemoteControlFragment(),
    VideoSink,
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onCreateView and set back to null as the last step of onDestroyView.
     */
    private var _binding: RemoteControlViewBinding? = null

    // View binding — non-null property, throws if accessed while view is destroyed
    val binding get() = _binding!!

    // Controllers & data stores
    @Inject
    lateinit var settingsDataStore: SettingsDataStore

    /**
     * Gives access to the session keeper, the applet type and the session mode, which decide what
     * the toolbar offers and how some keys behave.
     */
    @Inject
    lateinit var session: SessionManager

    /**
     * Receives every key, monitor and cursor offset change from this fragment. This fragment
     * attaches itself in onViewCreated and detaches in onDestroyView.
     */
    @Inject
    lateinit var remoteKeyAndMotionEventHandler: RemoteControlInputController

    /**
     * Created in onViewCreated before updateCursorBitmap runs and before any click listener is
     * set. Touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var swMouseTouchListener: DirectMouseButtonListener

    // Disposables
    private val disposables = CompositeDisposable()

    // EGL context used by the renderer, released in onDestroyView
    private var eglBase: EglBase? = null

    // Toolbar & UI state
    private val floatingToolbarHelper = SoftKeyboardHelper()
    /**
     * Starts false and flips on each mouse-button tap. It decides which icon is shown and the
     * modeToggled value pushed to both touch listeners.
     */
    private var mouseTouchEnabled = false
    /**
     * The starting value 0 makes the first spec-keys toggle always count, because the elapsed time
     * is then the whole epoch time.
     */
    private var lastSpecKeysToggleTime = 0L

    // Monitors
    val monitors = ArrayList<Monitor>()
    /**
     * Despite the name, this holds a monitor id, matched against Monitor.id(). The starting value
     * -1 matches no monitor unless a monitor really has that id. Nothing in this class adds to
     * monitors; the list is only read here.
     */
    var selectedMonitorIndex = -1

    /**
     * Refreshes the visibility of the mouse button view and the translation of the
     * virtual cursor based on the current input mode. In direct mode, the mouse view is
     * only shown on non-tablets. In screen-moves mode, the virtual cursor is reset to the origin.
     */
    fun refreshMouseModeViews() {
        // Reads the setting once, so both checks below use the same value even if the preference
        // changes.
        val mode = mouseMode

        // A phone in DIRECT mode shows the mouse button. A tablet, or any other mode, gets GONE,
        // which also removes the button from layout.
        val mouseVisibility: Int = if (mode == InputMode.DIRECT && !DeviceUtils.isTablet(requireContext())) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.mouse.visibility = mouseVisibility

        // In SCREEN_MOVES mode the cursor container goes back to zero translation, dropping any
        // offset left by the previous mode. Other modes keep their translation.
        if (mode == InputMode.SCREEN_MOVES) {
            binding.virtualCursorAndMouse.translationX = 0f
            binding.virtualCursorAndMouse.translationY = 0f
        }
    }

    fun syncMonitorsToSettings() {
        // Does nothing unless a settings fragment with this tag is attached, which is the case
        // only while the settings panel is open.
        val settingsFragment = parentFragmentManager.findFragmentByTag("RCSettingsFragment") as RCSettingsFragment? ?: return
        settingsFragment.updateMonitors(monitors, selectedMonitorIndex)
    }

    /**
     * Handles the checked state changes of multiple toggle buttons in the UI.
     *
     * @param buttonView The button view whose state has changed.
     * @param isChecked  The new checked state of the button.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Modifier toggles send a key down when checked and a key up when unchecked, so the remote
        // key stays held while the toggle is on. Cmd and Win share one code; only one of them is
        // visible, as set in onViewCreated.
        when (buttonView.id) {
            R.id.tbtnKeyAlt -> remoteKeyAndMotionEventHandler.sendKey(18, isChecked)
            R.id.tbtnKeyCmd,
            R.id.tbtnKeyWin -> remoteKeyAndMotionEventHandler.sendKey(91, isChecked)
            R.id.tbtnKeyCtrl -> remoteKeyAndMotionEventHandler.sendKey(17, isChecked)
            R.id.tbtnKeyShift -> remoteKeyAndMotionEventHandler.sendKey(16, isChecked)
            // Programmatic unchecks also arrive here, for example from resetToolbarLayout and
            // showSpecKeyPanel, and they count toward the 250 ms window.
            R.id.tbtnSpecKeys -> {
                val timestamp = System.currentTimeMillis()
                val timeSinceLastToggle = timestamp - lastSpecKeysToggleTime

                // A toggle within 250 ms of the previous one is undone, and the time is still
                // refreshed so a burst of taps keeps being rejected. For example, a toggle is
                // accepted at 1000 ms; a tap at 1200 gives 200 < 250 and is reverted; a tap at
                // 1400 again gives 200 and is reverted.
                if (timeSinceLastToggle < 250) {
                    lastSpecKeysToggleTime = timestamp
                    // Flipping the button back happens while the button is already notifying this
                    // listener. CompoundButton does not call the listener again for a nested
                    // change, so this does not loop.
                    buttonView.isChecked = !isChecked
                } else {
                    lastSpecKeysToggleTime = timestamp

                    val helper = floatingToolbarHelper
                    if (isChecked) {
                        binding.specKeyPanelContainerLinearLayout.visibility = View.VISIBLE

                        // Records whether the soft keyboard was open, so closing the panel can
                        // bring it back.
                        helper.pendingFocus = helper.keyboardVisible
                        helper.hideKeyboard(binding.inputConnectionRelayer)
                        SoftKeyboardHelper.setToolbarChecked(this, true)
                    } else {
                        // Read before setToolbarChecked(false), so it reflects the top toolbar
                        // state from before that call.
                        val wasSpecKeysVisible = binding.topToolBar
                            .visibility == View.VISIBLE
                        SoftKeyboardHelper.setToolbarChecked(this, false)
                        // The keyboard reopens only if it was open when the panel opened and the
                        // top toolbar was visible.
                        if (helper.pendingFocus && wasSpecKeysVisible) {
                            helper.showKeyboard(binding.inputConnectionRelayer)
                        }

                        DeviceUtils.isTablet(requireContext())
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Handles all click events in the fragment, including toolbar buttons and special keys.
     */
    override fun onClick(v: View?) {
        // Dispatch compares against binding ids, so this handler must only run while the view
        // exists. A null view or an unknown id falls into the empty else branch.
        when (v?.id) {
            // ── Settings Panel Navigation ──
            binding.rcSettingsBackBtn.id -> toggleSettingsPanel()

            // ── Toolbar Visibility Toggles ──
            binding.imgBtnCloseToolbar.id -> animateToolbarVisibility(false)
            binding.imgBtnShowToolbar.id -> animateToolbarVisibility(true)

            // ── Session Control ──
            binding.imgBtnLeaveSession.id -> requireActivity().onBackPressedDispatcher.onBackPressed()
            // Speaker taps only act while the current permission state is a BaseSessionEvent.
            binding.imgBtnSpeaker.id -> {
                val sessionKeeper = session.sessionKeeper
                val permissionStates = sessionKeeper.permissionStates
                val sessionStates = sessionKeeper.sessionStatesCopy

                if (permissionStates.getValue() is BaseSessionEvent) {
                    // If the speaker is on, playout stops. Otherwise playout is started, and only
                    // after startPlayout succeeds is SpeakerOnState pushed and the audio state
                    // sent. A null media session or a failed start leaves the state unchanged.
                    if (sessionStates.getValue() is SpeakerOnState) {
                        sessionKeeper.stopPlayout(true)
                    } else {
                        val mediaSession = sessionKeeper.mediaSession
                        if (mediaSession != null && mediaSession.startPlayout()) {
                            sessionStates.onNext(SpeakerOnState)
                            sessionKeeper.sendAudioState(true)
                        }
                    }
                }
            }

            // ── Keyboard & Mouse Toggles ──
            binding.imgBtnKeyboard.id -> {
                // The keyboard button switches between the two toolbars: from the top toolbar back
                // to the bottom one, otherwise to the top toolbar with the key panel.
                if (isSpecKeyPanelVisible) {
                    showToolbar()
                } else {
                    showSpecKeyPanel()
                }
            }
            binding.btnHide.id -> showToolbar()
            binding.imgBtnMouse.id -> {
                mouseTouchEnabled = !mouseTouchEnabled
                if (mouseTouchEnabled) {
                    // The renderer's touch listener and the mouse-button listener receive the same
                    // flag, so both handle touches in the same mode. The icon shows which button
                    // is active.
                    binding.remoteViewRenderer.touchListener.modeToggled = true
                    swMouseTouchListener.modeToggled = true
                    binding.imgBtnMouse.setImageResource(R.drawable.toolbar_rightbutton)
                } else {
                    binding.remoteViewRenderer.touchListener.modeToggled = false
                    swMouseTouchListener.modeToggled = false
                    binding.imgBtnMouse.setImageResource(R.drawable.toolbar_leftbutton)
                }
            }

            // ── Combo Keys Dialog ──
            binding.imgBtnComboKeys.id -> {
                // An existing dialog with this tag is reused. Only a newly created one gets
                // arguments: the applet type, and whether the session mode is Attended.
                var dialog = parentFragmentManager.findFragmentByTag("ComboKeysDialogFragment")
                    as DialogFragment?

                if (dialog == null) {
                    dialog = ComboKeysDialogFragment()
                    val args = Bundle().apply {
                        putSerializable("_to", session.appletType)
                        putBoolean("_attended", session.sessionMode == SessionType.Attended)
                    }
                    dialog.arguments = args
                }
                dialog.show(parentFragmentManager, "ComboKeysDialogFragment")
            }

            // ── Monitor Switching ──
            binding.imgBtnSwitchMonitor.id -> {
                // With zero or one monitor there is nothing to cycle to.
                val size: Int = monitors.size
                if (size > 1) {
                    var currentIndex = -1

                    // A linear search finds the list position that holds the selected id.
                    for (i in 0 until size) {
                        // selectedMonitorIndex holds a monitor id, compared against id(),
                        // not a position in the list.
                        if (monitors.get(i).id() == selectedMonitorIndex) {
                            currentIndex = i
                            break
                        }
                    }

                    // Cycling wraps around. With monitor ids [3, 5, 8] and selected id 8, the
                    // position is 2, (2+1) % 3 = 0, and id 3 is requested. If the selected id is
                    // not in the list, nothing is sent. selectedMonitorIndex itself is not changed
                    // here.
                    if (currentIndex != -1) {
                        val nextIndex = (currentIndex + 1) % size
                        val nextMonitor = monitors.get(nextIndex)
                        val nextMonitorId = nextMonitor.id()
                        remoteKeyAndMotionEventHandler.selectMonitor(nextMonitorId)
                        // Pushes the current list and selection to the settings panel, if it is
                        // open.
                        syncMonitorsToSettings()
                    }
                }
            }

            // ── Settings Panel Toggle ──
            binding.imgBtnSettings.id -> toggleSettingsPanel()

            // ── Special Function Keys ──
            binding.btnESC.id -> remoteKeyAndMotionEventHandler.sendKeyPress(27)
            binding.btnPAUSE.id -> remoteKeyAndMotionEventHandler.sendKeyPress(19)
            binding.btnF01.id -> remoteKeyAndMotionEventHandler.sendKeyPress(112)
            binding.btnF02.id -> remoteKeyAndMotionEventHandler.sendKeyPress(113)
            binding.btnF03.id -> remoteKeyAndMotionEventHandler.sendKeyPress(114)
            binding.btnF04.id -> remoteKeyAndMotionEventHandler.sendKeyPress(115)
            binding.btnF05.id -> remoteKeyAndMotionEventHandler.sendKeyPress(116)
            binding.btnF06.id -> remoteKeyAndMotionEventHandler.sendKeyPress(117)
            binding.btnF07.id -> remoteKeyAndMotionEventHandler.sendKeyPress(118)
            binding.btnF08.id -> remoteKeyAndMotionEventHandler.sendKeyPress(119)
            binding.btnF09.id -> remoteKeyAndMotionEventHandler.sendKeyPress(120)
            binding.btnF10.id -> remoteKeyAndMotionEventHandler.sendKeyPress(121)
            binding.btnF11.id -> remoteKeyAndMotionEventHandler.sendKeyPress(122)
            binding.btnF12.id -> remoteKeyAndMotionEventHandler.sendKeyPress(123)

            // ── Navigation Keys ──
            binding.btnINS.id -> remoteKeyAndMotionEventHandler.sendKeyPress(45)
            binding.btnHOME.id -> remoteKeyAndMotionEventHandler.sendKeyPress(36)
            binding.btnUP.id -> remoteKeyAndMotionEventHandler.sendKeyPress(38)
            // DEL behaves differently depending on whether the Alt and Ctrl toggles are both held.
            binding.btnDEL.id -> {
                val canSendFullRefresh = binding.tbtnKeyAlt.isChecked() &&
                    binding.tbtnKeyCtrl.isChecked()

                if (canSendFullRefresh) {
                    val isMac = session.appletType == AppletType.Mac
                    // On a Mac target, three keys are pressed in order and released in reverse
                    // order, so the presses are nested.
                    if (isMac) {
                        val metaKey = 91

                        remoteKeyAndMotionEventHandler.sendKey(metaKey, true)
                        remoteKeyAndMotionEventHandler.sendKey(18, true)
                        remoteKeyAndMotionEventHandler.sendKey(27, true)
                        remoteKeyAndMotionEventHandler.sendKey(27, false)
                        remoteKeyAndMotionEventHandler.sendKey(18, false)
                        remoteKeyAndMotionEventHandler.sendKey(metaKey, false)
                    } else {
                        // Other targets get the controller's dedicated full-refresh request
                        // instead of a key sequence.
                        remoteKeyAndMotionEventHandler.sendFullRefresh()
                    }
                } else {
                    // Without both modifiers, DEL is a plain single key press.
                    remoteKeyAndMotionEventHandler.sendKeyPress(46)
                }
            }
            binding.btnEND.id -> remoteKeyAndMotionEventHandler.sendKeyPress(35)
            binding.btnPGDOWN.id -> remoteKeyAndMotionEventHandler.sendKeyPress(34)
            binding.btnPGUP.id -> remoteKeyAndMotionEventHandler.sendKeyPress(33)

            // ── Arrow & Other Keys ──
            binding.btnTAB.id -> remoteKeyAndMotionEventHandler.sendKeyPress(9)
            binding.btnLEFT.id -> remoteKeyAndMotionEventHandler.sendKeyPress(37)
            binding.btnDOWN.id -> remoteKeyAndMotionEventHandler.sendKeyPress(40)
            binding.btnRIGHT.id -> remoteKeyAndMotionEventHandler.sendKeyPress(39)
            binding.btnSCROLL.id -> remoteKeyAndMotionEventHandler.sendKeyPress(145)
            binding.btnPRINT.id -> remoteKeyAndMotionEventHandler.sendKeyPress(42)
            binding.btnCAPS.id -> remoteKeyAndMotionEventHandler.sendKeyPress(20)
            binding.btnEnter.id -> remoteKeyAndMotionEventHandler.sendKeyPress(13)

            else -> {}
        }
    }

    /**
     * Called when device configuration changes (e.g., orientation, screen size).
     * Adjusts the keyboard and panels, then refreshes the mouse mode views.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val helper = floatingToolbarHelper
        val isTablet = DeviceUtils.isTabletConfiguration(requireContext(), newConfig)

        // The keyboard and panel adjustments run only when one of the two flags is set. The mouse
        // views are refreshed in every case.
        if (BiometricCompatUtils.flagF || BiometricCompatUtils.flagE) {
            // Phone with the keyboard open: the keyboard is shown again for the new configuration.
            // Tablet: the keyboard is marked closed and the top toolbar panel is shown. Phone with
            // the keyboard closed: the toolbars are reset and the keyboard hidden, but only under
            // flagE.
            if (!isTablet && helper.keyboardVisible) {
                helper.showKeyboard(binding.inputConnectionRelayer)
            } else if (isTablet) {
                helper.keyboardVisible = false
                showSpecKeyPanel()
            } else if (BiometricCompatUtils.flagE) {
                resetToolbarLayout()
                helper.hideKeyboard(binding.inputConnectionRelayer)
            }
        }

        refreshMouseModeViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater and no parent, so the root's layout
        // params come from the container that attaches it later. The method's inflater and
        // container arguments are not used.
        val rootView = layoutInflater.inflate(R.layout.fragment_remotecontrol, null as ViewGroup?, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun requireChild(id: Int): View =
            ViewBindings.findChildViewById<View>(rootView, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + rootView.resources.getResourceName(id)
                )

        // Only checked for presence
        requireChild(R.id.SpecKeyPanel) as LinearLayout
        // Each lookup goes through requireChild, so a missing id fails here, naming the resource,
        // instead of failing later in a handler.
        val bottomToolBar = requireChild(R.id.bottomToolBar) as ConstraintLayout
        val bottomToolBarAndSpecKeyPanel = requireChild(R.id.bottomToolBarAndSpecKeyPanel) as LinearLayout
        val bottomToolBarAndSpecKeyPanelRelativeLayoutContainer = requireChild(R.id.bottomToolBarAndSpecKeyPanelRelativeLayoutContainer) as RelativeLayout
        val btnCapsLock = requireChild(R.id.btnCAPS) as Button
        val btnDel = requireChild(R.id.btnDEL) as Button
        val btnDown = requireChild(R.id.btnDOWN) as Button
        val btnEnd = requireChild(R.id.btnEND) as Button
        val btnEsc = requireChild(R.id.btnESC) as Button
        val btnEnter = requireChild(R.id.btnEnter) as Button
        val btnF1 = requireChild(R.id.btnF01) as Button
        val btnF2 = requireChild(R.id.btnF02) as Button
        val btnF3 = requireChild(R.id.btnF03) as Button
        val btnF4 = requireChild(R.id.btnF04) as Button
        val btnF5 = requireChild(R.id.btnF05) as Button
        val btnF6 = requireChild(R.id.btnF06) as Button
        val btnF7 = requireChild(R.id.btnF07) as Button
        val btnF8 = requireChild(R.id.btnF08) as Button
        val btnF9 = requireChild(R.id.btnF09) as Button
        val btnF10 = requireChild(R.id.btnF10) as Button
        val btnF11 = requireChild(R.id.btnF11) as Button
        val btnF12 = requireChild(R.id.btnF12) as Button
        val btnHome = requireChild(R.id.btnHOME) as Button
        val btnHide = requireChild(R.id.btnHide) as ImageButton
        val btnIns = requireChild(R.id.btnINS) as Button
        val btnLeft = requireChild(R.id.btnLEFT) as Button
        val btnPause = requireChild(R.id.btnPAUSE) as Button
        val btnPgDown = requireChild(R.id.btnPGDOWN) as Button
        val btnPgUp = requireChild(R.id.btnPGUP) as Button
        val btnPrint = requireChild(R.id.btnPRINT) as Button
        val btnRight = requireChild(R.id.btnRIGHT) as Button
        val btnScroll = requireChild(R.id.btnSCROLL) as Button
        val btnTab = requireChild(R.id.btnTAB) as Button
        val btnUp = requireChild(R.id.btnUP) as Button
        val cursorImageView = requireChild(R.id.cursor) as ImageView
        // Only checked for presence
        requireChild(R.id.dummy001) as Button
        requireChild(R.id.dummy003) as Button
        requireChild(R.id.dummy04) as Button
        requireChild(R.id.imgBtnBGA) as ImageButton
        val imgBtnCloseToolbar = requireChild(R.id.imgBtnCloseToolbar) as ImageButton
        val imgBtnComboKeys = requireChild(R.id.imgBtnComboKeys) as ImageButton
        val imgBtnKeyboard = requireChild(R.id.imgBtnKeyboard) as ImageButton
        val imgBtnLeaveSession = requireChild(R.id.imgBtnLeaveSession) as ImageButton
        val imgBtnMouse = requireChild(R.id.imgBtnMouse) as ImageButton
        val imgBtnSettings = requireChild(R.id.imgBtnSettings) as ImageButton
        val imgBtnShowToolbar = requireChild(R.id.imgBtnShowToolbar) as ImageButton
        val imgBtnSpeaker = requireChild(R.id.imgBtnSpeaker) as ImageButton
        val imgBtnSwitchMonitor = requireChild(R.id.imgBtnSwitchMonitor) as ImageButton
        // InputConnectionRelayer is the target the soft keyboard helper shows and hides the
        // keyboard against.
        val inputConnectionRelayer = requireChild(R.id.inputConnectionRelayer) as InputConnectionRelayer
        val inputConnectionRelayerCover = requireChild(R.id.inputConnectionRelayerCover)
        val mouseCursor = requireChild(R.id.mouse) as ImageButton
        val progressOverlay = requireChild(R.id.progress) as ComposeView
        val rcSettingsBackButton = requireChild(R.id.rcSettingsBackBtn) as ImageButton
        // Only checked for presence
        requireChild(R.id.rcSettingsFrameLayout) as FrameLayout
        val rcSettingsHeaderAndContentLinearLayoutContainer = requireChild(R.id.rcSettingsHeaderAndContentLinearLayoutContainer) as LinearLayout
        val rcSettingsRelativeLayoutContainer = requireChild(R.id.rcSettingsRelativeLayoutContainer) as RelativeLayout
        // The root must be a ConstraintLayout; a different root type fails this cast.
        val rootContainer = rootView as ConstraintLayout
        val remoteViewRenderer = requireChild(R.id.remoteViewRenderer) as RemoteViewRenderer
        val specKeyPanelContainerLinearLayout = requireChild(R.id.specKeyPanelContainerLinearLayout) as LinearLayout
        val tbtnKeyAlt = requireChild(R.id.tbtnKeyAlt) as ToggleButton
        val tbtnKeyCmd = requireChild(R.id.tbtnKeyCmd) as ToggleButton
        val tbtnKeyCtrl = requireChild(R.id.tbtnKeyCtrl) as ToggleButton
        val tbtnKeyShift = requireChild(R.id.tbtnKeyShift) as ToggleButton
        val tbtnKeyWin = requireChild(R.id.tbtnKeyWin) as ToggleButton
        val tbtnSpecKeys = requireChild(R.id.tbtnSpecKeys) as ToggleButton
        val topToolBar = requireChild(R.id.topToolBar) as ConstraintLayout
        val virtualCursorAndMouse = requireChild(R.id.virtualCursorAndMouse) as LinearLayout

        // The constructor arguments are positional and must match the binding's field order
        // exactly. Views checked only for presence are not passed.
        _binding = RemoteControlViewBinding(
            rootContainer, bottomToolBar, bottomToolBarAndSpecKeyPanel,
            bottomToolBarAndSpecKeyPanelRelativeLayoutContainer, btnCapsLock,
            btnDel, btnDown, btnEnd, btnEsc, btnEnter, btnF1, btnF2, btnF3,
            btnF4, btnF5, btnF6, btnF7, btnF8, btnF9, btnF10, btnF11, btnF12,
            btnHome, btnHide, btnIns, btnLeft, btnPause, btnPgDown, btnPgUp,
            btnPrint, btnRight, btnScroll, btnTab, btnUp, cursorImageView,
            imgBtnCloseToolbar, imgBtnComboKeys, imgBtnKeyboard,
            imgBtnLeaveSession, imgBtnMouse, imgBtnSettings, imgBtnShowToolbar,
            imgBtnSpeaker, imgBtnSwitchMonitor,
            inputConnectionRelayer, inputConnectionRelayerCover, mouseCursor,
            progressOverlay, rcSettingsBackButton,
            rcSettingsHeaderAndContentLinearLayoutContainer,
            rcSettingsRelativeLayoutContainer, remoteViewRenderer,
            specKeyPanelContainerLinearLayout, tbtnKeyAlt, tbtnKeyCmd,
            tbtnKeyCtrl, tbtnKeyShift, tbtnKeyWin, tbtnSpecKeys,
            topToolBar, virtualCursorAndMouse
        )

        // The progress overlay stays visible from onViewCreated until the first video frame hides
        // it.
        progressOverlay.setContent(HotSpotTexture.content)

        // The resource boolean picks a close icon on tablets and a back icon elsewhere.
        if (requireContext().resources.getBoolean(R.bool.isTablet)) {
            binding.rcSettingsBackBtn.setImageResource(R.drawable.rc_settings_close_btn)
        } else {
            binding.rcSettingsBackBtn.setImageResource(R.drawable.rc_settings_back_btn)
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Restores the action bar that onViewCreated hid. The activity must be an
        // AppCompatActivity, otherwise the cast throws.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.show()
        }

        // Detaching first stops the controller from calling back into a fragment whose views are
        // being torn down.
        remoteKeyAndMotionEventHandler.attachFragment(null as RemoteControlFragment?)

        // The renderer is released before the EGL base that was created for it in onViewCreated.
        // Setting the field to null lets the next view creation start over.
        binding.remoteViewRenderer.release()
        eglBase?.release()
        eglBase = null

        // Removes the settings fragment hosted inside this view. State loss is allowed because
        // this can run after state has been saved.
        val monitorsFragment =
            parentFragmentManager.findFragmentByTag("RCSettingsFragment")

        if (monitorsFragment != null) {
            parentFragmentManager
                .beginTransaction()
                .remove(monitorsFragment)
                .commitAllowingStateLoss()
        }
        super.onDestroyView()

        // clear() disposes the subscriptions but keeps the container usable, so a later
        // onViewCreated on the same instance can add new ones.
        disposables.clear()

        // From here on, binding throws until onCreateView runs again.
        _binding = null
    }

    override fun onFrame(videoFrame: VideoFrame) {
        // Hides the progress overlay when the first frame arrives. Later frames skip the setter
        // because the overlay is no longer VISIBLE.
        if (binding.progress.getVisibility() == View.VISIBLE) {
            binding.progress.setVisibility(View.INVISIBLE)
        }
        binding.remoteViewRenderer.onFrame(videoFrame)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marks the bottom toolbar container as not important for accessibility.
        BiometricCompatUtils.setImportantForAccessibility(
            binding.bottomToolBarAndSpecKeyPanelRelativeLayoutContainer,
            false
        )
        binding.progress.setVisibility(View.VISIBLE)
        // The controller gets this fragment before any listener can send input through it.
        remoteKeyAndMotionEventHandler.attachFragment(this)

        // Must come before updateCursorBitmap and before the mouse button's click listener is set,
        // because both use this field.
        swMouseTouchListener = DirectMouseButtonListener(remoteKeyAndMotionEventHandler)

        with(binding.remoteViewRenderer) {
            // The rendering flag keeps a renderer that is already running from being set up again
            // with a second EGL context.
            if (!rendering) {
                val egl = EglBase.create()
                this@RemoteControlFragment.eglBase = egl
                init(egl.eglBaseContext, RemoteViewEvents(this))
                setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                setEnableHardwareScaler(true)
                // The renderer fills its area while keeping aspect ratio, and is given an FPS
                // reduction value of 30.
                setFpsReduction(30f)
                rendering = true
            }
        }

        // Points the data store's secondary preferences at the private "attendedDevices" file.
        // With readAgain false, the XML defaults are written only if they have not been applied to
        // that file before.
        val context = settingsDataStore.context

        settingsDataStore.secondaryPreferences = context.getSharedPreferences(
                "attendedDevices",
                Context.MODE_PRIVATE)
        PreferenceManager.setDefaultValues(context.applicationContext, "attendedDevices", Context.MODE_PRIVATE,
            R.xml.default_account_device_settings, false)

        // Ids that are not found are skipped, so a layout without some button still works. A
        // button whose id has no branch in onClick gets a listener that does nothing.
        val toolbarButtons = mutableListOf<View>()
        for (id in toolbarButtonIds) {
            binding.root.findViewById<View>(id)?.let {
                toolbarButtons.add(it)
            }
        }

        toolbarButtons.forEach { it.setOnClickListener(this@RemoteControlFragment) }

        val specKeys = mutableListOf<View>()

        for (id in specKeyButtonIds) {
            binding.root.findViewById<View>(id)?.let {
                specKeys.add(it)
            }
        }

        specKeys.forEach { it.setOnClickListener(this@RemoteControlFragment) }

        // A missing id yields null, which fails the ToggleButton check and is skipped. Toggles get
        // both listeners, but only the checked-change path acts on them; their clicks reach
        // onClick's empty else branch.
        val allKeyToggleButtons = mutableListOf<ToggleButton>()
        for (id in specKeyToggleIds) {
            binding.root
                .findViewById<View>(id)
                .let { button ->
                    if (button is ToggleButton)
                        allKeyToggleButtons.add(button)
                }
        }

        allKeyToggleButtons.forEach {
            it.setOnClickListener(this)
            it.setOnCheckedChangeListener(this)
        }

        val backButton = binding.rcSettingsBackBtn

        backButton.setOnClickListener(this@RemoteControlFragment)

        // Windows, Mac and WebApp keep both buttons. Android hides only the mouse button. Every
        // other applet type hides both combo keys and the mouse button.
        when (session.appletType) {
            AppletType.Windows,
            AppletType.Mac,
            AppletType.WebApp -> {
            }
            AppletType.Android -> {
                binding.imgBtnMouse.visibility = View.GONE
            }
            else -> {
                binding.imgBtnComboKeys.visibility = View.GONE
                binding.imgBtnMouse.visibility = View.GONE
            }
        }

        // A Mac target shows only Cmd, a Windows target shows only Win, and every other type shows
        // neither. Both send the same key code.
        val isMacOrWindows = listOf(
            AppletType.Mac,
            AppletType.Windows)
            .contains(session.appletType)
        val useMacMode =
            isMacOrWindows && session.appletType == AppletType.Mac

        when {
            useMacMode -> {
                // Use macOS mode
                binding.tbtnKeyWin.visibility = View.GONE
                binding.tbtnKeyCmd.visibility = View.VISIBLE
            }

            isMacOrWindows -> {
                // Use Windows mode
                binding.tbtnKeyWin.visibility = View.VISIBLE
                binding.tbtnKeyCmd.visibility = View.GONE
            }

            else -> {
                // Hide all
                binding.tbtnKeyWin.visibility = View.GONE
                binding.tbtnKeyCmd.visibility = View.GONE
            }
        }

        // Runs after swMouseTouchListener is set, because it attaches that listener to the mouse
        // button.
        updateCursorBitmap()

        // Slides the bottom toolbar into view when the screen opens.
        requireActivity().runOnUiThread { animateToolbarVisibility(true) }

        // The cover keeps touches from reaching the relayer beneath it.
        binding.inputConnectionRelayerCover.setOnTouchListener { _, _ -> true }

        // Both streams are observed on the main thread, so their handlers can touch views.
        // onDestroyView clears them.
        with(disposables) {
            addAll(
                session.sessionKeeper.remoteControlStates.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(FragmentEventConsumer(this@RemoteControlFragment, 1)),
                session.sessionKeeper.sessionStatesCopy
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Dispatcher(this@RemoteControlFragment, 9)))
        }

        // The action bar is hidden while this screen is shown and restored in onDestroyView.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.hide()
        }

        // Fails fast if the page-tracking helper has no context, before any page is recorded.
        if (PendoHelper.context == null) {
            throw IllegalStateException("PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()")
        }
        PendoHelper.trackPage("polaris_rc_screen")
    }

    // =========================================================================================
    // Properties
    // =========================================================================================

    /**
     * Reads the mouse mode from settings, returning [InputMode.DIRECT] as default.
     */
    val mouseMode: InputMode
        get() {
            // The preference is stored as a string holding the enum's numeric value, with DIRECT's
            // value as the default. A null result also maps to DIRECT.
            val value = settingsDataStore.getString(
                getString(R.string.KEY_PREF_MOUSE_MODE),
                InputMode.DIRECT.value.toString()
            ) ?: return InputMode.DIRECT
            // Throws NumberFormatException for a non-numeric value, and NoSuchElementException if
            // no InputMode has the parsed value.
            val mouseValue = Integer.parseInt(value)
            return InputMode.values()
                .first { it.value == mouseValue }
        }

    // =========================================================================================
    // Toolbar & Panel Management
    // =========================================================================================

    /**
     * Hides the top toolbar and the special keys panel, unchecks the special keys toggle
     * and, unless on a tablet, moves the remote view back down.
     */
    fun resetToolbarLayout() {
        // Unchecking tbtnSpecKeys also fires onCheckedChanged, which runs its panel-closing branch
        // unless it falls inside the 250 ms window.
        with(binding) {
            topToolBar.visibility = View.GONE
            specKeyPanelContainerLinearLayout.visibility = View.GONE
            tbtnSpecKeys.isChecked = false
        }

        // The counterpart of the subtraction in showSpecKeyPanel. With a root 2000 px tall, each
        // of the two moves shifts the renderer by 400 px.
        if (!DeviceUtils.isTablet(requireContext())) {
            binding.remoteViewRenderer.translationY +=
                binding.root.height * 0.2f
        }
    }

    /**
     * Shows the bottom toolbar, resets the panels and hides the soft keyboard.
     */
    fun showToolbar() {
        // The bottom toolbar is made visible before the panels are reset and the keyboard is
        // hidden.
        binding.bottomToolBar.visibility = View.VISIBLE
        resetToolbarLayout()
        floatingToolbarHelper.hideKeyboard(binding.inputConnectionRelayer)
    }

    /**
     * Whether the top toolbar is currently visible.
     */
    val isSpecKeyPanelVisible: Boolean
        get() = binding.topToolBar.visibility == View.VISIBLE

    /**
     * Animates the bottom toolbar visibility with a Slide transition.
     * @param show true to show the toolbar, false to collapse it
     */
    fun animateToolbarVisibility(show: Boolean) {
        // Only the bottom toolbar is a transition target, so the show-toolbar button changes
        // without animation.
        val slide = Slide(Gravity.RIGHT).apply {
            duration = 350
            addTarget(binding.bottomToolBar)
        }

        // The transition must begin before the visibility changes, so it can capture the starting
        // state and animate to the new one over 350 ms.
        TransitionManager.beginDelayedTransition(binding.root, slide)
        // Exactly one of the bottom toolbar and the show-toolbar button is visible after each
        // call.
        binding.bottomToolBar.visibility =
            if (show) View.VISIBLE else View.GONE
        binding.imgBtnShowToolbar.visibility =
            if (show) View.GONE else View.VISIBLE
    }

    /**
     * Hides the bottom toolbar and shows the top toolbar.
     * Unless on a tablet, also shows the soft keyboard and raises the remote view.
     */
    fun showSpecKeyPanel() {
        binding.bottomToolBar.visibility = View.GONE
        // Unchecking here reaches onCheckedChanged like a user toggle would.
        binding.tbtnSpecKeys.isChecked = false
        binding.topToolBar.visibility = View.VISIBLE
        binding.specKeyPanelContainerLinearLayout.visibility = View.GONE

        // On phones the keyboard opens and the renderer moves up by 20% of the root height, so the
        // remote screen stays above the keyboard. For a root 2000 px tall that is 400 px.
        if (!DeviceUtils.isTablet(requireContext())) {
            floatingToolbarHelper.showKeyboard(binding.inputConnectionRelayer)
            binding.remoteViewRenderer.translationY -=
                binding.root.height * 0.2f
        }
    }

    /**
     * Toggles the remote control settings panel.
     *
     * When opening:
     *  - Hides the virtual cursor and the bottom toolbar panel
     *  - Attaches the settings fragment with the current monitor list
     *
     * When closing:
     *  - Removes the settings fragment and restores the bottom toolbar panel
     *  - Selects a new monitor if the user changed it in settings
     */
    fun toggleSettingsPanel() {
        // The panel counts as closed only while its container is INVISIBLE. Any other visibility
        // takes the closing path.
        val isOpening = binding.rcSettingsRelativeLayoutContainer.visibility == View.INVISIBLE
        val monitorsList = monitors

        if (isOpening) {

            binding.virtualCursorAndMouse.visibility = View.INVISIBLE

            // The fragment gets the same list object and the selected id from this fragment.
            val settingsFragment = RCSettingsFragment.newInstance(monitorsList, selectedMonitorIndex)
            // commitNow attaches the fragment synchronously, so it exists before the container is
            // shown and syncMonitorsToSettings can find it by tag.
            parentFragmentManager
                .beginTransaction()
                .replace(
                    R.id.rcSettingsFrameLayout,
                    settingsFragment,
                    "RCSettingsFragment"
                )
                .commitNow()
            binding.bottomToolBarAndSpecKeyPanel.visibility = View.GONE
            binding.rcSettingsRelativeLayoutContainer.visibility = View.VISIBLE

            // Pads the panel by the system bar insets each time insets are dispatched, and returns
            // the insets unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(
                binding.rcSettingsHeaderAndContentLinearLayoutContainer,
                // The panel keeps clear of the system bars.
                OnApplyWindowInsetsListener { v, insets ->
                    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                    insets
                }
            )
            // Forces an inset pass so the padding is applied right away, instead of waiting for
            // the next layout change.
            ViewCompat.requestApplyInsets(binding.rcSettingsHeaderAndContentLinearLayoutContainer)
        } else {
            binding.rcSettingsRelativeLayoutContainer.visibility = View.INVISIBLE

            binding.bottomToolBarAndSpecKeyPanel.visibility = View.VISIBLE

            // Removed synchronously, so the tag lookup in syncMonitorsToSettings stops finding it
            // at once.
            val monitorsFragment = parentFragmentManager.findFragmentByTag("RCSettingsFragment")
            if (monitorsFragment != null) {
                parentFragmentManager
                    .beginTransaction()
                    .remove(monitorsFragment)
                    .commitNow()
            }

            binding.virtualCursorAndMouse.visibility = View.VISIBLE

            // Rebuilds the cursor, because the cursor size setting may have changed while the
            // panel was open.
            updateCursorBitmap()

            // Re-select monitor if the user changed the selection
            val monitorSetting: String =
                settingsDataStore.getString(
                    getString(R.string.KEY_PREF_MONITORS),
                    selectedMonitorIndex.toString()
                )!!
            // The setting defaults to the current selection, so an untouched setting yields the
            // same id and no switch. Throws NumberFormatException if the stored value is not
            // numeric.
            val targetMonitorId = Integer.parseInt(monitorSetting)

            // Example: selected id 5, setting 8, monitor ids [5, 8] means 8 is found and
            // requested. With a single monitor, or an id not in the list, nothing is sent.
            if (selectedMonitorIndex != targetMonitorId && monitorsList.size > 1) {
                val index = monitorsList.indexOfFirst {
                        it.id() == targetMonitorId
                    }
                if (index >= 0) {
                    remoteKeyAndMotionEventHandler.selectMonitor(targetMonitorId)
                }
                return
            }

            return
        }
    }

    /**
     * Creates the cursor bitmap for the remote applet type and the cursor size from the
     * settings. The bitmap is then assigned to the cursor image view and the cursor offset
     * is adjusted according to the cursor scale.
     */
    fun updateCursorBitmap() {
        val isMac = session.appletType == AppletType.Mac

        // From API level 30 (R), real metrics come from the activity's display, which is asserted
        // non-null. Older versions use the resources' display metrics.
        val metrics = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DisplayMetrics().also { requireActivity().display!!.getRealMetrics(it) }
        } else {
            resources.displayMetrics
        }
        // Converts density to dots per inch; a density of 2.75 gives 440.
        val dpi = Math.round(metrics.density * 160.0f)

        val sizeStr = settingsDataStore.getString(
            getString(R.string.KEY_PREF_MOUSE_SIZE), "0"
        )
        // The size setting defaults to "0". A non-numeric stored value throws
        // NumberFormatException.
        val size = sizeStr!!.toInt()

        // The applet type chooses which built-in pixel table builds the cursor. The dpi and the
        // size setting are passed to it.
        val cursor = if (isMac) {
            CursorImage(
                IntBuffer.wrap(CursorImage.MAC_PIXELS), dpi, size
            )
        } else {
            CursorImage(
                IntBuffer.wrap(CursorImage.DEFAULT_PIXELS), dpi, size
            )
        }

        // The bitmap is always 24 × 24 at four bytes per pixel, so the buffer must hold at least
        // 576 ints or the copy throws.
        val bmp = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
        val buffer = cursor.buffer as IntBuffer
        // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is rewound
        // first.
        buffer.position(0)
        bmp.copyPixelsFromBuffer(buffer)
        binding.cursor.setImageBitmap(bmp)
        // The image view is scaled by the cursor's scale factor; a scale of 2 gives a 48 × 48
        // view.
        binding.cursor.layoutParams =
            LinearLayout.LayoutParams(
                24 * cursor.scale,
                24 * cursor.scale
            )

        // Attaching the listener here depends on swMouseTouchListener having been created in
        // onViewCreated.
        binding.mouse.setOnTouchListener(swMouseTouchListener)

        // The cursor offsets grow with the scale; a scale of 2 gives an offset of (-20, 4).
        remoteKeyAndMotionEventHandler.offsetX = (-10 * cursor.scale).toFloat()
        remoteKeyAndMotionEventHandler.offsetY = (2 * cursor.scale).toFloat()

        // Mouse-button visibility and cursor translation depend on the current mode, so they are
        // refreshed after each rebuild.
        refreshMouseModeViews()
    }

    /**
     * Each of these toggles gets both a click and a checked-change listener in onViewCreated.
     */
    private val specKeyToggleIds = listOf(
        R.id.tbtnSpecKeys,
        R.id.tbtnKeyAlt,
        R.id.tbtnKeyShift,
        R.id.tbtnKeyCtrl,
        R.id.tbtnKeyWin,
        R.id.tbtnKeyCmd
    )

    /**
     * Buttons routed to onClick. An id without a branch there ends in the empty else branch.
     */
    private val toolbarButtonIds = listOf(
        R.id.imgBtnLeaveSession,
        R.id.imgBtnKeyboard,
        R.id.imgBtnComboKeys,
        R.id.imgBtnBGA,
        R.id.imgBtnMouse,
        R.id.imgBtnSpeaker,
        R.id.imgBtnSwitchMonitor,
        R.id.imgBtnSettings,
        R.id.btnHide,
        R.id.imgBtnShowToolbar,
        R.id.imgBtnCloseToolbar
    )

    /**
     * Each id here has its own branch in onClick, which sends a fixed key code or, for DEL, the
     * modifier-dependent sequence.
     */
    private val specKeyButtonIds = listOf(
        R.id.btnESC,
        R.id.btnPAUSE,
        R.id.btnF01, R.id.btnF02, R.id.btnF03, R.id.btnF04,
        R.id.btnF05, R.id.btnF06, R.id.btnF07, R.id.btnF08,
        R.id.btnF09, R.id.btnF10, R.id.btnF11, R.id.btnF12,
        R.id.btnINS, R.id.btnHOME, R.id.btnUP, R.id.btnDEL,
        R.id.btnEND, R.id.btnPGDOWN, R.id.btnPGUP,
        R.id.btnTAB, R.id.btnLEFT, R.id.btnDOWN, R.id.btnRIGHT,
        R.id.btnSCROLL, R.id.btnPRINT, R.id.btnCAPS, R.id.btnEnter
    )
}
