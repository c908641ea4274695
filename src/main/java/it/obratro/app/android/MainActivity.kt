/*
 * Hosts one Conductor router in the main container and starts at a splash screen when nothing was
 * restored. On create it registers deep-link handlers and event bus listeners. It then reads the
 * launch intent for a push URI or a data URI and keeps that as a pending link. Pending links are
 * opened only when processPendingLink is called. Push broadcasts reach the activity through a
 * local receiver that is registered between onResume and onPause, and the bus subscriptions are
 * released in onDestroy using the ids saved when subscribing.
 */
package it.obratro.app.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

import com.belvadex.atlas.EventBus

import it.obratro.app.android.app.base.BaseActivity
import it.obratro.app.android.app.base.controller.BackHandleProvider
import it.obratro.app.android.app.main.MainController
import it.obratro.app.android.app.news.detail.ArticleDetailController
import it.obratro.app.android.app.splash.SplashController
import it.obratro.app.android.data.models.Article
import it.obratro.app.android.data.models.PushData
import it.obratro.app.android.fcm.IPFirebaseMessagingService
import it.obratro.app.android.widget.LoaderView

class MainActivity : BaseActivity<MainActivityContract.View, MainActivityContract.Presenter>(), MainActivityContract.View {


    /**
     * Set in onCreate; every other method that uses it assumes onCreate has already run.
     */
    private lateinit var router: Router
    private val notificationReceiver = NotificationReceiver()
    /**
     * Written by onNewIntent and by push broadcasts, and cleared only by processPendingLink, so a
     * newer link replaces an older one that was never opened.
     */
    private var pushLink: String? = null

    /**
     * Each id stays -1 until onCreate stores the value returned by the matching subscribe call.
     */
    private var maintenanceID: Int = -1
    private var newVersionID: Int = -1
    private var obsoleteVersionID: Int = -1
    private var sessionExpiredID: Int = -1


    override fun createPresenter(): MainActivityContract.Presenter = MainActivityContract.Presenter()

    /**
     * Declared inner so onReceive can call handlePushIntent on this activity.
     */
    inner class NotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "ACTION_NOTIFICATION_RECEIVED") {
                val data = intent.getBundleExtra("EXTRA")
                // Pushes received in the foreground take the dialog path, so their link is stored
                // instead of opened.
                handlePushIntent(data, true)
            }
        }
    }

    override fun onDestroy() {

        EventBus.instance.unsubscribe(maintenanceID)
        EventBus.instance.unsubscribe(newVersionID)
        EventBus.instance.unsubscribe(obsoleteVersionID)
        EventBus.instance.unsubscribe(sessionExpiredID)
        super.onDestroy()
    }

    override fun goToArticle(article: Article) {
        // Prevents pushing a detail screen when the router has no root yet.
        if (router.hasRootController()) {
            router.pushController(RouterTransaction.with(ArticleDetailController(article)))
        }
    }

    override fun showError(title: String?, message: String?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseApp.initializeApp(this)
        FirebaseAnalytics.getInstance(this)

        setContentView(R.layout.activity_main)
        val container: ViewGroup =
            findViewById<FrameLayout>(R.id.flMainContainer)
        this.router = Conductor.attachRouter(this, container, savedInstanceState)
        // A backstack restored after recreation is kept, so the splash is set only on a fresh
        // start.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(SplashController()))
        }

        DeepLinks.register("ipapp://ippay", PayDeepLinkHandler(this))
        DeepLinks.register("ipapp://ipbox", IpBoxDeepLinkHandler(this))
        DeepLinks.register("ipapp://playcode", PlaycodeDeepLinkHandler(this))
        DeepLinks.register("ipapp://news/{articleId}", NewsDeepLinkHandler(this))
        DeepLinks.register("ipapp://news", PromoDeepLinkHandler(this))
        DeepLinks.register("ipapp://news", NewsListDeepLinkHandler(this))
        DeepLinks.register("ipapp://inviteyourfriends", ShareDeepLinkHandler(this))
        DeepLinks.register("ipapp://ratetheapp", RateTheAppDeepLinkHandler(this))
        DeepLinks.register("ipapp://nofifications", ChangeNotificationsDeepLinkHandler(this))
        DeepLinks.register("ipapp://storeLocator", StoreDeepLinkHandler(this))
        // The returned ids are used to unsubscribe in onDestroy
        maintenanceID = EventBus.instance.subscribe(MaintenanceEventListener(this))
        // Uses subscribeSticky, unlike the other three listeners.
        newVersionID = EventBus.instance.subscribeSticky(NewVersionEventListener(this))
        obsoleteVersionID = EventBus.instance.subscribe(ObsoleteVersionEventListener(this))
        sessionExpiredID = EventBus.instance.subscribe(SessionExpiredEventListener(this))
        // Sends the launch intent through the same path as later intents, so a push or deep link
        // that started the activity becomes the pending link.
        onNewIntent(intent)
    }

    fun getMainContainer(): MainController? {
        // Reads the bottom of the backstack and returns null when it is empty or its root is not a
        // MainController.
        return router.backstack.getOrNull(0)?.controller() as? MainController
    }

    fun getMainRouter(): Router {
        return router
    }

    fun getMainController(): MainController? =
        router.getControllerWithTag("MainController") as? MainController

    override fun showSignInRequiredDialog(deepLinkUrl: String?) {

    }

    private fun handlePushIntent(extra: Bundle, withDialog: Boolean) {
        val data = PushData.fromBundle(extra)
        // The push id goes to the presenter whether or not the link is opened.
        data.pushId?.let {
            presenter.handlePushId(it)
        }
        // On the dialog path the link is stored even when no MainController is found; otherwise it
        // is opened at once.
        if (withDialog) {
            getMainController()?.handlePush(data)
            pushLink = data.uri
        } else {
            handleUri(data.uri)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (intent.extras ?: Bundle()).let {
            val pushData = PushData.fromBundle(it)
            // A push URI in the extras wins over the intent's data URI, and if neither is present
            // the existing pending link is kept.
            if (pushData.uri != null) {
                pushLink = pushData.uri
                pushData.pushId?.let {
                    presenter.handlePushId(it)
                }
            } else if (intent.data != null) {
                pushLink = intent.data?.toString()
            }
        }
    }

    override fun showLoading(toShow: Boolean) {
        showLoader(toShow)
    }

    override fun onBackPressed() {
        // The top controller gets the first chance to consume back, then the router pops its
        // backstack, and only after both decline does the default behaviour run.
        val mainController = router.backstack
            .lastOrNull()?.controller() as? BackHandleProvider
        if (mainController?.handleBack() == true) {
            return
        } else {
            if (!router.handleBack()) {
                super.onBackPressed()
            }
        }
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(applicationContext)
            .unregisterReceiver(notificationReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            notificationReceiver,
            IPFirebaseMessagingService.createFilter()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The router sees the result first, so its controllers can receive results for requests
        // they started.
        router.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun processPendingLink() {
        pushLink?.let {
            handleUri(it)
            // Cleared after the call, so each stored link is opened at most once.
            pushLink = null
        }
    }

    fun showLoader(toShow: Boolean) {
        if (toShow) {
            findViewById<LoaderView>(R.id.loaderView).fadeIn()
        } else {
            findViewById<LoaderView>(R.id.loaderView).fadeOut()
        }
    }

    private fun handleUri(uri: String?) {
        // Null or empty links are dropped before they reach DeepLinks.
        if (uri.isNullOrEmpty()) {
            return
        }
        // Any exception from DeepLinks.open is caught, so a link that cannot be opened leaves the
        // screen as it was.
        try {
            DeepLinks.open(this, uri)
        } catch (ignored: Exception) {
        }
    }

    fun openUri(uriString: String) {
        // Unlike handleUri, this hands the URI to whichever app handles ACTION_VIEW instead of the
        // registered deep-link handlers.
        val uri = Uri.parse(uriString)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

}
