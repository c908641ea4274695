package com.belvadex.atlas

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Request
import okhttp3.Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The API client: it builds Retrofit, OkHttp and Gson from the app's suppliers, sends the app's
 * identity with every request, keeps the session and posts the backend's events on the bus.
 */
object Atlas {
    private const val ACCESS_TOKEN = "accessToken"
    private const val REFRESH_TOKEN = "refreshToken"
    private const val USER = "user"

    private var environment: Environment? = null
    private var initialized = false
    private lateinit var prefs: SharedPreferences
    private lateinit var userClass: Class<*>
    private lateinit var retrofit: Retrofit
    private lateinit var atlasGson: Gson

    val gson: Gson get() = checked { atlasGson }

    /** The signed-in user, an instance of the user class given to init, or null. */
    val user: Any? get() = checked { prefs.getString(USER, null)?.let { atlasGson.fromJson(it, userClass) } }

    fun setEnvironment(environment: Environment?) {
        this.environment = environment
    }

    fun init(
            context: Context, appKey: String, appVersion: String, build: String, platform: String,
            userAgent: String, retrofitBuilderSupplier: RetrofitBuilderSupplier,
            okHttpBuilderSupplier: OkHttpBuilderSupplier, gsonBuilderSupplier: GsonBuilderSupplier,
            userClass: Class<*>, handler: (AtlasNotInitializedException) -> Unit
    ) {
        initialized = false
        val environment = environment
                ?: return handler(AtlasNotInitializedException("Atlas.init needs an environment"))
        this.userClass = userClass
        prefs = context.getSharedPreferences("atlas", Context.MODE_PRIVATE)
        atlasGson = gsonBuilderSupplier.createGsonBuilder().create()
        val client = okHttpBuilderSupplier.createOkHttpClientBuilder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                            .header("X-App-Key", appKey)
                            .header("X-App-Version", appVersion)
                            .header("X-App-Build", build)
                            .header("X-Platform", platform)
                            .header("User-Agent", userAgent)
                    prefs.getString(ACCESS_TOKEN, null)?.let { request.header("Authorization", "Bearer $it") }
                    chain.proceed(request.build()).also { postEvents(it) }
                }
                .authenticator { _, response -> refresh(response) }
                .build()
        val builder = retrofitBuilderSupplier.createRetrofitBuilder()
        environment.baseUrl?.let { builder.baseUrl(it) }
        // Callbacks come on the main thread, as the app's views expect.
        retrofit = builder.client(client).callbackExecutor(Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(atlasGson)).build()
        initialized = true
    }

    fun <T> createService(service: Class<T>): T = checked { retrofit.create(service) }

    /** Calls back with null once the session and user are kept, or with the failure. */
    fun signIn(loginType: LoginType, callback: (Throwable?) -> Unit) {
        val body: Any = if (loginType is LoginType.Custom) loginType.params else loginType
        createService(BaseApiService::class.java).signIn(loginType.endPoint, body)
                .enqueue(object : Callback<AtlasAPIResponse<JsonObject>> {
                    override fun onResponse(call: Call<AtlasAPIResponse<JsonObject>>, response: retrofit2.Response<AtlasAPIResponse<JsonObject>>) {
                        val data = response.body()?.data ?: return callback(HttpException(response))
                        saveTokens(atlasGson.fromJson(data, RefreshAccessTokenModel::class.java))
                        prefs.edit().putString(USER, data.get(USER)?.toString()).apply()
                        callback(null)
                    }

                    override fun onFailure(call: Call<AtlasAPIResponse<JsonObject>>, t: Throwable) = callback(t)
                })
    }

    private fun saveTokens(tokens: RefreshAccessTokenModel) {
        prefs.edit().putString(ACCESS_TOKEN, tokens.accessToken).putString(REFRESH_TOKEN, tokens.refreshToken).apply()
    }

    private fun postEvents(response: Response) {
        when (response.code) {
            503 -> EventBus.instance.post(MaintenanceEvent(runCatching {
                atlasGson.fromJson(response.peekBody(Long.MAX_VALUE).string(), AtlasAPIResponse::class.java).message
            }.getOrNull()))
            426 -> EventBus.instance.post(ObsoleteVersionEvent())
        }
        response.header("X-New-Version")?.let { EventBus.instance.post(NewVersionEvent(it)) }
    }

    /** On a 401: refreshes the tokens and retries once; when that fails, the session ends. */
    private fun refresh(response: Response): Request? {
        val refreshToken = prefs.getString(REFRESH_TOKEN, null)
        if (refreshToken == null || response.priorResponse != null || response.request.url.encodedPath.endsWith("auth/refresh")) {
            return null
        }
        val tokens = runCatching {
            createService(BaseApiService::class.java).refreshAccessToken(refreshToken).execute().body()?.data
        }.getOrNull()
        if (tokens == null) {
            prefs.edit().clear().apply()
            EventBus.instance.post(SessionExpiredEvent())
            return null
        }
        saveTokens(tokens)
        return response.request.newBuilder().header("Authorization", "Bearer ${tokens.accessToken}").build()
    }

    private inline fun <T> checked(block: () -> T): T {
        if (!initialized) throw AtlasNotInitializedException("Atlas is not initialised")
        return block()
    }
}
