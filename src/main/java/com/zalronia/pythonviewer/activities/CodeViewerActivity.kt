/*
 * Displays the code the home screen left in Constants, titling the screen with the file's name.
 */
package com.zalronia.pythonviewer.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalronia.pythonviewer.R
import com.zalronia.pythonviewer.utils.Constants

/** Shows the file that the home screen opened, read-only. */
class CodeViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_viewer)
        // Joins with a dot: "my.script" and "py" give "my.script.py"; Constants must be filled
        // before this starts.
        title = "${Constants.strFileName}.${Constants.languageExtension}"
        findViewById<TextView>(R.id.txtCode).text = Constants.sourceCode
    }
}
