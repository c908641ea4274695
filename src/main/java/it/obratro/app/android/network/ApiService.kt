package it.obratro.app.android.network

import com.belvadex.atlas.AtlasAPIResponse
import it.obratro.app.android.data.models.Article
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {
    @GET("news/{articleId}")
    fun getArticle(@Path("articleId") articleId: String): Call<AtlasAPIResponse<Article>>

    @POST("push/{pushId}/read")
    fun readPush(@Path("pushId") pushId: String): Call<Unit>
}
