/*
 * Drives the app under Robolectric to see how it reacts to push messages and to app-wide
 * conditions: maintenance, a newer or obsolete version, an expired session and events on the bus.
 * Each test sets fields on backend first, then launches or opens a screen and inspects the latest
 * alert dialog, the router's backstack or the push ids the backend recorded as read. The helpers
 * share one pattern: an action, then draining the main looper or waitUntil, so that posted work
 * has run before anything is asserted.
 */
package it.obratro.app.android

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import com.belvadex.atlas.*
import com.google.firebase.messaging.RemoteMessage
import it.obratro.app.android.app.splash.SplashController
import it.obratro.app.android.fcm.IPFirebaseMessagingService
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PushAndEventsTest : AppTestBase() {
    /**
     * The message carries push id p1 and a news link, so the first test can check its title and
     * text in the dialog and the read report after confirming.
     */
    private fun receivePush() = Robolectric.setupService(IPFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("x@fcm.googleapis.com").addData("pushId", "p1").addData("uri", "ipapp://news/1")
                    .addData("title", "Hello").addData("message", "News for you").build())

    private fun message() = shadowOf(dialog()).message.toString()

    private fun click(button: Int) {
        dialog()!!.getButton(button).performClick()
        // The click's effects are posted to the main looper, and idling runs them before the
        // caller asserts.
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Opening a news link makes a request to the backend, and the backend fields a test sets
     * beforehand decide the answer and so which dialog appears.
     */
    private fun openArticleAndWaitForDialog() {
        launch()
        open("ipapp://news/1")
        waitUntil { dialog() != null }
    }

    @Test fun aPushInFrontShowsItsDialogAndOpensItsLinkOnConfirm() {
        launch()
        receivePush()
        waitUntil { dialog() != null }
        assertEquals("Hello", shadowOf(dialog()).title)
        assertEquals("News for you", message())
        click(BUTTON_POSITIVE)
        // Confirming is expected to push the linked screen (two on the backstack) and to report
        // p1, which the backend records from push/p1/read.
        waitUntil { router.backstackSize == 2 && "p1" in backend.pushReads }
    }

    @Test fun aPushWhilePausedReachesNothing() {
        launch()
        // A paused activity must show no dialog even after the looper is drained.
        controller!!.pause()
        receivePush()
        shadowOf(getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test fun aTappedPushOpensItsLinkAfterTheSplashAndIsReported() {
        launch(Intent().putExtra("pushId", "p2").putExtra("uri", "ipapp://ipbox"))
        assertEquals("IpBox", title())
        waitUntil { "p2" in backend.pushReads }
        close()
        // Here the link is the intent's data, not a uri extra: the screen still opens, but p3 is
        // expected not to be reported.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("ipapp://playcode")).putExtra("pushId", "p3"))
        assertEquals("Playcode", title())
        assertFalse("p3" in backend.pushReads)
    }

    @Test fun maintenanceShowsItsMessage() {
        backend.maintenance = "Back at six"
        openArticleAndWaitForDialog()
        assertEquals("Back at six", message())
    }

    @Test fun aNewVersionOffersUpdateAndReachesScreensThatComeLater() {
        backend.latestVersion = "3.0.0"
        openArticleAndWaitForDialog()
        assertEquals("A new version (3.0.0) is available.", message())
        // A visible negative button means the update offer can be declined.
        assertEquals(View.VISIBLE, dialog()!!.getButton(BUTTON_NEGATIVE).visibility)
        click(BUTTON_POSITIVE)
        assertEquals("market://details?id=it.obratro.app.android", shadowOf(activity).nextStartedActivity.dataString)
        close()
        // A fresh activity shows the offer right after setup, with no wait and no new request from
        // the test.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("A new version (3.0.0) is available.", message())
    }

    @Test fun anObsoleteVersionShowsADialogThatCannotBeDismissed() {
        // The backend compares the X-App-Version header with this value, so any app version below
        // 3.0 gets 426.
        backend.minimumVersion = "3.0"
        openArticleAndWaitForDialog()
        assertEquals(activity.getString(R.string.obsolete_version), message())
        assertFalse(shadowOf(dialog()).isCancelable)
    }

    @Test fun anExpiredSessionShowsADialogThenTheSplash() {
        var signedIn = false
        // The callback receives null on success.
        Atlas.signIn(LoginType.Native("mario@example.com", "secret")) { signedIn = it == null }
        waitUntil { signedIn }
        // With both token sets cleared, the backend answers 401 to the bearer token and to the
        // refresh, so the session cannot renew.
        backend.accessTokens.clear()
        backend.refreshTokens.clear()
        openArticleAndWaitForDialog()
        assertEquals(activity.getString(R.string.session_expired), message())
        assertNull(Atlas.user)
        click(BUTTON_POSITIVE)
        // After confirming, only the splash screen is left on the backstack.
        assertTrue(router.backstack.single().controller() is SplashController)
    }

    @Test fun aDestroyedScreenHearsNoEvents() {
        launch()
        close()
        // The event is posted straight to the bus after the screen is closed, and no dialog may
        // follow.
        EventBus.instance.post(MaintenanceEvent("Back at six"))
        shadowOf(getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
