// Replacement for the nabinbhandari permissions library, which no registry here serves: it asks
// for runtime permissions through an activity of its own and hands the answer to the handler.
// A rationale and options are taken but not shown.
package com.nabinbhandari.android.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

abstract class PermissionHandler {
    abstract fun onGranted()
    /**
     * Empty here, while the library's default shows a short "Permission Denied" toast.
     */
    open fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {}
}

object Permissions {
    class Options

    internal var handler: PermissionHandler? = null

    fun check(context: Context, permissions: Array<String>, rationale: String?, options: Options?, handler: PermissionHandler) {
        if (permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) return handler.onGranted()
        this.handler = handler
        context.startActivity(Intent(context, PermissionsActivity::class.java)
            .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

class PermissionsActivity : Activity() {
    private val asked get() = intent.getStringArrayExtra(EXTRA_PERMISSIONS).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) requestPermissions(asked, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val denied = asked.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        val handler = Permissions.handler
        Permissions.handler = null
        if (denied.isEmpty()) handler?.onGranted() else handler?.onDenied(this, ArrayList(denied))
        finish()
    }

    companion object {
        const val EXTRA_PERMISSIONS = "permissions"
    }
}
