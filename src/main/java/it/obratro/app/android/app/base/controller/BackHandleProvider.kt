package it.obratro.app.android.app.base.controller

/** A controller that may take the back press before the router does. */
interface BackHandleProvider {
    fun handleBack(): Boolean
}
