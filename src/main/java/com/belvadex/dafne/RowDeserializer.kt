/*
 * Builds a Row from a JSON object, reading id, pagination, page controls and ratio with fallback
 * values, and hands the children array to Gson as a RowItem list.
 */
package com.belvadex.dafne

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class RowDeserializer : JsonDeserializer<Row> {
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): Row? {
        // Input that is not an object, such as JSON null or an array, yields null.
        return if (json is JsonObject) {
            Row().apply {
                id = JsonUtils.get(json, "_id", "")
                pagination = Pagination.fromValue(JsonUtils.get(json, "pagination", ""))
                pageControls = JsonUtils.get(json, "pageControls", false)
                ratio = JsonUtils.get<Number>(json, "ratio", 0f).toFloat()
                JsonUtils.get(json, "children")
                        ?.let {
                            // Going through the context lets the registered RowItem deserializer
                            // handle each child element.
                            children = context.deserialize<List<RowItem>>(
                                    it,
                                    RowListTypeToken().type
                            )
                        }
            }
        } else null
    }
}
