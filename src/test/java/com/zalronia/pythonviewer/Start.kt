/*
 * Launches MainActivity and idles the main looper so posted work has run. It then prints the
 * visible view tree depth-first, two spaces deeper per level, each line giving the class, the
 * resource entry name and any text.
 */
package com.zalronia.pythonviewer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalronia.pythonviewer.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Not a test: starts the app as its host does and prints the home screen's visible views. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fun print(view: View, indent: String) {
            // Returning here also skips every child of a hidden view.
            if (view.visibility != View.VISIBLE) return
            val id = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
            println("$indent${view.javaClass.simpleName} $id ${(view as? TextView)?.text ?: ""}")
            if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
        }
        print(activity.findViewById(android.R.id.content), "")
    }
}
