/*
 * True on Android 10 (API 29) and newer.
 */
package com.zalronia.pythonviewer.utils

import android.os.Build

object VersionChecker {
    fun isAndroidQOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
