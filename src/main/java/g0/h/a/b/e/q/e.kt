package g0.h.a.b.e.q

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * JSON reading helpers: a missing key or JSON null gives the default (or null).
 */
object e {
    /** The value is read as the default's kind: String, Boolean or Number. */
    @Suppress("UNCHECKED_CAST")
    fun <T> a(json: JsonObject, key: String, default: T): T {
        val element = a(json, key) ?: return default
        return when (default) {
            is String -> element.asString
            is Boolean -> element.asBoolean
            is Number -> element.asNumber
            else -> default
        } as T
    }

    fun a(json: JsonObject, key: String): JsonElement? = json.get(key)?.takeUnless { it.isJsonNull }
}
