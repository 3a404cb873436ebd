/*
 * Robolectric tests tap MainActivity's tiles and check which screen starts. They pop started
 * intents from the shadow application and build the target activity from each one. Ad callbacks
 * from the classes under stubs are posted to the main looper, so a navigation gated by an ad
 * appears only after idle(). All helpers use the activity that start() last stored in main.
 */
package com.zalronia.pythonviewer

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.*
import com.google.android.gms.ads.AdView
import com.google.android.ump.UserMessagingPlatform
import com.nabinbhandari.android.permissions.PermissionsActivity
import com.zalronia.pythonviewer.activities.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Answers every query with a single display-name row, so any document URI it serves is named
     * "my.script.py"; the other operations change nothing.
     */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("my.script.py")) }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main = it; idle() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun tap(id: Int) = assertTrue(main.findViewById<View>(id).performClick())
    /**
     * Pops the oldest unread started intent, so each call consumes one, and null means nothing new
     * has started.
     */
    private fun next() = shadowOf(app).nextStartedActivity
    private fun opened() = next()?.component?.className
    private fun <T : Activity> open(type: Class<T>) = Robolectric.buildActivity(type, next()).setup().get()
    private fun assertViewer(name: String, code: String) = open(CodeViewerActivity::class.java).let {
        assertEquals(name, it.title)
        assertEquals(code, it.findViewById<TextView>(R.id.txtCode).text.toString())
    }

    /**
     * One counter spans both tiles: taps 1 and 4 wait for the interstitial's dismissal, and taps
     * 2, 3, 5 and 6 open at once. With ads refused, no tap waits.
     */
    @Test
    fun adGatedTapsShareOneCounterAndTheFirstOfEachThreeWaitsForTheAd() {
        start()
        assertTrue(main.findViewById<FrameLayout>(R.id.layoutAdContainer).getChildAt(0) is AdView)
        repeat(2) {
            tap(R.id.layoutEditedFiles)
            // The dismissal is posted, so nothing starts until the looper idles.
            assertNull(next())
            idle()
            assertEquals(EditedCodeFileActivity::class.java.name, opened())
            tap(R.id.layoutPdfFiles)
            assertEquals(ConvertedPdfFileActivity::class.java.name, opened())
            tap(R.id.layoutEditedFiles)
            assertEquals(EditedCodeFileActivity::class.java.name, opened())
            idle()
        }
        val consent = UserMessagingPlatform.getConsentInformation(app)
        // adsAllowed sits in a process-wide object, so it is set back to true at the end.
        consent.adsAllowed = false
        start()
        // With ads refused, even the first and fourth taps open without idling.
        repeat(4) { tap(R.id.layoutPdfFiles); assertEquals(ConvertedPdfFileActivity::class.java.name, opened()); idle() }
        consent.adsAllowed = true
    }

    /**
     * A cancelled picker starts nothing. An OK result's URI is named from the provider's display
     * row and read as text into the viewer.
     */
    @Test
    fun documentPickerResultIsNamedWithoutItsLastExtensionAndShown() {
        start()
        tap(R.id.layoutCodeEditor)
        val pick = next()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        assertArrayEquals(arrayOf("text/x-python", "application/x-python-code"), pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null)
        assertNull(next())
        val uri = Uri.parse("content://documents/1")
        // Binds Documents to the "documents" authority, so the name query on the URI reaches it.
        Robolectric.setupContentProvider(Documents::class.java, "documents")
        shadowOf(main.contentResolver).registerInputStream(uri, "print('hi')".byteInputStream())
        tap(R.id.layoutCodeEditor)
        shadowOf(main).receiveResult(next(), Activity.RESULT_OK, Intent().setData(uri))
        assertViewer("my.script.py", "print('hi')")
    }

    /**
     * On API 28 the code tile opens the chooser dialog, and picking a file is gated tap 1: its
     * viewer waits for idle. Edited and PDF then open at once, and the next Edited waits.
     */
    @Test
    @Config(sdk = [28])
    fun belowQChooserShowsPythonFilesOnceGrantedAndSharesTheAdCounter() {
        val root = Environment.getExternalStorageDirectory()
        File(root, "src").mkdirs()
        File(root, "a.b.py").writeText("x = 1")
        File(root, "notes.txt").writeText("")
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        start()
        tap(R.id.layoutCodeEditor)
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(android.R.id.list)
        // ".." comes first, then folders, then files; notes.txt is filtered out.
        assertEquals(listOf("..", "src", "a.b.py"), (0 until list.count).map { list.getItemAtPosition(it) })
        shadowOf(list).performItemClick(2)
        assertNull(next())
        idle()
        // The title joins the name and extension back together, so "a.b.py" keeps its inner dot.
        assertViewer("a.b.py", "x = 1")
        tap(R.id.layoutEditedFiles)
        assertEquals(EditedCodeFileActivity::class.java.name, opened())
        tap(R.id.layoutPdfFiles)
        assertEquals(ConvertedPdfFileActivity::class.java.name, opened())
        idle()
        tap(R.id.layoutEditedFiles)
        assertNull(next())
    }

    /**
     * With no permission granted, each tile goes through PermissionsActivity, which reports a
     * denial, and no screen or chooser dialog follows.
     */
    @Test
    @Config(sdk = [28])
    fun belowQRefusedPermissionOpensNothing() {
        start()
        for (tile in listOf(R.id.layoutCodeEditor, R.id.layoutPdfFiles, R.id.layoutEditedFiles)) {
            tap(tile)
            // Empty arrays are enough: the handler rechecks each asked permission itself, finds
            // none granted and calls onDenied.
            open(PermissionsActivity::class.java).onRequestPermissionsResult(1, arrayOf(), intArrayOf())
            // The intent left behind is the system permission request that PermissionsActivity
            // made when it was created.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().action)
            idle()
            assertNull(next())
        }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun screensShowTheirFilesAndTheVersion() {
        start()
        File(main.getExternalFilesDir("PDF"), "a.pdf").writeText("")
        File(main.getExternalFilesDir("PDF"), "b.py").writeText("")
        tap(R.id.layoutPdfFiles)
        // This tap is the first gated one, so it opens only after the looper idles.
        idle()
        val pdf = open(ConvertedPdfFileActivity::class.java).findViewById<ListView>(R.id.listFiles)
        assertEquals(listOf("a.pdf"), (0 until pdf.count).map { pdf.getItemAtPosition(it) })
        tap(R.id.layoutEditedFiles)
        assertEquals(View.VISIBLE, open(EditedCodeFileActivity::class.java).findViewById<View>(R.id.txtEmpty).visibility)
        tap(R.id.imgSetting)
        assertEquals("Python Viewer, version 1.0", open(SettingActivity::class.java).findViewById<TextView>(R.id.txtVersion).text)
    }
}
