package it.obratro.app.android

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.belvadex.atlas.Atlas
import com.crashlytics.android.Crashlytics
import com.google.android.libraries.places.api.Places
import io.fabric.sdk.android.Fabric
import it.obratro.app.android.app.news.detail.ArticleDetailController
import it.obratro.app.android.app.splash.SplashController
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTestBase() {
    private val loader get() = activity.findViewById<View>(R.id.loaderView)

    @Test fun launchInitialisesTheAppAndShowsTheSplashThenTheMainScreen() {
        assertTrue(Fabric.kits.single() is Crashlytics)
        assertEquals("YOUR_PLACES_API_KEY", Places.apiKey)
        Atlas.gson
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(router.backstack.single().controller() is SplashController)
        waitUntil { activity.getMainController() != null }
        assertEquals("MainController", router.backstack.single().tag())
        assertEquals("Pay", title())
        assertEquals(View.GONE, loader.visibility)
    }

    @Test fun backGoesToTheControllerThenTheRouterThenTheActivity() {
        launch(link("ipapp://news/1"))
        waitUntil { router.backstackSize == 2 }
        open("ipapp://ipbox")
        activity.onBackPressed()
        assertEquals("IpBox", title())
        activity.onBackPressed()
        assertEquals("Pay", title())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test fun sectionLinksShowTheirSection() {
        launch()
        for ((uri, section) in listOf("ipbox" to "IpBox", "playcode" to "Playcode", "news" to "News",
                "storeLocator" to "Store locator", "ippay" to "Pay")) {
            open("ipapp://$uri")
            assertEquals(section, title())
        }
    }

    @Test fun articleAndPromoLinksShowTheLoaderThenTheArticle() {
        launch()
        open("ipapp://news/404")
        assertEquals(View.VISIBLE, loader.visibility)
        waitUntil { loader.visibility == View.GONE }
        assertEquals(1, router.backstackSize)
        open("ipapp://news/1")
        waitUntil { router.backstackSize == 2 && loader.visibility == View.GONE }
        assertTrue(router.backstack.last().controller() is ArticleDetailController)
        assertEquals("Welcome to IP App", title())
        assertEquals("Pay, collect points and find the nearest store.", activity.findViewById<TextView>(R.id.tvText).text)
        activity.onBackPressed()
        open("ipapp://news?promoId=7")
        waitUntil { router.backstackSize == 2 }
        assertEquals("Summer promo", title())
    }

    @Test fun appLinksStartSharingRatingAndNotificationSettings() {
        launch()
        open("ipapp://inviteyourfriends")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        open("ipapp://ratetheapp")
        assertEquals("market://details?id=it.obratro.app.android", shadowOf(activity).nextStartedActivity.dataString)
        open("ipapp://nofifications")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test fun anUnhandledLinkLeavesTheScreenAndALinkOpensOnce() {
        launch(link("ipapp://ipbox"))
        open("ipapp://nowhere")
        assertEquals("IpBox", title())
        activity.onBackPressed()
        controller!!.pause().resume()
        assertEquals("Pay", title())
    }
}
