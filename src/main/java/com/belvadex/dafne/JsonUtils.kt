package com.belvadex.dafne

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * JSON reading helpers: a missing key or JSON null gives the default (or null).
 */
object JsonUtils {
    /** The value is read as the default's kind: String, Boolean or Number. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(json: JsonObject, key: String, default: T): T {
        val element = get(json, key) ?: return default
        return when (default) {
            is String -> element.asString
            is Boolean -> element.asBoolean
            is Number -> element.asNumber
            else -> default
        } as T
    }

    fun get(json: JsonObject, key: String): JsonElement? = json.get(key)?.takeUnless { it.isJsonNull }
}
