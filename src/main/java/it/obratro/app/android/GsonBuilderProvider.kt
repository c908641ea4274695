/*
 * Supplies a GsonBuilder with the custom Row and RowItem deserializers registered, so parsed rows
 * get typed resources.
 */
package it.obratro.app.android

import com.google.gson.GsonBuilder
import com.belvadex.atlas.GsonBuilderSupplier
import com.belvadex.dafne.Row
import com.belvadex.dafne.RowDeserializer
import com.belvadex.dafne.RowItem
import com.belvadex.dafne.RowItemDeserializer

class GsonBuilderProvider : GsonBuilderSupplier {
    override fun createGsonBuilder(): GsonBuilder {
        val builder = GsonBuilder()
            builder.registerTypeAdapter(
                Row::class.java,
                RowDeserializer()
            )
            builder.registerTypeAdapter(
                RowItem::class.java,
                RowItemDeserializer("it.obratro.app.android.data.models")
            )
        return builder
    }
}
