package sdk.pendo.io.utils

import android.os.Build

import external.sdk.pendo.io.gson.Gson

import sdk.pendo.io.device.DeviceTypeProvider
import sdk.pendo.io.html.PlatformInfo

/**
 * Returns the device and platform metadata serialized as JSON. Everything is derived
 * from [Build] and [PlatformInfo], so the serialized value is computed once and cached.
 */
fun getDeviceInfo(): String = deviceInfoValue

/**
 * Built on first access; later Build or PlatformInfo changes are not reflected.
 */
private val deviceInfoValue: String by lazy {
    // Serialize the device info map with Gson
    Gson().toJson(
        buildMap<String, String>(8) {
            put("manufacturer", Build.MANUFACTURER)
            put("model", Build.MODEL)
            put("os", "Android")
            // Stored as text because every map value is a String.
            put("osVersion", "${Build.VERSION.SDK_INT}")
            put("brand", Build.BRAND)
            put("board", Build.BOARD)
            put("sdkVersion", PlatformInfo.getSdkVersion())
            put("type", DeviceTypeProvider.getInstance().getType())
            put("framework", PlatformInfo.getFramework().toString())
            // Optional fields are left out of the JSON when null instead of written as null.
            PlatformInfo.getFrameworkType()?.toString()?.let { put("frameworkType", it) }
            PlatformInfo.getFrameworkVersion()?.let { put("frameworkVersion", it) }
            PlatformInfo.getPluginVersion()?.let { put("pluginVersion", it) }
        }
    )
}
