package it.obratro.app.android.app.splash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import it.obratro.app.android.R
import it.obratro.app.android.app.main.MainController

/** Shows the splash for a moment, then makes MainController the root. */
class SplashController : Controller() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
            inflater.inflate(R.layout.controller_text, container, false).apply {
                findViewById<TextView>(R.id.tvTitle).setText(R.string.app_name)
            }

    override fun onAttach(view: View) {
        view.postDelayed({
            if (isAttached) router.setRoot(RouterTransaction.with(MainController()).tag("MainController"))
        }, 1500)
    }
}
