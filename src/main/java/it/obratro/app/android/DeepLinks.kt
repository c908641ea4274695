package it.obratro.app.android

import android.content.Context
import android.net.Uri

/**
 * Deep-link router: patterns such as "ipapp://news/{articleId}" map to handlers, asked in
 * registration order until one takes the link.
 */
object DeepLinks {
    private val handlers = LinkedHashMap<String, MutableList<(Map<String, String>) -> Boolean>>()

    /** A handler of a class already registered for the pattern replaces that one in place. */
    fun register(pattern: String, handler: (Map<String, String>) -> Boolean) {
        val list = handlers.getOrPut(pattern) { mutableListOf() }
        val index = list.indexOfFirst { it.javaClass == handler.javaClass }
        if (index >= 0) list[index] = handler else list.add(handler)
    }

    /** Throws when no pattern matches or no handler takes the link. */
    fun open(context: Context, uri: String) {
        val link = Uri.parse(uri)
        for ((pattern, list) in handlers) {
            val params = match(Uri.parse(pattern), link) ?: continue
            if (list.any { it(params) }) return
        }
        throw IllegalArgumentException("No handler for $uri")
    }

    private fun match(pattern: Uri, link: Uri): Map<String, String>? {
        val segments = pattern.pathSegments
        if (pattern.scheme != link.scheme || pattern.host != link.host || segments.size != link.pathSegments.size) {
            return null
        }
        val params = HashMap<String, String>()
        segments.forEachIndexed { i, segment ->
            val value = link.pathSegments[i]
            if (segment.startsWith("{") && segment.endsWith("}")) {
                params[segment.substring(1, segment.length - 1)] = value
            } else if (segment != value) {
                return null
            }
        }
        link.queryParameterNames.forEach { params[it] = link.getQueryParameter(it) ?: "" }
        return params
    }
}
