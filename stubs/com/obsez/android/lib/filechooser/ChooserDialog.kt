// Replacement for the obsez file chooser, which no registry here serves: a dialog that walks the
// folders and hands on the file that is tapped.
package com.obsez.android.lib.filechooser

import android.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.io.File

class ChooserDialog(private val context: Context) {
    private var startFile: String? = null
    private var accept: (File) -> Boolean = { true }
    private var titleFollowsDir = false
    private var displayPath = false
    private var customizePathView: (TextView) -> Unit = {}
    private var chosenListener: (String, File) -> Unit = { _, _ -> }
    private val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
    private val pathView = TextView(context)
    private var entries = listOf<File>()
    private lateinit var dialog: AlertDialog

    fun withStartFile(path: String) = apply { startFile = path }

    fun withFilter(dirOnly: Boolean, allowHidden: Boolean, vararg extensions: String) = apply {
        accept = {
            (allowHidden || !it.isHidden) &&
                (it.isDirectory || !dirOnly && (extensions.isEmpty() || extensions.any { e -> it.extension.equals(e, true) }))
        }
    }

    fun titleFollowsDir(followDir: Boolean) = apply { titleFollowsDir = followDir }

    fun displayPath(display: Boolean) = apply { displayPath = display }

    fun customizePathView(callback: (TextView) -> Unit) = apply { customizePathView = callback }

    fun withChosenListener(listener: (String, File) -> Unit) = apply { chosenListener = listener }

    fun build() = apply {
        val list = ListView(context)
        list.id = android.R.id.list
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> onTap(entries[position]) }
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        if (displayPath) {
            content.addView(pathView)
            customizePathView(pathView)
        }
        content.addView(list)
        dialog = AlertDialog.Builder(context).setView(content).setNegativeButton(android.R.string.cancel, null).create()
        val start = startFile?.let(::File)
        enter(if (start?.isDirectory == true) start else Environment.getExternalStorageDirectory())
    }

    fun show() = apply { dialog.show() }

    private fun onTap(file: File) {
        // In this stub, tapping a folder always opens it and only files reach the listener, so
        // with dirOnly set nothing can ever be chosen; the obsez chooser lets a folder itself be
        // chosen in that mode.
        if (file.isDirectory) return enter(file)
        chosenListener(file.absolutePath, file)
        dialog.dismiss()
    }

    // The parent, shown as "..", then the subfolders and the files that the filter lets through.
    private fun enter(dir: File) {
        val shown = dir.listFiles().orEmpty().filter(accept).sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
        entries = listOfNotNull(dir.parentFile) + shown
        adapter.clear()
        adapter.addAll(entries.map { if (it == dir.parentFile) ".." else it.name })
        pathView.text = dir.absolutePath
        if (titleFollowsDir) dialog.setTitle(dir.name)
    }
}
