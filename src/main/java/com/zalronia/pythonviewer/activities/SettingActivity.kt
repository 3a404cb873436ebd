/*
 * Fills one text view from the version string resource, passing the app name and the installed
 * package's versionName.
 */
package com.zalronia.pythonviewer.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalronia.pythonviewer.R

/** The settings screen: the app's name and version. */
class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // With name "Python Viewer" and version "1.0" the test reads "Python Viewer, version 1.0".
        findViewById<TextView>(R.id.txtVersion).text = getString(R.string.version, getString(R.string.app_name), versionName)
    }
}
