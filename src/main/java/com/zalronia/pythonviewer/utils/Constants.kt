/*
 * Process-wide mutable fields carry the chosen file from the home screen to the viewer and last
 * only as long as the process.
 */
package com.zalronia.pythonviewer.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/** What the home screen hands on to the code viewer. */
object Constants {
    var strFileName = ""
    var codeFilePath = ""
    var sourceCode = ""
    var languageExtension = ""

    /** The document's display name, or null when the content resolver has none. */
    fun getFileNameFromUri(uri: Uri, context: Context): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // A null or empty cursor yields null.
            if (it.moveToFirst()) it.getString(0) else null
        }
}
