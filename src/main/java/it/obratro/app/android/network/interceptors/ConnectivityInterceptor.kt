package it.obratro.app.android.network.interceptors

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/** Fails a request at once, before any call goes out, while the device has no connection. */
class ConnectivityInterceptor(private val context: Context) : Interceptor {
    @Suppress("DEPRECATION")
    override fun intercept(chain: Interceptor.Chain): Response {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        if (manager.activeNetworkInfo?.isConnected != true) {
            throw IOException("No network connection")
        }
        return chain.proceed(chain.request())
    }
}
