package it.obratro.app.android.data.models

import android.os.Bundle
import java.io.Serializable

class Article(val _id: String, val title: String?, val text: String?) : Serializable

class IPUser(val _id: String?, val email: String?, val firstName: String?, val lastName: String?)

class PushData(val pushId: String?, val uri: String?, val title: String?, val message: String?) {
    companion object {
        fun fromBundle(bundle: Bundle) = PushData(
                bundle.getString("pushId"), bundle.getString("uri"), bundle.getString("title"), bundle.getString("message")
        )
    }
}
