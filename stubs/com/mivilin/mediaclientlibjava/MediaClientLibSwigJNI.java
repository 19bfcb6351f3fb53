// Stand-in for the native core of the media client SDK's generated (SWIG) value classes
// (com.mivilin.mediaclientlibjava, not served by a registry): SessionFeatures and SessionVideoConstraint
// keep their values here, under the handle each constructor is given, instead of in native memory.
package com.mivilin.mediaclientlibjava;

import java.util.HashMap;
import java.util.Map;

/**
 * Each set of values gets the next handle from a counter that starts at 1, where SWIG hands over
 * the address of a native object. Every access to the map goes through the class lock. A handle
 * that was never issued, or whose delete method has already run, throws NullPointerException here
 * when a getter reads it; native code would instead reach into freed or unowned memory.
 */
final class MediaClientLibSwigJNI {
    private static final Map<Long, Object[]> VALUES = new HashMap<>();
    private static long next = 1;

    private MediaClientLibSwigJNI() {
    }

    private static synchronized long store(Object... values) {
        VALUES.put(next, values);
        return next++;
    }

    private static synchronized Object get(long handle, int index) {
        return VALUES.get(handle)[index];
    }

    private static synchronized void delete(long handle) {
        VALUES.remove(handle);
    }

    static long new_SessionFeatures__SWIG_0(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit, boolean useDesktopAudioCaptureDevice, int videoFrameResendRate, int iceCheckingTimeout, boolean isBlockPrivateIPEnabled) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, useDesktopAudioCaptureDevice, videoFrameResendRate, iceCheckingTimeout, isBlockPrivateIPEnabled);
    }

    static long new_SessionFeatures__SWIG_1(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit, boolean useDesktopAudioCaptureDevice, int videoFrameResendRate, int iceCheckingTimeout) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, useDesktopAudioCaptureDevice, videoFrameResendRate, iceCheckingTimeout, false);
    }

    static long new_SessionFeatures__SWIG_2(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit, boolean useDesktopAudioCaptureDevice, int videoFrameResendRate) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, useDesktopAudioCaptureDevice, videoFrameResendRate, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_3(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit, boolean useDesktopAudioCaptureDevice) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, useDesktopAudioCaptureDevice, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_4(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_5(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, SessionFeatures.DATA_BANDWIDTH_LIMIT_NOT_GIVEN, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_6(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, false, SessionFeatures.DATA_BANDWIDTH_LIMIT_NOT_GIVEN, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_7(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, false, false, SessionFeatures.DATA_BANDWIDTH_LIMIT_NOT_GIVEN, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_8(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, isHwVideoDecodingEnabled, false, false, false, SessionFeatures.DATA_BANDWIDTH_LIMIT_NOT_GIVEN, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_9(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), useDefaultStreamForAudio, false, false, false, false, SessionFeatures.DATA_BANDWIDTH_LIMIT_NOT_GIVEN, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_10(boolean isScreenShare, long constraintPtr, SessionVideoConstraint constraint) {
        return store(isScreenShare, constraintPtr == 0 ? new_SessionVideoConstraint__SWIG_3() : copyConstraint(constraintPtr), false, false, false, false, false, SessionFeatures.DATA_BANDWIDTH_LIMIT_NOT_GIVEN, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_11(boolean isScreenShare) {
        return store(isScreenShare, new_SessionVideoConstraint__SWIG_3(), false, false, false, false, false, SessionFeatures.DATA_BANDWIDTH_LIMIT_NOT_GIVEN, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static long new_SessionFeatures__SWIG_12() {
        return store(false, new_SessionVideoConstraint__SWIG_3(), false, false, false, false, false, SessionFeatures.DATA_BANDWIDTH_LIMIT_NOT_GIVEN, false, SessionFeatures.DEFAULT_VIDEO_FRAME_RESEND_RATE, SessionFeatures.DEFAULT_ICE_CHECKING_TIMEOUT_MS, false);
    }

    static int SessionFeatures_getDataBandwidthLimit(long handle, SessionFeatures self) {
        return (Integer) get(handle, 7);
    }

    static int SessionFeatures_getIceCheckingTimeout(long handle, SessionFeatures self) {
        return (Integer) get(handle, 10);
    }

    static boolean SessionFeatures_getUseDesktopAudioCaptureDevice(long handle, SessionFeatures self) {
        return (Boolean) get(handle, 8);
    }

    static int SessionFeatures_getVideoFrameResendRate(long handle, SessionFeatures self) {
        return (Integer) get(handle, 9);
    }

    static boolean SessionFeatures_isBlockPrivateIPEnabled(long handle, SessionFeatures self) {
        return (Boolean) get(handle, 11);
    }

    static boolean SessionFeatures_isHwVideoDecodingEnabled(long handle, SessionFeatures self) {
        return (Boolean) get(handle, 3);
    }

    static boolean SessionFeatures_isHwVideoEncodingEnabled(long handle, SessionFeatures self) {
        return (Boolean) get(handle, 4);
    }

    static boolean SessionFeatures_isMinimisePlayoutDelayEnabled(long handle, SessionFeatures self) {
        return (Boolean) get(handle, 5);
    }

    static boolean SessionFeatures_isPeriodicReportSendingEnabled(long handle, SessionFeatures self) {
        return (Boolean) get(handle, 6);
    }

    static boolean SessionFeatures_isScreenShare(long handle, SessionFeatures self) {
        return (Boolean) get(handle, 0);
    }

    static boolean SessionFeatures_isUseDefaultStreamForAudio(long handle, SessionFeatures self) {
        return (Boolean) get(handle, 2);
    }

    static long SessionFeatures_getSessionVideoConstraint(long handle, SessionFeatures self) {
        return copyConstraint((Long) get(handle, 1));
    }

    static void delete_SessionFeatures(long handle) {
        delete(handle);
    }

    private static long copyConstraint(long handle) {
        return store(get(handle, 0), get(handle, 1), get(handle, 2), get(handle, 3));
    }

    static long new_SessionVideoConstraint__SWIG_0(int maxWidth, int maxHeight, int maxFps) {
        return store(maxWidth, maxHeight, maxFps, true);
    }

    static long new_SessionVideoConstraint__SWIG_1(int maxWidth, int maxHeight) {
        return store(maxWidth, maxHeight, 0, true);
    }

    static long new_SessionVideoConstraint__SWIG_2(int maxWidth) {
        return store(maxWidth, 0, 0, true);
    }

    static long new_SessionVideoConstraint__SWIG_3() {
        return store(0, 0, 0, false);
    }

    static int SessionVideoConstraint_getMaxWidth(long handle, SessionVideoConstraint self) {
        return (Integer) get(handle, 0);
    }

    static int SessionVideoConstraint_getMaxHeight(long handle, SessionVideoConstraint self) {
        return (Integer) get(handle, 1);
    }

    static int SessionVideoConstraint_getMaxFps(long handle, SessionVideoConstraint self) {
        return (Integer) get(handle, 2);
    }

    static boolean SessionVideoConstraint_isSet(long handle, SessionVideoConstraint self) {
        return (Boolean) get(handle, 3);
    }

    static void delete_SessionVideoConstraint(long handle) {
        delete(handle);
    }
}
