package it.obratro.app.android.app.main

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import it.obratro.app.android.MainActivity
import it.obratro.app.android.R
import it.obratro.app.android.app.base.controller.BackHandleProvider
import it.obratro.app.android.data.models.PushData

/** The main screen: shows one of the sections of R.array.sections, the first at start. */
class MainController : Controller(), BackHandleProvider {
    private var section = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
            inflater.inflate(R.layout.controller_text, container, false).also { render(it) }

    override fun onAttach(view: View) {
        (activity as MainActivity).processPendingLink()
    }

    override fun onActivityResumed(activity: Activity) {
        (activity as MainActivity).processPendingLink()
    }

    fun showSection(name: String) {
        section = resources!!.getStringArray(R.array.sections).indexOf(name)
        render(view)
    }

    private fun render(view: View?) {
        view?.findViewById<TextView>(R.id.tvTitle)?.text = view.resources.getStringArray(R.array.sections)[section]
    }

    /** Back returns to the first section. */
    override fun handleBack(): Boolean {
        if (section == 0) return false
        section = 0
        render(view)
        return true
    }

    /** The push's dialog; its confirm opens the pending link. */
    fun handlePush(data: PushData) {
        AlertDialog.Builder(activity).setTitle(data.title).setMessage(data.message)
                .setPositiveButton(android.R.string.ok) { _, _ -> (activity as MainActivity).processPendingLink() }
                .show()
    }
}
