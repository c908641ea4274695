package com.belvadex.atlas

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit

interface RetrofitBuilderSupplier {
    fun createRetrofitBuilder(): Retrofit.Builder
}

interface OkHttpBuilderSupplier {
    fun createOkHttpClientBuilder(): OkHttpClient.Builder
}

interface GsonBuilderSupplier {
    fun createGsonBuilder(): GsonBuilder
}

/** The backend to talk to: the setting "atlas.baseUrl", when given, replaces the app's base URL. */
class Environment(val baseUrl: String?) {
    companion object {
        fun create() = Environment(System.getProperty("atlas.baseUrl"))
    }
}

class AtlasAPIResponse<T>(val data: T?, val message: String?)

class RefreshAccessTokenModel(val accessToken: String, val refreshToken: String)

class AtlasNotInitializedException(message: String) : IllegalStateException(message)

/** Events posted on the bus from the backend's answers: 503, X-New-Version, 426, a 401 that refresh can't mend. */
class MaintenanceEvent(val message: String?)

class NewVersionEvent(val version: String)

class ObsoleteVersionEvent

class SessionExpiredEvent
