/*
 * Supplies a Retrofit builder whose base URL anchors relative paths like auth/signin.
 */
package it.obratro.app.android

import com.belvadex.atlas.RetrofitBuilderSupplier
import retrofit2.Retrofit

class RetrofitBuilderProvider : RetrofitBuilderSupplier {
    override fun createRetrofitBuilder(): Retrofit.Builder {
        return Retrofit.Builder().baseUrl("https://backend.example/v1/")
    }
}
