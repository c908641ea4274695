// Stand-in for the app's backend, for the start and the tests: okhttp's MockWebServer on 127.0.0.1
// at a free port, answering from stubs/backend/data.json.
package backend

import com.google.gson.*
import okhttp3.mockwebserver.*
import java.io.File
import java.lang.module.ModuleDescriptor.Version
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicInteger

class Backend : Dispatcher() {
    private val data = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject
    private val counter = AtomicInteger()
    val server = MockWebServer().also { it.dispatcher = this }

    /** The tokens that are valid now: a test clears them to let the session expire. */
    val accessTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val refreshTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val pushReads = CopyOnWriteArrayList<String>()

    /** Settings: maintenance gives 503; a version below the minimum 426, below the latest X-New-Version. */
    @Volatile var maintenance: String? = null
    @Volatile var minimumVersion = "0"
    @Volatile var latestVersion = "0"

    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/v1/").toString()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val version = request.getHeader("X-App-Version") ?: "0"
        val response = answer(request, request.path!!.removePrefix("/v1/"), version)
        if (older(version, latestVersion)) response.setHeader("X-New-Version", latestVersion)
        return response
    }

    private fun answer(request: RecordedRequest, path: String, version: String): MockResponse {
        maintenance?.let { return json(503, message = it) }
        if (older(version, minimumVersion)) return json(426, message = "Update required")
        val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")
        if (!path.startsWith("auth/") && bearer != null && bearer !in accessTokens) return json(401, message = "Invalid token")
        val body = request.body.clone().readUtf8()
        val push = Regex("push/([^/]+)/read").matchEntire(path)
        return when {
            path == "auth/signin" -> {
                val credentials = JsonParser.parseString(body).asJsonObject
                val account = data["users"].asJsonObject[credentials["username"]?.asString ?: ""]?.asJsonObject
                if (account == null || account["password"] != credentials["password"]) json(401, message = "Wrong credentials")
                else json(200, newTokens().apply { add("user", account["user"]) })
            }
            path == "auth/refresh" -> {
                val token = URLDecoder.decode(body.substringAfter("refreshToken="), "UTF-8")
                if (refreshTokens.remove(token)) json(200, newTokens()) else json(401, message = "Invalid refresh token")
            }
            path.startsWith("news/") -> data["articles"].asJsonObject[path.removePrefix("news/")]
                    ?.let { json(200, it) } ?: json(404, message = "No such article")
            push != null -> {
                pushReads.add(push.groupValues[1])
                json(200)
            }
            else -> json(404, message = "Not found")
        }
    }

    private fun newTokens() = JsonObject().apply {
        val id = counter.incrementAndGet()
        addProperty("accessToken", "access$id".also { accessTokens.add(it) })
        addProperty("refreshToken", "refresh$id".also { refreshTokens.add(it) })
    }

    private fun json(code: Int, data: JsonElement = JsonNull.INSTANCE, message: String? = null) = MockResponse()
            .setResponseCode(code).setHeader("Content-Type", "application/json")
            .setBody(JsonObject().apply { add("data", data); addProperty("message", message) }.toString())

    private fun older(version: String, than: String) = Version.parse(version) < Version.parse(than)
}
