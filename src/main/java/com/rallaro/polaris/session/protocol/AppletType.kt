/*
 * Maps a reported OS name to an AppletType by case-insensitive prefix, checked in a fixed order.
 * When no prefix matches, it tries an exact, case-sensitive enum-name match and otherwise returns
 * Unknown.
 */
package com.rallaro.polaris.session.protocol

enum class AppletType {
    Unknown,
    Windows,
    Mac,
    Android,
    iOS,
    WebApp,
    CameraShare;

    companion object {
        /**
         * Prefixes are tested in this order and the first match wins. For example, "windows
         * server" returns Windows because case is ignored, and "iPadOS" returns iOS.
         */
        fun fromOsName(osName: String): AppletType {
            if (osName.startsWith("Mac", ignoreCase = true)) {
                return Mac
            }
            if (osName.startsWith("Windows", ignoreCase = true)) {
                return Windows
            }
            if (osName.startsWith("Android", ignoreCase = true)) {
                return Android
            }
            if (osName.startsWith("iOS", ignoreCase = true) || osName.startsWith("iPadOS", ignoreCase = true)) {
                return iOS
            }
            if (osName.startsWith("WebApp", ignoreCase = true)) {
                return WebApp
            }
            if (osName.startsWith("CameraShare", ignoreCase = true)) {
                return CameraShare
            }
            // Fall back to an exact name match
            return try {
                // valueOf throws IllegalArgumentException for any name it doesn't match, which
                // gives Unknown; an empty string also ends up here.
                AppletType.valueOf(osName)
            } catch (e: IllegalArgumentException) {
                Unknown
            }
        }
    }
}
