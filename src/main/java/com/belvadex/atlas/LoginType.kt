/*
 * Models sign-in request bodies; endPoint is @Transient, so Gson leaves it out of the serialized
 * body.
 */
package com.belvadex.atlas

import com.google.gson.annotations.SerializedName

sealed class LoginType(
    @Transient internal val endPoint: String
) {
    class Custom(
        val params: Map<String, String>,
        endPoint: String = "auth/signin"
    ) : LoginType(endPoint)

    class Native(
        email: String,
        password: String
    ) : LoginType("auth/signin") {
        /**
         * The email is sent under the "username" key.
         */
        @SerializedName("username")
        val username = email

        @SerializedName("password")
        val password = password
    }
}
