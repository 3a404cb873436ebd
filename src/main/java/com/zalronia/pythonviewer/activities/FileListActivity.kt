/*
 * Subclasses fix the folder and extension through the constructor. onCreate lists the folder once,
 * without refreshing later, and shows either the sorted names or, when none pass, the empty view.
 */
package com.zalronia.pythonviewer.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.zalronia.pythonviewer.R

/** Lists by name the files in one of the app's external folders, those with [extension] only when it is given. */
abstract class FileListActivity(private val folder: String, private val extension: String? = null) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)
        // A null folder or a failed listing gives no names. Subfolders are dropped, and "A.PDF"
        // passes the case-blind test for "pdf".
        val names = getExternalFilesDir(folder)?.listFiles().orEmpty()
            .filter { it.isFile && (extension == null || it.extension.equals(extension, true)) }
            .map { it.name }.sorted()
        val list = findViewById<ListView>(R.id.listFiles)
        list.emptyView = findViewById(R.id.txtEmpty)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
    }
}
