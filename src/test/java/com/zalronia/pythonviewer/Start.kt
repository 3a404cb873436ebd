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

/** Not a test: starts the app as its host does and prints what the home screen shows. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fun print(view: View, depth: Int) {
            if (view.visibility != View.VISIBLE) return
            val id = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
            val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
            println("  ".repeat(depth) + view.javaClass.simpleName + " " + id + text)
            if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
        }
        println(activity.title)
        print(activity.findViewById(android.R.id.content), 0)
    }
}
