package it.obratro.app.android

import com.belvadex.atlas.*
import it.obratro.app.android.data.models.IPUser
import it.obratro.app.android.network.ApiService
import okhttp3.OkHttpClient
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class AtlasTest : AppTestBase() {
    private val api get() = Atlas.createService(ApiService::class.java)

    private fun signIn(loginType: LoginType): Throwable? {
        var result: Result<Throwable?>? = null
        Atlas.signIn(loginType) { result = Result.success(it) }
        waitUntil { result != null }
        return result!!.getOrThrow()
    }

    @Test fun requestsCarryTheIdentityAndSignInKeepsTheSession() {
        assertNull(signIn(LoginType.Native("mario@example.com", "secret")))
        assertEquals("Mario", (Atlas.user as IPUser).firstName)
        api.getArticle("1").execute()
        val (signIn, article) = requests()
        assertEquals("""{"username":"mario@example.com","password":"secret"}""", signIn.body.readUtf8())
        assertEquals(listOf("YOUR_APP_KEY", "2.2.2", "504", "mobileApp", "Bearer ${backend.accessTokens.single()}"),
                listOf("X-App-Key", "X-App-Version", "X-App-Build", "X-Platform", "Authorization").map { article.getHeader(it) })
        assertTrue(article.getHeader("User-Agent")!!.startsWith("Android 35 "))
    }

    @Test fun customSignInSendsItsParamsAndAWrongPasswordKeepsNoSession() {
        assertNotNull(signIn(LoginType.Custom(mapOf("username" to "mario@example.com", "password" to "wrong"))))
        assertNull(Atlas.user)
        api.getArticle("1").execute()
        val (signIn, article) = requests()
        assertEquals("""{"username":"mario@example.com","password":"wrong"}""", signIn.body.readUtf8())
        assertNull(article.getHeader("Authorization"))
    }

    @Test fun a401RefreshesTheTokenAndRetriesOnce() {
        signIn(LoginType.Native("mario@example.com", "secret"))
        val (access, refresh) = backend.accessTokens.single() to backend.refreshTokens.single()
        backend.accessTokens.clear()
        assertEquals("Summer promo", api.getArticle("7").execute().body()!!.data!!.title)
        val (_, rejected, refreshing, retried) = requests()
        assertEquals("Bearer $access", rejected.getHeader("Authorization"))
        assertEquals("refreshToken=$refresh", refreshing.body.readUtf8())
        assertEquals("Bearer ${backend.accessTokens.single()}", retried.getHeader("Authorization"))
    }

    @Test fun initWithoutAnEnvironmentReachesTheHandlerAndLeavesAtlasUnusable() {
        Atlas.setEnvironment(null)
        var handed: AtlasNotInitializedException? = null
        Atlas.init(RuntimeEnvironment.getApplication(), "k", "1", "1", "p", "ua", RetrofitBuilderProvider(),
                object : OkHttpBuilderSupplier {
                    override fun createOkHttpClientBuilder() = OkHttpClient.Builder()
                }, GsonBuilderProvider(), IPUser::class.java) { handed = it }
        assertNotNull(handed)
        assertThrows(AtlasNotInitializedException::class.java) { Atlas.gson }
    }
}
