/*
 * Gathers framework, SDK, plugin-version and memory facts behind one object, forwarding each call
 * unchanged to PlatformStateManager, SdkManager, VersionUtils or MemoryStatus.
 */
package sdk.pendo.io.html

import sdk.pendo.io.Pendo
import sdk.pendo.io.core.SdkManager
import sdk.pendo.io.memory.MemoryStatus
import sdk.pendo.io.sdk.react.PlatformStateManager
import sdk.pendo.io.utils.VersionUtils

internal object PlatformInfo {
    fun getFramework(): Pendo.PendoOptions.Framework {
        return PlatformStateManager.getFramework()
    }

    fun getFrameworkType(): Pendo.PendoOptions.FrameworkType {
        return PlatformStateManager.getFrameworkType()
    }

    fun getFrameworkVersion(): String {
        return PlatformStateManager.getFrameworkVersion()
    }

    fun isSdkActive(): Boolean {
        return SdkManager.getInstance().isActive()
    }

    fun getPluginVersion(): String {
        return PlatformStateManager.getPluginVersion()
    }

    fun getSdkVersion(): String {
        return VersionUtils.getSDKVersion()
    }

    fun getAvailableMemory(): Long {
        return MemoryStatus.getAvailableMemory()
    }

    fun getTotalMemory(): Long {
        return MemoryStatus.getTotalMemory()
    }

    /**
     * HtmlElement checks this on every attribute build to replace configured borders with a fixed
     * low-memory border.
     */
    fun isLowMemory(): Boolean {
        return MemoryStatus.isLowMemory()
    }
}
