/*
 * Turns a JSON object into a RowItem whose resource is deserialized into a class chosen at
 * runtime. The class name starts from resourceModel, is overridden by the resource's subtype and
 * then by its provider, and is resolved inside the package given to the constructor, with
 * HomeBlockStandard as the fallback.
 */
package com.belvadex.dafne

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class RowItemDeserializer(
        private val baseModelPackage: String
) : JsonDeserializer<RowItem> {
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): RowItem? {
        return if (json is JsonObject) {
            RowItem().apply {
                id = JsonUtils.get(json, "_id", "")

                // A missing width defaults to 12.
                width = JsonUtils.get<Number>(json, "width", 12).toInt()
                // The resource is read only when both resource and resourceModel are present;
                // otherwise it stays unset.
                JsonUtils.get(json, "resource")
                        ?.let {
                            JsonUtils.get(json, "resourceModel")
                                    ?.let { resourceModelEl ->
                                        val jsonResource = it.asJsonObject
                                        var model = resourceModelEl.asString

                                        // A subtype or provider in the resource, when present, selects the model
                                        JsonUtils.get(jsonResource, "subtype")?.let { subTypeEl ->
                                            model = subTypeEl.asString
                                            // A subtype of "base", in any letter case, maps to
                                            // HomeBlockStandard.
                                            if ("base".equals(model, true)) {
                                                model = "HomeBlockStandard"
                                            }
                                        }

                                        // Provider wins over subtype: resourceModel "X", subtype
                                        // "base" and provider "Y" give model "Y".
                                        JsonUtils.get(jsonResource, "provider")?.let { providerEl ->
                                            model = providerEl.asString
                                        }

                                        resourceModel = model

                                        val clazz = if ("HomeBlockStandard".equals(model, true))
                                            HomeBlockStandard::class.java
                                        else try {
                                            // The model is taken as a simple class name under
                                            // baseModelPackage, so "Foo" loads "<package>.Foo";
                                            // any failure to load falls back to HomeBlockStandard.
                                            Class.forName("$baseModelPackage.$resourceModel")
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            HomeBlockStandard::class.java
                                        }
                                        resource = context.deserialize(it, clazz)
                                    }
                        }
            }
        } else null
    }
}
