package it.obratro.app.android.app.base

import android.app.Activity
import android.os.Bundle

/**
 * Creates the presenter and attaches this activity to it as its view until onDestroy.
 */
abstract class BaseActivity<V, P : BasePresenter<V>> : Activity() {
    lateinit var presenter: P

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter.attachView(this as V)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}

open class BasePresenter<V> {
    var view: V? = null
        private set

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }
}
