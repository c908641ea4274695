/*
 * Application entry point that sets up crash reporting, the Atlas networking layer and the Places
 * SDK once at startup, then exposes itself through a static getter. Atlas receives suppliers for
 * the Retrofit, OkHttp and Gson builders plus the user model class and an error handler.
 */
package it.obratro.app.android

import android.os.Build
import androidx.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.google.android.libraries.places.api.Places
import com.belvadex.atlas.Atlas
import com.belvadex.atlas.Environment
import com.belvadex.atlas.OkHttpBuilderSupplier
import com.belvadex.atlas.model.ModelRegistry
import io.fabric.sdk.android.Fabric
import it.obratro.app.android.data.models.IPUser
import it.obratro.app.android.network.interceptors.ConnectivityInterceptor
import okhttp3.OkHttpClient
import java.util.Locale
import java.util.concurrent.TimeUnit

class IPApplication : MultiDexApplication() {

    companion object {
        /**
         * Assigned only at the end of onCreate; calling getInstance before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: IPApplication
        fun getInstance(): IPApplication = instance

        val isMock: Boolean get() = BuildConfig.FLAVOR == "mock"
    }

    private fun initAtlas() {
        // Produces e.g. "Android 30 <manufacturer> <model>"; Locale.US keeps the SDK number in
        // ASCII digits.
        val userAgent = String.format(
                Locale.US, "Android %d %s %s", Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL
        )
        Atlas.setEnvironment(Environment.create())
        ModelRegistry.register(listOf("it.obratro.app.android.data.models"))
        Atlas.init(
                this, "YOUR_APP_KEY", "2.2.2", "504",
                "mobileApp", userAgent, RetrofitBuilderProvider(), object : OkHttpBuilderSupplier {
            override fun createOkHttpClientBuilder(): OkHttpClient.Builder {
                val builder = OkHttpClient.Builder()
                // Connections time out after 15 seconds, reads and writes after 30.
                builder.connectTimeout(15, TimeUnit.SECONDS)
                builder.readTimeout(30, TimeUnit.SECONDS)
                builder.writeTimeout(30, TimeUnit.SECONDS)

                // The connectivity interceptor is added only in the mock flavor.
                if (isMock) {
                    builder.addInterceptor(ConnectivityInterceptor(applicationContext))
                }

                return builder
            }
        }, GsonBuilderProvider(), IPUser::class.java, ExceptionLogger)
    }

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        initAtlas()
        initPlaces()
        instance = this
    }

    private fun initPlaces() {
        Places.initialize(applicationContext, getString(R.string.places_api_key), Locale.ITALIAN)
    }
}
