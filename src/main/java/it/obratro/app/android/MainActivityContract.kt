package it.obratro.app.android

import com.belvadex.atlas.Atlas
import it.obratro.app.android.app.base.BasePresenter
import it.obratro.app.android.data.models.Article
import it.obratro.app.android.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface MainActivityContract {
    interface View {
        fun goToArticle(article: Article)
        fun showError(title: String?, message: String?)
        fun showSignInRequiredDialog(deepLinkUrl: String?)
        fun showLoading(toShow: Boolean)
    }

    class Presenter : BasePresenter<View>() {
        private val api get() = Atlas.createService(ApiService::class.java)

        /** Reports to the backend that the push was read. */
        fun handlePushId(pushId: String) {
            api.readPush(pushId).then { _, _ -> }
        }

        /** Shows the loader while the article loads, then opens it or shows the error. */
        fun loadArticle(articleId: String) {
            view?.showLoading(true)
            api.getArticle(articleId).then { body, message ->
                view?.showLoading(false)
                body?.data?.let { view?.goToArticle(it) } ?: view?.showError(null, message)
            }
        }

        private fun <T> Call<T>.then(done: (T?, String?) -> Unit) = enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) = done(response.body(), response.message())
            override fun onFailure(call: Call<T>, t: Throwable) = done(null, t.message)
        })
    }
}
