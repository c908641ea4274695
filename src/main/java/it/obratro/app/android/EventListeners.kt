package it.obratro.app.android

import android.app.AlertDialog
import com.belvadex.atlas.MaintenanceEvent
import com.belvadex.atlas.NewVersionEvent
import com.belvadex.atlas.ObsoleteVersionEvent
import com.belvadex.atlas.SessionExpiredEvent
import com.bluelinelabs.conductor.RouterTransaction
import it.obratro.app.android.app.splash.SplashController

internal fun MainActivity.openStore() = openUri("market://details?id=$packageName")

class MaintenanceEventListener(private val activity: MainActivity) : (MaintenanceEvent) -> Unit {
    override fun invoke(event: MaintenanceEvent) {
        AlertDialog.Builder(activity).setMessage(event.message).setPositiveButton(android.R.string.ok, null).show()
    }
}

class NewVersionEventListener(private val activity: MainActivity) : (NewVersionEvent) -> Unit {
    override fun invoke(event: NewVersionEvent) {
        AlertDialog.Builder(activity).setMessage(activity.getString(R.string.new_version, event.version))
                .setPositiveButton(R.string.update) { _, _ -> activity.openStore() }
                .setNegativeButton(R.string.later, null)
                .show()
    }
}

/** This version may no longer be used: the dialog can't be dismissed, only Update is offered. */
class ObsoleteVersionEventListener(private val activity: MainActivity) : (ObsoleteVersionEvent) -> Unit {
    override fun invoke(event: ObsoleteVersionEvent) {
        AlertDialog.Builder(activity).setMessage(R.string.obsolete_version).setCancelable(false)
                .setPositiveButton(R.string.update) { _, _ -> activity.openStore() }
                .show()
    }
}

/** Once the dialog is gone, the app starts over from the splash. */
class SessionExpiredEventListener(private val activity: MainActivity) : (SessionExpiredEvent) -> Unit {
    override fun invoke(event: SessionExpiredEvent) {
        AlertDialog.Builder(activity).setMessage(R.string.session_expired)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { activity.getMainRouter().setRoot(RouterTransaction.with(SplashController())) }
                .show()
    }
}
